package com.fenletix.commons;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int country_codes = 2130903040;
    }

    public static final class color {
        private color() {}

        public static final int contents_text = 2131099709;
        public static final int encode_view = 2131099752;
        public static final int possible_result_points = 2131099845;
        public static final int result_minor_text = 2131099854;
        public static final int result_points = 2131099855;
        public static final int result_text = 2131099856;
        public static final int result_view = 2131099857;
        public static final int status_text = 2131099868;
        public static final int transparent = 2131099881;
        public static final int viewfinder_laser = 2131099883;
        public static final int viewfinder_mask = 2131099884;
    }

    public static final class drawable {
        private drawable() {}

        public static final int zxingicon = 2131230922;
    }

    public static final class raw {
        private raw() {}

        public static final int zxing_beep = 2131689472;
    }

    public static final class dimen {
        private dimen() {}

        public static final int half_padding = 2131165332;
        public static final int standard_padding = 2131165529;
    }

    public static final class id {
        private id() {}

        public static final int barcode_image_view = 2131296333;
        public static final int contents_supplement_text_view = 2131296367;
        public static final int contents_text_view = 2131296368;
        public static final int format_text_view = 2131296411;
        public static final int meta_text_view = 2131296448;
        public static final int meta_text_view_label = 2131296449;
        public static final int preview_view = 2131296500;
        public static final int result_button_view = 2131296507;
        public static final int result_view = 2131296508;
        public static final int shopper_button = 2131296538;
        public static final int time_text_view = 2131296602;
        public static final int type_text_view = 2131296616;
        public static final int viewfinder_view = 2131296624;
    }

    public static final class string {
        private string() {}

        public static final int app_picker_name = 2131755046;
        public static final int bookmark_picker_name = 2131755050;
        public static final int button_add_calendar = 2131755052;
        public static final int button_add_contact = 2131755053;
        public static final int button_back = 2131755054;
        public static final int button_book_search = 2131755055;
        public static final int button_cancel = 2131755056;
        public static final int button_custom_product_search = 2131755057;
        public static final int button_dial = 2131755058;
        public static final int button_done = 2131755059;
        public static final int button_email = 2131755060;
        public static final int button_get_directions = 2131755061;
        public static final int button_google_shopper = 2131755062;
        public static final int button_mms = 2131755063;
        public static final int button_ok = 2131755064;
        public static final int button_open_browser = 2131755065;
        public static final int button_product_search = 2131755066;
        public static final int button_search_book_contents = 2131755067;
        public static final int button_share_app = 2131755068;
        public static final int button_share_bookmark = 2131755069;
        public static final int button_share_by_email = 2131755070;
        public static final int button_share_by_sms = 2131755071;
        public static final int button_share_clipboard = 2131755072;
        public static final int button_share_contact = 2131755073;
        public static final int button_show_map = 2131755074;
        public static final int button_sms = 2131755075;
        public static final int button_web_search = 2131755076;
        public static final int button_wifi = 2131755077;
        public static final int contents_contact = 2131755112;
        public static final int contents_email = 2131755113;
        public static final int contents_location = 2131755114;
        public static final int contents_phone = 2131755115;
        public static final int contents_sms = 2131755116;
        public static final int contents_text = 2131755117;
        public static final int history_clear_one_history_text = 2131755174;
        public static final int history_clear_text = 2131755175;
        public static final int history_email_title = 2131755176;
        public static final int history_empty = 2131755177;
        public static final int history_empty_detail = 2131755178;
        public static final int history_send = 2131755179;
        public static final int history_title = 2131755180;
        public static final int menu_encode_mecard = 2131755202;
        public static final int menu_encode_vcard = 2131755203;
        public static final int menu_help = 2131755204;
        public static final int menu_history = 2131755205;
        public static final int menu_settings = 2131755206;
        public static final int menu_share = 2131755207;
        public static final int msg_bulk_mode_scanned = 2131755211;
        public static final int msg_camera_framework_bug = 2131755212;
        public static final int msg_default_format = 2131755213;
        public static final int msg_default_meta = 2131755214;
        public static final int msg_default_mms_subject = 2131755215;
        public static final int msg_default_status = 2131755216;
        public static final int msg_default_time = 2131755217;
        public static final int msg_default_type = 2131755218;
        public static final int msg_encode_contents_failed = 2131755219;
        public static final int msg_google_books = 2131755220;
        public static final int msg_google_product = 2131755221;
        public static final int msg_google_shopper_missing = 2131755222;
        public static final int msg_install_google_shopper = 2131755223;
        public static final int msg_intent_failed = 2131755224;
        public static final int msg_redirect = 2131755225;
        public static final int msg_sbc_book_not_searchable = 2131755226;
        public static final int msg_sbc_failed = 2131755227;
        public static final int msg_sbc_no_page_returned = 2131755228;
        public static final int msg_sbc_page = 2131755229;
        public static final int msg_sbc_results = 2131755230;
        public static final int msg_sbc_searching_book = 2131755231;
        public static final int msg_sbc_snippet_unavailable = 2131755232;
        public static final int msg_sbc_unknown_page = 2131755233;
        public static final int msg_share_explanation = 2131755234;
        public static final int msg_share_subject_line = 2131755235;
        public static final int msg_share_text = 2131755236;
        public static final int msg_sure = 2131755237;
        public static final int msg_unmount_usb = 2131755238;
        public static final int preferences_actions_title = 2131755303;
        public static final int preferences_auto_focus_title = 2131755304;
        public static final int preferences_bulk_mode_summary = 2131755305;
        public static final int preferences_bulk_mode_title = 2131755306;
        public static final int preferences_copy_to_clipboard_title = 2131755307;
        public static final int preferences_custom_product_search_summary = 2131755308;
        public static final int preferences_custom_product_search_title = 2131755309;
        public static final int preferences_decode_1D_title = 2131755310;
        public static final int preferences_decode_Data_Matrix_title = 2131755311;
        public static final int preferences_decode_QR_title = 2131755312;
        public static final int preferences_device_bug_workarounds_title = 2131755313;
        public static final int preferences_disable_continuous_focus_summary = 2131755314;
        public static final int preferences_disable_continuous_focus_title = 2131755315;
        public static final int preferences_disable_exposure_title = 2131755316;
        public static final int preferences_front_light_summary = 2131755317;
        public static final int preferences_front_light_title = 2131755318;
        public static final int preferences_general_title = 2131755319;
        public static final int preferences_name = 2131755320;
        public static final int preferences_play_beep_title = 2131755321;
        public static final int preferences_remember_duplicates_summary = 2131755322;
        public static final int preferences_remember_duplicates_title = 2131755323;
        public static final int preferences_result_title = 2131755324;
        public static final int preferences_scanning_title = 2131755325;
        public static final int preferences_search_country = 2131755326;
        public static final int preferences_supplemental_summary = 2131755327;
        public static final int preferences_supplemental_title = 2131755328;
        public static final int preferences_try_bsplus = 2131755329;
        public static final int preferences_try_bsplus_summary = 2131755330;
        public static final int preferences_vibrate_title = 2131755331;
        public static final int result_address_book = 2131755339;
        public static final int result_calendar = 2131755340;
        public static final int result_email_address = 2131755341;
        public static final int result_geo = 2131755342;
        public static final int result_isbn = 2131755343;
        public static final int result_product = 2131755344;
        public static final int result_sms = 2131755345;
        public static final int result_tel = 2131755346;
        public static final int result_text = 2131755347;
        public static final int result_uri = 2131755348;
        public static final int result_wifi = 2131755349;
        public static final int sbc_name = 2131755353;
        public static final int share_name = 2131755362;
        public static final int wifi_changing_network = 2131755388;
        public static final int wifi_ssid_label = 2131755389;
        public static final int wifi_type_label = 2131755390;
    }

    public static final class xml {
        private xml() {}

        public static final int zxing_preferences = 2131951620;
    }

    public static final class layout {
        private layout() {}

        public static final int zxing_capture = 2131493013;
    }
}
