package com.example.idphotoprint;

public final class R {

    public static final class array {
        public static final int photoSizes = 2131230720;
    }

    public static final class attr {
        public static final int dividerSize = 2130771969;
        public static final int horizontalPickerStyle = 2130771971;
        public static final int metaButtonBarButtonStyle = 2130771973;
        public static final int metaButtonBarStyle = 2130771972;
        public static final int sideItems = 2130771970;
        public static final int values = 2130771968;
    }

    public static final class color {
        public static final int black = 2131034115;
        public static final int black_overlay = 2131034112;
        public static final int darkgray = 2131034116;
        public static final int gray = 2131034118;
        public static final int hp_blue = 2131034113;
        public static final int lightgray = 2131034117;
        public static final int text_color = 2131034119;
        public static final int white = 2131034114;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int back_button_size = 2131099652;
        public static final int display_inch_size = 2131099651;
        public static final int picker_text_size = 2131099658;
        public static final int print_info_size = 2131099653;
        public static final int remainder_ok_size = 2131099657;
        public static final int remainder_text_size = 2131099656;
        public static final int remainder_title_size = 2131099655;
        public static final int text_button_bottom = 2131099654;
        public static final int title_size = 2131099650;
    }

    public static final class drawable {
        public static final int american = 2130837504;
        public static final int back_button = 2130837505;
        public static final int back_button2 = 2130837506;
        public static final int blue_dot = 2130837507;
        public static final int butten_pressed = 2130837508;
        public static final int butten_unpress = 2130837509;
        public static final int dark_dot = 2130837510;
        public static final int dot = 2130837511;
        public static final int guide001 = 2130837512;
        public static final int guide002 = 2130837513;
        public static final int guide003 = 2130837514;
        public static final int guide004 = 2130837515;
        public static final int guide005 = 2130837516;
        public static final int guide006 = 2130837517;
        public static final int home_print = 2130837518;
        public static final int ios_icon = 2130837519;
        public static final int ios_icon_1024 = 2130837520;
        public static final int ios_icon_114 = 2130837521;
        public static final int ios_icon_120 = 2130837522;
        public static final int ios_icon_152 = 2130837523;
        public static final int ios_icon_180 = 2130837524;
        public static final int ios_icon_29 = 2130837525;
        public static final int ios_icon_40 = 2130837526;
        public static final int ios_icon_512 = 2130837527;
        public static final int ios_icon_58 = 2130837528;
        public static final int ios_icon_76 = 2130837529;
        public static final int ios_icon_80 = 2130837530;
        public static final int ios_icon_87 = 2130837531;
        public static final int jiao_du = 2130837532;
        public static final int lady_shirt = 2130837533;
        public static final int lady_shirt2 = 2130837534;
        public static final int lady_suit = 2130837535;
        public static final int lady_suit2 = 2130837536;
        public static final int man_1 = 2130837537;
        public static final int man_2 = 2130837538;
        public static final int man_shirt = 2130837539;
        public static final int man_shirt2 = 2130837540;
        public static final int man_suit = 2130837541;
        public static final int man_suit2 = 2130837542;
        public static final int myrect = 2130837543;
        public static final int ninty_du = 2130837544;
        public static final int ninty_du1 = 2130837545;
        public static final int ninty_du2 = 2130837546;
        public static final int one_inch = 2130837547;
        public static final int preview = 2130837548;
        public static final int preview2 = 2130837549;
        public static final int rotate_ccw_copy = 2130837550;
        public static final int ruler = 2130837551;
        public static final int save = 2130837552;
        public static final int small1inch = 2130837553;
        public static final int small2inch = 2130837554;
        public static final int start_btn = 2130837555;
        public static final int suit_button = 2130837556;
        public static final int triangle = 2130837557;
        public static final int two_inch = 2130837558;
        public static final int white_dot = 2130837559;
        public static final int woman_1 = 2130837560;
        public static final int woman_2 = 2130837561;
        public static final int xiao_ren = 2130837562;
        public static final int zuoshang_shandian = 2130837563;
    }

