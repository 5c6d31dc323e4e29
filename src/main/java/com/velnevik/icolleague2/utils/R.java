package com.velnevik.icolleague2.utils;

public final class R {
    public static final class attr {
        public static final int freezesAnimation=0x7f01005a;
        public static final int gifSource=0x7f010058;
        public static final int isOpaque=0x7f010059;
    }
    public static final class color {
        /**  按钮颜色
             */
        public static final int dialog_btn=0x7f0d0031;
        /**  点击按钮颜色
             */
        public static final int dialog_btn_pressed=0x7f0d0034;
        /**  分割线
             */
        public static final int dialog_divide_line=0x7f0d0036;
        public static final int util_request_text_color=0x7f0d0096;
    }
    public static final class drawable {
        public static final int anim_flag_iceland=0x7f0200ce;
        public static final int bg_progress_dialog=0x7f0200ee;
        public static final int f001=0x7f02016f;
        public static final int f002=0x7f020170;
        public static final int f003=0x7f020171;
        public static final int f004=0x7f020172;
        public static final int f005=0x7f020173;
        public static final int f006=0x7f020174;
        public static final int f007=0x7f020175;
        public static final int f008=0x7f020176;
        public static final int f009=0x7f020177;
        public static final int f010=0x7f020178;
        public static final int f011=0x7f020179;
        public static final int f012=0x7f02017a;
        public static final int f013=0x7f02017b;
        public static final int f014=0x7f02017c;
        public static final int f015=0x7f02017d;
        public static final int f016=0x7f02017e;
        public static final int f017=0x7f02017f;
        public static final int f018=0x7f020180;
        public static final int f019=0x7f020181;
        public static final int f020=0x7f020182;
        public static final int f021=0x7f020183;
        public static final int f022=0x7f020184;
        public static final int f023=0x7f020185;
        public static final int f024=0x7f020186;
        public static final int f025=0x7f020187;
        public static final int f026=0x7f020188;
        public static final int f027=0x7f020189;
        public static final int f028=0x7f02018a;
        public static final int f029=0x7f02018b;
        public static final int f030=0x7f02018c;
        public static final int f031=0x7f02018d;
        public static final int f032=0x7f02018e;
        public static final int f033=0x7f02018f;
        public static final int f034=0x7f020190;
        public static final int f035=0x7f020191;
        public static final int f036=0x7f020192;
        public static final int f037=0x7f020193;
        public static final int f038=0x7f020194;
        public static final int f039=0x7f020195;
        public static final int f040=0x7f020196;
        public static final int f041=0x7f020197;
        public static final int f042=0x7f020198;
        public static final int f043=0x7f020199;
        public static final int f044=0x7f02019a;
        public static final int f045=0x7f02019b;
        public static final int f046=0x7f02019c;
        public static final int f047=0x7f02019d;
        public static final int f048=0x7f02019e;
        public static final int f049=0x7f02019f;
        public static final int f050=0x7f0201a0;
        public static final int f051=0x7f0201a1;
        public static final int f052=0x7f0201a2;
        public static final int f053=0x7f0201a3;
        public static final int f054=0x7f0201a4;
        public static final int f055=0x7f0201a5;
        public static final int f056=0x7f0201a6;
        public static final int f057=0x7f0201a7;
        public static final int f058=0x7f0201a8;
        public static final int f059=0x7f0201a9;
        public static final int f060=0x7f0201aa;
        public static final int f061=0x7f0201ab;
        public static final int f062=0x7f0201ac;
        public static final int f063=0x7f0201ad;
        public static final int f064=0x7f0201ae;
        public static final int f065=0x7f0201af;
        public static final int f066=0x7f0201b0;
        public static final int f067=0x7f0201b1;
        public static final int f068=0x7f0201b2;
        public static final int f069=0x7f0201b3;
        public static final int f070=0x7f0201b4;
        public static final int f071=0x7f0201b5;
        public static final int f072=0x7f0201b6;
        public static final int f073=0x7f0201b7;
        public static final int f074=0x7f0201b8;
        public static final int f075=0x7f0201b9;
        public static final int f076=0x7f0201ba;
        public static final int f077=0x7f0201bb;
        public static final int f078=0x7f0201bc;
        public static final int f079=0x7f0201bd;
        public static final int f080=0x7f0201be;
        public static final int f081=0x7f0201bf;
        public static final int f082=0x7f0201c0;
        public static final int f083=0x7f0201c1;
        public static final int f084=0x7f0201c2;
        public static final int f085=0x7f0201c3;
        public static final int f086=0x7f0201c4;
        public static final int f087=0x7f0201c5;
        public static final int f088=0x7f0201c6;
        public static final int f089=0x7f0201c7;
        public static final int f090=0x7f0201c8;
        public static final int f091=0x7f0201c9;
        public static final int f092=0x7f0201ca;
        public static final int f093=0x7f0201cb;
        public static final int f094=0x7f0201cc;
        public static final int f095=0x7f0201cd;
        public static final int f096=0x7f0201ce;
        public static final int f097=0x7f0201cf;
        public static final int f098=0x7f0201d0;
        public static final int f099=0x7f0201d1;
        public static final int f100=0x7f0201d2;
        public static final int f101=0x7f0201d3;
        public static final int f102=0x7f0201d4;
        public static final int f103=0x7f0201d5;
        public static final int f104=0x7f0201d6;
        public static final int f105=0x7f0201d7;
        public static final int f106=0x7f0201d8;
        public static final int f107=0x7f0201d9;
        public static final int ic_launcher=0x7f02023c;
        public static final int pop_loading_animate=0x7f020296;
        public static final int pop_loading_img=0x7f020297;
        public static final int v1=0x7f020339;
        public static final int v2=0x7f02033a;
        public static final int v3=0x7f02033b;
        public static final int v4=0x7f02033c;
        public static final int v5=0x7f02033d;
        public static final int v6=0x7f02033e;
        public static final int v7=0x7f02033f;
        public static final int v8=0x7f020340;
    }
    public static final class id {
        public static final int bigGifView=0x7f0e02e0;
        public static final int gifLayout=0x7f0e02e5;
        public static final int oahprogressbar=0x7f0e02e2;
        public static final int oaprogresstitle=0x7f0e02e3;
        public static final int smallGifView=0x7f0e02e1;
    }
    public static final class layout {
        public static final int activity_main=0x7f030046;
        public static final int view_progress_dialog=0x7f0300f6;
    }
    public static final class string {
        public static final int app_name=0x7f07002e;
        public static final int loading_please_waiting=0x7f07009c;
        public static final int login_please_waiting=0x7f0700a1;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090004;
        public static final int AppTheme=0x7f0900c1;
        public static final int Dialog=0x7f0900fa;
        public static final int Dialog_Divide_Col=0x7f0900fb;
        public static final int Dialog_Divide_Line=0x7f0900fc;
    }
    public static final class styleable {
        public static final int[] GifTextureView={
            0x7f010058, 0x7f010059
        };
        public static final int[] GifView={
            0x7f01005a
        };
        public static final int GifTextureView_gifSource=0;
        public static final int GifTextureView_isOpaque=1;
        public static final int GifView_freezesAnimation=0;
    }
}
