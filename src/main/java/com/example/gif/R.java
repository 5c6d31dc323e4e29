package com.example.gif;

public final class R {

    public static final class drawable {
        public static final int anim_flag_iceland = 2130837710;
        public static final int ic_launcher = 2130838076;
    }

    public static final class id {
    }

    public static final class layout {
        public static final int activity_main = 2130903110;
    }

    public static final class string {
        public static final int app_name = 2131165230;
    }

    public static final class attr {
        public static final int gifSource = 2130772056;
        public static final int isOpaque = 2130772057;
        public static final int freezesAnimation = 2130772058;
    }

    public static final class styleable {
        public static final int[] GifTextureView;
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int[] GifView;
        public static final int GifView_freezesAnimation = 0;

        static {
            int[] gifTextureViewAttrs = new int[2];
            gifTextureViewAttrs[0] = R.attr.gifSource;
            gifTextureViewAttrs[1] = R.attr.isOpaque;
            GifTextureView = gifTextureViewAttrs;
            int[] gifViewAttrs = new int[1];
            gifViewAttrs[0] = R.attr.freezesAnimation;
            GifView = gifViewAttrs;
        }
    }
}
