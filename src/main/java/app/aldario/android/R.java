package app.aldario.android;

public final class R {
  private R() {
  }

  public static final class color {
    public static int background = 2131099677;
    public static int brand_accent = 2131099682;
    public static int cyan = 2131099697;
    public static int danger = 2131099698;
    public static int icon_background = 2131099754;
    public static int line = 2131099755;
    public static int success = 2131100395;
    public static int surface = 2131100396;
    public static int surface_high = 2131100397;
    public static int surface_soft = 2131100398;
    public static int text_primary = 2131100405;
    public static int text_secondary = 2131100406;

    private color() {
    }
  }

  public static final class drawable {
    public static int app_banner = 2131230839;
    public static int app_icon = 2131230840;
    public static int app_icon_foreground = 2131230841;
    public static int brand_isotype = 2131230844;
    public static int brand_logo = 2131230845;
    public static int ic_add = 2131230940;
    public static int ic_all = 2131230941;
    public static int ic_audio = 2131230943;
    public static int ic_back = 2131230944;
    public static int ic_chevron_left = 2131230951;
    public static int ic_chevron_right = 2131230952;
    public static int ic_close = 2131230955;
    public static int ic_edit = 2131230956;
    public static int ic_fullscreen = 2131230957;
    public static int ic_heart = 2131230958;
    public static int ic_home = 2131230959;
    public static int ic_identifier = 2131230960;
    public static int ic_key = 2131230961;
    public static int ic_library = 2131230963;
    public static int ic_link = 2131230964;
    public static int ic_logout = 2131230965;
    public static int ic_movie = 2131230969;
    public static int ic_pause = 2131230974;
    public static int ic_person = 2131230975;
    public static int ic_pip = 2131230976;
    public static int ic_play = 2131230977;
    public static int ic_quality = 2131230978;
    public static int ic_refresh = 2131230979;
    public static int ic_search = 2131230980;
    public static int ic_series = 2131230982;
    public static int ic_settings = 2131230983;
    public static int ic_shuffle = 2131230984;
    public static int ic_skip_next = 2131230985;
    public static int ic_skip_previous = 2131230986;
    public static int ic_subtitles = 2131230987;
    public static int ic_tv = 2131230988;
    public static int ic_user = 2131230989;
    public static int ic_visibility = 2131230990;
    public static int ic_visibility_off = 2131230991;
    public static int your_avatar_alien = 2131231066;
    public static int your_avatar_artist = 2131231067;
    public static int your_avatar_dj = 2131231068;
    public static int your_avatar_engineer = 2131231069;
    public static int your_avatar_explorer = 2131231070;
    public static int your_avatar_filmmaker = 2131231071;
    public static int your_avatar_gamer = 2131231072;
    public static int your_avatar_navigator = 2131231073;
    public static int your_avatar_pilot = 2131231074;
    public static int your_avatar_robot = 2131231075;

    private drawable() {
    }
  }

  public static final class mipmap {
    public static int app_icon = 2131689472;

    private mipmap() {
    }
  }

