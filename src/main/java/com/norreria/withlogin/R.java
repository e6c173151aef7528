package com.norreria.withlogin;

/**
 * ID resource yang dikompilasi untuk paket ini.
 */
public final class R {

  private R() {}

  public final static class dimen {
    public static int activity_horizontal_margin = 0x7f060051;

    public static int activity_vertical_margin = 0x7f060052;

    public static int fab_margin = 0x7f060092;

    public static int nav_header_height = 0x7f06030f;

    public static int nav_header_vertical_spacing = 0x7f060310;

    private dimen() {}
  }

  public final static class drawable {
    public static int apple = 0x7f070078;

    public static int attd = 0x7f070079;

    public static int badge_background = 0x7f07007c;

    public static int baseline_home_work_24 = 0x7f07007d;

    public static int bg_drag_handle = 0x7f07007e;

    public static int bg_gradient = 0x7f07007f;

    public static int bg_gradient_ready = 0x7f070080;

    public static int bg_mic_button = 0x7f070081;

    public static int norreria = 0x7f07008a;

    public static int circle_background = 0x7f07008b;

    public static int cust = 0x7f07009f;

    public static int drv = 0x7f0700a5;

    public static int face_jigb = 0x7f0700a6;

    public static int ic_dskm_background = 0x7f0700b3;

    public static int ic_hhm_background = 0x7f0700b5;

    public static int ic_launcher_background = 0x7f0700b7;

    public static int ic_launcher_foreground = 0x7f0700b8;

    public static int ic_menu_camera = 0x7f0700bc;

    public static int ic_menu_gallery = 0x7f0700bd;

    public static int ic_menu_slideshow = 0x7f0700be;

    public static int ic_mic = 0x7f0700bf;

    public static int ic_polling_background = 0x7f0700c4;

    public static int ic_sk_background = 0x7f0700c8;

    public static int kanv = 0x7f0700ca;

    public static int lout = 0x7f0700cb;

    public static int motor = 0x7f0700e1;

    public static int outline_location_on_24 = 0x7f070115;

    public static int pdi = 0x7f070116;

    public static int pooling = 0x7f070117;

    public static int side_nav_bar = 0x7f070118;

    public static int stnk = 0x7f070119;

    public static int stok = 0x7f07011a;

    public static int web_login = 0x7f07011e;

    private drawable() {}
  }

  public final static class id {
    public static int action_settings = 0x7f080047;

    public static int app_bar_main = 0x7f080058;

    public static int badge_text = 0x7f080061;

    public static int btnRegisterFace = 0x7f08006e;

    public static int dragHandle = 0x7f0800b2;

    public static int drawer_layout = 0x7f0800b7;

    public static int godEyeView = 0x7f0800e1;

    public static int header_logo = 0x7f0800e8;

    public static int header_title = 0x7f0800e9;

    public static int header_title_container = 0x7f0800ea;

    public static int imageView = 0x7f0800fe;

    public static int maskBottom = 0x7f080118;

    public static int maskTop = 0x7f080119;

    public static int mobile_navigation = 0x7f080135;

    public static int my_webview = 0x7f080155;

    public static int nav_absen = 0x7f080156;

    public static int nav_akun = 0x7f080157;

    public static int nav_cdb = 0x7f080158;

    public static int nav_driver = 0x7f08015a;

    public static int nav_footer = 0x7f08015b;

    public static int nav_home = 0x7f08015c;

    public static int nav_host_fragment_content_main = 0x7f08015e;

    public static int nav_include = 0x7f08015f;

    public static int nav_jual = 0x7f080160;

    public static int nav_kanv = 0x7f080161;

    public static int nav_pdi = 0x7f080162;

    public static int nav_pool = 0x7f080163;

    public static int nav_stnk = 0x7f080164;

    public static int nav_stoka = 0x7f080165;

    public static int nav_tfbstk = 0x7f080166;

    public static int nav_weblogin = 0x7f080167;

    public static int navigation_menu = 0x7f08016f;

    public static int overlay = 0x7f080190;

    public static int overlayFace = 0x7f080191;

    public static int overlayView = 0x7f080192;

    public static int previewView = 0x7f0801a4;

    public static int progressBar = 0x7f0801a5;

    public static int progressBar2 = 0x7f0801a6;

    public static int progress_bar = 0x7f0801a7;

    public static int rootLayout = 0x7f0801b6;

    public static int swipe_refresh = 0x7f0801f9;

    public static int textView1 = 0x7f080211;

    public static int textView2 = 0x7f080212;

    public static int text_gallery = 0x7f080213;

    public static int text_home = 0x7f080214;

    public static int text_slideshow = 0x7f080218;

    public static int tvInstruction = 0x7f080232;

    public static int tvMatrixCode = 0x7f080233;

    public static int tvStatus = 0x7f080234;

    public static int viewFinder = 0x7f08023c;

    public static int voiceButton = 0x7f080246;

    public static int voiceWave = 0x7f080247;

    public static int webView = 0x7f080248;

    private id() {}
  }

  public final static class layout {
    public static int activity_barcode_scanner2 = 0x7f0b001c;

    public static int activity_logged = 0x7f0b001d;

    public static int activity_main = 0x7f0b001e;

    public static int activity_plat_scanner = 0x7f0b001f;

    public static int activity_register = 0x7f0b0020;

    public static int activity_voice_input = 0x7f0b0021;

    public static int app_bar_main = 0x7f0b0022;

    public static int content_main = 0x7f0b0023;

    public static int fragment_gallery = 0x7f0b0036;

    public static int fragment_home = 0x7f0b0037;

    public static int fragment_slideshow = 0x7f0b0038;

    public static int nav_header_main = 0x7f0b006e;

    public static int nav_menu_item_badge = 0x7f0b006f;

