package com.velnevik.base;

public final class R {

    public static final class attr {
        public static final int freezesAnimation = 2130772058;
        public static final int gifSource = 2130772056;
        public static final int isOpaque = 2130772057;
        public static final int jq_cartoonTabTextStyle = 2130771979;
    }

    public static final class color {
        public static final int dialog_btn = 2131558449;
        public static final int dialog_btn_pressed = 2131558452;
        public static final int dialog_divide_line = 2131558454;
        public static final int jq_color_85be23 = 2131558486;
        public static final int jq_color_999999 = 2131558487;
        public static final int jq_color_a3a3a3 = 2131558488;
        public static final int jq_color_ebecf1 = 2131558489;
        public static final int jq_tab_indicator_color = 2131558575;
        public static final int util_request_text_color = 2131558550;
    }

    public static final class dimen {
        public static final int jq_dimen_100px = 2131230862;
        public static final int jq_text_size_24px = 2131230863;
        public static final int jq_text_size_30px = 2131230864;
        public static final int jq_text_size_32px = 2131230865;
        public static final int jq_text_size_42px = 2131230866;
        public static final int jq_underline_height = 2131230867;
    }

    public static final class drawable {
        public static final int anim_flag_iceland = 2130837710;
        public static final int bg_progress_dialog = 2130837742;
        public static final int f001 = 2130837871;
        public static final int f002 = 2130837872;
        public static final int f003 = 2130837873;
        public static final int f004 = 2130837874;
        public static final int f005 = 2130837875;
        public static final int f006 = 2130837876;
        public static final int f007 = 2130837877;
        public static final int f008 = 2130837878;
        public static final int f009 = 2130837879;
        public static final int f010 = 2130837880;
        public static final int f011 = 2130837881;
        public static final int f012 = 2130837882;
        public static final int f013 = 2130837883;
        public static final int f014 = 2130837884;
        public static final int f015 = 2130837885;
        public static final int f016 = 2130837886;
        public static final int f017 = 2130837887;
        public static final int f018 = 2130837888;
        public static final int f019 = 2130837889;
        public static final int f020 = 2130837890;
        public static final int f021 = 2130837891;
        public static final int f022 = 2130837892;
        public static final int f023 = 2130837893;
        public static final int f024 = 2130837894;
        public static final int f025 = 2130837895;
        public static final int f026 = 2130837896;
        public static final int f027 = 2130837897;
        public static final int f028 = 2130837898;
        public static final int f029 = 2130837899;
        public static final int f030 = 2130837900;
        public static final int f031 = 2130837901;
        public static final int f032 = 2130837902;
        public static final int f033 = 2130837903;
        public static final int f034 = 2130837904;
        public static final int f035 = 2130837905;
        public static final int f036 = 2130837906;
        public static final int f037 = 2130837907;
        public static final int f038 = 2130837908;
        public static final int f039 = 2130837909;
        public static final int f040 = 2130837910;
        public static final int f041 = 2130837911;
        public static final int f042 = 2130837912;
        public static final int f043 = 2130837913;
        public static final int f044 = 2130837914;
        public static final int f045 = 2130837915;
        public static final int f046 = 2130837916;
        public static final int f047 = 2130837917;
        public static final int f048 = 2130837918;
        public static final int f049 = 2130837919;
        public static final int f050 = 2130837920;
        public static final int f051 = 2130837921;
        public static final int f052 = 2130837922;
        public static final int f053 = 2130837923;
        public static final int f054 = 2130837924;
        public static final int f055 = 2130837925;
        public static final int f056 = 2130837926;
        public static final int f057 = 2130837927;
        public static final int f058 = 2130837928;
        public static final int f059 = 2130837929;
        public static final int f060 = 2130837930;
        public static final int f061 = 2130837931;
        public static final int f062 = 2130837932;
        public static final int f063 = 2130837933;
        public static final int f064 = 2130837934;
        public static final int f065 = 2130837935;
        public static final int f066 = 2130837936;
        public static final int f067 = 2130837937;
        public static final int f068 = 2130837938;
        public static final int f069 = 2130837939;
        public static final int f070 = 2130837940;
        public static final int f071 = 2130837941;
        public static final int f072 = 2130837942;
        public static final int f073 = 2130837943;
        public static final int f074 = 2130837944;
        public static final int f075 = 2130837945;
        public static final int f076 = 2130837946;
        public static final int f077 = 2130837947;
        public static final int f078 = 2130837948;
        public static final int f079 = 2130837949;
        public static final int f080 = 2130837950;
        public static final int f081 = 2130837951;
        public static final int f082 = 2130837952;
        public static final int f083 = 2130837953;
        public static final int f084 = 2130837954;
        public static final int f085 = 2130837955;
        public static final int f086 = 2130837956;
        public static final int f087 = 2130837957;
        public static final int f088 = 2130837958;
        public static final int f089 = 2130837959;
        public static final int f090 = 2130837960;
        public static final int f091 = 2130837961;
        public static final int f092 = 2130837962;
        public static final int f093 = 2130837963;
        public static final int f094 = 2130837964;
        public static final int f095 = 2130837965;
        public static final int f096 = 2130837966;
        public static final int f097 = 2130837967;
        public static final int f098 = 2130837968;
        public static final int f099 = 2130837969;
        public static final int f100 = 2130837970;
        public static final int f101 = 2130837971;
        public static final int f102 = 2130837972;
        public static final int f103 = 2130837973;
        public static final int f104 = 2130837974;
        public static final int f105 = 2130837975;
        public static final int f106 = 2130837976;
        public static final int f107 = 2130837977;
        public static final int ic_launcher = 2130838076;
        public static final int jq_bg_title = 2130838105;
        public static final int jq_ic_launcher = 2130838106;
        public static final int jq_pm_hor_item = 2130838120;
        public static final int jq_uncompress_file = 2130838121;
        public static final int jq_uncompress_folder = 2130838122;
        public static final int pop_loading_animate = 2130838166;
        public static final int pop_loading_img = 2130838167;
        public static final int v1 = 2130838329;
        public static final int v2 = 2130838330;
        public static final int v3 = 2130838331;
        public static final int v4 = 2130838332;
        public static final int v5 = 2130838333;
        public static final int v6 = 2130838334;
        public static final int v7 = 2130838335;
        public static final int v8 = 2130838336;
    }

