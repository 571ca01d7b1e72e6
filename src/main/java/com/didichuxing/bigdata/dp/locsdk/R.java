package com.didichuxing.bigdata.dp.locsdk;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f020043;
        public static final int circleCrop = 0x7f02004b;
        public static final int colorScheme = 0x7f02005a;
        public static final int imageAspectRatio = 0x7f02009c;
        public static final int imageAspectRatioAdjust = 0x7f02009d;
        public static final int scopeUris = 0x7f020142;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f040034;
        public static final int common_google_signin_btn_text_dark_default = 0x7f040035;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f040036;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f040037;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f040038;
        public static final int common_google_signin_btn_text_light = 0x7f040039;
        public static final int common_google_signin_btn_text_light_default = 0x7f04003a;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f04003b;
        public static final int common_google_signin_btn_text_light_focused = 0x7f04003c;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f04003d;
        public static final int common_google_signin_btn_tint = 0x7f04003e;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f0600b5;
        public static final int common_google_signin_btn_icon_dark = 0x7f0600b6;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0600b7;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0600b8;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0600b9;
        public static final int common_google_signin_btn_icon_disabled = 0x7f0600ba;
        public static final int common_google_signin_btn_icon_light = 0x7f0600bb;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0600bc;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0600bd;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0600be;
        public static final int common_google_signin_btn_text_dark = 0x7f0600bf;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0600c0;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0600c1;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0600c2;
        public static final int common_google_signin_btn_text_disabled = 0x7f0600c3;
        public static final int common_google_signin_btn_text_light = 0x7f0600c4;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0600c5;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0600c6;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0600c7;
        public static final int googleg_disabled_color_18 = 0x7f060106;
        public static final int googleg_standard_color_18 = 0x7f060107;
    }
    public static final class id {
        public static final int adjust_height = 0x7f07001c;
        public static final int adjust_width = 0x7f07001d;
        public static final int auto = 0x7f070025;
        public static final int dark = 0x7f070067;
        public static final int icon_only = 0x7f0700b9;
        public static final int light = 0x7f0700dd;
        public static final int none = 0x7f0700f8;
        public static final int standard = 0x7f07015e;
        public static final int wide = 0x7f0701a9;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f080004;
    }
    public static final class string {
        public static final int common_google_play_services_enable_button = 0x7f0b0055;
        public static final int common_google_play_services_enable_text = 0x7f0b0056;
        public static final int common_google_play_services_enable_title = 0x7f0b0057;
        public static final int common_google_play_services_install_button = 0x7f0b0058;
        public static final int common_google_play_services_install_text = 0x7f0b0059;
        public static final int common_google_play_services_install_title = 0x7f0b005a;
        public static final int common_google_play_services_notification_ticker = 0x7f0b005b;
        public static final int common_google_play_services_unknown_issue = 0x7f0b005c;
        public static final int common_google_play_services_unsupported_text = 0x7f0b005d;
        public static final int common_google_play_services_update_button = 0x7f0b005e;
        public static final int common_google_play_services_update_text = 0x7f0b005f;
        public static final int common_google_play_services_update_title = 0x7f0b0060;
        public static final int common_google_play_services_updating_text = 0x7f0b0061;
        public static final int common_google_play_services_wear_update_text = 0x7f0b0062;
        public static final int common_open_on_phone = 0x7f0b0063;
        public static final int common_signin_button_text = 0x7f0b0064;
        public static final int common_signin_button_text_long = 0x7f0b0065;
        public static final int location_err_app_permission = 0x7f0b009e;
        public static final int location_err_http_request_exception = 0x7f0b009f;
        public static final int location_err_http_request_exception_instruction = 0x7f0b00a0;
        public static final int location_err_http_request_normal_err = 0x7f0b00a1;
        public static final int location_err_http_request_response_null = 0x7f0b00a2;
        public static final int location_err_http_request_return_empty = 0x7f0b00a3;
        public static final int location_err_http_request_return_empty_boy_null = 0x7f0b00a4;
        public static final int location_err_http_request_return_empty_parse_null = 0x7f0b00a5;
        public static final int location_err_location_permission = 0x7f0b00a6;
        public static final int location_err_module_permission = 0x7f0b00a7;
        public static final int location_err_network_connection = 0x7f0b00a8;
        public static final int location_err_no_element = 0x7f0b00a9;
        public static final int location_err_others = 0x7f0b00aa;
        public static final int omegasdk_name = 0x7f0b00b1;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = {
            0x7f02004b,
            0x7f02009c,
            0x7f02009d
        };
        public static final int[] SignInButton = {
            0x7f020043,
            0x7f02005a,
            0x7f020142
        };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
