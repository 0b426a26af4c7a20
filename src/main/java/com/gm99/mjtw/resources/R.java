package com.gm99.mjtw.resources;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int btn_function_text_color = 0x7f05004c;
        public static final int btn_icon_tint_color = 0x7f05004d;
        public static final int colorAccent = 0x7f050054;
        public static final int colorPrimary = 0x7f050055;
        public static final int colorPrimaryDark = 0x7f050056;
        public static final int demo_gray_color = 0x7f050073;
        public static final int demo_orange_color = 0x7f050074;
        public static final int demo_theme_color = 0x7f050075;
        public static final int text_color = 0x7f0500fd;
        public static final int text_color_pressed = 0x7f0500fe;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f06006e;
        public static final int activity_vertical_margin = 0x7f06006f;
        public static final int params_text_width = 0x7f06032b;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_icon = 0x7f0700ae;
        public static final int back = 0x7f0700b1;
        public static final int bg_login = 0x7f0700b2;
        public static final int bg_main = 0x7f0700b3;
        public static final int bg_setting = 0x7f0700b4;
        public static final int blue_stroke_rect_bg = 0x7f0700b5;
        public static final int btn_connect_service_bg = 0x7f0700ba;
        public static final int btn_function_long_bg = 0x7f0700bb;
        public static final int btn_function_long_normal_bg = 0x7f0700bc;
        public static final int btn_function_long_pressed_bg = 0x7f0700bd;
        public static final int btn_function_square_bg = 0x7f0700be;
        public static final int btn_function_square_normal_bg = 0x7f0700bf;
        public static final int btn_function_square_pressed_bg = 0x7f0700c0;
        public static final int btn_login_bg = 0x7f0700c1;
        public static final int btn_login_normal_bg = 0x7f0700c2;
        public static final int btn_login_pressed_bg = 0x7f0700c3;
        public static final int exit = 0x7f0700fa;
        public static final int icon_event = 0x7f070161;
        public static final int icon_exit = 0x7f070162;
        public static final int icon_faq = 0x7f070163;
        public static final int icon_game = 0x7f070164;
        public static final int icon_games37 = 0x7f070165;
        public static final int icon_goods = 0x7f070166;
        public static final int icon_google_play = 0x7f070167;
        public static final int icon_language = 0x7f070168;
        public static final int icon_link = 0x7f070169;
        public static final int icon_login = 0x7f07016a;
        public static final int icon_logout = 0x7f07016b;
        public static final int icon_purchase = 0x7f07016c;
        public static final int icon_setting = 0x7f07016d;
        public static final int icon_share = 0x7f07016e;
        public static final int icon_share_normal = 0x7f07016f;
        public static final int icon_switch = 0x7f070170;
        public static final int icon_switch_large = 0x7f070171;
        public static final int icon_user_center = 0x7f070172;
        public static final int logo_games37 = 0x7f070175;
        public static final int mgame_tanchuang_0002 = 0x7f07017f;
        public static final int orange_stroke_rect_bg = 0x7f07018f;
        public static final int radio_checked_bg = 0x7f0701b1;
        public static final int radio_share_type_selector = 0x7f0701b2;
        public static final int radio_unchecked_bg = 0x7f0701b3;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btn_add_server = 0x7f080054;
        public static final int btn_auto_login = 0x7f080057;
        public static final int btn_billing = 0x7f080058;
        public static final int btn_cancel = 0x7f080059;
        public static final int btn_confirm = 0x7f08005c;
        public static final int btn_connect_service = 0x7f08005d;
        public static final int btn_faq = 0x7f08005f;
        public static final int btn_get_sku_detail = 0x7f080060;
        public static final int btn_login = 0x7f080061;
        public static final int btn_open_link = 0x7f080063;
        public static final int btn_setting = 0x7f080065;
        public static final int btn_share = 0x7f080066;
        public static final int btn_switch_aacount = 0x7f08006b;
        public static final int btn_switch_account = 0x7f08006c;
        public static final int btn_track_event = 0x7f08006d;
        public static final int btn_user_center = 0x7f08006e;
        public static final int edt_award_id = 0x7f0800a1;
        public static final int edt_event_name = 0x7f0800a2;
        public static final int edt_event_type = 0x7f0800a3;
        public static final int edt_event_value = 0x7f0800a4;
        public static final int edt_product_id = 0x7f0800a5;
        public static final int edt_role_id = 0x7f0800a6;
        public static final int edt_role_level = 0x7f0800a7;
        public static final int edt_role_name = 0x7f0800a8;
        public static final int edt_server_id = 0x7f0800a9;
        public static final int edt_share_img = 0x7f0800aa;
        public static final int edt_share_link = 0x7f0800ab;
        public static final int edt_share_title = 0x7f0800ac;
        public static final int fragment_container = 0x7f0800c3;
        public static final int iv_logo = 0x7f0800f6;
        public static final int ll_award_id = 0x7f080116;
        public static final int ll_share_image = 0x7f080122;
        public static final int ll_share_link = 0x7f080123;
        public static final int ll_share_title = 0x7f080124;
        public static final int rb_share_image = 0x7f080156;
        public static final int rb_share_image_with_award = 0x7f080157;
        public static final int rb_share_link = 0x7f080158;
        public static final int rg_share_type = 0x7f08015a;
        public static final int spinner_socialtype = 0x7f08018f;
        public static final int tv_account = 0x7f0801c6;
        public static final int tv_package_name = 0x7f0801d8;
        public static final int tv_riversdk = 0x7f0801e1;

        private id() {
        }
    }

    public static final class layout {
        public static final int river_activity_splash = 0x7f0b007e;
        public static final int river_demo_game_layout = 0x7f0b007f;
        public static final int river_demo_login_layout = 0x7f0b0080;
        public static final int river_demo_main_activity = 0x7f0b0081;
        public static final int river_demo_setting_layout = 0x7f0b0082;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0c0002;
        public static final int ic_launcher_background = 0x7f0c0003;
        public static final int ic_launcher_foreground = 0x7f0c0004;
        public static final int ic_launcher_round = 0x7f0c0005;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int Facebook_app_id = 0x7f0e0003;
        public static final int app_name = 0x7f0e0074;
        public static final int gcm_defaultSenderId = 0x7f0e00aa;
        public static final int mgame_alert_backtogame = 0x7f0e00ca;
        public static final int mgame_remind_msg0 = 0x7f0e00cb;
        public static final int mgame_remind_msg1 = 0x7f0e00cc;
        public static final int mgame_remind_ok = 0x7f0e00cd;
        public static final int mgame_remind_oncemore = 0x7f0e00ce;
        public static final int mgame_remind_quit = 0x7f0e00cf;
        public static final int mgame_remind_set = 0x7f0e00d0;
        public static final int mgame_remind_setting = 0x7f0e00d1;
        public static final int mgame_remind_title = 0x7f0e00d2;
        public static final int notification_new_message = 0x7f0e00d4;

        private string() {
        }
    }

    public static final class style {
        public static final int RiverSDKDemo_Landscape_BtnStyle = 0x7f0f00e3;
        public static final int RiverSDKDemo_LongBtnStyle = 0x7f0f00e4;
        public static final int RiverSDKDemo_SettingEditTextStyle = 0x7f0f00e5;
        public static final int WelcomeStyle = 0x7f0f0192;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 0x7f110001;
        public static final int provider_paths = 0x7f110002;

        private xml() {
        }
    }
}
