package com.dravera.finger;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int gray_round_bg = 2131230894;
        public static int icon_fingerprint = 2131230916;
        public static int top_round_white_bg = 2131231090;
    }

    public static final class id {
        private id() {
        }

        public static int finger_dialog_bottom_layout_rl = 2131296629;
        public static int finger_dialog_button_layout_rl = 2131296630;
        public static int finger_dialog_cancel_tv = 2131296631;
        public static int finger_dialog_des_tv = 2131296632;
        public static int finger_dialog_title_tv = 2131296633;
        public static int icon = 2131296704;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_finger = 2131493005;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131820590;
    }
}