    public static int nav_view_with_footer = 0x7f0b0070;

    public static int page_view = 0x7f0b0077;

    private layout() {}
  }

  public final static class menu {
    public static int activity_main_drawer = 0x7f0d0000;

    public static int main = 0x7f0d0002;

    private menu() {}
  }

  public final static class mipmap {
    public static int ic_98 = 0x7f0e0000;

    public static int ic_98_foreground = 0x7f0e0001;

    public static int ic_98_round = 0x7f0e0002;

    public static int ic_asp = 0x7f0e0003;

    public static int ic_asp_foreground = 0x7f0e0004;

    public static int ic_asp_round = 0x7f0e0005;

    public static int ic_bam = 0x7f0e0006;

    public static int ic_bam_foreground = 0x7f0e0007;

    public static int ic_bam_round = 0x7f0e0008;

    public static int ic_cmr = 0x7f0e0009;

    public static int ic_cmr_foreground = 0x7f0e000a;

    public static int ic_cmr_round = 0x7f0e000b;

    public static int ic_dskm = 0x7f0e000c;

    public static int ic_dskm_foreground = 0x7f0e000d;

    public static int ic_dskm_round = 0x7f0e000e;

    public static int ic_hhm = 0x7f0e000f;

    public static int ic_hhm_foreground = 0x7f0e0010;

    public static int ic_hhm_round = 0x7f0e0011;

    public static int ic_hrm = 0x7f0e0012;

    public static int ic_hrm_foreground = 0x7f0e0013;

    public static int ic_hrm_round = 0x7f0e0014;

    public static int ic_launcher = 0x7f0e0015;

    public static int ic_launcher_round = 0x7f0e0016;

    public static int ic_mmi = 0x7f0e0017;

    public static int ic_mmi_foreground = 0x7f0e0018;

    public static int ic_mmi_round = 0x7f0e0019;

    public static int ic_nra = 0x7f0e001a;

    public static int ic_nra_foreground = 0x7f0e001b;

    public static int ic_nra_round = 0x7f0e001c;

    public static int ic_polling = 0x7f0e001d;

    public static int ic_polling_foreground = 0x7f0e001e;

    public static int ic_polling_round = 0x7f0e001f;

    public static int ic_sam = 0x7f0e0020;

    public static int ic_sam_foreground = 0x7f0e0021;

    public static int ic_sam_round = 0x7f0e0022;

    public static int ic_sk = 0x7f0e0023;

    public static int ic_sk_foreground = 0x7f0e0024;

    public static int ic_sk_round = 0x7f0e0025;

    public static int ic_smm = 0x7f0e0026;

    public static int ic_smm_foreground = 0x7f0e0027;

    public static int ic_smm_round = 0x7f0e0028;

    private mipmap() {}
  }

  public final static class navigation {
    public static int mobile_navigation = 0x7f0f0000;

    private navigation() {}
  }

  public final static class string {
    public static int action_settings = 0x7f12001b;

    public static int app_name = 0x7f12001d;

    public static int attd_URL = 0x7f12001f;

    public static int base_URL = 0x7f120020;

    public static int gcm_defaultSenderId = 0x7f12004c;

    public static int google_api_key = 0x7f12004d;

    public static int google_app_id = 0x7f12004e;

    public static int google_crash_reporting_api_key = 0x7f12004f;

    public static int google_storage_bucket = 0x7f120050;

    public static int login_URL = 0x7f120059;

    public static int menu_absen = 0x7f120080;

    public static int menu_cdb = 0x7f120081;

    public static int menu_drv = 0x7f120082;

    public static int menu_home = 0x7f120083;

    public static int menu_jual = 0x7f120084;

    public static int menu_kanvasing = 0x7f120085;

    public static int menu_logout = 0x7f120086;

    public static int menu_pdi = 0x7f120087;

    public static int menu_pooling = 0x7f120088;

    public static int menu_stnk = 0x7f120089;

    public static int menu_stnktf = 0x7f12008a;

    public static int menu_stok = 0x7f12008b;

    public static int menu_weblogin = 0x7f12008c;

    public static int nav_header_desc = 0x7f1200cd;

    public static int nav_header_subtitle = 0x7f1200ce;

    public static int nav_header_title = 0x7f1200cf;

    public static int navigation_drawer_close = 0x7f1200d0;

    public static int navigation_drawer_open = 0x7f1200d1;

    public static int project_id = 0x7f1200da;

    private string() {}
  }

  public final static class style {
    public static int Theme_Withloginb = 0x7f130274;

    public static int Theme_Withloginb_AppBarOverlay = 0x7f130275;

    public static int Theme_Withloginb_NoActionBar = 0x7f130276;

    public static int Theme_Withloginb_PopupOverlay = 0x7f130277;

    private style() {}
  }

  public final static class color {
    public static int black = 0x7f050021;

    public static int ic_98_background = 0x7f05006b;

    public static int ic_asp_background = 0x7f05006c;

    public static int ic_bam_background = 0x7f05006d;

    public static int ic_cmr_background = 0x7f05006e;

    public static int ic_dskm_background = 0x7f05006f;

    public static int ic_hrm_background = 0x7f050070;

    public static int ic_mmi_background = 0x7f050071;

    public static int ic_nra_background = 0x7f050072;

    public static int ic_sam_background = 0x7f050073;

    public static int ic_smm_background = 0x7f050074;

    public static int purple_200 = 0x7f05030d;

    public static int purple_500 = 0x7f05030e;

    public static int purple_700 = 0x7f05030f;

    public static int teal_200 = 0x7f05031c;

    public static int teal_700 = 0x7f05031d;

    public static int white = 0x7f050320;

    private color() {}
  }

  public final static class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    private xml() {}
  }
}
