package com.valdanix.meet;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int MeetFontType = 2130968576;
        public static int MeetInputHint = 2130968577;
        public static int MeetInputHorizonPadding = 2130968578;
        public static int MeetInputInputMaxLength = 2130968579;
        public static int MeetInputInputType = 2130968580;
        public static int cusFloatPadding = 2130969077;
        public static int cusMaxLength = 2130969078;
        public static int cus_edit_font_type = 2130969091;
        public static int customCursFontType = 2130969101;
        public static int customHintText = 2130969104;
        public static int customHintTextAppearance = 2130969105;
        public static int customHintTextColor = 2130969106;
        public static int customInputType = 2130969107;
        public static int customTextSize = 2130969113;
        public static int font_max_width = 2130969289;
        public static int font_type = 2130969290;
        public static int hint = 2130969327;
        public static int input_view_font_type = 2130969368;
        public static int maxSize = 2130969625;
        public static int meet_base_input_horizontal_padding = 2130969629;
        public static int meet_input_type = 2130969630;
        public static int support_auto_bg = 2130970016;
        public static int support_auto_frame = 2130970017;

        private attr() {
        }
    }

    public static final class dimen {
        public static int dp_04 = 2131165340;
        public static int dp_08 = 2131165343;
        public static int dp_12 = 2131165348;
        public static int dp_14 = 2131165349;
        public static int dp_18 = 2131165354;
        public static int dp_34 = 2131165366;
        public static int dp_46 = 2131165373;
        public static int sp_12 = 2131166029;
        public static int sp_14 = 2131166030;

        private dimen() {
        }
    }

    public static final class id {
        public static int bold = 2131296370;
        public static int bold2 = 2131296371;
        public static int et_input = 2131296580;
        public static int input_layout = 2131296720;
        public static int input_text = 2131296721;
        public static int integerNum = 2131296723;
        public static int iv_clean = 2131296773;
        public static int ll_parent = 2131297143;
        public static int medium = 2131297288;
        public static int number = 2131297366;
        public static int password = 2131297399;
        public static int regular = 2131297474;
        public static int semi = 2131297604;
        public static int tv_pre = 2131298371;
        public static int visPassword = 2131298956;

        private id() {
        }
    }

    public static final class layout {
        public static int layout_floag_input = 2131493207;
        public static int meet_layout_input_normal = 2131493267;
        public static int meet_layout_input_normal3 = 2131493268;

        private layout() {
        }
    }

    public static final class drawable {
        public static int drawable_cursor = 2131230891;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int icon_close_gray02 = 2131624065;

        private mipmap() {
        }
    }

    public static final class color {
        public static int meet_bg_color_light = 2131100430;
        public static int meet_btn_disable_bg_color_dark = 2131100431;
        public static int meet_btn_disable_bg_color_light = 2131100432;
        public static int meet_color = 2131100433;
        public static int meet_deep_grey_color = 2131100434;
        public static int meet_gray = 2131100435;
        public static int meet_input_bg_color_dark = 2131100436;
        public static int meet_input_bg_color_light = 2131100437;
        public static int meet_input_disable_color_dark = 2131100438;
        public static int meet_input_disable_color_light = 2131100439;
        public static int meet_input_error = 2131100440;
        public static int meet_light_grey_color = 2131100441;
        public static int meet_text_color_dark = 2131100442;
        public static int meet_text_color_light = 2131100443;
        public static int meet_white_input_bg_color_dark = 2131100444;
        public static int red = 2131100562;
        public static int test_color1 = 2131100578;
        public static int test_color2 = 2131100579;

        private color() {
        }
    }

    public static final class style {
        public static int ForceCenteredHint = 2131886384;
        public static int ForceCenteredHintDisableDark = 2131886385;
        public static int ForceCenteredHintDisableLight = 2131886386;

        private style() {
        }
    }

    public static final class styleable {
        public static int CustomTextInput2_MeetInputHorizonPadding = 0;
        public static int CustomTextInput2_cusFloatPadding = 1;
        public static int CustomTextInput2_cusMaxLength = 2;
        public static int CustomTextInput2_customCursFontType = 3;
        public static int CustomTextInput2_customHintText = 4;
        public static int CustomTextInput2_customHintTextAppearance = 5;
        public static int CustomTextInput2_customHintTextColor = 6;
        public static int CustomTextInput2_customInputType = 7;
        public static int CustomTextInput2_customTextSize = 8;
        public static int MeetBaseInputView3_MeetFontType = 1;
        public static int MeetBaseInputView3_MeetInputHint = 2;
        public static int MeetBaseInputView3_MeetInputHorizonPadding = 3;
        public static int MeetBaseInputView3_MeetInputInputMaxLength = 4;
        public static int MeetBaseInputView3_MeetInputInputType = 5;
        public static int MeetBaseInputView3_android_textSize = 0;
        public static int MeetBaseInputView_android_textSize = 0;
        public static int MeetBaseInputView_hint = 1;
        public static int MeetBaseInputView_input_view_font_type = 2;
        public static int MeetBaseInputView_maxSize = 3;
        public static int MeetBaseInputView_meet_base_input_horizontal_padding = 4;
        public static int MeetBaseInputView_meet_input_type = 5;
        public static int MeetBaseInputView_support_auto_bg = 6;
        public static int MeetBaseInputView_support_auto_frame = 7;
        public static int MeetEditTextView_cus_edit_font_type = 0;
        public static int MeetEditTextView_meet_input_type = 1;
        public static int MeetTextView_font_max_width = 0;
        public static int MeetTextView_font_type = 1;
        public static int[] CustomTextInput2 = {2130968578, 2130969077, 2130969078, 2130969101, 2130969104, 2130969105, 2130969106, 2130969107, 2130969113};
        public static int[] MeetBaseInputView = {16842901, 2130969327, 2130969368, 2130969625, 2130969629, 2130969630, 2130970016, 2130970017};
        public static int[] MeetBaseInputView3 = {16842901, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580};
        public static int[] MeetEditTextView = {2130969091, 2130969630};
        public static int[] MeetTextView = {2130969289, 2130969290};

        private styleable() {
        }
    }
}
