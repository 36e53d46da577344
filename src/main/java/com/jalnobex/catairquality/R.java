package com.jalnobex.catairquality;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 0x7f050019;
        public static int background = 0x7f05001e;
        public static int border = 0x7f050023;
        public static int card = 0x7f05002e;
        public static int destructive = 0x7f050064;
        public static int destructive_foreground = 0x7f050065;
        public static int foreground = 0x7f05006c;
        public static int iaq_dangerous = 0x7f050071;
        public static int iaq_good = 0x7f050072;
        public static int iaq_moderate = 0x7f050073;
        public static int iaq_poor = 0x7f050074;
        public static int iaq_very_good = 0x7f050075;
        public static int iaq_very_poor = 0x7f050076;
        public static int metric_humidity = 0x7f050388;
        public static int metric_iaq = 0x7f050389;
        public static int metric_pressure = 0x7f05038a;
        public static int metric_temperature = 0x7f05038b;
        public static int metric_voc = 0x7f05038c;
        public static int muted = 0x7f0503c4;
        public static int muted_foreground = 0x7f0503c5;
        public static int nav_item_color = 0x7f0503c6;
        public static int primary = 0x7f0503c9;
        public static int primary_foreground = 0x7f0503cc;
        public static int secondary = 0x7f0503d5;
        public static int success = 0x7f0503da;

        private color() {}
    }

    public static final class drawable {
        public static int bg_button_destructive_outline = 0x7f070079;
        public static int bg_button_outline = 0x7f07007a;
        public static int bg_card = 0x7f07007b;
        public static int bg_iaq_bar_fill = 0x7f07007c;
        public static int bg_iaq_bar_track = 0x7f07007d;
        public static int ic_chart_empty = 0x7f0700a7;
        public static int ic_delete = 0x7f0700aa;
        public static int ic_export_csv = 0x7f0700ad;
        public static int ic_export_json = 0x7f0700ae;
        public static int ic_flask = 0x7f0700af;
        public static int ic_gauge = 0x7f0700b0;
        public static int ic_info_note = 0x7f0700b1;
        public static int ic_leaf = 0x7f0700b3;
        public static int ic_nav_history = 0x7f0700bc;
        public static int ic_nav_info = 0x7f0700bd;
        public static int ic_nav_live = 0x7f0700be;
        public static int ic_nav_settings = 0x7f0700bf;
        public static int ic_record = 0x7f0700c0;
        public static int ic_save = 0x7f0700c1;
        public static int ic_stop = 0x7f0700c3;
        public static int ic_thermometer = 0x7f0700c4;
        public static int ic_water_drop = 0x7f0700c5;
        public static int pill_bg = 0x7f07014a;

        private drawable() {}
    }

    public static final class id {
        public static int badge_rating = 0x7f08005f;
        public static int bottom_nav = 0x7f080068;
        public static int btn_delete = 0x7f08006d;
        public static int btn_export_csv = 0x7f08006e;
        public static int btn_export_json = 0x7f08006f;
        public static int btn_record = 0x7f080070;
        public static int btn_save = 0x7f080071;
        public static int card_humidity = 0x7f080076;
        public static int card_pressure = 0x7f080077;
        public static int card_temperature = 0x7f080078;
        public static int card_voc = 0x7f080079;
        public static int channels_card = 0x7f080083;
        public static int data_content = 0x7f08009f;
        public static int device_card = 0x7f0800ac;
        public static int dot_recording = 0x7f0800b6;
        public static int empty_state = 0x7f0800c9;
        public static int header = 0x7f0800ed;
        public static int iaq_bar_fill = 0x7f0800f7;
        public static int icon = 0x7f0800f8;
        public static int interval_group = 0x7f080104;
        public static int label = 0x7f08010b;
        public static int label_channels = 0x7f08010c;
        public static int label_data = 0x7f08010d;
        public static int label_device = 0x7f08010e;
        public static int label_interval = 0x7f08010f;
        public static int label_language = 0x7f080110;
        public static int label_period = 0x7f080111;
        public static int label_saved_points = 0x7f080112;
        public static int label_sensor_status = 0x7f080113;
        public static int label_theme = 0x7f080114;
        public static int language_group = 0x7f080116;
        public static int line_chart = 0x7f08011e;
        public static int list_readings = 0x7f080122;
        public static int metric_tabs = 0x7f08013f;
        public static int nav_history = 0x7f080164;
        public static int nav_info = 0x7f080165;
        public static int nav_live = 0x7f080166;
        public static int nav_live_graph = 0x7f080167;
        public static int nav_settings = 0x7f080168;
        public static int sensor_status_card = 0x7f0801cc;
        public static int stat_max = 0x7f0801ed;
        public static int stat_mean = 0x7f0801ee;
        public static int stat_median = 0x7f0801ef;
        public static int stat_min = 0x7f0801f0;
        public static int stat_sd = 0x7f0801f1;
        public static int stat_selector_tabs = 0x7f0801f2;
        public static int switch_auto_export = 0x7f0801fa;
        public static int switch_location = 0x7f0801fb;
        public static int theme_group = 0x7f08021c;
        public static int tv_auto_export_hint = 0x7f080231;
        public static int tv_chart_title = 0x7f080232;
        public static int tv_chart_unit = 0x7f080233;
        public static int tv_count = 0x7f080234;
        public static int tv_empty_hint = 0x7f080235;
        public static int tv_empty_title = 0x7f080236;
        public static int tv_iaq_label = 0x7f080237;
        public static int tv_iaq_rating = 0x7f080238;
        public static int tv_iaq_value = 0x7f080239;
        public static int tv_interval_note = 0x7f08023a;
        public static int tv_language_hint = 0x7f08023b;
        public static int tv_latest_title = 0x7f08023c;
        public static int tv_location_hint = 0x7f08023d;
        public static int tv_note = 0x7f08023e;
        public static int tv_subtitle = 0x7f08023f;
        public static int tv_time = 0x7f080240;
        public static int tv_timestamp = 0x7f080241;
        public static int tv_title = 0x7f080242;
        public static int tv_value = 0x7f080243;
        public static int tv_website_label = 0x7f080244;
        public static int tv_website_link = 0x7f080245;
        public static int unit = 0x7f080248;
        public static int value = 0x7f08024c;
        public static int value_period = 0x7f08024d;
        public static int value_saved_points = 0x7f08024e;
        public static int view_pager = 0x7f080252;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        public static int fragment_history = 0x7f0b002d;
        public static int fragment_info = 0x7f0b002e;
        public static int fragment_live = 0x7f0b002f;
        public static int fragment_settings = 0x7f0b0030;
        public static int item_divider = 0x7f0b0033;
        public static int item_history_row = 0x7f0b0034;
        public static int item_info_row = 0x7f0b0035;
        public static int item_sensor_card = 0x7f0b0036;
        public static int item_stat_box = 0x7f0b0037;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 0x7f0d0000;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_round = 0x7f0e0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() {}
    }

    public static final class style {
        public static int IaqScaleTick = 0x7f11012e;
        public static int InfoLabel = 0x7f11012f;
        public static int InfoValue = 0x7f110130;
        public static int SectionTitle = 0x7f110175;
        public static int Theme_CatAirQuality = 0x7f1102ab;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f130000;

        private xml() {}
    }
}
