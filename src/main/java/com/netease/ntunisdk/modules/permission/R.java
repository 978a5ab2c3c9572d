package com.netease.ntunisdk.modules.permission;

public final class R {
    private R() {
    }

    public static final class layout {
        public static final int netease_permissionkit_sdk__dialog_ui = 2131427580;
        public static final int netease_permissionkit_sdk__toast_layout = 2131427581;


        private layout() {
        }
    }

    public static final class id {
        public static final int dialog_ui_btn_2 = 2131231548;
        public static final int netease_permissionkit_sdk__content = 2131231549;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_negative = 2131231550;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_positive = 2131231551;
        public static final int netease_permissionkit_sdk__dialog_ui_button_bg = 2131231552;
        public static final int netease_permissionkit_sdk__dialog_ui_button_rl = 2131231553;
        public static final int netease_permissionkit_sdk__dialog_ui_cb = 2131231554;
        public static final int netease_permissionkit_sdk__dialog_ui_cb_tv = 2131231555;
        public static final int netease_permissionkit_sdk__dialog_ui_rl = 2131231556;
        public static final int netease_permissionkit_sdk__dialog_ui_rootview = 2131231557;
        public static final int netease_permissionkit_sdk__divide_line = 2131231558;
        public static final int netease_permissionkit_sdk__toast_content = 2131231559;
        public static final int permission_02_selector = 2131231560;
        public static final int permission_btn_01_pressed = 2131231561;
        public static final int permission_btn_02_normal = 2131231562;
        public static final int permission_btn_02_pressed = 2131231563;


        private id() {
        }
    }

    public static final class drawable {
        public static final int netease_permissionkit_sdk__dialog_ui_left_btn = 2131165889;
        public static final int netease_permissionkit_sdk__dialog_ui_right_btn = 2131165890;
        public static final int netease_permissionkit_sdk__permission_btn_01_normal = 2131165891;
        public static final int netease_permissionkit_sdk__permission_btn_01_pressed = 2131165892;
        public static final int netease_permissionkit_sdk__permission_btn_02_normal = 2131165893;
        public static final int netease_permissionkit_sdk__permission_btn_02_pressed = 2131165894;
        public static final int netease_permissionkit_sdk__permission_line = 2131165895;
        public static final int netease_permissionkit_sdk__permission_popup_bg = 2131165897;
        public static final int netease_permissionkit_sdk__toast_background = 2131165896;


        private drawable() {
        }
    }

    public static final class color {
        public static final int netease_permissionkit_sdk__pe_1 = 2131034475;
        public static final int netease_permissionkit_sdk__pe_2 = 2131034476;
        public static final int netease_permissionkit_sdk__pe_3 = 2131034477;
        public static final int netease_permissionkit_sdk__pe_5 = 2131034478;


        private color() {
        }
    }

    public static final class dimen {
        public static final int netease_permissionkit_sdk__height_15 = 2131100318;
        public static final int netease_permissionkit_sdk__height_35 = 2131100319;
        public static final int netease_permissionkit_sdk__margin_15 = 2131100320;
        public static final int netease_permissionkit_sdk__margin_20 = 2131100321;
        public static final int netease_permissionkit_sdk__margin_minus_2 = 2131100322;
        public static final int netease_permissionkit_sdk__margin_minus_7 = 2131100323;
        public static final int netease_permissionkit_sdk__padding_5 = 2131100324;
        public static final int netease_permissionkit_sdk__text_12 = 2131100325;
        public static final int netease_permissionkit_sdk__text_15 = 2131100326;
        public static final int netease_permissionkit_sdk__width_1 = 2131100327;
        public static final int netease_permissionkit_sdk__width_280 = 2131100328;


        private dimen() {
        }
    }

    public static final class string {
        public static final int netease_permissionkit_sdk__cancel = 2131624553;
        public static final int netease_permissionkit_sdk__continue = 2131624554;
        public static final int netease_permissionkit_sdk__goto_settings = 2131624555;
        public static final int netease_permissionkit_sdk__goto_settings_tip = 2131624556;
        public static final int netease_permissionkit_sdk__refuse_tip = 2131624557;


        private string() {
        }
    }
}
