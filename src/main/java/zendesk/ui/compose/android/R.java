package zendesk.ui.compose.android;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int action_color = 0x7f06001b;
        public static int block_input_color = 0x7f060055;
        public static int colorOnActionBackground = 0x7f06007c;
        public static int colorOnBackground = 0x7f06007d;
        public static int default_color = 0x7f060090;
        public static int zuia_color_black = 0x7f0603dd;
        public static int zuia_color_black_65p = 0x7f0603e2;
        public static int zuia_color_gray = 0x7f0603e7;
        public static int zuia_color_on_danger_light = 0x7f0603ed;
        public static int zuia_color_red = 0x7f0603ee;
        public static int zuia_color_red_65p = 0x7f0603ef;
        public static int zuia_color_transparent = 0x7f0603f2;
        public static int zuia_color_white_medium = 0x7f0603f5;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int zuic_ai_disclaimer_border_alpha = 0x7f0703c7;
        public static int zuic_ai_disclaimer_border_vertical_height = 0x7f0703c8;
        public static int zuic_ai_disclaimer_label_alpha = 0x7f0703c9;
        public static int zuic_ai_disclaimer_message_horizontal_padding = 0x7f0703ca;
        public static int zuic_ai_disclaimer_message_vertical_padding = 0x7f0703cb;
        public static int zuic_avatar_medium = 0x7f0703cc;
        public static int zuic_avatar_rounded_corner_size = 0x7f0703cd;
        public static int zuic_avatar_small = 0x7f0703ce;
        public static int zuic_bubble_radius = 0x7f0703cf;
        public static int zuic_bubble_radius_small = 0x7f0703d0;
        public static int zuic_bubble_view_minimum_width = 0x7f0703d1;
        public static int zuic_conversation_list_cell_avatar_image_size = 0x7f0703d2;
        public static int zuic_conversation_list_cell_between_participant_message_padding = 0x7f0703d3;
        public static int zuic_conversation_list_cell_height = 0x7f0703d4;
        public static int zuic_conversation_list_cell_horizontal_padding = 0x7f0703d5;
        public static int zuic_conversation_list_cell_timestamp_alpha = 0x7f0703d6;
        public static int zuic_conversation_list_cell_unread_messages_corner_radius = 0x7f0703d7;
        public static int zuic_conversation_list_cell_unread_messages_horizontal_padding = 0x7f0703d8;
        public static int zuic_conversation_list_cell_vertical_padding = 0x7f0703d9;
        public static int zuic_horizontal_spacing_xxsmall = 0x7f0703da;
        public static int zuic_load_more_height = 0x7f0703db;
        public static int zuic_load_more_icon_size = 0x7f0703dc;
        public static int zuic_load_more_indicator_size = 0x7f0703dd;
        public static int zuic_message_composer_attach_button_size = 0x7f0703de;
        public static int zuic_message_composer_border_width = 0x7f0703df;
        public static int zuic_message_composer_icon_size = 0x7f0703e0;
        public static int zuic_message_composer_layout_height = 0x7f0703e1;
        public static int zuic_message_composer_layout_padding_horizontal = 0x7f0703e2;
        public static int zuic_message_composer_layout_padding_start_with_attachment = 0x7f0703e3;
        public static int zuic_message_composer_layout_padding_vertical = 0x7f0703e4;
        public static int zuic_message_composer_letter_spacing = 0x7f0703e5;
        public static int zuic_message_composer_radius = 0x7f0703e6;
        public static int zuic_message_composer_send_button_size = 0x7f0703e7;
        public static int zuic_message_composer_text_field_size = 0x7f0703e8;
        public static int zuic_message_composer_text_padding_end = 0x7f0703e9;
        public static int zuic_message_composer_text_padding_start = 0x7f0703ea;
        public static int zuic_message_composer_text_padding_vertical = 0x7f0703eb;
        public static int zuic_message_composer_view_size = 0x7f0703ec;
        public static int zuic_message_composer_view_size_padding_vertical = 0x7f0703ed;
        public static int zuic_message_toolbar_height = 0x7f0703ee;
        public static int zuic_quick_reply_options_border_focused = 0x7f0703ef;
        public static int zuic_quick_reply_options_border_unfocused = 0x7f0703f0;
        public static int zuic_quick_reply_options_minimum_height = 0x7f0703f1;
        public static int zuic_quick_reply_options_minimum_width = 0x7f0703f2;
        public static int zuic_quick_reply_options_radius = 0x7f0703f3;
        public static int zuic_spacing_extra_large = 0x7f0703f4;
        public static int zuic_spacing_large = 0x7f0703f5;
        public static int zuic_spacing_medium = 0x7f0703f6;
        public static int zuic_spacing_small = 0x7f0703f7;
        public static int zuic_spacing_x_small = 0x7f0703f8;
        public static int zuic_spacing_xxsmall = 0x7f0703f9;
        public static int zuic_tapped_quick_reply_alpha = 0x7f0703fa;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int zuia_message_status_inbound = 0x7f08019f;
        public static int zuia_message_status_outbound_failed = 0x7f0801a0;
        public static int zuia_message_status_outbound_sending = 0x7f0801a1;
        public static int zuia_message_status_outbound_sent = 0x7f0801a2;
        public static int zuic_ic_ai_sparkles = 0x7f0801aa;
        public static int zuic_ic_attach = 0x7f0801ab;
        public static int zuic_ic_send = 0x7f0801ac;
        public static int zuic_tap_to_refresh = 0x7f0801ad;
        public static int zuic_tap_to_refresh_icon = 0x7f0801ae;
        public static int zuic_view_default_avatar = 0x7f0801af;
    }

    public static final class integer {
        private integer() {
        }

        public static int zuia_navigation_toolbar_maximum_line = 0x7f0a004d;
        public static int zuic_conversation_list_cell_date_max_lines = 0x7f0a004f;
        public static int zuic_conversation_list_cell_last_message_max_lines = 0x7f0a0050;
        public static int zuic_conversation_list_cell_participants_max_lines = 0x7f0a0051;
        public static int zuic_conversation_list_cell_unread_messages_max_count = 0x7f0a0052;
        public static int zuic_conversation_list_cell_unread_messages_min_count = 0x7f0a0053;
        public static int zuic_message_composer_max_line_count_landscape = 0x7f0a0054;
        public static int zuic_message_composer_max_line_count_portrait = 0x7f0a0055;
        public static int zuic_retry_error_text_maximum_line = 0x7f0a0056;
    }

    public static final class string {
        private string() {
        }

        public static int zuia_accessibility_loading_label = 0x7f110817;
        public static int zuia_accessibility_message_dismiss = 0x7f110818;
        public static int zuia_back_button_accessibility_label = 0x7f11081a;
        public static int zuia_connection_banner_label_connected = 0x7f11081c;
        public static int zuia_connection_banner_label_disconnected = 0x7f11081d;
        public static int zuia_connection_banner_label_reconnecting = 0x7f11081e;
        public static int zuia_connection_banner_label_state_reconnected = 0x7f11081f;
        public static int zuia_connection_refresh_button_accessibility_label = 0x7f110820;
        public static int zuia_conversation_header_logo = 0x7f110821;
        public static int zuia_conversation_list_item_unread_indicator_maximum = 0x7f110822;
        public static int zuia_dialog_camera = 0x7f11082b;
        public static int zuia_dialog_gallery = 0x7f11082c;
        public static int zuia_dialog_take_a_photo = 0x7f11082d;
        public static int zuia_dialog_upload_a_file = 0x7f11082e;
        public static int zuia_form_dropdown_menu_accessibility_label = 0x7f110830;
        public static int zuia_form_field_counter_label = 0x7f110831;
        public static int zuia_form_field_invalid_email_error = 0x7f110832;
        public static int zuia_form_field_max_character_error = 0x7f110833;
        public static int zuia_form_field_min_character_error = 0x7f110834;
        public static int zuia_form_field_required_accessibility_label = 0x7f110835;
        public static int zuia_form_field_required_label = 0x7f110836;
        public static int zuia_form_next_button = 0x7f110837;
        public static int zuia_form_send_button = 0x7f110838;
        public static int zuia_form_submission_error = 0x7f110839;
        public static int zuia_generated_by_ai = 0x7f11083a;
        public static int zuia_guide_article_view_article_failed_to_load_label = 0x7f11083b;
        public static int zuia_guide_article_view_attachment_carousel_accessibility_action = 0x7f11083c;
        public static int zuia_guide_article_view_attachment_carousel_accessibility_label = 0x7f11083d;
        public static int zuia_guide_article_view_attachment_carousel_accessibility_value = 0x7f11083e;
        public static int zuia_guide_article_view_back_button_content_description = 0x7f11083f;
        public static int zuia_guide_article_view_close_button_content_description = 0x7f110840;
        public static int zuia_guide_article_view_share_button_content_description = 0x7f110841;
        public static int zuia_guide_article_view_tap_to_retry_label = 0x7f110842;
        public static int zuia_guide_feedback_banner_option_no = 0x7f110843;
        public static int zuia_guide_feedback_banner_option_yes = 0x7f110844;
        public static int zuia_guide_feedback_banner_question = 0x7f110845;
        public static int zuia_hint_type_message = 0x7f110846;
        public static int zuia_image_thumbnail_accessibility_action_label = 0x7f110847;
        public static int zuia_image_thumbnail_accessibility_label = 0x7f110848;
        public static int zuia_label_add_attachments = 0x7f110849;
        public static int zuia_label_send_message = 0x7f11084a;
        public static int zuia_load_more_messages_failed_to_load = 0x7f11084b;
        public static int zuia_new_content_change_accessibility_label = 0x7f11084c;
        public static int zuia_new_messages_banner_close_button_accessibility_label = 0x7f11084e;
        public static int zuia_new_messages_banner_new_messages_accessibility_label = 0x7f11084f;
        public static int zuia_no_matches_found_label = 0x7f110852;
        public static int zuia_option_not_supported = 0x7f110853;
        public static int zuia_postback_error_banner_accessibility_label = 0x7f110854;
        public static int zuia_quick_reply_button_accessibility_label = 0x7f110856;
        public static int zuia_send_button_accessibility_label = 0x7f110858;
    }

}
