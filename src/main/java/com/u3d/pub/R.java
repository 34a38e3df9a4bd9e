package com.u3d.pub;

public final class R {
    private R() {
    }

    public static final class color {
        public static int blue = 2131034149;
        public static int bright_red = 2131034156;
        public static int dark_black = 2131034169;
        public static int gray = 2131034217;
        public static int light_blue = 2131034286;
        public static int light_gray = 2131034287;
        public static int light_gray_blue = 2131034288;
        public static int off_white = 2131034983;
        public static int translucent_white = 2131035099;
        public static int white = 2131035109;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg = 2131165419;
        public static int ic_age_12 = 2131165461;
        public static int ic_age_16 = 2131165462;
        public static int ic_age_18 = 2131165463;
        public static int ic_age_8 = 2131165464;
        public static int logo = 2131165750;
        public static int shape_blue_corner = 2131166070;
        public static int shape_edittext_bg = 2131166071;
        public static int shape_off_white_corner_bg = 2131166072;
        public static int shape_scrollbar = 2131166073;
        public static int shape_white_corner_bg = 2131166074;
        public static int shape_white_corner_border = 2131166075;
        public static int splash_bg_landscape = 2131166102;
        public static int splash_bg_portrait = 2131166103;

        private drawable() {
        }
    }

    public static final class id {
        public static int agree_bt = 2131230806;
        public static int cadpa_iv = 2131230984;
        public static int center_shim = 2131230996;
        public static int confirm_bt = 2131231028;
        public static int disagree_bt = 2131231072;
        public static int error_msg_tv = 2131231120;
        public static int fragment_container = 2131231152;
        public static int healthy_game_tv = 2131231171;
        public static int ic_splash_age = 2131231180;
        public static int id_card_number_et = 2131231184;
        public static int linearLayout = 2131231994;
        public static int linearLayout2 = 2131231995;
        public static int logo_iv = 2131232008;
        public static int permission_right_tv = 2131232580;
        public static int permission_tv = 2131232581;
        public static int player_name_et = 2131232584;
        public static int privacy_content = 2131232621;
        public static int privacy_tv = 2131232622;
        public static int welcome_tv = 2131233082;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_pub = 2131427358;
        public static int fragment_privacy = 2131427403;
        public static int layout_identity_verification = 2131427595;
        public static int layout_splash = 2131427600;

        private layout() {
        }
    }

    public static final class string {
        public static int agree = 2131755039;
        public static int confirm = 2131755069;
        public static int disagree = 2131755082;
        public static int game_addiction_prevention_desc = 2131755121;
        public static int game_identity_verification = 2131755122;
        public static int healthy_game_suggestions = 2131755141;
        public static int healthy_game_suggestions_land = 2131755142;
        public static int id_card_number = 2131755154;
        public static int input_id_card_number = 2131755157;
        public static int input_player_name = 2131755158;
        public static int player_name = 2131755432;
        public static int privacy_content = 2131755433;
        public static int privacy_policy = 2131755434;
        public static int welcome_message = 2131755624;

        private string() {
        }
    }

    public static final class style {
        public static int BasePubTheme = 2131820834;
        public static int PubThemeSelector = 2131820908;
        public static int PubThemeSelector_Translucent = 2131820909;

        private style() {
        }
    }
}
