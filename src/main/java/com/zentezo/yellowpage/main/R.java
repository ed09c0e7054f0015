package com.zentezo.yellowpage.main;

public final class R {
    public static final class anim {
        public static final int asp_yp_activity_finish_in = 2131034126;
        public static final int asp_yp_activity_finish_out = 2131034127;
        public static final int asp_yp_activity_start_in = 2131034128;
        public static final int asp_yp_activity_start_out = 2131034129;
        public static final int asp_yp_rotate_left = 2131034130;
        public static final int pullableview_reverse_anim = 2131034156;
        public static final int pullableview_rotating = 2131034157;
    }

    public static final class array {
        public static final int asp_pinyin = 2131689473;
    }

    public static final class attr {
        public static final int asp_yp_bottomPadding = 2130772285;
        public static final int asp_yp_columns = 2130772281;
        public static final int asp_yp_deleteNear = 2130772286;
        public static final int asp_yp_icon = 2130772288;
        public static final int asp_yp_leftPadding = 2130772282;
        public static final int asp_yp_rawsPadding = 2130772287;
        public static final int asp_yp_rightPadding = 2130772283;
        public static final int asp_yp_topPadding = 2130772284;
    }

    public static final class color {
        public static final int asp_all_item_line_color = 2131623970;
        public static final int asp_all_item_text_color = 2131623971;
        public static final int asp_city_item_line_color = 2131623972;
        public static final int asp_city_item_text_color = 2131623973;
        public static final int asp_click_bg = 2131623974;
        public static final int asp_click_bg2 = 2131623975;
        public static final int asp_click_bg3 = 2131623976;
        public static final int asp_common_bg = 2131623977;
        public static final int asp_group_bg1 = 2131623978;
        public static final int asp_group_bg2 = 2131623979;
        public static final int asp_hot_item_line_color = 2131623980;
        public static final int asp_hot_item_text_color = 2131623981;
        public static final int asp_item_click_bg = 2131623982;
        public static final int asp_main_color = 2131623983;
        public static final int asp_new_item_text_color = 2131623984;
        public static final int asp_province_item_click_color = 2131623985;
        public static final int asp_province_item_color = 2131623986;
        public static final int asp_yp_color_percent_30 = 2131623987;
        public static final int asp_yp_svc_tab_line = 2131623988;
        public static final int asp_yp_svc_tab_line_rcs = 2131623989;
        public static final int pullableview_black = 2131624198;
        public static final int pullableview_gray = 2131624199;
        public static final int pullableview_light_blue = 2131624200;
        public static final int pullableview_white = 2131624201;
        public static final int white = 2131624284;
    }

    public static final class dimen {
        public static final int asp_activity_horizontal_margin = 2131361904;
        public static final int asp_activity_vertical_margin = 2131361905;
    }

