package androidx.fragment;

public final class R {
    private R() {
    }

    public static final class anim {

        public static int fragment_fast_out_extra_slow_in = 2130771996;

        private anim() {
        }
    }

    public static final class attr {

        public static final int alpha = 2130903324;

        public static final int font = 2130903557;

        public static final int fontProviderAuthority = 2130903558;

        public static final int fontProviderCerts = 2130903559;

        public static final int fontProviderFetchStrategy = 2130903560;

        public static final int fontProviderFetchTimeout = 2130903561;

        public static final int fontProviderPackage = 2130903562;

        public static final int fontProviderQuery = 2130903563;

        public static final int fontStyle = 2130903565;

        public static final int fontVariationSettings = 2130903173;

        public static final int fontWeight = 2130903566;

        public static final int ttcIndex = 2130903929;

        private attr() {
        }
    }

    public static final class color {

        public static final int notification_action_color_filter = 2131034339;

        public static final int notification_icon_bg_color = 2131034340;

        public static final int ripple_material_light = 2131034197;

        public static final int secondary_text_default_material_light = 2131034199;

        private color() {
        }
    }

    public static final class dimen {

        public static final int compat_button_inset_horizontal_material = 2131099773;

        public static final int compat_button_inset_vertical_material = 2131099774;

        public static final int compat_button_padding_horizontal_material = 2131099775;

        public static final int compat_button_padding_vertical_material = 2131099776;

        public static final int compat_control_corner_material = 2131099777;

        public static final int compat_notification_large_icon_max_height = 2131099778;

        public static final int compat_notification_large_icon_max_width = 2131099779;

        public static final int notification_action_icon_size = 2131100046;

        public static final int notification_action_text_size = 2131100047;

        public static final int notification_big_circle_margin = 2131100048;

        public static final int notification_content_margin_start = 2131100049;

        public static final int notification_large_icon_height = 2131100050;

        public static final int notification_large_icon_width = 2131100051;

        public static final int notification_main_column_padding_top = 2131100052;

        public static final int notification_media_narrow_margin = 2131100053;

        public static final int notification_right_icon_size = 2131100054;

        public static final int notification_right_side_padding_top = 2131100055;

        public static final int notification_small_icon_background_padding = 2131100056;

        public static final int notification_small_icon_size_as_large = 2131100057;

        public static final int notification_subtext_size = 2131100058;

        public static final int notification_top_pad = 2131100059;

        public static final int notification_top_pad_large_text = 2131100060;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int notification_action_background = 2131165371;

        public static final int notification_bg = 2131165372;

        public static final int notification_bg_low = 2131165373;

        public static final int notification_bg_low_normal = 2131165379;

        public static final int notification_bg_low_pressed = 2131165380;

        public static final int notification_bg_normal = 2131165381;

        public static final int notification_bg_normal_pressed = 2131165382;

        public static final int notification_icon_background = 2131165374;

        public static final int notification_template_icon_bg = 2131165375;

        public static final int notification_template_icon_low_bg = 2131165376;

        public static final int notification_tile_bg = 2131165377;

        public static final int notify_panel_notification_icon_bg = 2131165383;

        private drawable() {
        }
    }

    public static final class integer {

        public static final int status_bar_notification_info_maxnum = 2131296277;

        private integer() {
        }
    }

    public static final class layout {

        public static final int custom_dialog = 2131427388;

        public static final int notification_action = 2131427445;

        public static final int notification_action_tombstone = 2131427446;

        public static final int notification_template_custom_big = 2131427453;

        public static final int notification_template_icon_group = 2131427454;

        public static final int notification_template_part_chronometer = 2131427458;

        public static final int notification_template_part_time = 2131427459;

        private layout() {
        }
    }

    public static final class string {

        public static final int status_bar_notification_info_overflow = 2131624133;

        private string() {
        }
    }

    public static final class style {

        public static final int TextAppearance_Compat_Notification = 2131689952;

        public static final int TextAppearance_Compat_Notification_Info = 2131689953;

        public static final int TextAppearance_Compat_Notification_Line2 = 2131689955;

        public static final int TextAppearance_Compat_Notification_Time = 2131689958;

        public static final int TextAppearance_Compat_Notification_Title = 2131689960;

        public static final int Widget_Compat_NotificationActionContainer = 2131690087;

        public static final int Widget_Compat_NotificationActionText = 2131690088;

        private style() {
        }
    }

    public static final class animator {

        public static int fragment_close_enter = 2131886083;

        public static int fragment_close_exit = 2131886084;

        public static int fragment_fade_enter = 2131886085;

        public static int fragment_fade_exit = 2131886086;

        public static int fragment_open_enter = 2131886087;

        public static int fragment_open_exit = 2131886088;

        private animator() {
        }
    }

    public static final class id {

        public static int fragment_container_view_tag = 2131231037;

        public static int special_effects_controller_view_tag = 2131231166;

        public static int visible_removing_fragment_view_tag = 2131231229;

        private id() {
        }
    }

    public static final class styleable {

        public static int FragmentContainerView_android_name = 0;

        public static int FragmentContainerView_android_tag = 1;

        public static int Fragment_android_id = 1;

        public static int Fragment_android_name = 0;

        public static int Fragment_android_tag = 2;

        public static int[] Fragment = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

        public static int[] FragmentContainerView = {android.R.attr.name, android.R.attr.tag};

        private styleable() {
        }
    }
}