  public static final class string {
    public static int accept = 2131820571;
    public static int access = 2131820572;
    public static int access_code_body = 2131820573;
    public static int access_code_hint = 2131820574;
    public static int access_code_title = 2131820575;
    public static int access_dialog_label = 2131820576;
    public static int access_error = 2131820577;
    public static int access_hint = 2131820578;
    public static int active_profile = 2131820579;
    public static int add_favorite = 2131820580;
    public static int add_profile = 2131820581;
    public static int all = 2131820582;
    public static int all_categories = 2131820583;
    public static int another_selection = 2131820585;
    public static int app_name = 2131820586;
    public static int audio = 2131820588;
    public static int back = 2131820589;
    public static int cancel = 2131820603;
    public static int catalog_ready = 2131820604;
    public static int categories = 2131820605;
    public static int categories_to_explore = 2131820606;
    public static int category_with_count = 2131820607;
    public static int center = 2131820608;
    public static int change_profile = 2131820609;
    public static int change_source = 2131820610;
    public static int checking_access = 2131820614;
    public static int choose_avatar = 2131820615;
    public static int close = 2131820617;
    public static int confirm_pin = 2131820618;
    public static int content_available = 2131820619;
    public static int content_matrix = 2131820620;
    public static int content_unavailable = 2131820621;
    public static int content_update_failed_title = 2131820622;
    public static int content_updated = 2131820623;
    public static int content_updated_detail = 2131820624;
    public static int content_updated_title = 2131820625;
    public static int continue_label = 2131820626;
    public static int continue_section = 2131820627;
    public static int continue_watching = 2131820628;
    public static int create_profile = 2131820629;
    public static int current_pin = 2131820630;
    public static int delete = 2131820631;
    public static int delete_profile = 2131820632;
    public static int delete_profile_confirm = 2131820633;
    public static int disable_protection = 2131820634;
    public static int disconnect_detail = 2131820635;
    public static int disconnect_source = 2131820636;
    public static int discover_something_different = 2131820637;
    public static int download = 2131820638;
    public static int edit_profile = 2131820639;
    public static int empty_section = 2131820640;
    public static int enable_protection = 2131820641;
    public static int entry_points = 2131820642;
    public static int episode_number_title = 2131820643;
    public static int episodes_count = 2131820644;
    public static int episodes_unavailable = 2131820645;
    public static int explore = 2131820700;
    public static int favorites = 2131820704;
    public static int featured = 2131820705;
    public static int finish = 2131820706;
    public static int for_explore = 2131820707;
    public static int forward_ten = 2131820708;
    public static int four_digit_pin = 2131820709;
    public static int full_screen = 2131820710;
    public static int global_radar = 2131820711;
    public static int hide_secret = 2131820713;
    public static int home = 2131820714;
    public static int in_favorites = 2131820716;
    public static int invalid_fields = 2131820717;
    public static int invalid_pin = 2131820718;
    public static int items_count = 2131820720;
    public static int language = 2131820721;
    public static int latency = 2131820722;
    public static int latest_content = 2131820723;
    public static int library = 2131820724;
    public static int link_signal = 2131820725;
    public static int link_signal_body = 2131820726;
    public static int live_tv = 2131820727;
    public static int loading_episodes = 2131820728;
    public static int m3u_playlist = 2131820744;
    public static int manage_profiles = 2131820745;
    public static int measuring_connection = 2131820768;
    public static int more_categories = 2131820769;
    public static int movies = 2131820770;
    public static int movies_to_discover = 2131820771;
    public static int network_error = 2131820834;
    public static int network_not_measured = 2131820835;
    public static int network_result = 2131820836;
    public static int network_status = 2131820837;
    public static int new_movies = 2131820838;
    public static int new_series = 2131820839;
    public static int next = 2131820840;
    public static int next_episode = 2131820841;
    public static int no_categories = 2131820842;
    public static int no_matches = 2131820843;
    public static int one_search_whole_source = 2131820844;
    public static int online = 2131820845;
    public static int open = 2131820846;
    public static int parental_active = 2131820847;
    public static int parental_body = 2131820848;
    public static int parental_control = 2131820849;
    public static int parental_dialog_label = 2131820850;
    public static int parental_summary = 2131820851;
    public static int password = 2131820852;
    public static int pause_carousel = 2131820858;
    public static int pause_playback = 2131820859;
    public static int picture_in_picture = 2131820860;
    public static int play = 2131820861;
    public static int play_first_episode = 2131820862;
    public static int playlist_url = 2131820863;
    public static int preparing_search = 2131820864;
    public static int previous = 2131820865;
    public static int previous_episode = 2131820866;
    public static int privacy = 2131820867;
    public static int profile_default = 2131820868;
    public static int profile_name = 2131820869;
    public static int profile_name_required = 2131820870;
    public static int profiles_local = 2131820871;
    public static int quality = 2131820872;
    public static int remove_favorite = 2131820873;
    public static int resume_carousel = 2131820874;
    public static int resume_playback = 2131820875;
    public static int retrying = 2131820876;
    public static int rewind_ten = 2131820877;
    public static int save = 2131820878;
    public static int save_and_continue = 2131820879;
    public static int search_all = 2131820880;
    public static int search_intro = 2131820881;
    public static int searching = 2131820884;
    public static int season_number = 2131820887;
    public static int series = 2131820888;
    public static int series_to_start = 2131820889;
    public static int settings = 2131820890;
    public static int show_secret = 2131820891;
    public static int source_disclaimer = 2131820894;
    public static int source_information = 2131820895;
    public static int spanish_default = 2131820896;
    public static int start_diagnostic = 2131820897;
    public static int subtitles = 2131820899;
    public static int support = 2131820900;
    public static int system = 2131820901;
    public static int system_legal = 2131820902;
    public static int tv = 2131820903;
    public static int tv_to_explore = 2131820904;
    public static int update_content = 2131820905;
    public static int update_dialog_label = 2131820906;
    public static int updating_content = 2131820907;
    public static int upload = 2131820908;
    public static int username = 2131820909;
    public static int validate = 2131820910;
    public static int view_all = 2131820911;
    public static int view_catalog = 2131820912;
    public static int view_more = 2131820913;
    public static int who_is_watching = 2131820914;
    public static int xtream_codes = 2131820915;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_Ydt = 2131886728;

    private style() {
    }
  }

  public static final class xml {
    public static int network_security_config = 2132017152;

    private xml() {
    }
  }
}