    public static final class drawable {
        public static final int asp_yp_ads_dot_focus = 2130837661;
        public static final int asp_yp_back = 2130837662;
        public static final int asp_yp_back_focused = 2130837663;
        public static final int asp_yp_back_pressed = 2130837664;
        public static final int asp_yp_balance_bg = 2130837665;
        public static final int asp_yp_balance_name_icon = 2130837666;
        public static final int asp_yp_balance_pay = 2130837667;
        public static final int asp_yp_bg_border = 2130837668;
        public static final int asp_yp_catalog_default_icon = 2130837669;
        public static final int asp_yp_check_more_arrow = 2130837670;
        public static final int asp_yp_city_change_arraw = 2130837671;
        public static final int asp_yp_coupon_ads_default = 2130837672;
        public static final int asp_yp_detail_info_item_bg = 2130837673;
        public static final int asp_yp_detail_svc_icon = 2130837674;
        public static final int asp_yp_detial_svc_bg = 2130837675;
        public static final int asp_yp_dial_icon = 2130837676;
        public static final int asp_yp_dial_icon_rcs = 2130837677;
        public static final int asp_yp_divider_line = 2130837678;
        public static final int asp_yp_divider_vertical_line = 2130837679;
        public static final int asp_yp_dot_blur = 2130837680;
        public static final int asp_yp_dot_focus = 2130837681;
        public static final int asp_yp_exp_city_press = 2130837682;
        public static final int asp_yp_exp_city_pressed = 2130837683;
        public static final int asp_yp_expandable_close = 2130837684;
        public static final int asp_yp_expandable_open = 2130837685;
        public static final int asp_yp_feixin_actionbar_bg = 2130837686;
        public static final int asp_yp_flow_bg = 2130837687;
        public static final int asp_yp_flow_name_icon = 2130837688;
        public static final int asp_yp_flow_pay = 2130837689;
        public static final int asp_yp_flow_precent_bg = 2130837690;
        public static final int asp_yp_iab_more = 2130837691;
        public static final int asp_yp_ic_plug_notice = 2130837692;
        public static final int asp_yp_ic_plugins_state_hot = 2130837693;
        public static final int asp_yp_index_toast_bg = 2130837694;
        public static final int asp_yp_list_line = 2130837695;
        public static final int asp_yp_main_more = 2130837696;
        public static final int asp_yp_more_item_bg = 2130837697;
        public static final int asp_yp_near_icon = 2130837698;
        public static final int asp_yp_near_svc_default_icon = 2130837699;
        public static final int asp_yp_net_icon = 2130837700;
        public static final int asp_yp_no_net_logo = 2130837701;
        public static final int asp_yp_no_net_refresh = 2130837702;
        public static final int asp_yp_no_net_refresh_press = 2130837703;
        public static final int asp_yp_numsvc_into_arrow = 2130837704;
        public static final int asp_yp_progress_pro = 2130837705;
        public static final int asp_yp_progress_pro_back = 2130837706;
        public static final int asp_yp_quick_svc_default_icon = 2130837707;
        public static final int asp_yp_quicksvc_delete_btn = 2130837708;
        public static final int asp_yp_quicksvc_new = 2130837709;
        public static final int asp_yp_rcs_detial_svc_bg = 2130837710;
        public static final int asp_yp_repeat_load_cri = 2130837711;
        public static final int asp_yp_repeat_load_cri1 = 2130837712;
        public static final int asp_yp_search_bar_bg = 2130837713;
        public static final int asp_yp_search_bar_main_bg = 2130837714;
        public static final int asp_yp_search_history_add_content = 2130837715;
        public static final int asp_yp_search_history_delete = 2130837716;
        public static final int asp_yp_search_history_logo = 2130837717;
        public static final int asp_yp_search_hot_bg = 2130837718;
        public static final int asp_yp_search_index_icon = 2130837719;
        public static final int asp_yp_search_navigate_top_bg = 2130837720;
        public static final int asp_yp_search_press = 2130837721;
        public static final int asp_yp_search_pressed = 2130837722;
        public static final int asp_yp_search_return_top = 2130837723;
        public static final int asp_yp_sex_back = 2130837724;
        public static final int asp_yp_sex_back_focused = 2130837725;
        public static final int asp_yp_sex_back_pressed = 2130837726;
        public static final int asp_yp_slideview_default_bg = 2130837727;
        public static final int asp_yp_svc_detail_logo_bg = 2130837728;
        public static final int asp_yp_toast_bg = 2130837729;
        public static final int asp_yp_transparent = 2130839935;
        public static final int asp_yp_user_icon = 2130837730;
        public static final int asp_yp_wave = 2130837731;
        public static final int pullableview_load_failed = 2130839544;
        public static final int pullableview_load_succeed = 2130839545;
        public static final int pullableview_loading = 2130839546;
        public static final int pullableview_pull_icon_big = 2130839547;
        public static final int pullableview_pullup_icon_big = 2130839548;
        public static final int pullableview_refresh_failed = 2130839549;
        public static final int pullableview_refresh_succeed = 2130839550;
        public static final int pullableview_refreshing = 2130839551;
    }

