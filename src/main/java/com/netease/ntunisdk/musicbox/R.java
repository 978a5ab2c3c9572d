package com.netease.ntunisdk.musicbox;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int shape_uni_music_box_cover_mask = 0x7f070285;
        public static int uni_music_box_lock_swipe_shadow = 0x7f070286;
        public static int uni_music_box_next = 0x7f070287;
        public static int uni_music_box_pause = 0x7f070288;
        public static int uni_music_box_play = 0x7f070289;
        public static int uni_music_box_previous = 0x7f07028a;
        public static int uni_music_box_swipe_to_unlock_tip = 0x7f07028b;
    }


    public static final class color {
        private color() {
        }

        public static int uni_music_box_click_color = 0x7f05014f;
        public static int uni_music_box_screen_bg_color_heavy = 0x7f050150;
        public static int uni_music_box_screen_bg_color_light = 0x7f050151;
        public static int uni_music_box_white = 0x7f050152;
    }

    public static final class id {
        private id() {
        }

        public static int iv_uni_music_box_date = 0x7f0802f9;
        public static int iv_uni_music_box_media_artist = 0x7f0802fa;
        public static int iv_uni_music_box_media_title = 0x7f0802fb;
        public static int iv_uni_music_box_next = 0x7f0802fc;
        public static int iv_uni_music_box_play_controller = 0x7f0802fd;
        public static int iv_uni_music_box_play_or_pause = 0x7f0802fe;
        public static int iv_uni_music_box_previous = 0x7f0802ff;
        public static int iv_uni_music_box_screen_cover = 0x7f080300;
        public static int iv_uni_music_box_slide_guide_alpha = 0x7f080301;
        public static int iv_uni_music_box_slide_guide_beta = 0x7f080302;
        public static int iv_uni_music_box_slide_guide_omega = 0x7f080303;
        public static int iv_uni_music_box_time = 0x7f080304;
        public static int rl_uni_music_box_func_container = 0x7f080308;
        public static int rl_uni_music_box_lyrics = 0x7f080309;
        public static int v_uni_music_box_cover_mask = 0x7f08030d;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_screen_lock = 0x7f0b00e8;
    }

    public static final class string {
        private string() {
        }

        public static int uni_music_box_notification_channel_id = 0x7f0e0220;
        public static int uni_music_box_swipe_unlock_tip = 0x7f0e0221;
    }

    public static final class style {
        private style() {
        }

        public static int UniMbClickRipple = 0x7f0f0335;
        public static int UniMbLockTheme = 0x7f0f0336;
    }

    public static final class xml {
        private xml() {
        }

        public static int uni_music_box_file_paths = 0x7f11000d;
    }
}
