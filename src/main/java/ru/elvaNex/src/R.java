package ru.elvaNex.src;

public final class R {
    private R() {
    }

    public static final class color {
        public static int splash_background = 2131035180;

        private color() {
        }
    }

    public static final class drawable {
        public static int atmosphere = 2131165305;
        public static int avatar_bear_sign = 2131165306;
        public static int avatar_book = 2131165307;
        public static int avatar_campfire = 2131165308;
        public static int avatar_candle = 2131165309;
        public static int avatar_cat = 2131165310;
        public static int avatar_crossed_steel = 2131165311;
        public static int avatar_dog = 2131165312;
        public static int avatar_feather = 2131165313;
        public static int avatar_fist = 2131165314;
        public static int avatar_forest_landlord = 2131165315;
        public static int avatar_fried_leg = 2131165316;
        public static int avatar_guest_mug = 2131165317;
        public static int avatar_hare = 2131165318;
        public static int avatar_lightning = 2131165319;
        public static int avatar_owl = 2131165320;
        public static int avatar_scroll = 2131165321;
        public static int avatar_shield = 2131165322;
        public static int avatar_show = 2131165323;
        public static int avatar_sun_flower = 2131165324;
        public static int avatar_unknown = 2131165325;
        public static int avatar_wolf = 2131165326;
        public static int background_home = 2131165329;
        public static int backgroung_board = 2131165330;
        public static int backgroung_table = 2131165331;
        public static int button_back = 2131165340;
        public static int button_buy = 2131165342;
        public static int button_cancel = 2131165343;
        public static int button_copy = 2131165344;
        public static int button_delete = 2131165345;
        public static int button_done = 2131165346;
        public static int button_exit = 2131165347;
        public static int button_finish = 2131165348;
        public static int button_get = 2131165349;
        public static int button_go = 2131165350;
        public static int button_home_buy = 2131165351;
        public static int button_home_exit = 2131165352;
        public static int button_home_larchick = 2131165353;
        public static int button_home_play = 2131165354;
        public static int button_leave = 2131165355;
        public static int button_open = 2131165356;
        public static int button_play = 2131165357;
        public static int button_play_battle = 2131165358;
        public static int button_play_chronics = 2131165359;
        public static int button_refresh0 = 2131165360;
        public static int button_refresh1 = 2131165361;
        public static int button_refresh2 = 2131165362;
        public static int button_refresh3 = 2131165363;
        public static int button_save = 2131165364;
        public static int button_take = 2131165365;
        public static int button_template = 2131165366;
        public static int button_write = 2131165367;
        public static int card = 2131165368;
        public static int card_dark = 2131165369;
        public static int carousing_balka = 2131165370;
        public static int carousing_balka_ = 2131165371;
        public static int carousing_done = 2131165372;
        public static int carousing_lock = 2131165373;
        public static int carousing_stage = 2131165374;
        public static int carousing_stage_rope = 2131165375;
        public static int coin = 2131165376;
        public static int coins = 2131165377;
        public static int dialog_bottom = 2131165416;
        public static int dialog_close = 2131165417;
        public static int dialog_line = 2131165418;
        public static int dialog_mid = 2131165419;
        public static int dialog_top = 2131165420;
        public static int drink_medovuha = 2131165423;
        public static int drink_pivo = 2131165424;
        public static int drink_sbiten = 2131165425;
        public static int frame_dark_1 = 2131165427;
        public static int home_settings = 2131165430;
        public static int ic_launcher_background = 2131165443;
        public static int ic_launcher_foreground = 2131165444;
        public static int icon_ads = 2131165705;
        public static int icon_star_pink = 2131165706;
        public static int item_frame_down = 2131165707;
        public static int mail = 2131165469;
        public static int medal_1 = 2131165480;
        public static int medal_2 = 2131165481;
        public static int medal_3 = 2131165482;
        public static int navi_background = 2131165601;
        public static int navi_carousing = 2131165602;
        public static int navi_home = 2131165603;
        public static int navi_profile = 2131165604;
        public static int navi_rating = 2131165605;
        public static int navi_tournament = 2131165606;
        public static int order_cell = 2131165622;
        public static int order_mudovuha = 2131165623;
        public static int order_pivo = 2131165624;
        public static int order_sbiten = 2131165625;
        public static int play_ads = 2131165627;
        public static int ring = 2131165628;
        public static int shop_chest = 2131165679;
        public static int shop_icon_coin = 2131165680;
        public static int shop_icon_token = 2131165681;
        public static int shop_pouch = 2131165682;
        public static int shop_stack = 2131165683;
        public static int shop_stacks = 2131165684;
        public static int shop_stand = 2131165685;
        public static int shop_vip = 2131165686;
        public static int slider_1 = 2131165687;
        public static int slider_2 = 2131165688;
        public static int slider_3 = 2131165689;
        public static int tab_player = 2131165690;
        public static int token = 2131165693;
        public static int tournament_board_best_players = 2131165696;
        public static int tutorial_1 = 2131165697;
        public static int tutorial_2 = 2131165698;
        public static int tutorial_3 = 2131165699;
        public static int tutorial_4 = 2131165700;
        public static int tutorial_5 = 2131165701;
        public static int vibration = 2131165702;
        public static int vibration_off = 2131165703;
        public static int vip = 2131165704;

        private drawable() {
        }
    }

    public static final class font {
        public static int words_battle_font = 2131230733;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_background = 2131623937;
        public static int ic_launcher_foreground = 2131623938;
        public static int ic_launcher_round = 2131623939;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int back_letters = 2131755008;
        public static int click = 2131755011;
        public static int close = 2131755012;
        public static int dialog = 2131755015;
        public static int drink = 2131755016;
        public static int fon = 2131755017;
        public static int fon_game = 2131755018;
        public static int larchick_rolling = 2131755021;
        public static int refresh_letters = 2131755029;
        public static int reward = 2131755030;
        public static int timer = 2131755035;
        public static int timer_last = 2131755036;
        public static int write_word = 2131755039;

        private raw() {
        }
    }

    public static final class string {
        public static int CONSOLE_APPLICATION_ID = 2131820544;
        public static int app_name = 2131820575;
        public static int carousing_info = 2131820589;
        public static int coins_info = 2131820596;
        public static int greetings = 2131820672;
        public static int loading_data = 2131821008;
        public static int mail = 2131820761;
        public static int rating_info = 2131820896;
        public static int regime_multiplayer_chronics = 2131820897;
        public static int regime_multiplayer_online = 2131820898;
        public static int shop_not_auth = 2131820980;
        public static int stands_info = 2131820984;
        public static int title_activity_develop = 2131820992;
        public static int title_activity_game = 2131820993;
        public static int title_activity_settings = 2131820994;
        public static int token_info = 2131820995;
        public static int tournament_info = 2131820998;
        public static int tutorial_0 = 2131821000;
        public static int tutorial_1 = 2131821001;
        public static int tutorial_2 = 2131821002;
        public static int tutorial_3 = 2131821003;
        public static int tutorial_4 = 2131821004;
        public static int tutorial_5 = 2131821005;
        public static int vip_reward_info = 2131821006;
        public static int vip_reward_info_2 = 2131821007;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_MyApp_Splash = 2131886834;
        public static int Theme_WordByWord = 2131886841;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017154;

        private xml() {
        }
    }
}
