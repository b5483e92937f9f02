package com.dravera.klinelib;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int kc_candle_line_width = 0x7f040340;
        public static int kc_candle_width = 0x7f040341;
        public static int kc_line_width = 0x7f040342;
        public static int kc_long_select_expansion = 0x7f040343;
        public static int kc_macd_width = 0x7f040344;
        public static int kc_point_width = 0x7f040345;
        public static int kc_selected_line_color = 0x7f040346;
        public static int kc_selected_line_width = 0x7f040347;
        public static int kc_selector_text_size = 0x7f040348;
        public static int kc_tab_background_color = 0x7f040349;
        public static int kc_tab_indicator_color = 0x7f04034a;
        public static int kc_tab_text_color = 0x7f04034b;
        public static int kc_text_size = 0x7f04034c;

        private attr() {
        }
    }


    public static final class color {
        public static int c_green_2 = 0x7f060064;
        public static int c_red_2 = 0x7f060066;
        public static int chart_main_ma_1 = 0x7f06006e;
        public static int chart_main_ma_2 = 0x7f06006f;
        public static int chart_main_ma_3 = 0x7f060070;
        public static int chart_main_ma_4 = 0x7f060071;
        public static int chart_main_ma_5 = 0x7f060072;
        public static int chart_main_ma_6 = 0x7f060073;
        public static int chart_main_ma_7 = 0x7f060074;
        public static int kline_down_colors = 0x7f0600cf;
        public static int kline_up_colors = 0x7f0600d0;

        private color() {
        }
    }


    public static final class dimen {
        public static int chart_candle_line_width = 0x7f070057;
        public static int chart_candle_width = 0x7f070058;
        public static int chart_line_width = 0x7f070059;
        public static int chart_point_width = 0x7f07005a;
        public static int chart_selector_text_size = 0x7f07005b;
        public static int chart_text_size = 0x7f07005c;
        public static int child_top_padding = 0x7f07005d;

        private dimen() {
        }
    }


    public static final class mipmap {
        public static int icon_price_alert_gain = 0x7f0e0191;
        public static int icon_price_alert_loss = 0x7f0e0192;
        public static int icon_price_alert_reache = 0x7f0e0193;

        private mipmap() {
        }
    }


    public static final class string {
        public static int app_name = 0x7f11002e;
        public static int key_common_price = 0x7f1101f9;
        public static int key_common_time = 0x7f11020e;
        public static int key_k_line_info_filled_vol = 0x7f1104a1;
        public static int key_kline_12h = 0x7f1104ae;
        public static int key_kline_15m = 0x7f1104af;
        public static int key_kline_1d = 0x7f1104b1;
        public static int key_kline_1h = 0x7f1104b2;

        /**
         * 一分钟指标
         */
        public static int key_kline_1m = 0x7f1104b3;
        public static int key_kline_1month = 0x7f1104b4;
        public static int key_kline_1s = 0x7f1104b5;
        public static int key_kline_1w = 0x7f1104b6;
        public static int key_kline_2h = 0x7f1104b9;
        public static int key_kline_30m = 0x7f1104bb;
        public static int key_kline_4h = 0x7f1104bc;

        /**
         * 五分钟指标
         */
        public static int key_kline_5m = 0x7f1104bd;
        public static int key_kline_8h = 0x7f1104bf;
        public static int key_kline_BOLL = 0x7f1104c1;
        public static int key_kline_EMA = 0x7f1104c2;
        public static int key_kline_KDJ = 0x7f1104c3;
        public static int key_kline_MA = 0x7f1104c4;
        public static int key_kline_MACD = 0x7f1104c5;
        public static int key_kline_RSI = 0x7f1104c6;
        public static int key_kline_VOL = 0x7f1104c7;
        public static int key_kline_WR = 0x7f1104c8;
        public static int key_kline_change = 0x7f1104cf;
        public static int key_kline_close = 0x7f1104d2;
        public static int key_kline_high = 0x7f1104d6;
        public static int key_kline_info_avg_buy_price = 0x7f1104db;
        public static int key_kline_info_avg_sell_price = 0x7f1104dc;
        public static int key_kline_line = 0x7f1104e7;
        public static int key_kline_low = 0x7f1104e9;
        public static int key_kline_no_data_found = 0x7f1104f4;
        public static int key_kline_open = 0x7f1104f6;
        public static int key_kline_vol = 0x7f110507;
        public static int key_line_countdown_days = 0x7f11050b;
        public static int key_line_info_hours = 0x7f11050c;
        public static int key_line_infodown_min = 0x7f11050d;
        public static int key_market_24h_gain_exceeds = 0x7f110570;
        public static int key_market_24h_gain_exceeds_1 = 0x7f110571;
        public static int key_market_24h_loss_exceeds = 0x7f110572;
        public static int key_market_24h_loss_exceeds_1 = 0x7f110573;
        public static int key_market_alert_only_once = 0x7f110576;
        public static int key_market_change = 0x7f110579;
        public static int key_market_price_moves_above = 0x7f110588;
        public static int key_market_price_moves_above_1 = 0x7f110589;
        public static int key_market_price_moves_below = 0x7f11058a;
        public static int key_market_price_moves_below_1 = 0x7f11058b;
        public static int key_market_price_reaches = 0x7f11058c;
        public static int key_market_price_reaches_1 = 0x7f11058d;
        public static int key_market_repeat = 0x7f110592;
        public static int weifanyi = 0x7f110801;

        private string() {
        }
    }


    public static final class style {
        public static int Theme_LibraryProject = 0x7f120255;

        private style() {
        }
    }


    public static final class styleable {
        public static int[] KLineChartView = {
                0x7f040340, 0x7f040341, 0x7f040342, 0x7f040343,
                0x7f040344, 0x7f040345, 0x7f040346, 0x7f040347,
                0x7f040348, 0x7f040349, 0x7f04034a, 0x7f04034b,
                0x7f04034c};
        public static int KLineChartView_kc_candle_line_width = 0;
        public static int KLineChartView_kc_candle_width = 1;
        public static int KLineChartView_kc_line_width = 2;
        public static int KLineChartView_kc_long_select_expansion = 3;
        public static int KLineChartView_kc_macd_width = 4;
        public static int KLineChartView_kc_point_width = 5;
        public static int KLineChartView_kc_selected_line_color = 6;
        public static int KLineChartView_kc_selected_line_width = 7;
        public static int KLineChartView_kc_selector_text_size = 8;
        public static int KLineChartView_kc_tab_background_color = 9;
        public static int KLineChartView_kc_tab_indicator_color = 10;
        public static int KLineChartView_kc_tab_text_color = 11;
        public static int KLineChartView_kc_text_size = 12;

        private styleable() {
        }
    }


}
