package com.brivedex.Attendance;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131099682;
        public static int purple_200 = 2131099745;
        public static int purple_500 = 2131099746;
        public static int purple_700 = 2131099747;
        public static int teal_200 = 2131099760;
        public static int teal_700 = 2131099761;
        public static int white = 2131099766;

        private color() {
        }
    }

    public static final class drawable {
        public static int app_logo = 2131230799;
        public static int business_logo = 2131230808;
        public static int ic_launcher_background = 2131230838;
        public static int ic_launcher_foreground = 2131230839;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;
        public static int ic_launcher_round = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131689511;
        public static int gcm_defaultSenderId = 2131689547;
        public static int google_api_key = 2131689551;
        public static int google_app_id = 2131689552;
        public static int google_crash_reporting_api_key = 2131689553;
        public static int google_storage_bucket = 2131689554;
        public static int project_id = 2131689623;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Attendance = 2131755278;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int file_paths = 2131886082;

        private xml() {
        }
    }
}
