package com.ice.work.lib;

public final class R {
    private R() {
    }
    public static final class string {
        private string() {
        }

        public static int key_common_request_time_out = 2131821053;
        public static int key_common_server_latency = 2131821058;
        public static int key_common_unstable_network = 2131821076;
        public static int key_common_unstable_network_pls_try_later = 2131821077;
        public static int request_going = 2131822557;
    }
    public static final class style {
        private style() {
        }
        public static int AppTheme = 2131886092;
    }
    public static final class color {
        private color() {
        }
        public static int btn_color = 2131099744;
        public static int c_green_l = 2131099749;
        public static int c_red_l = 2131099751;
        public static int colorAccent = 2131099765;
        public static int colorPrimary = 2131099775;
        public static int colorPrimaryDark = 2131099776;
        public static int colorWhite = 2131099780;
        public static int downs_main = 2131099835;
        public static int downs_main01_dark  = 2131099836;
        public static int downs_main01_light  = 2131099837;
        public static int ups_main = 2131100585;
        public static int ups_main01_dark = 2131100586;
        public static int ups_main01_light = 2131100587;

    }
}
