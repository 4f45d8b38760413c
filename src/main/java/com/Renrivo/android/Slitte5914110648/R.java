package com.Renrivo.android.Slitte5914110648;

/* Wrapper class that provides a nested collection of resource identifiers 
 * used to access all the resources in the project.
 */
public final class R {

	/* Provides resource identifiers for all animation XML files 
	 * in the res/anim/ directory. 
	 */
	public static final class anim {
		/* @anim/dialog_bounce */
		public static final int dialog_bounce = 0x7f040000;
		/* @anim/dialog_close */
		public static final int dialog_close = 0x7f040001;
		/* @anim/slide_in_from_left */
		public static final int slide_in_from_left = 0x7f040002;
		/* @anim/slide_in_from_right */
		public static final int slide_in_from_right = 0x7f040003;
		/* @anim/slide_out_to_left */
		public static final int slide_out_to_left = 0x7f040004;
		/* @anim/slide_out_to_right */
		public static final int slide_out_to_right = 0x7f040005;
	}

	/* Provides resource identifiers for the custom view attributes. 
	 */
	public static final class attr {
		/* R.styleable.PullToRefresh_adapterViewBackground */
		public final static int adapterViewBackground = 2130771972;
		
		/* R.styleable.StickyListHeadersListView_areHeadersSticky */
		public final static int areHeadersSticky = 2130771976;
		
		/* R.styleable.PullToRefresh_headerBackground */
		public final static int headerBackground = 2130771973;
		
		/* R.styleable.PullToRefresh_headerTextColor */
		public final static int headerTextColor = 2130771974;
		
		/* R.styleable.PullToRefresh_mode */
		public final static int mode = 2130771975;
		
		/* R.styleable.TitleTextView_idLeftReferenceView */
		public final static int idLeftReferenceView = 2130771970;
		
		/* R.styleable.TitleTextView_idRightReferenceView */
		public final static int idRightReferenceView = 2130771971;
		
		/* R.styleable.TitleTextView_idTtvCutTitle */
		public final static int idTtvCutTitle = 2130771969;
		