    public static final class id {
        public static final int action_settings = 2131757373;
        public static final int ad_rl = 2131755875;
        public static final int asp_yp_dial_icon1 = 2131755966;
        public static final int asp_yp_dial_icon2 = 2131755969;
        public static final int asp_yp_iv_into_photo = 2131755974;
        public static final int auto_pager_banner = 2131755876;
        public static final int bt_balance_pay = 2131755900;
        public static final int bt_check_fail = 2131755893;
        public static final int bt_flow_pay = 2131755911;
        public static final int bt_no_network = 2131755920;
        public static final int checkmoney = 2131755951;
        public static final int coupon_ads = 2131755932;
        public static final int coupon_ads_one = 2131755933;
        public static final int coupon_ads_two = 2131755934;
        public static final int cursor1 = 2131755981;
        public static final int cursor2 = 2131755982;
        public static final int cursor3 = 2131755983;
        public static final int et_search_input = 2131756017;
        public static final int fragment_container = 2131755913;
        public static final int getActivities = 2131755957;
        public static final int getBalance = 2131755953;
        public static final int getFlow = 2131755954;
        public static final int getProvcode = 2131755955;
        public static final int getbyid = 2131755945;
        public static final int getcity = 2131755946;
        public static final int getnumbers = 2131755956;
        public static final int getprovince = 2131755947;
        public static final int getsvc = 2131755948;
        public static final int gv_search_hot = 2131755995;
        public static final int head_view = 2131757013;
        public static final int imgView = 2131755921;
        public static final int iv_back = 2131755889;
        public static final int iv_catalog_icon = 2131755879;
        public static final int iv_dial = 2131756014;
        public static final int iv_icon = 2131755914;
        public static final int iv_into_arrow = 2131755971;
        public static final int iv_load_animation = 2131756008;
        public static final int iv_more = 2131756016;
        public static final int iv_numsvc_detail_logo = 2131755960;
        public static final int iv_search = 2131755990;
        public static final int iv_search_history_add_content = 2131755999;
        public static final int iv_search_history_delete = 2131755993;
        public static final int iv_search_history_logo = 2131756000;
        public static final int iv_svc_item_logo = 2131755970;
        public static final int iv_title_icon = 2131755896;
        public static final int jsCallBack = 2131755950;
        public static final int layout_back = 2131755888;
        public static final int layout_city_press = 2131755987;
        public static final int layout_detail_netinfo = 2131755962;
        public static final int layout_detail_phoneinfo = 2131755964;
        public static final int layout_detail_phoneinfo2 = 2131755967;
        public static final int layout_fail = 2131755892;
        public static final int layout_feixin_check_title_info = 2131755901;
        public static final int layout_feixin_flow_result = 2131755904;
        public static final int layout_feixin_result = 2131755894;
        public static final int layout_getBalanceFlow = 2131755895;
        public static final int layout_item_expand = 2131755984;
        public static final int layout_item_title = 2131755922;
        public static final int layout_municipality = 2131755884;
        public static final int layout_no_network = 2131755918;
        public static final int layout_residual_flow = 2131755909;
        public static final int layout_residual_flow_name = 2131755910;
        public static final int layout_residual_flow_view = 2131755908;
        public static final int layout_title_content_layout = 2131755887;
        public static final int linearLayout1 = 2131755976;
        public static final int linearLayout2 = 2131755980;
        public static final int ll_action_bar_right = 2131755890;
        public static final int ll_all_svc = 2131755942;
        public static final int ll_near = 2131755936;
        public static final int ll_near_more_iv = 2131755939;
        public static final int ll_near_more_ll = 2131755937;
        public static final int ll_near_more_tv = 2131755938;
        public static final int ll_near_svc = 2131755935;
        public static final int ll_other_svc = 2131755941;
        public static final int ll_quick = 2131755927;
        public static final int ll_quick_more_iv = 2131755930;
        public static final int ll_quick_more_ll = 2131755928;
        public static final int ll_quick_more_tv = 2131755929;
        public static final int ll_quick_svc = 2131755926;
        public static final int ll_search_history = 2131755996;
        public static final int ll_search_history_add_content = 2131755998;
        public static final int load_layout = 2131755912;
        public static final int loading_icon = 2131757010;
        public static final int loadmore_view = 2131757008;
        public static final int loadstate_iv = 2131757012;
        public static final int loadstate_tv = 2131757011;
        public static final int lv_city_list = 2131755885;
        public static final int lv_num_svc = 2131755959;
        public static final int lv_search_history = 2131755997;
        public static final int lv_search_result = 2131755594;
        public static final int lv_search_result_more = 2131756012;
        public static final int pager_banner = 2131756018;
        public static final int progressbar = 2131755917;
        public static final int pull_icon = 2131757014;
        public static final int pullup_icon = 2131757009;
        public static final int refresh_root = 2131755923;
        public static final int refreshing_icon = 2131757015;
        public static final int rl_catalog_content = 2131755878;
        public static final int rl_main_search_click = 2131755989;
        public static final int rl_repeat_animation_layout = 2131756007;
        public static final int rl_search_content = 2131756003;
        public static final int rl_search_fail_notice = 2131756005;
        public static final int rl_search_hitory_delete = 2131755992;
        public static final int rl_svc_content = 2131755972;
        public static final int rukou = 2131755943;
        public static final int scv_table_view = 2131756015;
        public static final int search = 2131755944;
        public static final int searchfromDD = 2131755949;
        public static final int slideShowView_ads = 2131755925;
        public static final int slideShowView_near_svcs = 2131755940;
        public static final int slideShowView_svcs = 2131755931;
        public static final int state_iv = 2131757017;
        public static final int state_tv = 2131757016;
        public static final int sv_layout = 2131755924;
        public static final int sv_provinces = 2131755883;
        public static final int sv_search = 2131755994;
        public static final int tabstrip = 2131755975;
        public static final int title1 = 2131755977;
        public static final int title2 = 2131755978;
        public static final int title3 = 2131755979;
        public static final int tv_balance_account = 2131755899;
        public static final int tv_balanceflow = 2131755902;
        public static final int tv_balanceflow_name = 2131755903;
        public static final int tv_balanceflow_unit = 2131755897;
        public static final int tv_catalog_name = 2131755880;
        public static final int tv_catalog_remark = 2131755881;
        public static final int tv_city_name = 2131755988;
        public static final int tv_dataPackageSum = 2131755905;
        public static final int tv_dataPackageUsed = 2131755906;
        public static final int tv_detail = 2131756009;
        public static final int tv_group_name = 2131755986;
        public static final int tv_id = 2131756010;
        public static final int tv_index = 2131755958;
        public static final int tv_money_icon = 2131755898;
        public static final int tv_name = 2131755915;
        public static final int tv_near = 2131756011;
        public static final int tv_no_network = 2131755919;
        public static final int tv_number = 2131756013;
        public static final int tv_numsvc_detail_name = 2131755961;
        public static final int tv_numsvc_detail_neturl = 2131755963;
        public static final int tv_numsvc_detail_phonenum = 2131755965;
        public static final int tv_numsvc_detail_phonenum2 = 2131755968;
        public static final int tv_outOfPackageUsed = 2131755907;
        public static final int tv_phone = 2131755973;
        public static final int tv_phone_number = 2131755891;
        public static final int tv_popup_province_title = 2131755985;
        public static final int tv_search_content = 2131756004;
        public static final int tv_search_fail_notice = 2131756006;
        public static final int tv_search_history_content = 2131756001;
        public static final int tv_search_hot = 2131756002;
        public static final int tv_title = 2131755579;
        public static final int tv_toast_content = 2131755886;
        public static final int uploadlogs = 2131755952;
        public static final int v_line = 2131755342;
        public static final int v_search_line = 2131755991;
        public static final int v_vertical_line = 2131755882;
        public static final int viewGroup = 2131755877;
        public static final int viewpager = 2131755503;
        public static final int wv_h5 = 2131755916;
    }