    public static final class id {
        public static final int bigGifView = 2131624672;
        public static final int gifLayout = 2131624677;
        public static final int jq_content = 2131624538;
        public static final int jq_file_icon = 2131624540;
        public static final int jq_file_name = 2131624541;
        public static final int jq_fragment_parent = 2131623967;
        public static final int jq_left_container = 2131624536;
        public static final int jq_right_container = 2131624537;
        public static final int jq_scroll_parent = 2131623968;
        public static final int jq_slide_tab_pager = 2131623969;
        public static final int jq_tab_bar_content = 2131623970;
        public static final int jq_tab_bar_widget = 2131623971;
        public static final int jq_title = 2131624535;
        public static final int oahprogressbar = 2131624674;
        public static final int oaprogresstitle = 2131624675;
        public static final int smallGifView = 2131624673;
        public static final int title_container = 2131624534;
    }

    public static final class layout {
        public static final int activity_main = 2130903110;
        public static final int jq_main_layout = 2130903212;
        public static final int jq_uncompress_file_item = 2130903214;
        public static final int view_progress_dialog = 2130903286;
    }

    public static final class string {
        public static final int add = 2131165228;
        public static final int app_name = 2131165230;
        public static final int cancel = 2131165249;
        public static final int cant_read_folder = 2131165250;
        public static final int client_protocol_exception = 2131165260;
        public static final int confirm = 2131165262;
        public static final int connect_timeout_exception = 2131165263;
        public static final int create = 2131165268;
        public static final int download_completed = 2131165275;
        public static final int downloading = 2131165276;
        public static final int err = 2131165277;
        public static final int error_uncompress = 2131165278;
        public static final int exc_context_null = 2131165279;
        public static final int exc_error_filepath = 2131165280;
        public static final int exc_network_no = 2131165281;
        public static final int exc_params_missing = 2131165282;
        public static final int exc_params_null = 2131165283;
        public static final int exc_sdcard_unavailable = 2131165284;
        public static final int exc_server_no_file = 2131165285;
        public static final int exc_server_no_response = 2131165286;
        public static final int exc_unkown_file_size = 2131165287;
        public static final int exception = 2131165288;
        public static final int file_download = 2131165289;
        public static final int file_name = 2131165290;
        public static final int gps_is_not_open = 2131165299;
        public static final int hint_title = 2131165319;
        public static final int ioexception = 2131165326;
        public static final int jq_app_name = 2131165327;
        public static final int jq_loading = 2131165328;
        public static final int jq_title_wrong = 2131165329;
        public static final int loading_more = 2131165339;
        public static final int loading_please_waiting = 2131165340;
        public static final int location = 2131165341;
        public static final int login_please_waiting = 2131165345;
        public static final int menu_settings = 2131165347;
        public static final int name_tmpfile = 2131165363;
        public static final int network_unavailable = 2131165364;
        public static final int nnew = 2131165366;
        public static final int no_data = 2131165367;
        public static final int parser_exception = 2131165375;
        public static final int prompt = 2131165385;
        public static final int pull_down_refresh = 2131165386;
        public static final int pull_up_loading_more = 2131165387;
        public static final int refreshing_now = 2131165389;
        public static final int release_to_loading_more = 2131165391;
        public static final int release_to_refresh = 2131165392;
        public static final int req_param_invalid = 2131165393;
        public static final int req_time_out = 2131165394;
        public static final int request_server_exception = 2131165395;
        public static final int resp_data_format_invalid = 2131165399;
        public static final int select = 2131165409;
        public static final int server_not_found = 2131165412;
        public static final int session_time_out = 2131165413;
        public static final int socket_timeout_exception = 2131165425;
        public static final int title_activity_main = 2131165448;
        public static final int txt_comment = 2131165455;
        public static final int txt_download_exc = 2131165456;
        public static final int txt_download_exist = 2131165457;
        public static final int txt_file_exist = 2131165458;
        public static final int unknow_error = 2131165460;
        public static final int unsupported_encoding_exception = 2131165461;
        public static final int waiting_uncompress = 2131165464;
        public static final int xlistview_footer_hint_normal = 2131165465;
        public static final int xlistview_footer_hint_ready = 2131165466;
        public static final int xlistview_header_hint_loading = 2131165467;
        public static final int xlistview_header_hint_normal = 2131165468;
        public static final int xlistview_header_hint_ready = 2131165469;
        public static final int xlistview_header_last_time = 2131165470;
        public static final int xlistview_no_more_data = 2131165471;
        public static final int xlistview_no_new_data = 2131165472;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296260;
        public static final int AppTheme = 2131296449;
        public static final int CartoonCommonTabText = 2131296497;
        public static final int Dialog = 2131296506;
        public static final int Dialog_Divide_Col = 2131296507;
        public static final int Dialog_Divide_Line = 2131296508;
        public static final int JQAppBaseTheme = 2131296511;
        public static final int JQAppTheme = 2131296512;
        public static final int LoadingMoreTextAppearance = 2131296513;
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