    public static final class id {
        public static final int Settings = 2131427328;
        public static final int action_settings = 2131427384;
        public static final int bottomLayout = 2131427344;
        public static final int buttonLayout = 2131427356;
        public static final int cameraSetting = 2131427329;
        public static final int container = 2131427365;
        public static final int editLable = 2131427332;
        public static final int editText1 = 2131427331;
        public static final int flashLight = 2131427363;
        public static final int horizontalScrollView = 2131427360;
        public static final int horizontalScrollView1 = 2131427375;
        public static final int horizontalpicker = 2131427371;
        public static final int printBack = 2131427372;
        public static final int inchInfo = 2131427337;
        public static final int inchText = 2131427338;
        public static final int ivPic = 2131427339;
        public static final int iv_start_weibo = 2131427379;
        public static final int ladyshirtButton = 2131427349;
        public static final int ladysuitButton = 2131427348;
        public static final int ll = 2131427362;
        public static final int manshirtButton = 2131427347;
        public static final int mansuitButton = 2131427346;
        public static final int masklayerRight = 2131427343;
        public static final int masklayerleft = 2131427342;
        public static final int paper4X6 = 2131427376;
        public static final int paper5X7 = 2131427377;
        public static final int paperA4 = 2131427378;
        public static final int photoBack = 2131427330;
        public static final int popup_msg = 2131427381;
        public static final int popup_ok = 2131427382;
        public static final int popup_root = 2131427380;
        public static final int preview = 2131427359;
        public static final int printPhotoInfo = 2131427374;
        public static final int printPic = 2131427373;
        public static final int refpic = 2131427341;
        public static final int reset = 2131427355;
        public static final int rotate = 2131427357;
        public static final int rotate90 = 2131427354;
        public static final int rotateCancel = 2131427334;
        public static final int rotateCcw = 2131427364;
        public static final int rotateLayout = 2131427353;
        public static final int rotateSetting = 2131427333;
        public static final int ruler = 2131427352;
        public static final int rulerLayout = 2131427350;
        public static final int save_root = 2131427383;
        public static final int takepicture = 2131427369;
        public static final int svWrap = 2131427366;
        public static final int scalePic = 2131427370;
        public static final int snapContent = 2131427368;
        public static final int surfaceView = 2131427367;
        public static final int suitCancel = 2131427336;
        public static final int suitChange = 2131427358;
        public static final int suitLayout = 2131427345;
        public static final int suitPic = 2131427340;
        public static final int suitSetting = 2131427335;
        public static final int triangle = 2131427351;
        public static final int viewpager = 2131427361;
    }

    public static final class layout {
        public static final int activity_edit_phote = 2130903040;
        public static final int activity_guide = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int activity_print = 2130903043;
        public static final int activity_splash = 2130903044;
        public static final int guide1 = 2130903045;
        public static final int guide2 = 2130903046;
        public static final int guide3 = 2130903047;
        public static final int guidelast = 2130903048;
        public static final int popup_alert = 2130903049;
        public static final int save = 2130903050;
    }

    public static final class menu {
        public static final int edit_phote = 2131361792;
        public static final int guide = 2131361793;
        public static final int main = 2131361794;
        public static final int print = 2131361795;
    }

    public static final class string {
        public static final int A4 = 2131165219;
        public static final int US_Visa = 2131165209;
        public static final int US_Visa_size = 2131165215;
        public static final int _1_inch = 2131165204;
        public static final int _1_inchL = 2131165206;
        public static final int _1_inchL_size = 2131165212;
        public static final int _1_inchS = 2131165205;
        public static final int _1_inchS_size = 2131165211;
        public static final int _1_inch_size = 2131165210;
        public static final int _2_inch = 2131165208;
        public static final int _2_inchS = 2131165207;
        public static final int _2_inchS_size = 2131165213;
        public static final int _2_inch_size = 2131165214;
        public static final int _4X6 = 2131165217;
        public static final int _5X7 = 2131165218;
        public static final int action_settings = 2131165187;
        public static final int alertMsg = 2131165186;
        public static final int app_name = 2131165184;
        public static final int auto = 2131165196;
        public static final int back = 2131165202;
        public static final int camera_error = 2131165229;
        public static final int cancel = 2131165200;
        public static final int chooseCamera = 2131165191;
        public static final int chooseFlashMode = 2131165192;
        public static final int done = 2131165197;
        public static final int dummy_button = 2131165226;
        public static final int dummy_content = 2131165227;
        public static final int edit = 2131165198;
        public static final int empty = 2131165216;
        public static final int lady_shirt = 2131165223;
        public static final int lady_suit = 2131165224;
        public static final int man_shirt = 2131165221;
        public static final int man_suit = 2131165222;
        public static final int move = 2131165194;
        public static final int ok = 2131165189;
        public static final int print = 2131165201;
        public static final int printPhotoInfo = 2131165220;
        public static final int processing = 2131165228;
        public static final int reset = 2131165199;
        public static final int rotate = 2131165195;
        public static final int save_failed = 2131165230;
        public static final int take_pic = 2131165190;
        public static final int tips = 2131165188;
        public static final int title_activity_edit_phote = 2131165193;
        public static final int title_activity_guide = 2131165225;
        public static final int title_activity_main = 2131165185;
        public static final int title_activity_print = 2131165203;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int ButtonBar = 2131296259;
        public static final int ButtonBarButton = 2131296260;
        public static final int FullscreenActionBarStyle = 2131296261;
        public static final int FullscreenTheme = 2131296258;
    }

    public static final class styleable {
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 1;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0;
        public static final int HorizontalPicker_android_ellipsize = 2;
        public static final int HorizontalPicker_android_marqueeRepeatLimit = 3;
        public static final int HorizontalPicker_android_textColor = 1;
        public static final int HorizontalPicker_android_textSize = 0;
        public static final int HorizontalPicker_dividerSize = 5;
        public static final int HorizontalPicker_sideItems = 6;
        public static final int HorizontalPicker_values = 4;
        public static final int[] ButtonBarContainerTheme = {R.attr.metaButtonBarStyle, R.attr.metaButtonBarButtonStyle};
        public static final int[] HorizontalPicker = {16842901, 16842904, 16842923, 16843293, R.attr.values, R.attr.dividerSize, R.attr.sideItems};
    }

    public static final class xml {
        public static final int filepaths = 2130968576;
    }
}