    public static final class layout {
        public static final int asp_yp_auto_view_banner_content = 2130968720;
        public static final int asp_yp_catalog_gridview_list_item = 2130968721;
        public static final int asp_yp_choose_city_layout = 2130968722;
        public static final int asp_yp_custom_toast = 2130968723;
        public static final int asp_yp_feixin_balance_check_layout = 2130968724;
        public static final int asp_yp_feixin_check_layout = 2130968725;
        public static final int asp_yp_feixin_flow_check_layout = 2130968726;
        public static final int asp_yp_footer_layout = 2130968727;
        public static final int asp_yp_fragment_main = 2130968728;
        public static final int asp_yp_grid_view_item = 2130968729;
        public static final int asp_yp_h5_common_layout = 2130968730;
        public static final int asp_yp_image_item = 2130968731;
        public static final int asp_yp_list_title_item = 2130968732;
        public static final int asp_yp_main_layout = 2130968733;
        public static final int asp_yp_more_layout = 2130968734;
        public static final int asp_yp_near_nums_divider_item = 2130968735;
        public static final int asp_yp_numsvc_common_layout = 2130968736;
        public static final int asp_yp_numsvc_detail_layout = 2130968737;
        public static final int asp_yp_numsvc_list_item = 2130968738;
        public static final int asp_yp_numsvc_list_more_item = 2130968739;
        public static final int asp_yp_numsvc_list_nearby_item = 2130968740;
        public static final int asp_yp_numsvc_list_svc_item = 2130968741;
        public static final int asp_yp_numsvc_pager_layout = 2130968742;
        public static final int asp_yp_popup_city_layout = 2130968743;
        public static final int asp_yp_province_list_item = 2130968744;
        public static final int asp_yp_search_bar_layout = 2130968745;
        public static final int asp_yp_search_history_delete_item = 2130968746;
        public static final int asp_yp_search_history_layout = 2130968747;
        public static final int asp_yp_search_history_list_item = 2130968748;
        public static final int asp_yp_search_hot_gridview_list_item = 2130968749;
        public static final int asp_yp_search_result_layout = 2130968750;
        public static final int asp_yp_search_result_list_cy_item = 2130968751;
        public static final int asp_yp_search_result_list_cy_more_item = 2130968752;
        public static final int asp_yp_search_result_list_near_item = 2130968753;
        public static final int asp_yp_search_result_list_near_title_item = 2130968754;
        public static final int asp_yp_search_result_more_layout = 2130968755;
        public static final int asp_yp_search_result_more_list_item = 2130968756;
        public static final int asp_yp_svc_grid_view_item = 2130968757;
        public static final int asp_yp_svc_table_activity = 2130968758;
        public static final int asp_yp_title_bar_layout_item = 2130968759;
        public static final int asp_yp_title_bar_layout_main_item = 2130968760;
        public static final int asp_yp_title_bar_layout_search_item = 2130968761;
        public static final int asp_yp_title_center_bar_layout_item = 2130968762;
        public static final int asp_yp_view_banner_content = 2130968763;
        public static final int pullableview_load_more = 2130969057;
        public static final int pullableview_refresh_head = 2130969058;
    }

