package com.pririto.ffmpeg;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int blueBtn=2131099760;
        public static int colorAccent=2131099838;
        public static int colorBord=2131099839;
        public static int colorPrimary=2131099840;
        public static int colorPrimaryDark=2131099841;
        public static int colorWhite=2131099842;
        public static int gray=2131099939;
        public static int orange=2131100621;
        public static int redBtn=2131100651;
        public static int trasnsWhite=2131100741;
    }

    public static final class drawable {
        private drawable() {}

        public static int btn_circle=2131231031;
        public static int btn_point=2131231035;
        public static int btn_rect=2131231040;
        public static int btn_rect_normal=2131231041;
        public static int btn_rect_selected=2131231042;
        public static int ic_pause=2131231351;
        public static int ic_play=2131231356;
        public static int white_background=2131231752;
    }

    public static final class id {
        private id() {}

        public static int btn_select=2131362070;
        public static int layout_progress=2131362749;
        public static int preview_bar=2131363104;
        public static int progress_bar=2131363118;
        public static int texture_preview=2131363508;
        public static int txt_component=2131363628;
        public static int txt_progress=2131363722;
        public static int txt_video_duration=2131363803;
        public static int txt_video_progress=2131363804;
    }

    public static final class layout {
        private layout() {}

        public static int item_progress=2131558719;
        public static int item_select=2131558730;
        public static int item_waterfall=2131558754;
        public static int preview_video=2131558846;
    }

    public static final class string {
        private string() {}

        public static int app_name=2131951773;
    }
}