		/* R.styleable.TitleTextView_idTtvFullTitle */
		public final static int idTtvFullTitle = 2130771968;
		
	}
	public static final class color {
		/* @color/account_black */
		public static final int account_black = 2131165213;
		/* @color/account_grey */
		public static final int account_grey = 2131165214;
		/* @color/account_white */
		public static final int account_white = 2131165212;
		/* @color/article_grey_invalid_table */
		public static final int article_grey_invalid_table = 2131165195;
		/* @color/background_color */
		public static final int background_color = 2131165193;
		/* @color/button_background_color */
		public static final int button_background_color = 2131165211;
		/* @color/button_dark */
		public static final int button_dark = 2131165188;
		/* @color/button_light */
		public static final int button_light = 2131165189;
		/* @color/color_minus */
		public static final int color_minus = 2131165206;
		/* @color/color_plus */
		public static final int color_plus = 2131165205;
		/* @color/fb_message_color */
		public static final int fb_message_color = 2131165208;
		/* @color/fb_message_text_color */
		public static final int fb_message_text_color = 2131165207;
		/* @color/front_color */
		public static final int front_color = 2131165184;
		/* @color/fully_transparent */
		public static final int fully_transparent = 2131165218;
		/* @color/grey */
		public static final int grey = 2131165194;
		/* @color/input_border_hint_grey */
		public static final int input_border_hint_grey = 2131165210;
		/* @color/list_expend_color */
		public static final int list_expend_color = 2131165185;
		/* @color/list_separator */
		public static final int list_separator = 2131165186;
		/* @color/separator_line_bright */
		public static final int separator_line_bright = 2131165215;
		/* @color/separator_line_dark */
		public static final int separator_line_dark = 2131165216;
		/* @color/separator_line_grey */
		public static final int separator_line_grey = 2131165217;
		/* @color/startscreen_background */
		public static final int startscreen_background = 2131165192;
		/* @color/tab_icon_color_selected */
		public static final int tab_icon_color_selected = 2131165187;
		/* @color/text_color_blue */
		public static final int text_color_blue = 2131165204;
		/* @color/text_color_button */
		public static final int text_color_button = 2131165200;
		/* @color/text_color_custom */
		public static final int text_color_custom = 2131165190;
		/* @color/text_color_dark */
		public static final int text_color_dark = 2131165199;
		/* @color/text_color_grey */
		public static final int text_color_grey = 2131165201;
		/* @color/text_color_light */
		public static final int text_color_light = 2131165198;
		/* @color/text_color_tab */
		public static final int text_color_tab = 2131165202;
		/* @color/text_color_tab_pressed */
		public static final int text_color_tab_pressed = 2131165203;
		/* @color/text_color_title */
		public static final int text_color_title = 2131165191;
		/* @color/text_shadow_color */
		public static final int text_shadow_color = 2131165209;
		/* @color/title_end_color */
		public static final int title_end_color = 2131165197;
		/* @color/title_start_color */
		public static final int title_start_color = 2131165196;
	}
	public static final class dimen {
		/* @dimen/List_group_padding */
		public static final int List_group_padding = 2131427367;
		/* @dimen/article_option_image_size */
		public static final int article_option_image_size = 2131427370;
		/* @dimen/article_option_size */
		public static final int article_option_size = 2131427369;
		/* @dimen/dialog_border_size */
		public static final int dialog_border_size = 2131427340;
		/* @dimen/dialog_button_gap */
		public static final int dialog_button_gap = 2131427341;
		/* @dimen/dialog_button_height */
		public static final int dialog_button_height = 2131427343;
		/* @dimen/dialog_button_margin */
		public static final int dialog_button_margin = 2131427345;
		/* @dimen/dialog_button_text_size */
		public static final int dialog_button_text_size = 2131427346;
		/* @dimen/dialog_button_width */
		public static final int dialog_button_width = 2131427342;
		/* @dimen/dialog_min_height_for_big_layout */
		public static final int dialog_min_height_for_big_layout = 2131427339;
		/* @dimen/dialog_min_height_for_keyboard */
		public static final int dialog_min_height_for_keyboard = 2131427338;
		/* @dimen/dialog_min_width */
		public static final int dialog_min_width = 2131427334;
		/* @dimen/dialog_min_width_big */
		public static final int dialog_min_width_big = 2131427336;
		/* @dimen/dialog_min_width_for_singleline_buttons */
		public static final int dialog_min_width_for_singleline_buttons = 2131427337;
		/* @dimen/dialog_option_min_width */
		public static final int dialog_option_min_width = 2131427335;
		/* @dimen/dialog_padding */
		public static final int dialog_padding = 2131427347;
		/* @dimen/dialog_text_size */
		public static final int dialog_text_size = 2131427344;
		/* @dimen/gridview_image_number_marginRight */
		public static final int gridview_image_number_marginRight = 2131427329;
		/* @dimen/gridview_image_number_marginTop */
		public static final int gridview_image_number_marginTop = 2131427330;
		/* @dimen/gridview_image_size */
		public static final int gridview_image_size = 2131427328;
		/* @dimen/gridview_number_text_size */
		public static final int gridview_number_text_size = 2131427333;
		/* @dimen/gridview_text_size */
		public static final int gridview_text_size = 2131427332;
		/* @dimen/gridview_vertical_spacing */
		public static final int gridview_vertical_spacing = 2131427331;
		/* @dimen/keyboard_button_height */
		public static final int keyboard_button_height = 2131427354;
		/* @dimen/keyboard_button_width_big */
		public static final int keyboard_button_width_big = 2131427353;
		/* @dimen/keyboard_button_width_small */
		public static final int keyboard_button_width_small = 2131427352;
		/* @dimen/keyboard_height */
		public static final int keyboard_height = 2131427351;
		/* @dimen/keyboard_width */
		public static final int keyboard_width = 2131427350;
		/* @dimen/list_group_image_size */
		public static final int list_group_image_size = 2131427366;
		/* @dimen/list_group_row_height */
		public static final int list_group_row_height = 2131427368;
		/* @dimen/margin_between_arrow_and_price */
		public static final int margin_between_arrow_and_price = 2131427377;
		/* @dimen/order_item_count_field_width */
		public static final int order_item_count_field_width = 2131427379;
		/* @dimen/order_time_text_size */
		public static final int order_time_text_size = 2131427378;
		/* @dimen/progressbar_height */
		public static final int progressbar_height = 2131427359;
		/* @dimen/progressbar_radius */
		public static final int progressbar_radius = 2131427360;
		/* @dimen/progressbar_width */
		public static final int progressbar_width = 2131427358;
		/* @dimen/settings_distance */
		public static final int settings_distance = 2131427376;
		/* @dimen/settings_row_height */
		public static final int settings_row_height = 2131427375;
		/* @dimen/tabbar_badge_text_size */
		public static final int tabbar_badge_text_size = 2131427373;
		/* @dimen/tabbar_height */
		public static final int tabbar_height = 2131427357;
		/* @dimen/tabbar_image_size */
		public static final int tabbar_image_size = 2131427371;
		/* @dimen/tabbar_text_margin_bottom */
		public static final int tabbar_text_margin_bottom = 2131427374;
		/* @dimen/tabbar_text_size */
		public static final int tabbar_text_size = 2131427372;
		/* @dimen/text_size */
		public static final int text_size = 2131427361;
		/* @dimen/text_size_button */
		public static final int text_size_button = 2131427362;
		/* @dimen/text_size_list */
		public static final int text_size_list = 2131427364;
		/* @dimen/text_size_list_min */
		public static final int text_size_list_min = 2131427365;
		/* @dimen/text_size_title */
		public static final int text_size_title = 2131427363;
		/* @dimen/titlebar_height */
		public static final int titlebar_height = 2131427355;
		/* @dimen/titlebutton_height */
		public static final int titlebutton_height = 2131427356;
		/* @dimen/tobitnet_margin */
		public static final int tobitnet_margin = 2131427349;
		/* @dimen/tobitnet_width */
		public static final int tobitnet_width = 2131427348;
	}
	public static final class drawable {
		/* @drawable/a_first_drawable */
		public static final int a_first_drawable = 0x7f020000;
		/* @drawable/aktuell */
		public static final int aktuell = 0x7f020001;
		/* @drawable/aktuell_list */
		public static final int aktuell_list = 0x7f020002;
		/* @drawable/aktuell_pressed */
		public static final int aktuell_pressed = 0x7f020003;
		/* @drawable/angebot */
		public static final int angebot = 0x7f020004;
		/* @drawable/angebot_list */
		public static final int angebot_list = 0x7f020005;
		/* @drawable/angebot_pressed */
		public static final int angebot_pressed = 0x7f020006;
		/* @drawable/background */
		public static final int background = 0x7f020007;
		/* @drawable/ball */
		public static final int ball = 0x7f020008;
		/* @drawable/ball_list */
		public static final int ball_list = 0x7f020009;
		/* @drawable/ball_pressed */
		public static final int ball_pressed = 0x7f02000a;
		/* @drawable/barforce_tastatur */
		public static final int barforce_tastatur = 0x7f02000b;
		/* @drawable/bestellen */
		public static final int bestellen = 0x7f02000c;
		/* @drawable/bestellen_58x58 */
		public static final int bestellen_58x58 = 0x7f02000d;
		/* @drawable/bestellen_list */
		public static final int bestellen_list = 0x7f02000e;
		/* @drawable/bestellen_pressed */
		public static final int bestellen_pressed = 0x7f02000f;
		/* @drawable/bg_address_search_bar */
		public static final int bg_address_search_bar = 0x7f020010;
		/* @drawable/bg_bottom */
		public static final int bg_bottom = 0x7f020011;
		/* @drawable/bg_full */
		public static final int bg_full = 0x7f020012;
		/* @drawable/bg_middle */
		public static final int bg_middle = 0x7f020013;
		/* @drawable/bg_round_dark */
		public static final int bg_round_dark = 0x7f020014;
		/* @drawable/bg_round_light */
		public static final int bg_round_light = 0x7f020015;
		/* @drawable/bg_round_minus */
		public static final int bg_round_minus = 0x7f020016;
		/* @drawable/bg_round_plus */
		public static final int bg_round_plus = 0x7f020017;
		/* @drawable/bg_round_red */
		public static final int bg_round_red = 0x7f020018;
		/* @drawable/bg_round_red_pressed */
		public static final int bg_round_red_pressed = 0x7f020019;
		/* @drawable/bg_top */
		public static final int bg_top = 0x7f02001a;
		/* @drawable/blatt */
		public static final int blatt = 0x7f02001b;
		/* @drawable/blatt_list */
		public static final int blatt_list = 0x7f02001c;
		/* @drawable/blatt_pressed */
		public static final int blatt_pressed = 0x7f02001d;
		/* @drawable/bpfeil_1 */
		public static final int bpfeil_1 = 0x7f02001e;
		/* @drawable/bpfeil_2 */
		public static final int bpfeil_2 = 0x7f02001f;
		/* @drawable/bpfeil_3 */
		public static final int bpfeil_3 = 0x7f020020;
		/* @drawable/bpfeil_4 */
		public static final int bpfeil_4 = 0x7f020021;
		/* @drawable/bpfeil_5 */
		public static final int bpfeil_5 = 0x7f020022;
		/* @drawable/bpfeil_6 */
		public static final int bpfeil_6 = 0x7f020023;
		/* @drawable/bpfeil_7 */
		public static final int bpfeil_7 = 0x7f020024;
		/* @drawable/bpfeil_8 */
		public static final int bpfeil_8 = 0x7f020025;
		/* @drawable/bpfeil_9 */
		public static final int bpfeil_9 = 0x7f020026;
		/* @drawable/brief */
		public static final int brief = 0x7f020027;
		/* @drawable/brief2 */
		public static final int brief2 = 0x7f020028;
		/* @drawable/bubble_answer */
		public static final int bubble_answer = 0x7f020029;
		/* @drawable/bubble_feedback_1 */
		public static final int bubble_feedback_1 = 0x7f02002a;
		/* @drawable/bubble_feedback_4 */
		public static final int bubble_feedback_4 = 0x7f02002b;
		/* @drawable/bubble_feedback_5 */
		public static final int bubble_feedback_5 = 0x7f02002c;
		/* @drawable/bubble_feedback_6 */
		public static final int bubble_feedback_6 = 0x7f02002d;
		/* @drawable/bubble_feedback_7 */
		public static final int bubble_feedback_7 = 0x7f02002e;
		/* @drawable/bubble_feedback_8 */
		public static final int bubble_feedback_8 = 0x7f02002f;
		/* @drawable/bubble_feedback_9 */
		public static final int bubble_feedback_9 = 0x7f020030;
		/* @drawable/bus */
		public static final int bus = 0x7f020031;
		/* @drawable/bus_list */
		public static final int bus_list = 0x7f020032;
		/* @drawable/bus_pressed */
		public static final int bus_pressed = 0x7f020033;
		/* @drawable/button_delete_states */
		public static final int button_delete_states = 0x7f020034;
		/* @drawable/button_states */
		public static final int button_states = 0x7f020035;
		/* @drawable/button_text_states */
		public static final int button_text_states = 0x7f020036;
		/* @drawable/card */
		public static final int card = 0x7f020037;
		/* @drawable/card_list */
		public static final int card_list = 0x7f020038;
		/* @drawable/card_pressed */
		public static final int card_pressed = 0x7f020039;
		/* @drawable/checkbox_checked */
		public static final int checkbox_checked = 0x7f02003a;
		/* @drawable/checkbox_normal */
		public static final int checkbox_normal = 0x7f02003b;
		/* @drawable/close */
		public static final int close = 0x7f02003c;
		/* @drawable/combopfeil2 */
		public static final int combopfeil2 = 0x7f02003d;
		/* @drawable/conference */
		public static final int conference = 0x7f02003e;
		/* @drawable/conference_list */
		public static final int conference_list = 0x7f02003f;
		/* @drawable/conference_pressed */
		public static final int conference_pressed = 0x7f020040;
		/* @drawable/contact_admin */
		public static final int contact_admin = 0x7f020041;
		/* @drawable/contact_user */
		public static final int contact_user = 0x7f020042;
		/* @drawable/del_x */
		public static final int del_x = 0x7f020043;
		/* @drawable/dimmpixel */
		public static final int dimmpixel = 0x7f020044;
		/* @drawable/edit_text_bg_3_1_3 */
		public static final int edit_text_bg_3_1_3 = 0x7f020045;
		/* @drawable/eingabefeld_lupe */
		public static final int eingabefeld_lupe = 0x7f020046;
		/* @drawable/einstellungen */
		public static final int einstellungen = 0x7f020047;
		/* @drawable/einstellungen_list */
		public static final int einstellungen_list = 0x7f020048;
		/* @drawable/einstellungen_pressed */
		public static final int einstellungen_pressed = 0x7f020049;
		/* @drawable/euro */
		public static final int euro = 0x7f02004a;
		/* @drawable/euro_list */
		public static final int euro_list = 0x7f02004b;
		/* @drawable/euro_pressed */
		public static final int euro_pressed = 0x7f02004c;
		/* @drawable/events */
		public static final int events = 0x7f02004d;
		/* @drawable/events1 */
		public static final int events1 = 0x7f02004e;
		/* @drawable/events1_list */
		public static final int events1_list = 0x7f02004f;
		/* @drawable/events1_pressed */
		public static final int events1_pressed = 0x7f020050;
		/* @drawable/events2 */
		public static final int events2 = 0x7f020051;
		/* @drawable/events2_list */
		public static final int events2_list = 0x7f020052;
		/* @drawable/events2_pressed */
		public static final int events2_pressed = 0x7f020053;
		/* @drawable/events3 */
		public static final int events3 = 0x7f020054;
		/* @drawable/events3_list */
		public static final int events3_list = 0x7f020055;
		/* @drawable/events3_pressed */
		public static final int events3_pressed = 0x7f020056;
		/* @drawable/events_list */
		public static final int events_list = 0x7f020057;
		/* @drawable/events_pressed */
		public static final int events_pressed = 0x7f020058;
		/* @drawable/facebook_icon */
		public static final int facebook_icon = 0x7f020059;
		/* @drawable/fb_slitte */
		public static final int fb_slitte = 0x7f02005a;
		/* @drawable/flieger */
		public static final int flieger = 0x7f02005b;
		/* @drawable/flieger_list */
		public static final int flieger_list = 0x7f02005c;
		/* @drawable/flieger_pressed */
		public static final int flieger_pressed = 0x7f02005d;
		/* @drawable/fotos */
		public static final int fotos = 0x7f02005e;
		/* @drawable/fotos_list */
		public static final int fotos_list = 0x7f02005f;
		/* @drawable/fotos_pressed */
		public static final int fotos_pressed = 0x7f020060;
		/* @drawable/glocke */
		public static final int glocke = 0x7f020061;
		/* @drawable/glocke_list */
		public static final int glocke_list = 0x7f020062;
		/* @drawable/glocke_pressed */
		public static final int glocke_pressed = 0x7f020063;
		/* @drawable/gradient */
		public static final int gradient = 0x7f020064;
		/* @drawable/grey_rounded_border */
		public static final int grey_rounded_border = 0x7f020065;
		/* @drawable/herz */
		public static final int herz = 0x7f020066;
		/* @drawable/herz_list */
		public static final int herz_list = 0x7f020067;
		/* @drawable/herz_pressed */
		public static final int herz_pressed = 0x7f020068;
		/* @drawable/history_arrow */
		public static final int history_arrow = 0x7f020069;
		/* @drawable/icon_286x286 */
		public static final int icon_286x286 = 0x7f02006a;
		/* @drawable/icon_96x96 */
		public static final int icon_96x96 = 0x7f02006b;
		/* @drawable/image_border */
		public static final int image_border = 0x7f02006c;
		/* @drawable/info */
		public static final int info = 0x7f02006d;
		/* @drawable/info_list */
		public static final int info_list = 0x7f02006e;
		/* @drawable/info_pressed */
		public static final int info_pressed = 0x7f02006f;
		/* @drawable/intercom_new */
		public static final int intercom_new = 0x7f020070;
		/* @drawable/kader */
		public static final int kader = 0x7f020071;
		/* @drawable/kader_list */
		public static final int kader_list = 0x7f020072;
		/* @drawable/kader_pressed */
		public static final int kader_pressed = 0x7f020073;
		/* @drawable/kicktipp */
		public static final int kicktipp = 0x7f020074;
		/* @drawable/kicktipp_list */
		public static final int kicktipp_list = 0x7f020075;
		/* @drawable/kicktipp_pressed */
		public static final int kicktipp_pressed = 0x7f020076;
		/* @drawable/korb2 */
		public static final int korb2 = 0x7f020077;
		/* @drawable/kreis */
		public static final int kreis = 0x7f020078;
		/* @drawable/kreis_list */
		public static final int kreis_list = 0x7f020079;
		/* @drawable/kreis_pressed */
		public static final int kreis_pressed = 0x7f02007a;
		/* @drawable/link */
		public static final int link = 0x7f02007b;
		/* @drawable/link_list */
		public static final int link_list = 0x7f02007c;
		/* @drawable/link_pressed */
		public static final int link_pressed = 0x7f02007d;
		/* @drawable/loading */
		public static final int loading = 0x7f02007e;
		/* @drawable/lock */
		public static final int lock = 0x7f02007f;
		/* @drawable/lock_list */
		public static final int lock_list = 0x7f020080;
		/* @drawable/lock_pressed */
		public static final int lock_pressed = 0x7f020081;
		/* @drawable/lupe */
		public static final int lupe = 0x7f020082;
		/* @drawable/lupe_list */
		public static final int lupe_list = 0x7f020083;
		/* @drawable/lupe_pressed */
		public static final int lupe_pressed = 0x7f020084;
		/* @drawable/mehr */
		public static final int mehr = 0x7f020085;
		/* @drawable/mehr_list */
		public static final int mehr_list = 0x7f020086;
		/* @drawable/mehr_pressed */
		public static final int mehr_pressed = 0x7f020087;
		/* @drawable/musik */
		public static final int musik = 0x7f020088;
		/* @drawable/musik_list */
		public static final int musik_list = 0x7f020089;
		/* @drawable/musik_pressed */
		public static final int musik_pressed = 0x7f02008a;
		/* @drawable/offene_bestellung */
		public static final int offene_bestellung = 0x7f02008b;
		/* @drawable/offene_bestellung_list */
		public static final int offene_bestellung_list = 0x7f02008c;
		/* @drawable/offene_bestellung_pressed */
		public static final int offene_bestellung_pressed = 0x7f02008d;
		/* @drawable/person */
		public static final int person = 0x7f02008e;
		/* @drawable/person_list */
		public static final int person_list = 0x7f02008f;
		/* @drawable/person_pressed */
		public static final int person_pressed = 0x7f020090;
		/* @drawable/pfeil_back */
		public static final int pfeil_back = 0x7f020091;
		/* @drawable/pfeil_back_pressed */
		public static final int pfeil_back_pressed = 0x7f020092;
		/* @drawable/pfeil_grau */
		public static final int pfeil_grau = 0x7f020093;
		/* @drawable/pin */
		public static final int pin = 0x7f020094;
		/* @drawable/pin_list */
		public static final int pin_list = 0x7f020095;
		/* @drawable/pin_pressed */
		public static final int pin_pressed = 0x7f020096;
		/* @drawable/places_slitte */
		public static final int places_slitte = 0x7f020097;
		/* @drawable/plus */
		public static final int plus = 0x7f020098;
		/* @drawable/plus_list */
		public static final int plus_list = 0x7f020099;
		/* @drawable/plus_pressed */
		public static final int plus_pressed = 0x7f02009a;
		/* @drawable/podcast */
		public static final int podcast = 0x7f02009b;
		/* @drawable/podcast_list */
		public static final int podcast_list = 0x7f02009c;
		/* @drawable/podcast_pressed */
		public static final int podcast_pressed = 0x7f02009d;
		/* @drawable/pokal */
		public static final int pokal = 0x7f02009e;
		/* @drawable/pokal_list */
		public static final int pokal_list = 0x7f02009f;
		/* @drawable/pokal_pressed */
		public static final int pokal_pressed = 0x7f0200a0;
		/* @drawable/pressed_stretch */
		public static final int pressed_stretch = 0x7f0200a1;
		/* @drawable/progressbar */
		public static final int progressbar = 0x7f0200a2;
		/* @drawable/push */
		public static final int push = 0x7f0200a3;
		/* @drawable/radio */
		public static final int radio = 0x7f0200a4;
		/* @drawable/radio_button_no_pressed_states */
		public static final int radio_button_no_pressed_states = 0x7f0200a5;
		/* @drawable/radio_button_states */
		public static final int radio_button_states = 0x7f0200a6;
		/* @drawable/radio_checked_small */
		public static final int radio_checked_small = 0x7f0200a7;
		/* @drawable/radio_list */
		public static final int radio_list = 0x7f0200a8;
		/* @drawable/radio_pressed */
		public static final int radio_pressed = 0x7f0200a9;
		/* @drawable/radio_unchecked_small */
		public static final int radio_unchecked_small = 0x7f0200aa;
		/* @drawable/roter_kreis_48_zentriert */
		public static final int roter_kreis_48_zentriert = 0x7f0200ab;
		/* @drawable/rounded_button_background */
		public static final int rounded_button_background = 0x7f0200ac;
		/* @drawable/smartphone */
		public static final int smartphone = 0x7f0200ad;
		/* @drawable/smartphone_list */
		public static final int smartphone_list = 0x7f0200ae;
		/* @drawable/smartphone_pressed */
		public static final int smartphone_pressed = 0x7f0200af;
		/* @drawable/spinner_bg */
		public static final int spinner_bg = 0x7f0200b0;
		/* @drawable/spinner_button_states */
		public static final int spinner_button_states = 0x7f0200b1;
		/* @drawable/sprechblase */
		public static final int sprechblase = 0x7f0200b2;
		/* @drawable/sprechblase_list */
		public static final int sprechblase_list = 0x7f0200b3;
		/* @drawable/sprechblase_pressed */
		public static final int sprechblase_pressed = 0x7f0200b4;
		/* @drawable/stern */
		public static final int stern = 0x7f0200b5;
		/* @drawable/stern_list */
		public static final int stern_list = 0x7f0200b6;
		/* @drawable/stern_pressed */
		public static final int stern_pressed = 0x7f0200b7;
		/* @drawable/tab_account_states */
		public static final int tab_account_states = 0x7f0200b8;
		/* @drawable/tab_active_cards_states */
		public static final int tab_active_cards_states = 0x7f0200b9;
		/* @drawable/tab_angebot_states */
		public static final int tab_angebot_states = 0x7f0200ba;
		/* @drawable/tab_bus_states */
		public static final int tab_bus_states = 0x7f0200bb;
		/* @drawable/tab_chart_states */
		public static final int tab_chart_states = 0x7f0200bc;
		/* @drawable/tab_circle_states */
		public static final int tab_circle_states = 0x7f0200bd;
		/* @drawable/tab_conference_states */
		public static final int tab_conference_states = 0x7f0200be;
		/* @drawable/tab_config_states */
		public static final int tab_config_states = 0x7f0200bf;
		/* @drawable/tab_eventone_states */
		public static final int tab_eventone_states = 0x7f0200c0;
		/* @drawable/tab_events_states */
		public static final int tab_events_states = 0x7f0200c1;
		/* @drawable/tab_eventthree_states */
		public static final int tab_eventthree_states = 0x7f0200c2;
		/* @drawable/tab_eventtwo_states */
		public static final int tab_eventtwo_states = 0x7f0200c3;
		/* @drawable/tab_fussball_states */
		public static final int tab_fussball_states = 0x7f0200c4;
		/* @drawable/tab_glocke_states */
		public static final int tab_glocke_states = 0x7f0200c5;
		/* @drawable/tab_heart_states */
		public static final int tab_heart_states = 0x7f0200c6;
		/* @drawable/tab_info_states */
		public static final int tab_info_states = 0x7f0200c7;
		/* @drawable/tab_kader_states */
		public static final int tab_kader_states = 0x7f0200c8;
		/* @drawable/tab_kicktipp_states */
		public static final int tab_kicktipp_states = 0x7f0200c9;
		/* @drawable/tab_link_states */
		public static final int tab_link_states = 0x7f0200ca;
		/* @drawable/tab_lock_states */
		public static final int tab_lock_states = 0x7f0200cb;
		/* @drawable/tab_lupe_states */
		public static final int tab_lupe_states = 0x7f0200cc;
		/* @drawable/tab_more_states */
		public static final int tab_more_states = 0x7f0200cd;
		/* @drawable/tab_music_states */
		public static final int tab_music_states = 0x7f0200ce;
		/* @drawable/tab_open_bookings_states */
		public static final int tab_open_bookings_states = 0x7f0200cf;
		/* @drawable/tab_order_states */
		public static final int tab_order_states = 0x7f0200d0;
		/* @drawable/tab_paper_states */
		public static final int tab_paper_states = 0x7f0200d1;
		/* @drawable/tab_person_states */
		public static final int tab_person_states = 0x7f0200d2;
		/* @drawable/tab_photos_states */
		public static final int tab_photos_states = 0x7f0200d3;
		/* @drawable/tab_pin_states */
		public static final int tab_pin_states = 0x7f0200d4;
		/* @drawable/tab_plane_states */
		public static final int tab_plane_states = 0x7f0200d5;
		/* @drawable/tab_plus_states */
		public static final int tab_plus_states = 0x7f0200d6;
		/* @drawable/tab_podcast_states */
		public static final int tab_podcast_states = 0x7f0200d7;
		/* @drawable/tab_pokal_states */
		public static final int tab_pokal_states = 0x7f0200d8;
		/* @drawable/tab_radio_states */
		public static final int tab_radio_states = 0x7f0200d9;
		/* @drawable/tab_room_states */
		public static final int tab_room_states = 0x7f0200da;
		/* @drawable/tab_scheduler_states */
		public static final int tab_scheduler_states = 0x7f0200db;
		/* @drawable/tab_smartphoneapp_states */
		public static final int tab_smartphoneapp_states = 0x7f0200dc;
		/* @drawable/tab_sprechblase_states */
		public static final int tab_sprechblase_states = 0x7f0200dd;
		/* @drawable/tab_star_states */
		public static final int tab_star_states = 0x7f0200de;
		/* @drawable/tab_states */
		public static final int tab_states = 0x7f0200df;
		/* @drawable/tab_table_states */
		public static final int tab_table_states = 0x7f0200e0;
		/* @drawable/tab_text_states */
		public static final int tab_text_states = 0x7f0200e1;
		/* @drawable/tab_ticker_states */
		public static final int tab_ticker_states = 0x7f0200e2;
		/* @drawable/tab_tv_states */
		public static final int tab_tv_states = 0x7f0200e3;
		/* @drawable/tab_verkehr_states */
		public static final int tab_verkehr_states = 0x7f0200e4;
		/* @drawable/tab_video_states */
		public static final int tab_video_states = 0x7f0200e5;
		/* @drawable/tab_web_states */
		public static final int tab_web_states = 0x7f0200e6;
		/* @drawable/tab_webcam_states */
		public static final int tab_webcam_states = 0x7f0200e7;
		/* @drawable/tab_wecker_states */
		public static final int tab_wecker_states = 0x7f0200e8;
		/* @drawable/tab_wellcome_states */
		public static final int tab_wellcome_states = 0x7f0200e9;
		/* @drawable/tab_wetter_states */
		public static final int tab_wetter_states = 0x7f0200ea;
		/* @drawable/tabelle */
		public static final int tabelle = 0x7f0200eb;
		/* @drawable/tabelle_list */
		public static final int tabelle_list = 0x7f0200ec;
		/* @drawable/tabelle_pressed */
		public static final int tabelle_pressed = 0x7f0200ed;
		/* @drawable/termin_1 */
		public static final int termin_1 = 0x7f0200ee;
		/* @drawable/termin_2 */
		public static final int termin_2 = 0x7f0200ef;
		/* @drawable/termin_3 */
		public static final int termin_3 = 0x7f0200f0;
		/* @drawable/termin_4 */
		public static final int termin_4 = 0x7f0200f1;
		/* @drawable/termin_5 */
		public static final int termin_5 = 0x7f0200f2;
		/* @drawable/termin_6 */
		public static final int termin_6 = 0x7f0200f3;
		/* @drawable/termin_7 */
		public static final int termin_7 = 0x7f0200f4;
		/* @drawable/termin_8 */
		public static final int termin_8 = 0x7f0200f5;
		/* @drawable/termin_gelesen */
		public static final int termin_gelesen = 0x7f0200f6;
		/* @drawable/termine */
		public static final int termine = 0x7f0200f7;
		/* @drawable/termine_list */
		public static final int termine_list = 0x7f0200f8;
		/* @drawable/termine_pressed */
		public static final int termine_pressed = 0x7f0200f9;
		/* @drawable/ticker_1 */
		public static final int ticker_1 = 0x7f0200fa;
		/* @drawable/ticker_2 */
		public static final int ticker_2 = 0x7f0200fb;
		/* @drawable/ticker_3 */
		public static final int ticker_3 = 0x7f0200fc;
		/* @drawable/ticker_4 */
		public static final int ticker_4 = 0x7f0200fd;
		/* @drawable/ticker_5 */
		public static final int ticker_5 = 0x7f0200fe;
		/* @drawable/ticker_6 */
		public static final int ticker_6 = 0x7f0200ff;
		/* @drawable/ticker_7 */
		public static final int ticker_7 = 0x7f020100;
		/* @drawable/ticker_8 */
		public static final int ticker_8 = 0x7f020101;
		/* @drawable/ticker_gelesen */
		public static final int ticker_gelesen = 0x7f020102;
		/* @drawable/tisch */
		public static final int tisch = 0x7f020103;
		/* @drawable/tisch_list */
		public static final int tisch_list = 0x7f020104;
		/* @drawable/tisch_pressed */
		public static final int tisch_pressed = 0x7f020105;
		/* @drawable/title_gradient */
		public static final int title_gradient = 0x7f020106;
		/* @drawable/titlebar */
		public static final int titlebar = 0x7f020107;
		/* @drawable/tobitsoftware_bar */
		public static final int tobitsoftware_bar = 0x7f020108;
		/* @drawable/toolbar_hintergrund */
		public static final int toolbar_hintergrund = 0x7f020109;
		/* @drawable/trennung_dunkel */
		public static final int trennung_dunkel = 0x7f02010a;
		/* @drawable/trennung_hell */
		public static final int trennung_hell = 0x7f02010b;
		/* @drawable/tv */
		public static final int tv = 0x7f02010c;
		/* @drawable/tv_list */
		public static final int tv_list = 0x7f02010d;
		/* @drawable/tv_pressed */
		public static final int tv_pressed = 0x7f02010e;
		/* @drawable/verkehr */
		public static final int verkehr = 0x7f02010f;
		/* @drawable/verkehr_list */
		public static final int verkehr_list = 0x7f020110;
		/* @drawable/verkehr_pressed */
		public static final int verkehr_pressed = 0x7f020111;
		/* @drawable/video */
		public static final int video = 0x7f020112;
		/* @drawable/video_list */
		public static final int video_list = 0x7f020113;
		/* @drawable/video_pressed */
		public static final int video_pressed = 0x7f020114;
		/* @drawable/web */
		public static final int web = 0x7f020115;
		/* @drawable/web_list */
		public static final int web_list = 0x7f020116;
		/* @drawable/web_pressed */
		public static final int web_pressed = 0x7f020117;
		/* @drawable/webcam */
		public static final int webcam = 0x7f020118;
		/* @drawable/webcam_list */
		public static final int webcam_list = 0x7f020119;
		/* @drawable/webcam_pressed */
		public static final int webcam_pressed = 0x7f02011a;
		/* @drawable/wecker */
		public static final int wecker = 0x7f02011b;
		/* @drawable/wecker_list */
		public static final int wecker_list = 0x7f02011c;
		/* @drawable/wecker_pressed */
		public static final int wecker_pressed = 0x7f02011d;
		/* @drawable/wetter */
		public static final int wetter = 0x7f02011e;
		/* @drawable/wetter_list */
		public static final int wetter_list = 0x7f02011f;
		/* @drawable/wetter_pressed */
		public static final int wetter_pressed = 0x7f020120;
		/* @drawable/willkommen */
		public static final int willkommen = 0x7f020121;
		/* @drawable/willkommen_list */
		public static final int willkommen_list = 0x7f020122;
		/* @drawable/willkommen_pressed */
		public static final int willkommen_pressed = 0x7f020123;
		/* @drawable/zimmer */
		public static final int zimmer = 0x7f020124;
		/* @drawable/zimmer_list */
		public static final int zimmer_list = 0x7f020125;
		/* @drawable/zimmer_pressed */
		public static final int zimmer_pressed = 0x7f020126;
	}
	public static final class id {
		/* @+id/OrderCommentDialogButtons */
		public static final int OrderCommentDialogButtons = 2131361916;
		/* @+id/OrderCommentDialogCancelButton */
		public static final int OrderCommentDialogCancelButton = 2131361918;
		/* @+id/OrderCommentDialogContext */
		public static final int OrderCommentDialogContext = 2131361913;
		/* @+id/OrderCommentDialogFrame */
		public static final int OrderCommentDialogFrame = 2131361910;
		/* @+id/OrderCommentDialogInput */
		public static final int OrderCommentDialogInput = 2131361915;
		/* @+id/OrderCommentDialogInputLayout */
		public static final int OrderCommentDialogInputLayout = 2131361914;
		/* @+id/OrderCommentDialogLayout */
		public static final int OrderCommentDialogLayout = 2131361909;
		/* @+id/OrderCommentDialogOkButton */
		public static final int OrderCommentDialogOkButton = 2131361917;
		/* @+id/OrderCommentListViewContext */
		public static final int OrderCommentListViewContext = 2131361911;
		/* @+id/both */
		public static final int both = 2131361794;
		/* @+id/btn1 */
		public static final int btn1 = 2131361922;
		/* @+id/btn2 */
		public static final int btn2 = 2131361923;
		/* @+id/btn3 */
		public static final int btn3 = 2131361924;
		/* @+id/btnAccountVoucher */
		public static final int btnAccountVoucher = 2131361891;
		/* @+id/btnCancel */
		public static final int btnCancel = 2131361907;
		/* @+id/btnInterComNewThreadSend */
		public static final int btnInterComNewThreadSend = 2131361958;
		/* @+id/btnInterComThreadInputSend */
		public static final int btnInterComThreadInputSend = 2131361947;
		/* @+id/btnKMDialogCancel */
		public static final int btnKMDialogCancel = 2131361903;
		/* @+id/btnKMDialogOk */
		public static final int btnKMDialogOk = 2131361902;
		/* @+id/btnMinus */
		public static final int btnMinus = 2131361975;
		/* @+id/btnOk */
		public static final int btnOk = 2131361906;
		/* @+id/btnOrder */
		public static final int btnOrder = 2131362098;
		/* @+id/btnOrderComment */
		public static final int btnOrderComment = 2131362099;
		/* @+id/btnOrderTKWYAddress */
		public static final int btnOrderTKWYAddress = 2131362116;
		/* @+id/btnOrderTKWYAddressGPS */
		public static final int btnOrderTKWYAddressGPS = 2131362217;
		/* @+id/btnOrderTKWYAddressesSearch */
		public static final int btnOrderTKWYAddressesSearch = 2131362105;
		/* @+id/btnOrderTKWYPickUp */
		public static final int btnOrderTKWYPickUp = 2131362110;
		/* @+id/btnOrderTKWYService */
		public static final int btnOrderTKWYService = 2131362113;
		/* @+id/btnPlus */
		public static final int btnPlus = 2131361977;
		/* @+id/btnSlitteProBookButton */
		public static final int btnSlitteProBookButton = 2131362157;
		/* @+id/btnSlitteProOrderButton */
		public static final int btnSlitteProOrderButton = 2131362158;
		/* @+id/btnSlitteProPayButton */
		public static final int btnSlitteProPayButton = 2131362159;
		/* @+id/btnSlitteProUnpaidArticlesPayButton */
		public static final int btnSlitteProUnpaidArticlesPayButton = 2131362173;
		/* @+id/btnTKWYCancelOrder */
		public static final int btnTKWYCancelOrder = 2131362006;
		/* @+id/btnTitleBack */
		public static final int btnTitleBack = 2131362194;
		/* @+id/btnTitleInterComNewThread */
		public static final int btnTitleInterComNewThread = 2131362204;
		/* @+id/btnTitleOrder */
		public static final int btnTitleOrder = 2131362202;
		/* @+id/btnTitlePay */
		public static final int btnTitlePay = 2131362198;
		/* @+id/btnTitleRight */
		public static final int btnTitleRight = 2131362200;
		/* @+id/bttnDrawMoneyDraw */
		public static final int bttnDrawMoneyDraw = 2131361834;
		/* @+id/bttnTransferMoneyTransfer */
		public static final int bttnTransferMoneyTransfer = 2131361885;
		/* @+id/cbInput */
		public static final int cbInput = 2131361896;
		/* @+id/cbSlitteProSelectAllBookings */
		public static final int cbSlitteProSelectAllBookings = 2131362166;
		/* @+id/divider_view */
		public static final int divider_view = 2131361798;
		/* @+id/error_console */
		public static final int error_console = 2131362231;
		/* @+id/etAccountVoucher */
		public static final int etAccountVoucher = 2131361890;
		/* @+id/etDrawSubject */
		public static final int etDrawSubject = 2131361830;
		/* @+id/etDrawValueEdit */
		public static final int etDrawValueEdit = 2131361827;
		/* @+id/etEnterAccountDataLoginName */
		public static final int etEnterAccountDataLoginName = 2131361925;
		/* @+id/etEnterAccountDataPassword */
		public static final int etEnterAccountDataPassword = 2131361926;
		/* @+id/etInput */
		public static final int etInput = 2131361895;
		/* @+id/etInterComNewThreadMailOrPhone */
		public static final int etInterComNewThreadMailOrPhone = 2131361957;
		/* @+id/etInterComNewThreadMessage */
		public static final int etInterComNewThreadMessage = 2131361952;
		/* @+id/etInterComNewThreadPersonName */
		public static final int etInterComNewThreadPersonName = 2131361955;
		/* @+id/etInterComNewThreadSubject */
		public static final int etInterComNewThreadSubject = 2131361950;
		/* @+id/etInterComThreadInput */
		public static final int etInterComThreadInput = 2131361946;
		/* @+id/etKMDialogPassword */
		public static final int etKMDialogPassword = 2131361900;
		/* @+id/etKioskModeAccountLoginName */
		public static final int etKioskModeAccountLoginName = 2131362040;
		/* @+id/etKioskModeAccountPassword */
		public static final int etKioskModeAccountPassword = 2131362042;
		/* @+id/etKioskModeDefaultTablet */
		public static final int etKioskModeDefaultTablet = 2131362057;
		/* @+id/etKioskModeDeviceNameInput */
		public static final int etKioskModeDeviceNameInput = 2131362047;
		/* @+id/etKioskModePasswordInput */
		public static final int etKioskModePasswordInput = 2131362031;
		/* @+id/etKioskModePasswordInputRepeat */
		public static final int etKioskModePasswordInputRepeat = 2131362033;
		/* @+id/etOrderInput */
		public static final int etOrderInput = 2131362101;
		/* @+id/etOrderTKWYAddressCity */
		public static final int etOrderTKWYAddressCity = 2131362214;
		/* @+id/etOrderTKWYAddressName */
		public static final int etOrderTKWYAddressName = 2131362210;
		/* @+id/etOrderTKWYAddressRemark */
		public static final int etOrderTKWYAddressRemark = 2131362216;
		/* @+id/etOrderTKWYAddressStreet */
		public static final int etOrderTKWYAddressStreet = 2131362212;
		/* @+id/etOrderTKWYAdressesSearch */
		public static final int etOrderTKWYAdressesSearch = 2131362106;
		/* @+id/etOrderTKWYOrderInput */
		public static final int etOrderTKWYOrderInput = 2131362228;
		/* @+id/etSlitteProPriceTotal */
		public static final int etSlitteProPriceTotal = 2131362164;
		/* @+id/etTransferReceiverEdit */
		public static final int etTransferReceiverEdit = 2131361878;
		/* @+id/etTransferSubjectEdit */
		public static final int etTransferSubjectEdit = 2131361884;
		/* @+id/etTransferValueEdit */
		public static final int etTransferValueEdit = 2131361881;
		/* @+id/fftvOrderArticleDescri */
		public static final int fftvOrderArticleDescri = 2131361964;
		/* @+id/fftvOrderCommentContent */
		public static final int fftvOrderCommentContent = 2131362096;
		/* @+id/first_order_time_radio_button */
		public static final int first_order_time_radio_button = 2131361799;
		/* @+id/flOrderTKWYOrder */
		public static final int flOrderTKWYOrder = 2131362090;
		/* @+id/flRotationLayout */
		public static final int flRotationLayout = 2131362069;
		/* @+id/fullscreen_custom_content */
		public static final int fullscreen_custom_content = 2131362229;
		/* @+id/gvPhotosPhotos */
		public static final int gvPhotosPhotos = 2131362130;
		/* @+id/header_view */
		public static final int header_view = 2131361795;
		/* @+id/hnpBarforceProPayCount */
		public static final int hnpBarforceProPayCount = 2131362015;
		/* @+id/ibtnTitleInterCom */
		public static final int ibtnTitleInterCom = 2131362196;
		/* @+id/incAccountBookingDetails */
		public static final int incAccountBookingDetails = 2131361804;
		/* @+id/incAccountDetails */
		public static final int incAccountDetails = 2131361802;
		/* @+id/incAccountDrawMoney */
		public static final int incAccountDrawMoney = 2131361808;
		/* @+id/incAccountETicketDetails */
		public static final int incAccountETicketDetails = 2131361807;
		/* @+id/incAccountETickets */
		public static final int incAccountETickets = 2131361805;
		/* @+id/incAccountOverview */
		public static final int incAccountOverview = 2131361801;
		/* @+id/incAccountTransferMoney */
		public static final int incAccountTransferMoney = 2131361803;
		/* @+id/incAccountVoucher */
		public static final int incAccountVoucher = 2131361806;
		/* @+id/infoVersion */
		public static final int infoVersion = 2131362075;
		/* @+id/ivAccountOverviewBankIdGrayArrow */
		public static final int ivAccountOverviewBankIdGrayArrow = 2131361821;
		/* @+id/ivAccountOverviewDrawMoneyGrayArrow */
		public static final int ivAccountOverviewDrawMoneyGrayArrow = 2131361866;
		/* @+id/ivAccountOverviewETicketsGrayArrow */
		public static final int ivAccountOverviewETicketsGrayArrow = 2131361854;
		/* @+id/ivAccountOverviewInformationGrayArrow */
		public static final int ivAccountOverviewInformationGrayArrow = 2131361849;
		/* @+id/ivAccountOverviewTransferMoneyGrayArrow */
		public static final int ivAccountOverviewTransferMoneyGrayArrow = 2131361862;
		/* @+id/ivAccountOverviewVoucherGrayArrow */
		public static final int ivAccountOverviewVoucherGrayArrow = 2131361858;
		/* @+id/ivArrow */
		public static final int ivArrow = 2131361980;
		/* @+id/ivArrowRight */
		public static final int ivArrowRight = 2131362003;
		/* @+id/ivFavoritesArrow */
		public static final int ivFavoritesArrow = 2131361934;
		/* @+id/ivGrayArrow */
		public static final int ivGrayArrow = 2131361967;
		/* @+id/ivImage */
		public static final int ivImage = 2131361937;
		/* @+id/ivKioskModeAccountActivateNETPayment */
		public static final int ivKioskModeAccountActivateNETPayment = 2131362035;
		/* @+id/ivKioskModeActiveState */
		public static final int ivKioskModeActiveState = 2131362029;
		/* @+id/ivKioskModeCashPayment */
		public static final int ivKioskModeCashPayment = 2131362068;
		/* @+id/ivKioskModeChargeCard */
		public static final int ivKioskModeChargeCard = 2131362064;
		/* @+id/ivKioskModeDeviceName */
		public static final int ivKioskModeDeviceName = 2131362045;
		/* @+id/ivKioskModeDischargeCard */
		public static final int ivKioskModeDischargeCard = 2131362060;
		/* @+id/ivKioskModeHideSystemUIState */
		public static final int ivKioskModeHideSystemUIState = 2131362050;
		/* @+id/ivLastOrderArrow */
		public static final int ivLastOrderArrow = 2131361936;
		/* @+id/ivOrderActivateNETPayment */
		public static final int ivOrderActivateNETPayment = 2131362094;
		/* @+id/ivOrderArticleBrightSeparator2 */
		public static final int ivOrderArticleBrightSeparator2 = 2131361960;
		/* @+id/ivSelect */
		public static final int ivSelect = 2131362022;
		/* @+id/ivSettingsFacebookState */
		public static final int ivSettingsFacebookState = 2131362149;
		/* @+id/ivSettingsPushConfirm */
		public static final int ivSettingsPushConfirm = 2131362145;
		/* @+id/ivSettingsPushEvents */
		public static final int ivSettingsPushEvents = 2131362141;
		/* @+id/ivSettingsPushNews */
		public static final int ivSettingsPushNews = 2131362137;
		/* @+id/ivShowCommentHistory */
		public static final int ivShowCommentHistory = 2131361919;
		/* @+id/ivShowLargeArticleImage */
		public static final int ivShowLargeArticleImage = 2131362074;
		/* @+id/ivSlitteProUnpaidArticleSelectAll */
		public static final int ivSlitteProUnpaidArticleSelectAll = 2131362172;
		/* @+id/ivSplashImage */
		public static final int ivSplashImage = 2131362185;
		/* @+id/ivStartscreenImage */
		public static final int ivStartscreenImage = 2131362182;
		/* @+id/ivTabIcon */
		public static final int ivTabIcon = 2131362186;
		/* @+id/ivUnreadSign */
		public static final int ivUnreadSign = 2131362004;
		/* @+id/list_item_view */
		public static final int list_item_view = 2131361796;
		/* @+id/list_view */
		public static final int list_view = 2131361797;
		/* @+id/llAccountBookingDetailsContent */
		public static final int llAccountBookingDetailsContent = 2131361811;
		/* @+id/llAccountMonthSelection */
		public static final int llAccountMonthSelection = 2131361838;
		/* @+id/llAccountVoucherContent */
		public static final int llAccountVoucherContent = 2131361887;
		/* @+id/llButtons */
		public static final int llButtons = 2131361901;
		/* @+id/llCardNumberInformation */
		public static final int llCardNumberInformation = 2131361844;
		/* @+id/llContent */
		public static final int llContent = 2131361843;
		/* @+id/llContext */
		public static final int llContext = 2131361920;
		/* @+id/llDrawViewContent */
		public static final int llDrawViewContent = 2131361824;
		/* @+id/llKioskModeAccount */
		public static final int llKioskModeAccount = 2131362038;
		/* @+id/llMainViewOrderList */
		public static final int llMainViewOrderList = 2131361869;
		/* @+id/llMainViewStackList */
		public static final int llMainViewStackList = 2131361872;
		/* @+id/llOptions */
		public static final int llOptions = 2131361973;
		/* @+id/llOrderActivateNET */
		public static final int llOrderActivateNET = 2131362093;
		/* @+id/llOrderArticleInnerRow */
		public static final int llOrderArticleInnerRow = 2131361961;
		/* @+id/llOrderArticles */
		public static final int llOrderArticles = 2131361870;
		/* @+id/llOrderDeliverserviceOrderAddress */
		public static final int llOrderDeliverserviceOrderAddress = 2131362222;
		/* @+id/llOrderTKWYAddress */
		public static final int llOrderTKWYAddress = 2131362123;
		/* @+id/llOrderTKWYAddresses */
		public static final int llOrderTKWYAddresses = 2131362104;
		/* @+id/llOrderTKWYButtonLayout */
		public static final int llOrderTKWYButtonLayout = 2131362102;
		/* @+id/llOrderTKWYService */
		public static final int llOrderTKWYService = 2131362120;
		/* @+id/llSettingsPush */
		public static final int llSettingsPush = 2131362135;
		/* @+id/llSlitteProCheckboxLayout */
		public static final int llSlitteProCheckboxLayout = 2131362165;
		/* @+id/llSlitteProEditTextPriceTotalLayout */
		public static final int llSlitteProEditTextPriceTotalLayout = 2131362163;
		/* @+id/llSlitteProTextViewPriceTotalLayout */
		public static final int llSlitteProTextViewPriceTotalLayout = 2131362161;
		/* @+id/llSlitteProUnpaidArticlesLayout */
		public static final int llSlitteProUnpaidArticlesLayout = 2131362171;
		/* @+id/llStackArticles */
		public static final int llStackArticles = 2131361873;
		/* @+id/llTransferViewContent */
		public static final int llTransferViewContent = 2131361875;
		/* @+id/lvAccountETickets */
		public static final int lvAccountETickets = 2131361836;
		/* @+id/lvAccountMonthSelection */
		public static final int lvAccountMonthSelection = 2131361908;
		/* @+id/lvEvents */
		public static final int lvEvents = 2131361931;
		/* @+id/lvInterComThread */
		public static final int lvInterComThread = 2131361944;
		/* @+id/lvInterComThreads */
		public static final int lvInterComThreads = 2131361942;
		/* @+id/lvMoreTabs */
		public static final int lvMoreTabs = 2131362077;
		/* @+id/lvOrderArticleGroups */
		public static final int lvOrderArticleGroups = 2131362080;
		/* @+id/lvOrderArticleGroups2 */
		public static final int lvOrderArticleGroups2 = 2131362083;
		/* @+id/lvOrderArticles */
		public static final int lvOrderArticles = 2131362086;
		/* @+id/lvOrderComments */
		public static final int lvOrderComments = 2131361912;
		/* @+id/lvOrderLastOrders */
		public static final int lvOrderLastOrders = 2131362088;
		/* @+id/lvOrderOrder */
		public static final int lvOrderOrder = 2131362091;
		/* @+id/lvOrderTKWYAdresses */
		public static final int lvOrderTKWYAdresses = 2131362107;
		/* @+id/lvOrderTKWYService */
		public static final int lvOrderTKWYService = 2131362103;
		/* @+id/lvPhotosAlbums */
		public static final int lvPhotosAlbums = 2131362127;
		/* @+id/lvSlitteProActiveCardList */
		public static final int lvSlitteProActiveCardList = 2131362153;
		/* @+id/lvSlitteProBookingList */
		public static final int lvSlitteProBookingList = 2131362167;
		/* @+id/lvSlitteProUnpaidArticlesList */
		public static final int lvSlitteProUnpaidArticlesList = 2131362175;
		/* @+id/lvSlitteProUnpaidOrderList */
		public static final int lvSlitteProUnpaidOrderList = 2131362177;
		/* @+id/lvTicker */
		public static final int lvTicker = 2131362191;
		/* @+id/main_content */
		public static final int main_content = 2131362232;
		/* @+id/menu_item_back */
		public static final int menu_item_back = 2131362242;
		/* @+id/menu_item_kiosk_mode */
		public static final int menu_item_kiosk_mode = 2131362241;
		/* @+id/optionBackground */
		public static final int optionBackground = 2131362007;
		/* @+id/optionCheck */
		public static final int optionCheck = 2131362008;
		/* @+id/optionGap */
		public static final int optionGap = 2131362010;
		/* @+id/optionText */
		public static final int optionText = 2131362009;
		/* @+id/pbAccountETickets */
		public static final int pbAccountETickets = 2131361837;
		/* @+id/pbEvents */
		public static final int pbEvents = 2131361932;
		/* @+id/pbImageIsLoading */
		public static final int pbImageIsLoading = 2131361984;
		/* @+id/pbKioskModeCheckAccountData */
		public static final int pbKioskModeCheckAccountData = 2131362037;
		/* @+id/pbOrderArticleGroups */
		public static final int pbOrderArticleGroups = 2131362081;
		/* @+id/pbOrderArticleGroups2 */
		public static final int pbOrderArticleGroups2 = 2131362084;
		/* @+id/pbOrderTKWYAddress */
		public static final int pbOrderTKWYAddress = 2131362117;
		/* @+id/pbOrderTKWYAddressProgressbar */
		public static final int pbOrderTKWYAddressProgressbar = 2131362218;
		/* @+id/pbOrderTKWYPickUp */
		public static final int pbOrderTKWYPickUp = 2131362111;
		/* @+id/pbOrderTKWYService */
		public static final int pbOrderTKWYService = 2131362114;
		/* @+id/pbPhotosAlbums */
		public static final int pbPhotosAlbums = 2131362128;
		/* @+id/pbSettingsFacebook */
		public static final int pbSettingsFacebook = 2131362150;
		/* @+id/pbStartscreenLoading */
		public static final int pbStartscreenLoading = 2131362183;
		/* @+id/pbTicker */
		public static final int pbTicker = 2131362192;
		/* @+id/pbURLTabLoading */
		public static final int pbURLTabLoading = 2131362233;
		/* @+id/pbWaitingForLargeArticleImage */
		public static final int pbWaitingForLargeArticleImage = 2131362073;
		/* @+id/preferences */
		public static final int preferences = 2131362237;
		/* @+id/progress_indicator */
		public static final int progress_indicator = 2131362234;
		/* @+id/pullDownFromTop */
		public static final int pullDownFromTop = 2131361792;
		/* @+id/pullUpFromBottom */
		public static final int pullUpFromBottom = 2131361793;
		/* @+id/qcbInterComContactAdmin */
		public static final int qcbInterComContactAdmin = 2131361998;
		/* @+id/qcbInterComContactUser */
		public static final int qcbInterComContactUser = 2131361994;
		/* @+id/rb */
		public static final int rb = 2131362019;
		/* @+id/rgOrderTKWYOrderPickUpTimes */
		public static final int rgOrderTKWYOrderPickUpTimes = 2131362226;
		/* @+id/rlAccountBookingDetailsTitle */
		public static final int rlAccountBookingDetailsTitle = 2131361809;
		/* @+id/rlAccountDetailsBalance */
		public static final int rlAccountDetailsBalance = 2131361813;
		/* @+id/rlAccountDetailsCredit */
		public static final int rlAccountDetailsCredit = 2131361816;
		/* @+id/rlAccountDetailsTitle */
		public static final int rlAccountDetailsTitle = 2131361812;
		/* @+id/rlAccountDrawMoneyTitle */
		public static final int rlAccountDrawMoneyTitle = 2131361823;
		/* @+id/rlAccountETicketsTitle */
		public static final int rlAccountETicketsTitle = 2131361835;
		/* @+id/rlAccountMonthSelectiondDialog */
		public static final int rlAccountMonthSelectiondDialog = 2131361904;
		/* @+id/rlAccountOverviewBankId */
		public static final int rlAccountOverviewBankId = 2131361820;
		/* @+id/rlAccountOverviewDrawMoney */
		public static final int rlAccountOverviewDrawMoney = 2131361865;
		/* @+id/rlAccountOverviewETickets */
		public static final int rlAccountOverviewETickets = 2131361852;
		/* @+id/rlAccountOverviewInformation */
		public static final int rlAccountOverviewInformation = 2131361847;
		/* @+id/rlAccountOverviewTitle */
		public static final int rlAccountOverviewTitle = 2131361841;
		/* @+id/rlAccountOverviewTransferMoney */
		public static final int rlAccountOverviewTransferMoney = 2131361861;
		/* @+id/rlAccountOverviewVoucher */
		public static final int rlAccountOverviewVoucher = 2131361857;
		/* @+id/rlAccountTransferMoneyTitle */
		public static final int rlAccountTransferMoneyTitle = 2131361874;
		/* @+id/rlAccountVoucher */
		public static final int rlAccountVoucher = 2131361888;
		/* @+id/rlAccountVoucherTitle */
		public static final int rlAccountVoucherTitle = 2131361886;
		/* @+id/rlArticleChild */
		public static final int rlArticleChild = 2131361971;
		/* @+id/rlBarforceProPayCountLayout */
		public static final int rlBarforceProPayCountLayout = 2131362014;
		/* @+id/rlControls */
		public static final int rlControls = 2131361974;
		/* @+id/rlDrawSender */
		public static final int rlDrawSender = 2131361831;
		/* @+id/rlDrawSubject */
		public static final int rlDrawSubject = 2131361828;
		/* @+id/rlDrawValue */
		public static final int rlDrawValue = 2131361825;
		/* @+id/rlEventTitle */
		public static final int rlEventTitle = 2131361927;
		/* @+id/rlEventsTitle */
		public static final int rlEventsTitle = 2131361930;
		/* @+id/rlFirstLine */
		public static final int rlFirstLine = 2131362179;
		/* @+id/rlFrame */
		public static final int rlFrame = 2131361898;
		/* @+id/rlHeader */
		public static final int rlHeader = 2131361978;
		/* @+id/rlHeaderArticlegroupFavorites */
		public static final int rlHeaderArticlegroupFavorites = 2131361933;
		/* @+id/rlHeaderArticlegroupLastOrders */
		public static final int rlHeaderArticlegroupLastOrders = 2131361935;
		/* @+id/rlInfoTitle */
		public static final int rlInfoTitle = 2131361938;
		/* @+id/rlInterComMessageAdmin */
		public static final int rlInterComMessageAdmin = 2131361997;
		/* @+id/rlInterComMessageAdminBubble */
		public static final int rlInterComMessageAdminBubble = 2131361999;
		/* @+id/rlInterComMessageUser */
		public static final int rlInterComMessageUser = 2131361993;
		/* @+id/rlInterComMessageUserBubble */
		public static final int rlInterComMessageUserBubble = 2131361995;
		/* @+id/rlInterComNewThreadMailOrPhone */
		public static final int rlInterComNewThreadMailOrPhone = 2131361956;
		/* @+id/rlInterComNewThreadMessage */
		public static final int rlInterComNewThreadMessage = 2131361951;
		/* @+id/rlInterComNewThreadPersonName */
		public static final int rlInterComNewThreadPersonName = 2131361954;
		/* @+id/rlInterComNewThreadSubject */
		public static final int rlInterComNewThreadSubject = 2131361949;
		/* @+id/rlInterComNewThreadTitle */
		public static final int rlInterComNewThreadTitle = 2131361948;
		/* @+id/rlInterComThreadInput */
		public static final int rlInterComThreadInput = 2131361945;
		/* @+id/rlInterComThreadTitle */
		public static final int rlInterComThreadTitle = 2131361943;
		/* @+id/rlInterComTitle */
		public static final int rlInterComTitle = 2131361941;
		/* @+id/rlItem */
		public static final int rlItem = 2131361979;
		/* @+id/rlKioskModeAccountActivateNET */
		public static final int rlKioskModeAccountActivateNET = 2131362034;
		/* @+id/rlKioskModeAccountLoginName */
		public static final int rlKioskModeAccountLoginName = 2131362039;
		/* @+id/rlKioskModeAccountPassword */
		public static final int rlKioskModeAccountPassword = 2131362041;
		/* @+id/rlKioskModeActivation */
		public static final int rlKioskModeActivation = 2131362027;
		/* @+id/rlKioskModeCashPayment */
		public static final int rlKioskModeCashPayment = 2131362066;
		/* @+id/rlKioskModeChargeCard */
		public static final int rlKioskModeChargeCard = 2131362062;
		/* @+id/rlKioskModeContent */
		public static final int rlKioskModeContent = 2131362025;
		/* @+id/rlKioskModeDefaultArea */
		public static final int rlKioskModeDefaultArea = 2131362051;
		/* @+id/rlKioskModeDefaultTable */
		public static final int rlKioskModeDefaultTable = 2131362055;
		/* @+id/rlKioskModeDeviceName */
		public static final int rlKioskModeDeviceName = 2131362043;
		/* @+id/rlKioskModeDeviceNameInput */
		public static final int rlKioskModeDeviceNameInput = 2131362046;
		/* @+id/rlKioskModeDischargeCard */
		public static final int rlKioskModeDischargeCard = 2131362058;
		/* @+id/rlKioskModeHideSystemUI */
		public static final int rlKioskModeHideSystemUI = 2131362048;
		/* @+id/rlKioskModePasswordInput */
		public static final int rlKioskModePasswordInput = 2131362030;
		/* @+id/rlKioskModePasswordInputRepeat */
		public static final int rlKioskModePasswordInputRepeat = 2131362032;
		/* @+id/rlKioskModeTitle */
		public static final int rlKioskModeTitle = 2131362024;
		/* @+id/rlLayout */
		public static final int rlLayout = 2131361897;
		/* @+id/rlMain */
		public static final int rlMain = 2131361968;
		/* @+id/rlMarkerLeft */
		public static final int rlMarkerLeft = 2131362193;
		/* @+id/rlMarkerRight */
		public static final int rlMarkerRight = 2131362199;
		/* @+id/rlMoreTabsTitle */
		public static final int rlMoreTabsTitle = 2131362076;
		/* @+id/rlOrderArticleGroupsTitle */
		public static final int rlOrderArticleGroupsTitle = 2131362079;
		/* @+id/rlOrderArticleGroupsTitle2 */
		public static final int rlOrderArticleGroupsTitle2 = 2131362082;
		/* @+id/rlOrderArticleSinglePx2 */
		public static final int rlOrderArticleSinglePx2 = 2131361959;
		/* @+id/rlOrderArticlesTitle */
		public static final int rlOrderArticlesTitle = 2131362085;
		/* @+id/rlOrderButtonLayout */
		public static final int rlOrderButtonLayout = 2131362097;
		/* @+id/rlOrderLastOrdersTitle */
		public static final int rlOrderLastOrdersTitle = 2131362087;
		/* @+id/rlOrderOrderTitle */
		public static final int rlOrderOrderTitle = 2131362089;
		/* @+id/rlOrderTKWYAddressButtonLayout */
		public static final int rlOrderTKWYAddressButtonLayout = 2131362122;
		/* @+id/rlOrderTKWYAddressCity */
		public static final int rlOrderTKWYAddressCity = 2131362213;
		/* @+id/rlOrderTKWYAddressLayout */
		public static final int rlOrderTKWYAddressLayout = 2131362115;
		/* @+id/rlOrderTKWYAddressName */
		public static final int rlOrderTKWYAddressName = 2131362209;
		/* @+id/rlOrderTKWYAddressRemark */
		public static final int rlOrderTKWYAddressRemark = 2131362215;
		/* @+id/rlOrderTKWYAddressStreet */
		public static final int rlOrderTKWYAddressStreet = 2131362211;
		/* @+id/rlOrderTKWYAddressTitle */
		public static final int rlOrderTKWYAddressTitle = 2131362208;
		/* @+id/rlOrderTKWYOrderInput */
		public static final int rlOrderTKWYOrderInput = 2131362227;
		/* @+id/rlOrderTKWYOrderTitle */
		public static final int rlOrderTKWYOrderTitle = 2131362219;
		/* @+id/rlOrderTKWYPickUpButtonLayout */
		public static final int rlOrderTKWYPickUpButtonLayout = 2131362118;
		/* @+id/rlOrderTKWYPickUpLayout */
		public static final int rlOrderTKWYPickUpLayout = 2131362109;
		/* @+id/rlOrderTKWYServiceButtonLayout */
		public static final int rlOrderTKWYServiceButtonLayout = 2131362119;
		/* @+id/rlOrderTKWYServiceLayout */
		public static final int rlOrderTKWYServiceLayout = 2131362112;
		/* @+id/rlOrderView */
		public static final int rlOrderView = 2131361840;
		/* @+id/rlPersonIdLayout */
		public static final int rlPersonIdLayout = 2131362011;
		/* @+id/rlPhotosAlbumsTitle */
		public static final int rlPhotosAlbumsTitle = 2131362126;
		/* @+id/rlPhotosGalleryTitle */
		public static final int rlPhotosGalleryTitle = 2131362132;
		/* @+id/rlPhotosPhotosTitle */
		public static final int rlPhotosPhotosTitle = 2131362129;
		/* @+id/rlSettingsContent */
		public static final int rlSettingsContent = 2131362134;
		/* @+id/rlSettingsFacebook */
		public static final int rlSettingsFacebook = 2131362147;
		/* @+id/rlSettingsPushConfirm */
		public static final int rlSettingsPushConfirm = 2131362144;
		/* @+id/rlSettingsPushEvents */
		public static final int rlSettingsPushEvents = 2131362140;
		/* @+id/rlSettingsPushNews */
		public static final int rlSettingsPushNews = 2131362136;
		/* @+id/rlSettingsTitle */
		public static final int rlSettingsTitle = 2131362133;
		/* @+id/rlShowLargeArticleImage */
		public static final int rlShowLargeArticleImage = 2131362072;
		/* @+id/rlSlitteProActiveCardsTitle */
		public static final int rlSlitteProActiveCardsTitle = 2131362152;
		/* @+id/rlSlitteProButtonLayout */
		public static final int rlSlitteProButtonLayout = 2131362156;
		/* @+id/rlSlitteProLayoutTitle */
		public static final int rlSlitteProLayoutTitle = 2131362155;
		/* @+id/rlSlitteProPriceTotalLayout */
		public static final int rlSlitteProPriceTotalLayout = 2131362160;
		/* @+id/rlSlitteProUnpaidArticlesTitle */
		public static final int rlSlitteProUnpaidArticlesTitle = 2131362170;
		/* @+id/rlSlitteProUnpaidOrdersTitle */
		public static final int rlSlitteProUnpaidOrdersTitle = 2131362176;
		/* @+id/rlSplashscreen */
		public static final int rlSplashscreen = 2131362184;
		/* @+id/rlStartscreen */
		public static final int rlStartscreen = 2131362178;
		/* @+id/rlStartscreenFirstStart */
		public static final int rlStartscreenFirstStart = 2131362181;
		/* @+id/rlTKWYCancelOrderOverlay */
		public static final int rlTKWYCancelOrderOverlay = 2131362005;
		/* @+id/rlTickerTitle */
		public static final int rlTickerTitle = 2131362190;
		/* @+id/rlTitleInterCom */
		public static final int rlTitleInterCom = 2131362195;
		/* @+id/rlTitleInterComNewThread */
		public static final int rlTitleInterComNewThread = 2131362203;
		/* @+id/rlTitleOrder */
		public static final int rlTitleOrder = 2131362201;
		/* @+id/rlTransferReceiver */
		public static final int rlTransferReceiver = 2131361876;
		/* @+id/rlTransferSubject */
		public static final int rlTransferSubject = 2131361882;
		/* @+id/rlTransferValue */
		public static final int rlTransferValue = 2131361879;
		/* @+id/rlURLTabTitle */
		public static final int rlURLTabTitle = 2131362230;
		/* @+id/rlWait */
		public static final int rlWait = 2131362071;
		/* @+id/rlWebviewProgressbar */
		public static final int rlWebviewProgressbar = 2131362235;
		/* @+id/scrollView1 */
		public static final int scrollView1 = 2131361892;
		/* @+id/slideshow_description */
		public static final int slideshow_description = 2131361988;
		/* @+id/slideshow_description_land */
		public static final int slideshow_description_land = 2131361990;
		/* @+id/slideshow_photo */
		public static final int slideshow_photo = 2131361985;
		/* @+id/slideshow_text_background */
		public static final int slideshow_text_background = 2131361986;
		/* @+id/slideshow_text_background_land */
		public static final int slideshow_text_background_land = 2131361989;
		/* @+id/slitteProBookings */
		public static final int slitteProBookings = 2131362238;
		/* @+id/slitteProRemoveCard */
		public static final int slitteProRemoveCard = 2131362239;
		/* @+id/slitteProUnchargeCard */
		public static final int slitteProUnchargeCard = 2131362240;
		/* @+id/spDefaultAreaSpinner */
		public static final int spDefaultAreaSpinner = 2131362053;
		/* @+id/spTimes */
		public static final int spTimes = 2131362021;
		/* @+id/svAccountBookingDetails */
		public static final int svAccountBookingDetails = 2131361810;
		/* @+id/svMainViewAccountInformations */
		public static final int svMainViewAccountInformations = 2131361842;
		/* @+id/ttvTitle */
		public static final int ttvTitle = 2131362207;
		/* @+id/ttvTitleCut */
		public static final int ttvTitleCut = 2131362206;
		/* @+id/ttvTitleFull */
		public static final int ttvTitleFull = 2131362205;
		/* @+id/tvAccountBalance */
		public static final int tvAccountBalance = 2131361981;
		/* @+id/tvAccountDetailsBalanceDescription */
		public static final int tvAccountDetailsBalanceDescription = 2131361814;
		/* @+id/tvAccountDetailsBalanceValue */
		public static final int tvAccountDetailsBalanceValue = 2131361815;
		/* @+id/tvAccountDetailsCreditDescription */
		public static final int tvAccountDetailsCreditDescription = 2131361817;
		/* @+id/tvAccountDetailsCreditValue */
		public static final int tvAccountDetailsCreditValue = 2131361818;
		/* @+id/tvAccountMovement */
		public static final int tvAccountMovement = 2131361868;
		/* @+id/tvAccountOverviewAvailableValue */
		public static final int tvAccountOverviewAvailableValue = 2131361850;
		/* @+id/tvAccountOverviewBankId */
		public static final int tvAccountOverviewBankId = 2131361822;
		/* @+id/tvAccountOverviewDrawMoney */
		public static final int tvAccountOverviewDrawMoney = 2131361867;
		/* @+id/tvAccountOverviewETickets */
		public static final int tvAccountOverviewETickets = 2131361853;
		/* @+id/tvAccountOverviewETicketsCount */
		public static final int tvAccountOverviewETicketsCount = 2131361855;
		/* @+id/tvAccountOverviewInformationAvaialable */
		public static final int tvAccountOverviewInformationAvaialable = 2131361848;
		/* @+id/tvAccountOverviewTransferMoney */
		public static final int tvAccountOverviewTransferMoney = 2131361863;
		/* @+id/tvAccountOverviewVoucher */
		public static final int tvAccountOverviewVoucher = 2131361859;
		/* @+id/tvAccountStack */
		public static final int tvAccountStack = 2131361871;
		/* @+id/tvAccountVoucher */
		public static final int tvAccountVoucher = 2131361889;
		/* @+id/tvArticleCount */
		public static final int tvArticleCount = 2131361962;
		/* @+id/tvBarforceProBookingCount */
		public static final int tvBarforceProBookingCount = 2131362017;
		/* @+id/tvBarforceProBookingPrice */
		public static final int tvBarforceProBookingPrice = 2131362016;
		/* @+id/tvBarforceProBookingText */
		public static final int tvBarforceProBookingText = 2131362018;
		/* @+id/tvCardNumberDescription */
		public static final int tvCardNumberDescription = 2131361845;
		/* @+id/tvCardNumberValue */
		public static final int tvCardNumberValue = 2131361846;
		/* @+id/tvCount */
		public static final int tvCount = 2131361970;
		/* @+id/tvDate */
		public static final int tvDate = 2131361983;
		/* @+id/tvDrawSender */
		public static final int tvDrawSender = 2131361832;
		/* @+id/tvDrawSenderCardNumber */
		public static final int tvDrawSenderCardNumber = 2131361833;
		/* @+id/tvDrawSubject */
		public static final int tvDrawSubject = 2131361829;
		/* @+id/tvDrawValue */
		public static final int tvDrawValue = 2131361826;
		/* @+id/tvExpandCount */
		public static final int tvExpandCount = 2131361976;
		/* @+id/tvHeaderText */
		public static final int tvHeaderText = 2131361991;
		/* @+id/tvInterComBadge */
		public static final int tvInterComBadge = 2131362197;
		/* @+id/tvInterComContactDataHeader */
		public static final int tvInterComContactDataHeader = 2131361953;
		/* @+id/tvInterComMessageAdmin */
		public static final int tvInterComMessageAdmin = 2131362000;
		/* @+id/tvInterComMessageDate */
		public static final int tvInterComMessageDate = 2131361992;
		/* @+id/tvInterComMessageUser */
		public static final int tvInterComMessageUser = 2131361996;
		/* @+id/tvInterComThreadItemDate */
		public static final int tvInterComThreadItemDate = 2131362002;
		/* @+id/tvInterComThreadItemSubject */
		public static final int tvInterComThreadItemSubject = 2131362001;
		/* @+id/tvItemOrderCommentText */
		public static final int tvItemOrderCommentText = 2131362013;
		/* @+id/tvKMDialogTitleText */
		public static final int tvKMDialogTitleText = 2131361899;
		/* @+id/tvKioskModeAccountActivateNETPayment */
		public static final int tvKioskModeAccountActivateNETPayment = 2131362036;
		/* @+id/tvKioskModeActivateText */
		public static final int tvKioskModeActivateText = 2131362028;
		/* @+id/tvKioskModeCashPayment */
		public static final int tvKioskModeCashPayment = 2131362067;
		/* @+id/tvKioskModeChargeCard */
		public static final int tvKioskModeChargeCard = 2131362063;
		/* @+id/tvKioskModeDefaultAreaText */
		public static final int tvKioskModeDefaultAreaText = 2131362052;
		/* @+id/tvKioskModeDefaultTable */
		public static final int tvKioskModeDefaultTable = 2131362056;
		/* @+id/tvKioskModeDeviceName */
		public static final int tvKioskModeDeviceName = 2131362044;
		/* @+id/tvKioskModeDischargeCard */
		public static final int tvKioskModeDischargeCard = 2131362059;
		/* @+id/tvKioskModeHideSystemUIText */
		public static final int tvKioskModeHideSystemUIText = 2131362049;
		/* @+id/tvKioskModeSubTitleText */
		public static final int tvKioskModeSubTitleText = 2131362026;
		/* @+id/tvMeausreStartScreenTitle */
		public static final int tvMeausreStartScreenTitle = 2131362180;
		/* @+id/tvMonthYear */
		public static final int tvMonthYear = 2131361839;
		/* @+id/tvName */
		public static final int tvName = 2131361969;
		/* @+id/tvOpenSourceGestureImageView */
		public static final int tvOpenSourceGestureImageView = 2131361893;
		/* @+id/tvOpenSpourceInfoOtto */
		public static final int tvOpenSpourceInfoOtto = 2131361894;
		/* @+id/tvOptions */
		public static final int tvOptions = 2131362012;
		/* @+id/tvOrderActivateNETPayment */
		public static final int tvOrderActivateNETPayment = 2131362095;
		/* @+id/tvOrderInputHint */
		public static final int tvOrderInputHint = 2131362100;
		/* @+id/tvOrderRabatt */
		public static final int tvOrderRabatt = 2131361966;
		/* @+id/tvOrderTKWYAddress */
		public static final int tvOrderTKWYAddress = 2131362124;
		/* @+id/tvOrderTKWYOrderCity */
		public static final int tvOrderTKWYOrderCity = 2131362225;
		/* @+id/tvOrderTKWYOrderName */
		public static final int tvOrderTKWYOrderName = 2131362223;
		/* @+id/tvOrderTKWYOrderStreet */
		public static final int tvOrderTKWYOrderStreet = 2131362224;
		/* @+id/tvOrderTKWYOrderText */
		public static final int tvOrderTKWYOrderText = 2131362221;
		/* @+id/tvOrderTKWYOrderTitle */
		public static final int tvOrderTKWYOrderTitle = 2131362220;
		/* @+id/tvOrderTKWYService */
		public static final int tvOrderTKWYService = 2131362121;
		/* @+id/tvOrderTime */
		public static final int tvOrderTime = 2131361965;
		/* @+id/tvOrderTotal */
		public static final int tvOrderTotal = 2131362092;
		/* @+id/tvPersonId */
		public static final int tvPersonId = 2131361982;
		/* @+id/tvPrice */
		public static final int tvPrice = 2131361963;
		/* @+id/tvSettingsFacebookText */
		public static final int tvSettingsFacebookText = 2131362148;
		/* @+id/tvSettingsPushConfirm */
		public static final int tvSettingsPushConfirm = 2131362146;
		/* @+id/tvSettingsPushEvents */
		public static final int tvSettingsPushEvents = 2131362142;
		/* @+id/tvSettingsPushNews */
		public static final int tvSettingsPushNews = 2131362138;
		/* @+id/tvSlitteProNoBookings */
		public static final int tvSlitteProNoBookings = 2131362168;
		/* @+id/tvSlitteProPriceTotal */
		public static final int tvSlitteProPriceTotal = 2131362162;
		/* @+id/tvSlitteProUnpaidArticlesPriceTotal */
		public static final int tvSlitteProUnpaidArticlesPriceTotal = 2131362174;
		/* @+id/tvTabBadge */
		public static final int tvTabBadge = 2131362188;
		/* @+id/tvTabTitle */
		public static final int tvTabTitle = 2131362187;
		/* @+id/tvTables */
		public static final int tvTables = 2131361972;
		/* @+id/tvText */
		public static final int tvText = 2131361921;
		/* @+id/tvTitle */
		public static final int tvTitle = 2131361905;
		/* @+id/tvTotalPrice */
		public static final int tvTotalPrice = 2131362023;
		/* @+id/tvTransferReceiver */
		public static final int tvTransferReceiver = 2131361877;
		/* @+id/tvTransferSubject */
		public static final int tvTransferSubject = 2131361883;
		/* @+id/tvTransferValue */
		public static final int tvTransferValue = 2131361880;
		/* @+id/vAccountSeparator0 */
		public static final int vAccountSeparator0 = 2131361819;
		/* @+id/vAccountSeparator1 */
		public static final int vAccountSeparator1 = 2131361851;
		/* @+id/vAccountSeparator2 */
		public static final int vAccountSeparator2 = 2131361856;
		/* @+id/vAccountSeparator3 */
		public static final int vAccountSeparator3 = 2131361860;
		/* @+id/vAccountSeparator4 */
		public static final int vAccountSeparator4 = 2131361864;
		/* @+id/vArrow */
		public static final int vArrow = 2131362020;
		/* @+id/vFakeSpacer */
		public static final int vFakeSpacer = 2131361987;
		/* @+id/vSeperatorOne */
		public static final int vSeperatorOne = 2131362054;
		/* @+id/vSeperatorThree */
		public static final int vSeperatorThree = 2131362065;
		/* @+id/vSeperatorTwo */
		public static final int vSeperatorTwo = 2131362061;
		/* @+id/vSettingsPushSeparatorEventsConfirm */
		public static final int vSettingsPushSeparatorEventsConfirm = 2131362143;
		/* @+id/vSettingsPushSeparatorNewsEvents */
		public static final int vSettingsPushSeparatorNewsEvents = 2131362139;
		/* @+id/vSlitteProLayout */
		public static final int vSlitteProLayout = 2131362154;
		/* @+id/vTKWYSlitteProLayout */
		public static final int vTKWYSlitteProLayout = 2131362108;
		/* @+id/vfAccount */
		public static final int vfAccount = 2131361800;
		/* @+id/vfActiveCards */
		public static final int vfActiveCards = 2131362151;
		/* @+id/vfEvents */
		public static final int vfEvents = 2131361929;
		/* @+id/vfInterCom */
		public static final int vfInterCom = 2131361940;
		/* @+id/vfMain */
		public static final int vfMain = 2131362070;
		/* @+id/vfOpenBookings */
		public static final int vfOpenBookings = 2131362169;
		/* @+id/vfOrder */
		public static final int vfOrder = 2131362078;
		/* @+id/vfPhotos */
		public static final int vfPhotos = 2131362125;
		/* @+id/vfTicker */
		public static final int vfTicker = 2131362189;
		/* @+id/vpImagePager */
		public static final int vpImagePager = 2131362131;
		/* @+id/wrapper */
		public static final int wrapper = 2131362236;
		/* @+id/wvEvent */
		public static final int wvEvent = 2131361928;
		/* @+id/wvInfo */
		public static final int wvInfo = 2131361939;
	}
	public static final class integer {
		/* @integer/colorsheme */
		public static final int colorsheme = 0x7f090000;
		/* @integer/gridview_items_per_row_landscape */
		public static final int gridview_items_per_row_landscape = 0x7f090002;
		/* @integer/gridview_items_per_row_protrait */
		public static final int gridview_items_per_row_protrait = 0x7f090001;
		/* @integer/viewflipper_duration */
		public static final int viewflipper_duration = 0x7f090003;
	}
	public static final class layout {
		/* @layout/account */
		public static final int account = 0x7f030000;
		/* @layout/account_booking_detail */
		public static final int account_booking_detail = 0x7f030001;
		/* @layout/account_details */
		public static final int account_details = 0x7f030002;
		/* @layout/account_draw_money */
		public static final int account_draw_money = 0x7f030003;
		/* @layout/account_etickets */
		public static final int account_etickets = 0x7f030004;
		/* @layout/account_month_selection */
		public static final int account_month_selection = 0x7f030005;
		/* @layout/account_overview */
		public static final int account_overview = 0x7f030006;
		/* @layout/account_transfer_money */
		public static final int account_transfer_money = 0x7f030007;
		/* @layout/account_voucher */
		public static final int account_voucher = 0x7f030008;
		/* @layout/activity_open_source */
		public static final int activity_open_source = 0x7f030009;
		/* @layout/alert_dialog_edittext_checkbox */
		public static final int alert_dialog_edittext_checkbox = 0x7f03000a;
		/* @layout/dialog_kiosk_mode_password */
		public static final int dialog_kiosk_mode_password = 0x7f03000b;
		/* @layout/dialog_month_selection */
		public static final int dialog_month_selection = 0x7f03000c;
		/* @layout/dialog_order_comment */
		public static final int dialog_order_comment = 0x7f03000d;
		/* @layout/dialog_slitte */
		public static final int dialog_slitte = 0x7f03000e;
		/* @layout/dialog_tobit_card */
		public static final int dialog_tobit_card = 0x7f03000f;
		/* @layout/event_details */
		public static final int event_details = 0x7f030010;
		/* @layout/events */
		public static final int events = 0x7f030011;
		/* @layout/header_articlegroup_list */
		public static final int header_articlegroup_list = 0x7f030012;
		/* @layout/header_ticker_list */
		public static final int header_ticker_list = 0x7f030013;
		/* @layout/info */
		public static final int info = 0x7f030014;
		/* @layout/inter_com */
		public static final int inter_com = 0x7f030015;
		/* @layout/item_account_article */
		public static final int item_account_article = 0x7f030016;
		/* @layout/item_account_article_group */
		public static final int item_account_article_group = 0x7f030017;
		/* @layout/item_account_stack_article */
		public static final int item_account_stack_article = 0x7f030018;
		/* @layout/item_albumimage */
		public static final int item_albumimage = 0x7f030019;
		/* @layout/item_article */
		public static final int item_article = 0x7f03001a;
		/* @layout/item_article_expand */
		public static final int item_article_expand = 0x7f03001b;
		/* @layout/item_card */
		public static final int item_card = 0x7f03001c;
		/* @layout/item_dropdown */
		public static final int item_dropdown = 0x7f03001d;
		/* @layout/item_event */
		public static final int item_event = 0x7f03001e;
		/* @layout/item_gallery */
		public static final int item_gallery = 0x7f03001f;
		/* @layout/item_group_overview */
		public static final int item_group_overview = 0x7f030020;
		/* @layout/item_header_active_card */
		public static final int item_header_active_card = 0x7f030021;
		/* @layout/item_intercom_message */
		public static final int item_intercom_message = 0x7f030022;
		/* @layout/item_intercom_thread */
		public static final int item_intercom_thread = 0x7f030023;
		/* @layout/item_month */
		public static final int item_month = 0x7f030024;
		/* @layout/item_more_tabs */
		public static final int item_more_tabs = 0x7f030025;
		/* @layout/item_news */
		public static final int item_news = 0x7f030026;
		/* @layout/item_option */
		public static final int item_option = 0x7f030027;
		/* @layout/item_order */
		public static final int item_order = 0x7f030028;
		/* @layout/item_order_article */
		public static final int item_order_article = 0x7f030029;
		/* @layout/item_order_comment */
		public static final int item_order_comment = 0x7f03002a;
		/* @layout/item_slitte_pro_booking */
		public static final int item_slitte_pro_booking = 0x7f03002b;
		/* @layout/item_spinner */
		public static final int item_spinner = 0x7f03002c;
		/* @layout/item_tkwy_address_list */
		public static final int item_tkwy_address_list = 0x7f03002d;
		/* @layout/item_tkwy_order_date */
		public static final int item_tkwy_order_date = 0x7f03002e;
		/* @layout/item_unpaid_article */
		public static final int item_unpaid_article = 0x7f03002f;
		/* @layout/item_unpaid_order */
		public static final int item_unpaid_order = 0x7f030030;
		/* @layout/kiosk_mode */
		public static final int kiosk_mode = 0x7f030031;
		/* @layout/main */
		public static final int main = 0x7f030032;
		/* @layout/menu_info */
		public static final int menu_info = 0x7f030033;
		/* @layout/more */
		public static final int more = 0x7f030034;
		/* @layout/order */
		public static final int order = 0x7f030035;
		/* @layout/order_deliverservice */
		public static final int order_deliverservice = 0x7f030036;
		/* @layout/order_tkwy */
		public static final int order_tkwy = 0x7f030037;
		/* @layout/photos */
		public static final int photos = 0x7f030038;
		/* @layout/separator_line */
		public static final int separator_line = 0x7f030039;
		/* @layout/settings */
		public static final int settings = 0x7f03003a;
		/* @layout/slitte_pro_active_cards */
		public static final int slitte_pro_active_cards = 0x7f03003b;
		/* @layout/slitte_pro_layout */
		public static final int slitte_pro_layout = 0x7f03003c;
		/* @layout/slitte_pro_open_bookings */
		public static final int slitte_pro_open_bookings = 0x7f03003d;
		/* @layout/slitte_pro_unpaid_articles */
		public static final int slitte_pro_unpaid_articles = 0x7f03003e;
		/* @layout/slitte_pro_unpaid_orders */
		public static final int slitte_pro_unpaid_orders = 0x7f03003f;
		/* @layout/startscreen */
		public static final int startscreen = 0x7f030040;
		/* @layout/tab */
		public static final int tab = 0x7f030041;
		/* @layout/ticker */
		public static final int ticker = 0x7f030042;
		/* @layout/title */
		public static final int title = 0x7f030043;
		/* @layout/tkwy_address */
		public static final int tkwy_address = 0x7f030044;
		/* @layout/tkwy_order */
		public static final int tkwy_order = 0x7f030045;
		/* @layout/urltab */
		public static final int urltab = 0x7f030046;
		/* @layout/video_loading_progress */
		public static final int video_loading_progress = 0x7f030047;
		/* @layout/webview_progressbar */
		public static final int webview_progressbar = 0x7f030048;
		public static final int wrapper = 0x7f030049;
	}
	public static final class menu {
		/* @menu/menu */
		public static final int menu = 2131558400;
	}
	public static final class raw {
		/* @raw/tobit_neue_emails */
		public static final int tobit_neue_emails = 2131099648;
	}
	public static final class string {
		/* @string/Account */
		public static final int Account = 2131230854;
		/* @string/AccountDetails */
		public static final int AccountDetails = 2131230876;
		/* @string/AccountDetailsBalanceName */
		public static final int AccountDetailsBalanceName = 2131230877;
		/* @string/AccountDetailsCreditName */
		public static final int AccountDetailsCreditName = 2131230878;
		/* @string/AccountInformationAvailable */
		public static final int AccountInformationAvailable = 2131230849;
		/* @string/AccountMovements */
		public static final int AccountMovements = 2131230846;
		/* @string/AccountStack */
		public static final int AccountStack = 2131230847;
		/* @string/AlertDialogMissingDataHeader */
		public static final int AlertDialogMissingDataHeader = 2131230891;
		/* @string/Booking */
		public static final int Booking = 2131230856;
		/* @string/CardNumberDescription */
		public static final int CardNumberDescription = 2131230848;
		/* @string/DrawMoney */
		public static final int DrawMoney = 2131230863;
		/* @string/DrawMoneyButtonText */
		public static final int DrawMoneyButtonText = 2131230871;
		/* @string/DrawMoneyMaxMoneyDialogText */
		public static final int DrawMoneyMaxMoneyDialogText = 2131230874;
		/* @string/DrawMoneyNoNickDialogText */
		public static final int DrawMoneyNoNickDialogText = 2131230872;
		/* @string/DrawMoneyNoPwDialogText */
		public static final int DrawMoneyNoPwDialogText = 2131230873;
		/* @string/DrawMoneyOkDialogText */
		public static final int DrawMoneyOkDialogText = 2131230875;
		/* @string/DrawMoneyPassword */
		public static final int DrawMoneyPassword = 2131230869;
		/* @string/DrawMoneyPasswordHint */
		public static final int DrawMoneyPasswordHint = 2131230870;
		/* @string/DrawMoneySender */
		public static final int DrawMoneySender = 2131230864;
		/* @string/DrawMoneySenderHint */
		public static final int DrawMoneySenderHint = 2131230867;
		/* @string/DrawMoneySubject */
		public static final int DrawMoneySubject = 2131230866;
		/* @string/DrawMoneyValue */
		public static final int DrawMoneyValue = 2131230865;
		/* @string/DrawMoneyValueHint */
		public static final int DrawMoneyValueHint = 2131230868;
		/* @string/MonthSelectionDialogTitle */
		public static final int MonthSelectionDialogTitle = 2131230892;
		/* @string/More */
		public static final int More = 2131230855;
		/* @string/NETAccountPreferencesCategory */
		public static final int NETAccountPreferencesCategory = 2131230893;
		/* @string/SettingsAccountLoginNameEditTextHint */
		public static final int SettingsAccountLoginNameEditTextHint = 2131230880;
		/* @string/SettingsAccountLoginNameHint */
		public static final int SettingsAccountLoginNameHint = 2131230884;
		/* @string/SettingsAccountLoginNameTextView */
		public static final int SettingsAccountLoginNameTextView = 2131230879;
		/* @string/SettingsAccountPasswordEditTextHint */
		public static final int SettingsAccountPasswordEditTextHint = 2131230882;
		/* @string/SettingsAccountPasswordHint */
		public static final int SettingsAccountPasswordHint = 2131230885;
		/* @string/SettingsAccountPasswordTextView */
		public static final int SettingsAccountPasswordTextView = 2131230881;
		/* @string/SettingsAccountPaymentNET */
		public static final int SettingsAccountPaymentNET = 2131230883;
		/* @string/SettingsFacebookConnectText */
		public static final int SettingsFacebookConnectText = 2131230886;
		/* @string/SettingsPushConfirmText */
		public static final int SettingsPushConfirmText = 2131230890;
		/* @string/SettingsPushEventsText */
		public static final int SettingsPushEventsText = 2131230889;
		/* @string/SettingsPushNewsText */
		public static final int SettingsPushNewsText = 2131230888;
		/* @string/SettingsPushText */
		public static final int SettingsPushText = 2131230887;
		/* @string/Shop */
		public static final int Shop = 2131230853;
		/* @string/TransferMoney */
		public static final int TransferMoney = 2131230840;
		/* @string/TransferMoneyButtonText */
		public static final int TransferMoneyButtonText = 2131230859;
		/* @string/TransferMoneyMaxMoneyDialogText */
		public static final int TransferMoneyMaxMoneyDialogText = 2131230861;
		/* @string/TransferMoneyNoNickDialogText */
		public static final int TransferMoneyNoNickDialogText = 2131230860;
		/* @string/TransferMoneyOkDialogText */
		public static final int TransferMoneyOkDialogText = 2131230862;
		/* @string/TransferMoneyReceiver */
		public static final int TransferMoneyReceiver = 2131230850;
		/* @string/TransferMoneyReceiverHint */
		public static final int TransferMoneyReceiverHint = 2131230857;
		/* @string/TransferMoneySubject */
		public static final int TransferMoneySubject = 2131230852;
		/* @string/TransferMoneyValue */
		public static final int TransferMoneyValue = 2131230851;
		/* @string/TransferMoneyValueHint */
		public static final int TransferMoneyValueHint = 2131230858;
		/* @string/active_cards_text */
		public static final int active_cards_text = 2131230913;
		/* @string/album_photo_text */
		public static final int album_photo_text = 2131230902;
		/* @string/album_photos_text */
		public static final int album_photos_text = 2131230903;
		/* @string/all_text */
		public static final int all_text = 2131230896;
		/* @string/app_name */
		public static final int app_name = 2131230741;
		/* @string/are_text */
		public static final int are_text = 2131230894;
		/* @string/area_text */
		public static final int area_text = 2131230796;
		/* @string/article_text */
		public static final int article_text = 2131230897;
		/* @string/background_picture_timestamp */
		public static final int background_picture_timestamp = 2131230725;
		/* @string/bank_id */
		public static final int bank_id = 2131230845;
		/* @string/book */
		public static final int book = 2131230763;
		/* @string/bookings */
		public static final int bookings = 2131230791;
		/* @string/cancel */
		public static final int cancel = 2131230757;
		/* @string/card_remove */
		public static final int card_remove = 2131230792;
		/* @string/card_uncharge */
		public static final int card_uncharge = 2131230793;
		/* @string/card_uncharge_title */
		public static final int card_uncharge_title = 2131230794;
		/* @string/cash_payment */
		public static final int cash_payment = 2131230762;
		/* @string/charging */
		public static final int charging = 2131230761;
		/* @string/chosen */
		public static final int chosen = 2131230918;
		/* @string/code */
		public static final int code = 2131230842;
		/* @string/company */
		public static final int company = 2131230742;
		/* @string/copyright */
		public static final int copyright = 2131230743;
		/* @string/db_reset */
		public static final int db_reset = 2131230900;
		/* @string/db_reset_dialog_text */
		public static final int db_reset_dialog_text = 2131230800;
		/* @string/db_reset_summary */
		public static final int db_reset_summary = 2131230901;
		/* @string/delete */
		public static final int delete = 2131230758;
		/* @string/deliverservice_deliver */
		public static final int deliverservice_deliver = 2131230772;
		/* @string/deliverservice_dialog_text_delivery */
		public static final int deliverservice_dialog_text_delivery = 2131230787;
		/* @string/deliverservice_dialog_text_pickup */
		public static final int deliverservice_dialog_text_pickup = 2131230785;
		/* @string/deliverservice_dialog_text_service */
		public static final int deliverservice_dialog_text_service = 2131230786;
		/* @string/deliverservice_pick_up */
		public static final int deliverservice_pick_up = 2131230771;
		/* @string/eTickets */
		public static final int eTickets = 2131230841;
		/* @string/eight */
		public static final int eight = 2131230928;
		/* @string/eleven */
		public static final int eleven = 2131230931;
		/* @string/exit */
		public static final int exit = 2131230756;
		/* @string/exit_dialog_text */
		public static final int exit_dialog_text = 2131230801;
		/* @string/exit_toast_text */
		public static final int exit_toast_text = 2131230802;
		/* @string/facebook_app_id */
		public static final int facebook_app_id = 2131230726;
		/* @string/facebook_connect_dialog_text */
		public static final int facebook_connect_dialog_text = 2131230803;
		/* @string/facebook_ticker_check_in */
		public static final int facebook_ticker_check_in = 2131230805;
		/* @string/facebook_ticker_text */
		public static final int facebook_ticker_text = 2131230804;
		/* @string/favorites_text */
		public static final int favorites_text = 2131230904;
		/* @string/first_order_notification_text */
		public static final int first_order_notification_text = 2131230808;
		/* @string/first_order_notification_title */
		public static final int first_order_notification_title = 2131230807;
		/* @string/five */
		public static final int five = 2131230925;
		/* @string/force_facebook_connect_dialog_text */
		public static final int force_facebook_connect_dialog_text = 2131230806;
		/* @string/four */
		public static final int four = 2131230924;
		/* @string/ignore */
		public static final int ignore = 2131230759;
		/* @string/info_text */
		public static final int info_text = 2131230749;
		/* @string/invalid_article_in_order */
		public static final int invalid_article_in_order = 2131230818;
		/* @string/invalid_qrcode_tablenumber */
		public static final int invalid_qrcode_tablenumber = 2131230820;
		/* @string/invalid_qrcode_text */
		public static final int invalid_qrcode_text = 2131230819;
		/* @string/is_text */
		public static final int is_text = 2131230895;
		/* @string/kiosk_mode_activate */
		public static final int kiosk_mode_activate = 2131230933;
		/* @string/kiosk_mode_card_charge */
		public static final int kiosk_mode_card_charge = 2131230945;
		/* @string/kiosk_mode_card_discharge */
		public static final int kiosk_mode_card_discharge = 2131230941;
		/* @string/kiosk_mode_cash_payment */
		public static final int kiosk_mode_cash_payment = 2131230942;
		/* @string/kiosk_mode_default_area */
		public static final int kiosk_mode_default_area = 2131230939;
		/* @string/kiosk_mode_default_table_number */
		public static final int kiosk_mode_default_table_number = 2131230943;
		/* @string/kiosk_mode_default_table_number_hint */
		public static final int kiosk_mode_default_table_number_hint = 2131230944;
		/* @string/kiosk_mode_device_name */
		public static final int kiosk_mode_device_name = 2131230946;
		/* @string/kiosk_mode_hide_system_ui */
		public static final int kiosk_mode_hide_system_ui = 2131230936;
		/* @string/kiosk_mode_kide_system_ui_note */
		public static final int kiosk_mode_kide_system_ui_note = 2131230937;
		/* @string/kiosk_mode_password */
		public static final int kiosk_mode_password = 2131230934;
		/* @string/kiosk_mode_repeat_password */
		public static final int kiosk_mode_repeat_password = 2131230935;
		/* @string/kiosk_mode_title */
		public static final int kiosk_mode_title = 2131230932;
		/* @string/kiosk_mode_tobit_card */
		public static final int kiosk_mode_tobit_card = 2131230940;
		/* @string/kiosk_mode_wakeup_on_motion_event */
		public static final int kiosk_mode_wakeup_on_motion_event = 2131230938;
		/* @string/last_orders_text */
		public static final int last_orders_text = 2131230906;
		/* @string/licence_gesture_image_view */
		public static final int licence_gesture_image_view = 2131230947;
		/* @string/link_tobit_card_to_facebook_account_text */
		public static final int link_tobit_card_to_facebook_account_text = 2131230798;
		/* @string/link_tobit_card_to_facebook_order_text */
		public static final int link_tobit_card_to_facebook_order_text = 2131230797;
		/* @string/link_tobit_card_to_facebook_urltab_text */
		public static final int link_tobit_card_to_facebook_urltab_text = 2131230799;
		/* @string/location_address */
		public static final int location_address = 2131230724;
		/* @string/location_name */
		public static final int location_name = 2131230723;
		/* @string/more_text */
		public static final int more_text = 2131230750;
		/* @string/my_favorites_text */
		public static final int my_favorites_text = 2131230905;
		/* @string/my_last_orders_text */
		public static final int my_last_orders_text = 2131230907;
		/* @string/name_dialog_text */
		public static final int name_dialog_text = 2131230809;
		/* @string/new_config_reinit */
		public static final int new_config_reinit = 2131230811;
		/* @string/new_config_restart */
		public static final int new_config_restart = 2131230810;
		/* @string/news_text */
		public static final int news_text = 2131230744;
		/* @string/next */
		public static final int next = 2131230765;
		/* @string/nine */
		public static final int nine = 2131230929;
		/* @string/no */
		public static final int no = 2131230753;
		/* @string/no_articles_text */
		public static final int no_articles_text = 2131230908;
		/* @string/no_connection_dialog_text */
		public static final int no_connection_dialog_text = 2131230812;
		/* @string/no_news_text */
		public static final int no_news_text = 2131230909;
		/* @string/no_photos_text */
		public static final int no_photos_text = 2131230910;
		/* @string/no_schedules_text */
		public static final int no_schedules_text = 2131230911;
		/* @string/no_sdcard_text */
		public static final int no_sdcard_text = 2131230813;
		/* @string/not_all_options_selected */
		public static final int not_all_options_selected = 2131230814;
		/* @string/number_article_and_articlegroup_text */
		public static final int number_article_and_articlegroup_text = 2131230899;
		/* @string/number_article_text */
		public static final int number_article_text = 2131230898;
		/* @string/offer_text */
		public static final int offer_text = 2131230747;
		/* @string/ok */
		public static final int ok = 2131230751;
		/* @string/one */
		public static final int one = 2131230921;
		/* @string/open_bookings_text */
		public static final int open_bookings_text = 2131230912;
		/* @string/order_comment */
		public static final int order_comment = 2131230764;
		/* @string/order_comment_content */
		public static final int order_comment_content = 2131230916;
		/* @string/order_text */
		public static final int order_text = 2131230746;
		/* @string/pay */
		public static final int pay = 2131230760;
		/* @string/photos_text */
		public static final int photos_text = 2131230745;
		/* @string/redeem */
		public static final int redeem = 2131230843;
		/* @string/redeem_code */
		public static final int redeem_code = 2131230844;
		/* @string/scanner_message */
		public static final int scanner_message = 2131230822;
		/* @string/scanner_no */
		public static final int scanner_no = 2131230824;
		/* @string/scanner_title */
		public static final int scanner_title = 2131230821;
		/* @string/scanner_yes */
		public static final int scanner_yes = 2131230823;
		/* @string/scheduler_text */
		public static final int scheduler_text = 2131230748;
		/* @string/service_text */
		public static final int service_text = 2131230817;
		/* @string/settings */
		public static final int settings = 2131230755;
		/* @string/seven */
		public static final int seven = 2131230927;
		/* @string/site_id1 */
		public static final int site_id1 = 2131230721;
		/* @string/site_id2 */
		public static final int site_id2 = 2131230722;
		/* @string/six */
		public static final int six = 2131230926;
		/* @string/slitte_pro_booking_text */
		public static final int slitte_pro_booking_text = 2131230827;
		/* @string/slitte_pro_booking_title */
		public static final int slitte_pro_booking_title = 2131230826;
		/* @string/slitte_pro_cards_text */
		public static final int slitte_pro_cards_text = 2131230836;
		/* @string/slitte_pro_charging_text */
		public static final int slitte_pro_charging_text = 2131230828;
		/* @string/slitte_pro_insufficient_amount_available */
		public static final int slitte_pro_insufficient_amount_available = 2131230839;
		/* @string/slitte_pro_nfc_disabled_text */
		public static final int slitte_pro_nfc_disabled_text = 2131230834;
		/* @string/slitte_pro_no_active_cards_text */
		public static final int slitte_pro_no_active_cards_text = 2131230829;
		/* @string/slitte_pro_no_bookings_text */
		public static final int slitte_pro_no_bookings_text = 2131230830;
		/* @string/slitte_pro_no_card */
		public static final int slitte_pro_no_card = 2131230831;
		/* @string/slitte_pro_no_nfc_cardid_text */
		public static final int slitte_pro_no_nfc_cardid_text = 2131230832;
		/* @string/slitte_pro_no_nfc_device_text */
		public static final int slitte_pro_no_nfc_device_text = 2131230833;
		/* @string/slitte_pro_open_text */
		public static final int slitte_pro_open_text = 2131230835;
		/* @string/slitte_pro_pay_text */
		public static final int slitte_pro_pay_text = 2131230825;
		/* @string/slitte_pro_to_old_sdk */
		public static final int slitte_pro_to_old_sdk = 2131230837;
		/* @string/slitte_pro_uncharge_text */
		public static final int slitte_pro_uncharge_text = 2131230838;
		/* @string/splashAlphaBackTo */
		public static final int splashAlphaBackTo = 2131230733;
		/* @string/splashAlphaFrom */
		public static final int splashAlphaFrom = 2131230731;
		/* @string/splashAlphaInDuration */
		public static final int splashAlphaInDuration = 2131230735;
		/* @string/splashAlphaInStartOffset */
		public static final int splashAlphaInStartOffset = 2131230734;
		/* @string/splashAlphaTo */
		public static final int splashAlphaTo = 2131230732;
		/* @string/splashZoomFromX */
		public static final int splashZoomFromX = 2131230727;
		/* @string/splashZoomFromY */
		public static final int splashZoomFromY = 2131230729;
		/* @string/splashZoomInDuration */
		public static final int splashZoomInDuration = 2131230737;
		/* @string/splashZoomInStartOffset */
		public static final int splashZoomInStartOffset = 2131230736;
		/* @string/splashZoomStayDuration */
		public static final int splashZoomStayDuration = 2131230739;
		/* @string/splashZoomStayScale */
		public static final int splashZoomStayScale = 2131230740;
		/* @string/splashZoomStayStartOffset */
		public static final int splashZoomStayStartOffset = 2131230738;
		/* @string/splashZoomToX */
		public static final int splashZoomToX = 2131230728;
		/* @string/splashZoomToY */
		public static final int splashZoomToY = 2131230730;
		/* @string/table_text */
		public static final int table_text = 2131230914;
		/* @string/tablenumber_hint */
		public static final int tablenumber_hint = 2131230815;
		/* @string/tablenumber_text */
		public static final int tablenumber_text = 2131230816;
		/* @string/taborder */
		public static final int taborder = 2131230720;
		/* @string/ten */
		public static final int ten = 2131230930;
		/* @string/three */
		public static final int three = 2131230923;
		/* @string/times */
		public static final int times = 2131230919;
		/* @string/tkwy_address */
		public static final int tkwy_address = 2131230774;
		/* @string/tkwy_at */
		public static final int tkwy_at = 2131230778;
		/* @string/tkwy_cancel_order_text */
		public static final int tkwy_cancel_order_text = 2131230767;
		/* @string/tkwy_cancel_order_title */
		public static final int tkwy_cancel_order_title = 2131230766;
		/* @string/tkwy_city_hint */
		public static final int tkwy_city_hint = 2131230775;
		/* @string/tkwy_delivery */
		public static final int tkwy_delivery = 2131230770;
		/* @string/tkwy_dialog_text_delivery */
		public static final int tkwy_dialog_text_delivery = 2131230784;
		/* @string/tkwy_dialog_text_pickup */
		public static final int tkwy_dialog_text_pickup = 2131230782;
		/* @string/tkwy_dialog_text_service */
		public static final int tkwy_dialog_text_service = 2131230783;
		/* @string/tkwy_from */
		public static final int tkwy_from = 2131230773;
		/* @string/tkwy_incomplete_address_text */
		public static final int tkwy_incomplete_address_text = 2131230789;
		/* @string/tkwy_name_hint */
		public static final int tkwy_name_hint = 2131230777;
		/* @string/tkwy_no_name_text */
		public static final int tkwy_no_name_text = 2131230790;
		/* @string/tkwy_order_nr */
		public static final int tkwy_order_nr = 2131230781;
		/* @string/tkwy_pick_up */
		public static final int tkwy_pick_up = 2131230768;
		/* @string/tkwy_remark */
		public static final int tkwy_remark = 2131230779;
		/* @string/tkwy_select_text */
		public static final int tkwy_select_text = 2131230788;
		/* @string/tkwy_service */
		public static final int tkwy_service = 2131230769;
		/* @string/tkwy_street_hint */
		public static final int tkwy_street_hint = 2131230776;
		/* @string/tkwy_use_current_location */
		public static final int tkwy_use_current_location = 2131230780;
		/* @string/total_text */
		public static final int total_text = 2131230915;
		/* @string/try_again */
		public static final int try_again = 2131230754;
		/* @string/two */
		public static final int two = 2131230922;
		/* @string/uncharge */
		public static final int uncharge = 2131230795;
		/* @string/valid_tables_text */
		public static final int valid_tables_text = 2131230917;
		/* @string/yes */
		public static final int yes = 2131230752;
		/* @string/zero */
		public static final int zero = 2131230920;
	}
	public static final class style {
		/* @style/ButtonStyle */
		public static final int ButtonStyle = 2131492868;
		/* @style/DialogAnimation */
		public static final int DialogAnimation = 2131492872;
		/* @style/DialogStyle */
		public static final int DialogStyle = 2131492871;
		/* @style/ListViewStyle */
		public static final int ListViewStyle = 2131492867;
		/* @style/Theme_Transparent */
		public static final int Theme_Transparent = 2131492870;
		/* @style/TitleTextStyle */
		public static final int TitleTextStyle = 2131492866;
		/* @style/Widget_Spinner */
		public static final int Widget_Spinner = 2131492869;
		/* @style/keyboard_button_big_style */
		public static final int keyboard_button_big_style = 2131492865;
		/* @style/keyboard_button_small_style */
		public static final int keyboard_button_small_style = 2131492864;
	}
	/* Attribute arrays for the custom views and the offsets 
	 * of each attribute within them.
	 */
	public static final class styleable {
		public static final int[] Gallery = { android.R.attr.galleryItemBackground };
		/**
		 * <p>This symbol is the offset where the <code>android.R.attr.galleryItemBackground</code>
		 * attribute's value can be found in the {@link #Gallery} array.
		 *
		 * @attr name android:galleryItemBackground
		 */
		public static final int Gallery_android_galleryItemBackground = 0;
		public static final int[] PullToRefresh = { R.attr.adapterViewBackground,
			R.attr.headerBackground,
			R.attr.headerTextColor,
			R.attr.mode };
		/** Offset of the adapterViewBackground attribute in the {@link #PullToRefresh} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#PullToRefresh_adapterViewBackground
		 */
		public static final int PullToRefresh_adapterViewBackground = 0;
		/** Offset of the headerBackground attribute in the {@link #PullToRefresh} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#PullToRefresh_headerBackground
		 */
		public static final int PullToRefresh_headerBackground = 1;
		/** Offset of the headerTextColor attribute in the {@link #PullToRefresh} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#PullToRefresh_headerTextColor
		 */
		public static final int PullToRefresh_headerTextColor = 2;
		/** Offset of the mode attribute in the {@link #PullToRefresh} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#PullToRefresh_mode
		 */
		public static final int PullToRefresh_mode = 3;
		public static final int[] StickyListHeadersListView = { R.attr.areHeadersSticky };
		/** Offset of the areHeadersSticky attribute in the {@link #StickyListHeadersListView} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#StickyListHeadersListView_areHeadersSticky
		 */
		public static final int StickyListHeadersListView_areHeadersSticky = 0;
		public static final int[] TitleTextView = { R.attr.idTtvFullTitle,
			R.attr.idTtvCutTitle,
			R.attr.idLeftReferenceView,
			R.attr.idRightReferenceView };
		/** Offset of the idTtvFullTitle attribute in the {@link #TitleTextView} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#TitleTextView_idTtvFullTitle
		 */
		public static final int TitleTextView_idTtvFullTitle = 0;
		/** Offset of the idTtvCutTitle attribute in the {@link #TitleTextView} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#TitleTextView_idTtvCutTitle
		 */
		public static final int TitleTextView_idTtvCutTitle = 1;
		/** Offset of the idLeftReferenceView attribute in the {@link #TitleTextView} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#TitleTextView_idLeftReferenceView
		 */
		public static final int TitleTextView_idLeftReferenceView = 2;
		/** Offset of the idRightReferenceView attribute in the {@link #TitleTextView} array.
		 *
		 * @attr ref com.Renrivo.android.Slitte5914110648.R.styleable#TitleTextView_idRightReferenceView
		 */
		public static final int TitleTextView_idRightReferenceView = 3;
	};
	public static final class xml {
		public static final int tech_filter = 2131034112;
	}
}