    public static final class menu {
        public static final int main = 2131820544;
    }

    public static final class string {
        public static final int asp_app_name = 2131296362;
        public static final int pullableview_head = 2131296504;
        public static final int pullableview_load_fail = 2131296505;
        public static final int pullableview_load_succeed = 2131296506;
        public static final int pullableview_loading = 2131296507;
        public static final int pullableview_pull_to_refresh = 2131296508;
        public static final int pullableview_pullup_to_load = 2131296509;
        public static final int pullableview_refresh_fail = 2131296510;
        public static final int pullableview_refresh_nonet = 2131296511;
        public static final int pullableview_refresh_succeed = 2131296512;
        public static final int pullableview_refreshing = 2131296513;
        public static final int pullableview_release_to_load = 2131296514;
        public static final int pullableview_release_to_refresh = 2131296515;
        public static final int rubbish_share_notexist = 2131296525;
        public static final int share_cancel = 2131296539;
        public static final int share_more = 2131296540;
        public static final int share_sure = 2131296541;
    }

    public static final class style {
        public static final int AspAppBaseTheme = 2131427517;
        public static final int AspAppTheme = 2131427518;
        public static final int AspNoTitle = 2131427519;
        public static final int Asp_YP_ProgressBar_Mini = 2131427520;
        public static final int Theme_CustomDialog = 2131427668;
    }

    public static final class styleable {
        public static final int[] GridCycleView = { 2130772281, 2130772282, 2130772283, 2130772284, 2130772285, 2130772286, 2130772287, 2130772288 };
        public static final int GridCycleView_asp_yp_bottomPadding = 4;
        public static final int GridCycleView_asp_yp_columns = 0;
        public static final int GridCycleView_asp_yp_deleteNear = 5;
        public static final int GridCycleView_asp_yp_icon = 7;
        public static final int GridCycleView_asp_yp_leftPadding = 1;
        public static final int GridCycleView_asp_yp_rawsPadding = 6;
        public static final int GridCycleView_asp_yp_rightPadding = 2;
        public static final int GridCycleView_asp_yp_topPadding = 3;
    }

    public static final class xml {
        public static final int asp_yp_city_choose_press_selector = 2131165184;
        public static final int asp_yp_iab_back_click_selector = 2131165185;
        public static final int asp_yp_iab_more_click_selector = 2131165186;
        public static final int asp_yp_list_provinces_click_selector = 2131165187;
        public static final int asp_yp_no_net_refresh_click_selector = 2131165188;
        public static final int asp_yp_progressbar_mini = 2131165189;
        public static final int asp_yp_search_click_selector = 2131165190;
    }
}
