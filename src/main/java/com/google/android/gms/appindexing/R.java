package com.google.android.gms.appindexing;

public final class R {
	public static final class attr {
		public static final int buttonSize = 2130772376;
		public static final int circleCrop = 2130772299;
		public static final int colorScheme = 2130772377;
		public static final int imageAspectRatio = 2130772298;
		public static final int imageAspectRatioAdjust = 2130772297;
		public static final int scopeUris = 2130772378;
	}

	public static final class color {
		public static final int common_action_bar_splitter = 2131624052;
		public static final int common_google_signin_btn_text_dark = 2131624320;
		public static final int common_google_signin_btn_text_dark_default = 2131624053;
		public static final int common_google_signin_btn_text_dark_disabled = 2131624054;
		public static final int common_google_signin_btn_text_dark_focused = 2131624055;
		public static final int common_google_signin_btn_text_dark_pressed = 2131624056;
		public static final int common_google_signin_btn_text_light = 2131624321;
		public static final int common_google_signin_btn_text_light_default = 2131624057;
		public static final int common_google_signin_btn_text_light_disabled = 2131624058;
		public static final int common_google_signin_btn_text_light_focused = 2131624059;
		public static final int common_google_signin_btn_text_light_pressed = 2131624060;
		public static final int common_plus_signin_btn_text_dark = 2131624322;
		public static final int common_plus_signin_btn_text_dark_default = 2131624061;
		public static final int common_plus_signin_btn_text_dark_disabled = 2131624062;
		public static final int common_plus_signin_btn_text_dark_focused = 2131624063;
		public static final int common_plus_signin_btn_text_dark_pressed = 2131624064;
		public static final int common_plus_signin_btn_text_light = 2131624323;
		public static final int common_plus_signin_btn_text_light_default = 2131624065;
		public static final int common_plus_signin_btn_text_light_disabled = 2131624066;
		public static final int common_plus_signin_btn_text_light_focused = 2131624067;
		public static final int common_plus_signin_btn_text_light_pressed = 2131624068;
	}

	public static final class drawable {
		public static final int common_full_open_on_phone = 2130837887;
		public static final int common_google_signin_btn_icon_dark = 2130837888;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837889;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837890;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837891;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837892;
		public static final int common_google_signin_btn_icon_light = 2130837893;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837894;
		public static final int common_google_signin_btn_icon_light_focused = 2130837895;
		public static final int common_google_signin_btn_icon_light_normal = 2130837896;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837897;
		public static final int common_google_signin_btn_text_dark = 2130837898;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837899;
		public static final int common_google_signin_btn_text_dark_focused = 2130837900;
		public static final int common_google_signin_btn_text_dark_normal = 2130837901;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837902;
		public static final int common_google_signin_btn_text_light = 2130837903;
		public static final int common_google_signin_btn_text_light_disabled = 2130837904;
		public static final int common_google_signin_btn_text_light_focused = 2130837905;
		public static final int common_google_signin_btn_text_light_normal = 2130837906;
		public static final int common_google_signin_btn_text_light_pressed = 2130837907;
		public static final int common_ic_googleplayservices = 2130837908;
		public static final int common_plus_signin_btn_icon_dark = 2130837909;
		public static final int common_plus_signin_btn_icon_dark_disabled = 2130837910;
		public static final int common_plus_signin_btn_icon_dark_focused = 2130837911;
		public static final int common_plus_signin_btn_icon_dark_normal = 2130837912;
		public static final int common_plus_signin_btn_icon_dark_pressed = 2130837913;
		public static final int common_plus_signin_btn_icon_light = 2130837914;
		public static final int common_plus_signin_btn_icon_light_disabled = 2130837915;
		public static final int common_plus_signin_btn_icon_light_focused = 2130837916;
		public static final int common_plus_signin_btn_icon_light_normal = 2130837917;
		public static final int common_plus_signin_btn_icon_light_pressed = 2130837918;
		public static final int common_plus_signin_btn_text_dark = 2130837919;
		public static final int common_plus_signin_btn_text_dark_disabled = 2130837920;
		public static final int common_plus_signin_btn_text_dark_focused = 2130837921;
		public static final int common_plus_signin_btn_text_dark_normal = 2130837922;
		public static final int common_plus_signin_btn_text_dark_pressed = 2130837923;
		public static final int common_plus_signin_btn_text_light = 2130837924;
		public static final int common_plus_signin_btn_text_light_disabled = 2130837925;
		public static final int common_plus_signin_btn_text_light_focused = 2130837926;
		public static final int common_plus_signin_btn_text_light_normal = 2130837927;
		public static final int common_plus_signin_btn_text_light_pressed = 2130837928;
	}

	public static final class id {
		public static final int adjust_height = 2131755142;
		public static final int adjust_width = 2131755143;
		public static final int auto = 2131755098;
		public static final int dark = 2131755157;
		public static final int icon_only = 2131755155;
		public static final int light = 2131755158;
		public static final int none = 2131755048;
		public static final int normal = 2131755078;
		public static final int standard = 2131755136;
		public static final int wide = 2131755156;
		public static final int wrap_content = 2131755097;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131558409;
	}

	public static final class string {
		public static final int auth_google_play_services_client_facebook_display_name = 2131296363;
		public static final int auth_google_play_services_client_google_display_name = 2131296364;
		public static final int common_google_play_services_api_unavailable_text = 2131296275;
		public static final int common_google_play_services_enable_button = 2131296276;
		public static final int common_google_play_services_enable_text = 2131296277;
		public static final int common_google_play_services_enable_title = 2131296278;
		public static final int common_google_play_services_install_button = 2131296279;
		public static final int common_google_play_services_install_text_phone = 2131296280;
		public static final int common_google_play_services_install_text_tablet = 2131296281;
		public static final int common_google_play_services_install_title = 2131296282;
		public static final int common_google_play_services_invalid_account_text = 2131296283;
		public static final int common_google_play_services_invalid_account_title = 2131296284;
		public static final int common_google_play_services_network_error_text = 2131296285;
		public static final int common_google_play_services_network_error_title = 2131296286;
		public static final int common_google_play_services_notification_ticker = 2131296287;
		public static final int common_google_play_services_restricted_profile_text = 2131296288;
		public static final int common_google_play_services_restricted_profile_title = 2131296289;
		public static final int common_google_play_services_sign_in_failed_text = 2131296290;
		public static final int common_google_play_services_sign_in_failed_title = 2131296291;
		public static final int common_google_play_services_unknown_issue = 2131296292;
		public static final int common_google_play_services_unsupported_text = 2131296293;
		public static final int common_google_play_services_unsupported_title = 2131296294;
		public static final int common_google_play_services_update_button = 2131296295;
		public static final int common_google_play_services_update_text = 2131296296;
		public static final int common_google_play_services_update_title = 2131296297;
		public static final int common_google_play_services_updating_text = 2131296298;
		public static final int common_google_play_services_updating_title = 2131296299;
		public static final int common_google_play_services_wear_update_text = 2131296300;
		public static final int common_open_on_phone = 2131296301;
		public static final int common_signin_button_text = 2131296302;
		public static final int common_signin_button_text_long = 2131296303;
	}

	public static final class styleable {
		public static final int[] LoadingImageView = new int[] { 2130772297, 2130772298, 2130772299 };
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] SignInButton = new int[] { 2130772376, 2130772377, 2130772378 };
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
	}
}
