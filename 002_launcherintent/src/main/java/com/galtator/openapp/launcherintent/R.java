package com.galtator.openapp.launcherintent;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int file_trans_bt = 2130771968;

        public static int ic_help = 2130771969;

        public static int ic_system_feedback = 2130771970;

        private drawable() {
        }
    }

    public static final class string {
        public static int app_name = 2130837504;

        public static int feedback_title = 2130837505;

        public static int file_title = 2130837506;

        public static int import_title = 2130837507;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Transparent = 2130903040;

        private style() {
        }
    }
}
