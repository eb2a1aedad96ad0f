package com.pelveren.xplayer;

public final class R {

    private R() {

    }


    public static final class layout {

        private layout() {

        }

        public static final int view_x_player = 0x7f0b0084;
        public static final int view_x_player_bottom = 0x7f0b0085;
        public static final int view_x_player_center = 0x7f0b0086;
        public static final int view_x_player_control = 0x7f0b0087;
        public static final int view_x_player_top = 0x7f0b0088;

    }

    public static final class id {

        private id() {

        }

        public static final int video_ctrl_display_box = 0x7f08021a;
        public static final int video_ctrl_display_seek = 0x7f08021c;
        public static final int video_ctrl_display_tips = 0x7f08021d;
        public static final int app_video_fastForward = 0x7f08004c;
        public static final int video_ctrl_back = 0x7f080217;
        public static final int video_ctrl_brightness_tv = 0x7f080218;
        public static final int video_ctrl_current = 0x7f080219;
        public static final int video_ctrl_display_brightness = 0x7f08021b;
        public static final int video_ctrl_display_tips_tv = 0x7f08021e;
        public static final int video_ctrl_display_volume = 0x7f08021f;
        public static final int video_ctrl_fastForward_all = 0x7f080220;
        public static final int video_ctrl_fastForward_target = 0x7f080221;
        public static final int video_ctrl_loading = 0x7f080222;
        public static final int video_ctrl_play = 0x7f080223;
        public static final int video_ctrl_progress = 0x7f080224;
        public static final int video_ctrl_size = 0x7f080225;
        public static final int video_ctrl_title = 0x7f080226;
        public static final int video_ctrl_total = 0x7f080227;
        public static final int video_ctrl_volume_icon = 0x7f080228;
        public static final int video_ctrl_volume_tv = 0x7f080229;
        public static final int video_surface = 0x7f080237;
        public static final int view_player_ctrl = 0x7f08025d;
        public static final int view_x_video_player = 0x7f080261;

    }

    public static final class drawable {

        private drawable() {

        }

        public static final int ic_back = 0x7f070083;
        public static final int ic_brightness = 0x7f070084;
        public static final int ic_enlarge = 0x7f070085;
        public static final int ic_narrow = 0x7f070090;
        public static final int ic_pause = 0x7f070091;
        public static final int ic_play = 0x7f070092;
        public static final int ic_thumb = 0x7f070093;
        public static final int ic_volume_off = 0x7f070094;
        public static final int ic_volume_up = 0x7f070095;
        public static final int x_video_player_center_bg = 0x7f0700c3;
        public static final int x_video_player_progressbar = 0x7f0700c4;

    }

    public static final class string {

        private string() {

        }

        public static final int tips_retry_play = 0x7f0f00be;
        public static final int tips_unsupport_video = 0x7f0f00bf;
    }

    public static final class style {

        private style() {

        }

        public static final int XVideoPlayerSeekBarTheme = 0x7f1002bd;

    }
}
