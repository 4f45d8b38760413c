package com.Renrivo.android.sdk;

public final class R {
    public static final class attr {
        public static final int confirm_logout=0x7f01000c;
        public static final int done_button_background=0x7f010006;
        public static final int done_button_text=0x7f010004;
        public static final int extra_fields=0x7f010001;
        public static final int fetch_user_info=0x7f01000d;
        public static final int is_cropped=0x7f010011;
        public static final int login_text=0x7f01000e;
        public static final int logout_text=0x7f01000f;
        public static final int multi_select=0x7f010007;
        public static final int preset_size=0x7f010010;
        public static final int radius_in_meters=0x7f010008;
        public static final int results_limit=0x7f010009;
        public static final int search_text=0x7f01000a;
        public static final int show_pictures=0x7f010000;
        public static final int show_search_box=0x7f01000b;
        public static final int show_title_bar=0x7f010002;
        public static final int title_bar_background=0x7f010005;
        public static final int title_text=0x7f010003;
    }
    public static final class drawable {
        public static final int com_facebook_button_blue=0x7f020060;
        public static final int com_facebook_button_blue_focused=0x7f020061;
        public static final int com_facebook_button_blue_normal=0x7f020062;
        public static final int com_facebook_button_blue_pressed=0x7f020063;
        public static final int com_facebook_button_check=0x7f020064;
        public static final int com_facebook_button_check_off=0x7f020065;
        public static final int com_facebook_button_check_on=0x7f020066;
        public static final int com_facebook_button_grey_focused=0x7f020067;
        public static final int com_facebook_button_grey_normal=0x7f020068;
        public static final int com_facebook_button_grey_pressed=0x7f020069;
        public static final int com_facebook_close=0x7f02006a;
        public static final int com_facebook_inverse_icon=0x7f02006b;
        public static final int com_facebook_list_divider=0x7f02006c;
        public static final int com_facebook_list_section_header_background=0x7f02006d;
        public static final int com_facebook_loginbutton_silver=0x7f02006e;
        public static final int com_facebook_logo=0x7f02006f;
        public static final int com_facebook_picker_default_separator_color=0x7f0201bb;
        public static final int com_facebook_picker_item_background=0x7f020070;
        public static final int com_facebook_picker_list_focused=0x7f020071;
        public static final int com_facebook_picker_list_longpressed=0x7f020072;
        public static final int com_facebook_picker_list_pressed=0x7f020073;
        public static final int com_facebook_picker_list_selector=0x7f020074;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f020075;
        public static final int com_facebook_picker_list_selector_disabled=0x7f020076;
        public static final int com_facebook_picker_magnifier=0x7f020077;
        public static final int com_facebook_picker_top_button=0x7f020078;
        public static final int com_facebook_place_default_icon=0x7f020079;
        public static final int com_facebook_profile_default_icon=0x7f02007a;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f02007b;
        public static final int com_facebook_profile_picture_blank_square=0x7f02007c;
        public static final int com_facebook_tooltip_black_background=0x7f02007d;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f02007e;
        public static final int com_facebook_tooltip_black_topnub=0x7f02007f;
        public static final int com_facebook_tooltip_black_xout=0x7f020080;
        public static final int com_facebook_tooltip_blue_background=0x7f020081;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020082;
        public static final int com_facebook_tooltip_blue_topnub=0x7f020083;
        public static final int com_facebook_tooltip_blue_xout=0x7f020084;
        public static final int com_facebook_top_background=0x7f020085;
        public static final int com_facebook_top_button=0x7f020086;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020087;
        public static final int ic_launcher=0x7f020126;
        public static final int laden_01=0x7f020142;
        public static final int laden_02=0x7f020143;
        public static final int laden_03=0x7f020144;
        public static final int laden_04=0x7f020145;
        public static final int laden_05=0x7f020146;
        public static final int laden_06=0x7f020147;
        public static final int laden_07=0x7f020148;
        public static final int laden_08=0x7f020149;
        public static final int laden_09=0x7f02014a;
        public static final int laden_10=0x7f02014b;
        public static final int laden_11=0x7f02014c;
        public static final int laden_12=0x7f02014d;
        public static final int laden_13=0x7f02014e;
        public static final int laden_14=0x7f02014f;
        public static final int laden_15=0x7f020150;
        public static final int laden_16=0x7f020151;
        public static final int laden_17=0x7f020152;
        public static final int laden_18=0x7f020153;
        public static final int laden_19=0x7f020154;
        public static final int laden_20=0x7f020155;
        public static final int laden_21=0x7f020156;
        public static final int laden_22=0x7f020157;
        public static final int laden_23=0x7f020158;
        public static final int laden_24=0x7f020159;
        public static final int laden_25=0x7f02015a;
        public static final int laden_26=0x7f02015b;
        public static final int laden_27=0x7f02015c;
        public static final int laden_28=0x7f02015d;
        public static final int laden_29=0x7f02015e;
        public static final int laden_30=0x7f02015f;
        public static final int laden_31=0x7f020160;
        public static final int laden_32=0x7f020161;
        public static final int laden_33=0x7f020162;
        public static final int laden_34=0x7f020163;
        public static final int laden_35=0x7f020164;
        public static final int thinorder_pfeil1=0x7f02019e;
        public static final int unlock=0x7f0201b1;
        public static final int waitcursor=0x7f0201b4;
    }
    public static final class dimen {
        public static final int com_Renrivo_android_sdk_description_margin_bottom=0x7f080012;
        public static final int com_Renrivo_android_sdk_title_margin_bottom=0x7f080011;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f080008;
        public static final int com_facebook_loginview_padding_bottom=0x7f080007;
        public static final int com_facebook_loginview_padding_left=0x7f080004;
        public static final int com_facebook_loginview_padding_right=0x7f080005;
        public static final int com_facebook_loginview_padding_top=0x7f080006;
        public static final int com_facebook_loginview_text_size=0x7f080009;
        public static final int com_facebook_picker_divider_width=0x7f080001;
        public static final int com_facebook_picker_place_image_size=0x7f080000;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f08000c;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f08000b;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f08000a;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f08000d;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f080003;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f080002;
        public static final int dialog_activity_margin=0x7f080010;
        public static final int dialog_activity_padding_left_right=0x7f08000f;
        public static final int dialog_activity_padding_top_bottom=0x7f08000e;
        public static final int ticker_card_padding_bottom=0x7f080013;
        public static final int ticker_card_padding_top=0x7f080014;
    }
    public static final class color {
        public static final int Percent100=0x7f09000b;
        public static final int Percent30=0x7f09000d;
        public static final int Percent80=0x7f09000c;
        public static final int card_background=0x7f09000a;
        public static final int card_header_background=0x7f090009;
        public static final int com_Renrivo_sdk_acitity_login_background_shadow=0x7f090007;
        public static final int com_Renrivo_sdk_activity_login_background=0x7f090008;
        public static final int com_facebook_blue=0x7f090002;
        public static final int com_facebook_loginview_text_color=0x7f090006;
        public static final int com_facebook_picker_search_bar_background=0x7f090000;
        public static final int com_facebook_picker_search_bar_text=0x7f090001;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f090004;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f090003;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f090005;
    }
    public static final class string {
        public static final int app_name=0x7f0a001a;
        public static final int com_Renrivo_android_sdk_login_button=0x7f0a001e;
        public static final int com_Renrivo_android_sdk_login_description_part1=0x7f0a001c;
        public static final int com_Renrivo_android_sdk_login_description_part2=0x7f0a001d;
        public static final int com_Renrivo_android_sdk_login_info=0x7f0a0020;
        public static final int com_Renrivo_android_sdk_login_info_headline=0x7f0a001f;
        public static final int com_Renrivo_android_sdk_login_title=0x7f0a001b;
        public static final int com_facebook_choose_friends=0x7f0a000f;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f0a0000;
        public static final int com_facebook_internet_permission_error_message=0x7f0a0013;
        public static final int com_facebook_internet_permission_error_title=0x7f0a0012;
        public static final int com_facebook_loading=0x7f0a0011;
        public static final int com_facebook_loginview_cancel_action=0x7f0a0006;
        public static final int com_facebook_loginview_log_in_button=0x7f0a0002;
        public static final int com_facebook_loginview_log_out_action=0x7f0a0005;
        public static final int com_facebook_loginview_log_out_button=0x7f0a0001;
        public static final int com_facebook_loginview_logged_in_as=0x7f0a0003;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f0a0004;
        public static final int com_facebook_logo_content_description=0x7f0a0007;
        public static final int com_facebook_nearby=0x7f0a0010;
        public static final int com_facebook_picker_done_button_text=0x7f0a000e;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f0a000c;
        public static final int com_facebook_placepicker_subtitle_format=0x7f0a000b;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f0a000d;
        public static final int com_facebook_requesterror_password_changed=0x7f0a0016;
        public static final int com_facebook_requesterror_permissions=0x7f0a0018;
        public static final int com_facebook_requesterror_reconnect=0x7f0a0017;
        public static final int com_facebook_requesterror_relogin=0x7f0a0015;
        public static final int com_facebook_requesterror_web_login=0x7f0a0014;
        public static final int com_facebook_tooltip_default=0x7f0a0019;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f0a0008;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f0a0009;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f0a000a;
    }
    public static final class layout {
        public static final int activity_login=0x7f030024;
        public static final int com_facebook_friendpickerfragment=0x7f030034;
        public static final int com_facebook_login_activity_layout=0x7f030035;
        public static final int com_facebook_picker_activity_circle_row=0x7f030036;
        public static final int com_facebook_picker_checkbox=0x7f030037;
        public static final int com_facebook_picker_image=0x7f030038;
        public static final int com_facebook_picker_list_row=0x7f030039;
        public static final int com_facebook_picker_list_section_header=0x7f03003a;
        public static final int com_facebook_picker_search_box=0x7f03003b;
        public static final int com_facebook_picker_title_bar=0x7f03003c;
        public static final int com_facebook_picker_title_bar_stub=0x7f03003d;
        public static final int com_facebook_placepickerfragment=0x7f03003e;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03003f;
        public static final int com_facebook_search_bar_layout=0x7f030040;
        public static final int com_facebook_tooltip_bubble=0x7f030041;
        public static final int com_facebook_usersettingsfragment=0x7f030042;
        public static final int item_expandable=0x7f030076;
    }
    public static final class styleable {
        public static final int com_facebook_friend_picker_fragment_multi_select=0x00000000;
        public static final int com_facebook_login_view_confirm_logout=0x00000000;
        public static final int com_facebook_login_view_fetch_user_info=0x00000001;
        public static final int com_facebook_login_view_login_text=0x00000002;
        public static final int com_facebook_login_view_logout_text=0x00000003;
        public static final int com_facebook_picker_fragment_done_button_background=0x00000006;
        public static final int com_facebook_picker_fragment_done_button_text=0x00000004;
        public static final int com_facebook_picker_fragment_extra_fields=0x00000001;
        public static final int com_facebook_picker_fragment_show_pictures=0x00000000;
        public static final int com_facebook_picker_fragment_show_title_bar=0x00000002;
        public static final int com_facebook_picker_fragment_title_bar_background=0x00000005;
        public static final int com_facebook_picker_fragment_title_text=0x00000003;
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0x00000000;
        public static final int com_facebook_place_picker_fragment_results_limit=0x00000001;
        public static final int com_facebook_place_picker_fragment_search_text=0x00000002;
        public static final int com_facebook_place_picker_fragment_show_search_box=0x00000003;
        public static final int com_facebook_profile_picture_view_is_cropped=0x00000001;
        public static final int com_facebook_profile_picture_view_preset_size=0x00000000;
        public static final int[] com_facebook_friend_picker_fragment={
            0x7f010007
        };
        public static final int[] com_facebook_login_view={
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f
        };
        public static final int[] com_facebook_picker_fragment={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006
        };
        public static final int[] com_facebook_place_picker_fragment={
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int[] com_facebook_profile_picture_view={
            0x7f010010, 0x7f010011
        };
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0003;
        public static final int AppTheme=0x7f0b0004;
        public static final int BodyText=0x7f0b0005;
        public static final int ButtonStyleNew2=0x7f0b0007;
        public static final int HeadlineH1=0x7f0b0006;
        public static final int com_facebook_loginview_default_style=0x7f0b0000;
        public static final int com_facebook_loginview_silver_style=0x7f0b0001;
        public static final int tooltip_bubble_text=0x7f0b0002;
    }
    public static final class id {
        public static final int btnLogin=0x7f0700c1;
        public static final int com_facebook_body_frame=0x7f07011d;
        public static final int com_facebook_button_xout=0x7f07011f;
        public static final int com_facebook_login_activity_progress_bar=0x7f07010d;
        public static final int com_facebook_picker_activity_circle=0x7f07010c;
        public static final int com_facebook_picker_checkbox=0x7f07010f;
        public static final int com_facebook_picker_checkbox_stub=0x7f070113;
        public static final int com_facebook_picker_divider=0x7f070117;
        public static final int com_facebook_picker_done_button=0x7f070116;
        public static final int com_facebook_picker_image=0x7f070110;
        public static final int com_facebook_picker_list_section_header=0x7f070114;
        public static final int com_facebook_picker_list_view=0x7f07010b;
        public static final int com_facebook_picker_profile_pic_stub=0x7f070111;
        public static final int com_facebook_picker_row_activity_circle=0x7f07010e;
        public static final int com_facebook_picker_search_text=0x7f07011c;
        public static final int com_facebook_picker_title=0x7f070112;
        public static final int com_facebook_picker_title_bar=0x7f070119;
        public static final int com_facebook_picker_title_bar_stub=0x7f070118;
        public static final int com_facebook_picker_top_bar=0x7f070115;
        public static final int com_facebook_search_bar_view=0x7f07011b;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f070121;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f070120;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f07011e;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f070124;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f070122;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f070123;
        public static final int ivLoginLockIcon=0x7f0700c0;
        public static final int ivThinOrder_Pfeil=0x7f0701f7;
        public static final int large=0x7f070002;
        public static final int llContentSection=0x7f0701f8;
        public static final int normal=0x7f070001;
        public static final int pbLoginProgressBar=0x7f0700c3;
        public static final int picker_subtitle=0x7f07011a;
        public static final int rlHeader=0x7f0701ec;
        public static final int small=0x7f070000;
        public static final int tvLoginDescriptionPart1=0x7f0700bf;
        public static final int tvLoginDescriptionPart2=0x7f0700c2;
        public static final int tvLoginTitle=0x7f0700be;
    }
}
