package com.obtavel.android.sdk;

public final class R {
    public static final class attr {
    }

    public static final class bool {
        public static final int ga_autoActivityTracking = 2131165184;
        public static final int ga_reportUncaughtExceptions = 2131165185;

        private bool() {
        }
    }

    public static final class drawable {
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int cancel = 2130837506;
        public static final int cancel_white = 2130837507;
        public static final int ic_arrow_back_black_24dp = 2130837508;
        public static final int ic_arrow_back_white_24dp = 2130837509;
        public static final int ic_arrow_forward_black_24dp = 2130837510;
        public static final int ic_arrow_forward_white_24dp = 2130837511;
        public static final int ic_close_black_24dp = 2130837512;
        public static final int ic_close_white_24dp = 2130837513;
        public static final int ic_refresh_black_24dp = 2130837514;
        public static final int ic_refresh_white_24dp = 2130837515;
        public static final int ouya_icon = 2130837516;

        private drawable() {
        }
    }

    public static final class id {
        public static final int button_back = 2131361793;
        public static final int button_close = 2131361796;
        public static final int button_forward = 2131361794;
        public static final int button_refresh = 2131361795;
        public static final int progressBar = 2131361798;
        public static final int webview = 2131361797;
        public static final int webview_controls = 2131361792;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230720;

        private integer() {
        }
    }

    public static final class layout {
        public static final int button_back = 2130903040;
        public static final int button_close = 2130903041;
        public static final int button_forward = 2130903042;
        public static final int button_refresh = 2130903043;
        public static final int layout_obtavel_browser = 2130903044;
        public static final int layout_obtavel_progress_bar = 2130903045;

        private layout() {
        }
    }

    public static final class raw {
        public static final int mnstreamjs = 2131034112;
        public static final int mraidjs = 2131034113;

        private raw() {
        }
    }

    public static final class string {
        public static final int achievement_first_play_service_auth = 2131099654;
        public static final int achievement_hidden_achievement_example = 2131099652;
        public static final int achievement_incremental_achievement_example = 2131099653;
        public static final int achievement_score_submit = 2131099655;
        public static final int achievement_simple_achievement_example = 2131099651;
        public static final int app_id = 2131099650;
        public static final int app_name = 2131099648;
        public static final int event_open_play_service_tab = 2131099657;
        public static final int ga_trackingId = 2131099649;
        public static final int game_view_content_description = 2131099664;
        public static final int leaderboard_best_scores = 2131099656;
        public static final int quest_play_service_intro = 2131099658;
        public static final int quest_rt = 2131099661;
        public static final int quest_rt2 = 2131099662;
        public static final int quest_rt3 = 2131099663;
        public static final int quest_t3 = 2131099660;
        public static final int quest_test3 = 2131099659;

        private string() {
        }
    }

    public static final class style {
        public static final int BaseUnityTheme = 2131296257;
        public static final int UnityThemeSelector = 2131296256;
        public static final int UnityThemeSelector_Translucent = 2131296258;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_paths = 2130968576;

        private xml() {
        }
    }
}
