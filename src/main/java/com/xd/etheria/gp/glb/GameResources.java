/*
 * Holds integer handles for packaged resources, grouped into nested holder classes by kind
 * (animation, drawable, view id, layout, string, style, xml) in the manner of Android's generated
 * R class. Callers reach a value by its qualified name, such as GameResources.drawable.icon, so a
 * name that appears under two kinds stays distinct. Every field is a static final int set from a
 * literal, so it is a compile-time constant that javac copies into each class using it. Changing a
 * value here therefore means recompiling those users as well. Nothing is computed or stored at run
 * time.
 */
package com.xd.etheria.gp.glb;

/**
 * Final with a private constructor, so it serves only as a namespace and can be neither
 * instantiated nor subclassed.
 */
public final class GameResources {
    /**
     * Private so that no code outside the class can construct it; each nested holder class repeats
     * the same pattern.
     */
    private GameResources() {
    }

    /**
     * Animation handles, with noaction as the only entry.
     */
    public static final class anim {
        private anim() {
        }

        /**
         * Like every field in this file it is a constant expression, so it can also serve as a
         * switch case label.
         */
        public static final int noaction = 0x7f01001f;
    }

    /**
     * Drawable handles, listed by name. The numbered icon sets come in threes (a base, a _bg and
     * an _fg entry) on consecutive values: icon_female_01, icon_female_01_bg and icon_female_01_fg
     * are 0x7f0700cc, 0x7f0700cd and 0x7f0700ce.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int downloadimageh = 0x7f07009d;
        public static final int icon = 0x7f0700b0;
        public static final int icon_bg = 0x7f0700bd;
        /**
         * Crossover sets run from 01 to 04, and the female and male sets below run from 01 to 09.
         * That gives 22 numbered base icons, each with its own _bg and _fg entry.
         */
        public static final int icon_crossover_01 = 0x7f0700bf;
        public static final int icon_crossover_01_bg = 0x7f0700c0;
        public static final int icon_crossover_01_fg = 0x7f0700c1;
        public static final int icon_crossover_02 = 0x7f0700c2;
        public static final int icon_crossover_02_bg = 0x7f0700c3;
        public static final int icon_crossover_02_fg = 0x7f0700c4;
        public static final int icon_crossover_03 = 0x7f0700c5;
        public static final int icon_crossover_03_bg = 0x7f0700c6;
        public static final int icon_crossover_03_fg = 0x7f0700c7;
        public static final int icon_crossover_04 = 0x7f0700c8;
        public static final int icon_crossover_04_bg = 0x7f0700c9;
        public static final int icon_crossover_04_fg = 0x7f0700ca;
        /**
         * The sequence skips a value here: icon_crossover_04_fg is 0x7f0700ca and icon_female_01
         * is 0x7f0700cc. A handle therefore cannot be worked out from its place in the list, and
         * each value must be copied exactly.
         */
        public static final int icon_female_01 = 0x7f0700cc;
        public static final int icon_female_01_bg = 0x7f0700cd;
        public static final int icon_female_01_fg = 0x7f0700ce;
        public static final int icon_female_02 = 0x7f0700cf;
        public static final int icon_female_02_bg = 0x7f0700d0;
        public static final int icon_female_02_fg = 0x7f0700d1;
        public static final int icon_female_03 = 0x7f0700d2;
        public static final int icon_female_03_bg = 0x7f0700d3;
        public static final int icon_female_03_fg = 0x7f0700d4;
        public static final int icon_female_04 = 0x7f0700d5;
        public static final int icon_female_04_bg = 0x7f0700d6;
        public static final int icon_female_04_fg = 0x7f0700d7;
        public static final int icon_female_05 = 0x7f0700d8;
        public static final int icon_female_05_bg = 0x7f0700d9;
        public static final int icon_female_05_fg = 0x7f0700da;
        public static final int icon_female_06 = 0x7f0700db;
        public static final int icon_female_06_bg = 0x7f0700dc;
        public static final int icon_female_06_fg = 0x7f0700dd;
        public static final int icon_female_07 = 0x7f0700de;
        public static final int icon_female_07_bg = 0x7f0700df;
        public static final int icon_female_07_fg = 0x7f0700e0;
        public static final int icon_female_08 = 0x7f0700e1;
        public static final int icon_female_08_bg = 0x7f0700e2;
        public static final int icon_female_08_fg = 0x7f0700e3;
        public static final int icon_female_09 = 0x7f0700e4;
        public static final int icon_female_09_bg = 0x7f0700e5;
        public static final int icon_female_09_fg = 0x7f0700e6;
        /**
         * Shares its prefix with icon and icon_bg, but name order puts it after the female sets.
         * Its value 0x7f0700e7 is also not next to icon_bg's 0x7f0700bd.
         */
        public static final int icon_fg = 0x7f0700e7;
        public static final int icon_male_01 = 0x7f0700ea;
        public static final int icon_male_01_bg = 0x7f0700eb;
        public static final int icon_male_01_fg = 0x7f0700ec;
        public static final int icon_male_02 = 0x7f0700ed;
        public static final int icon_male_02_bg = 0x7f0700ee;
        public static final int icon_male_02_fg = 0x7f0700ef;
        public static final int icon_male_03 = 0x7f0700f0;
        public static final int icon_male_03_bg = 0x7f0700f1;
        public static final int icon_male_03_fg = 0x7f0700f2;
        public static final int icon_male_04 = 0x7f0700f3;
        public static final int icon_male_04_bg = 0x7f0700f4;
        public static final int icon_male_04_fg = 0x7f0700f5;
        public static final int icon_male_05 = 0x7f0700f6;
        public static final int icon_male_05_bg = 0x7f0700f7;
        public static final int icon_male_05_fg = 0x7f0700f8;
        public static final int icon_male_06 = 0x7f0700f9;
        public static final int icon_male_06_bg = 0x7f0700fa;
        public static final int icon_male_06_fg = 0x7f0700fb;
        public static final int icon_male_07 = 0x7f0700fc;
        public static final int icon_male_07_bg = 0x7f0700fd;
        public static final int icon_male_07_fg = 0x7f0700fe;
        public static final int icon_male_08 = 0x7f0700ff;
        public static final int icon_male_08_bg = 0x7f070100;
        public static final int icon_male_08_fg = 0x7f070101;
        public static final int icon_male_09 = 0x7f070102;
        public static final int icon_male_09_bg = 0x7f070103;
        public static final int icon_male_09_fg = 0x7f070104;
        /**
         * icon_round has a _bg entry but no _fg entry, unlike icon itself and the numbered sets.
         */
        public static final int icon_round = 0x7f07010c;
        public static final int icon_round_bg = 0x7f07010d;
        public static final int notify_panel_notification_icon_bg = 0x7f07012b;
        /**
         * splashscreen_l and splashscreen_landscape hold different values, so they are separate
         * handles and not aliases of one another.
         */
        public static final int splashscreen_l = 0x7f070135;
        public static final int splashscreen_landscape = 0x7f070136;
    }

    /**
     * View id handles. Several names here differ only in spelling style, and each one holds its
     * own value.
     */
    public static final class id {
        private id() {
        }

        public static final int appIcon = 0x7f090041;
        public static final int approveCellular = 0x7f090043;
        public static final int buttonRow = 0x7f09005d;
        public static final int cancelButton = 0x7f09005e;
        public static final int description = 0x7f09008e;
        public static final int downloaderDashboard = 0x7f09009f;
        public static final int notificationLayout = 0x7f090123;
        public static final int pauseButton = 0x7f090135;
        public static final int progressAsFraction = 0x7f09013a;
        public static final int progressAsPercentage = 0x7f09013b;
        public static final int progressAverageSpeed = 0x7f09013c;
        /**
         * progressBar (0x7f09013d) and progress_bar (0x7f09013f) are different handles, so picking
         * the wrong spelling resolves to a different number.
         */
        public static final int progressBar = 0x7f09013d;
        public static final int progressTimeRemaining = 0x7f09013e;
        public static final int progress_bar = 0x7f09013f;
        public static final int progress_bar_frame = 0x7f090140;
        public static final int progress_text = 0x7f090143;
        public static final int resumeOverCellular = 0x7f090148;
        public static final int statusText = 0x7f09017f;
        public static final int textPausedParagraph1 = 0x7f090199;
        public static final int textPausedParagraph2 = 0x7f09019a;
        /**
         * time_remaining also exists in the string class as 0x7f0f0146, while this id version is
         * 0x7f0901a6. Qualifying the name with id or string is what selects one, and static
         * imports of both would clash.
         */
        public static final int time_remaining = 0x7f0901a6;
        public static final int title = 0x7f0901a7;
        public static final int wifiSettingsButton = 0x7f09020c;
    }

    /**
     * Layout handles, two entries.
     */
    public static final class layout {
        private layout() {
        }

        public static final int downloader_progress = 0x7f0c0043;
        public static final int status_bar_ongoing_event_progress_bar = 0x7f0c0067;
    }

    /**
     * String handles. Entries that share a prefix sit together because of name order: PERM_,
     * alias_, state_ and text_button_.
     */
    public static final class string {
        private string() {
        }

        /**
         * Each of the three permission names in the PERM_ group gets both an Info string and a
         * SettingsName string, alongside a shared caption and the OK, Quit and Settings strings.
         */
        public static final int PERM_Caption_PermRequired = 0x7f0f0000;
        public static final int PERM_Info_ApproveSettings = 0x7f0f0001;
        public static final int PERM_Info_android_permission_GET_ACCOUNTS = 0x7f0f0002;
        public static final int PERM_Info_android_permission_READ_EXTERNAL_STORAGE = 0x7f0f0003;
        public static final int PERM_Info_android_permission_WRITE_EXTERNAL_STORAGE = 0x7f0f0004;
        public static final int PERM_OK = 0x7f0f0005;
        public static final int PERM_Quit = 0x7f0f0006;
        public static final int PERM_Settings = 0x7f0f0007;
        public static final int PERM_SettingsName_android_permission_GET_ACCOUNTS = 0x7f0f0008;
        public static final int PERM_SettingsName_android_permission_READ_EXTERNAL_STORAGE = 0x7f0f0009;
        public static final int PERM_SettingsName_android_permission_WRITE_EXTERNAL_STORAGE = 0x7f0f000a;
        /**
         * One alias label for each numbered drawable icon set by name: crossover 01 to 04, then
         * female and male 01 to 09.
         */
        public static final int alias_crossover_01_label = 0x7f0f0026;
        public static final int alias_crossover_02_label = 0x7f0f0027;
        public static final int alias_crossover_03_label = 0x7f0f0028;
        public static final int alias_crossover_04_label = 0x7f0f0029;
        public static final int alias_female_01_label = 0x7f0f002a;
        public static final int alias_female_02_label = 0x7f0f002b;
        public static final int alias_female_03_label = 0x7f0f002c;
        public static final int alias_female_04_label = 0x7f0f002d;
        public static final int alias_female_05_label = 0x7f0f002e;
        public static final int alias_female_06_label = 0x7f0f002f;
        public static final int alias_female_07_label = 0x7f0f0030;
        public static final int alias_female_08_label = 0x7f0f0031;
        public static final int alias_female_09_label = 0x7f0f0032;
        public static final int alias_male_01_label = 0x7f0f0033;
        public static final int alias_male_02_label = 0x7f0f0034;
        public static final int alias_male_03_label = 0x7f0f0035;
        public static final int alias_male_04_label = 0x7f0f0036;
        public static final int alias_male_05_label = 0x7f0f0037;
        public static final int alias_male_06_label = 0x7f0f0038;
        public static final int alias_male_07_label = 0x7f0f0039;
        public static final int alias_male_08_label = 0x7f0f003a;
        public static final int alias_male_09_label = 0x7f0f003b;
        public static final int app_id = 0x7f0f003d;
        public static final int app_name = 0x7f0f003e;
        public static final int kilobytes_per_second = 0x7f0f007f;
        public static final int notification_download_complete = 0x7f0f0082;
        public static final int notification_download_failed = 0x7f0f0083;
        /**
         * The state_ entries cover 18 names, from state_completed to state_unknown, on consecutive
         * values 0x7f0f00cd through 0x7f0f00de.
         */
        public static final int state_completed = 0x7f0f00cd;
        public static final int state_connecting = 0x7f0f00ce;
        public static final int state_downloading = 0x7f0f00cf;
        public static final int state_failed = 0x7f0f00d0;
        public static final int state_failed_cancelled = 0x7f0f00d1;
        public static final int state_failed_fetching_url = 0x7f0f00d2;
        public static final int state_failed_sdcard_full = 0x7f0f00d3;
        public static final int state_failed_unlicensed = 0x7f0f00d4;
        public static final int state_fetching_url = 0x7f0f00d5;
        public static final int state_idle = 0x7f0f00d6;
        public static final int state_paused_by_request = 0x7f0f00d7;
        public static final int state_paused_network_setup_failure = 0x7f0f00d8;
        public static final int state_paused_network_unavailable = 0x7f0f00d9;
        public static final int state_paused_roaming = 0x7f0f00da;
        public static final int state_paused_sdcard_unavailable = 0x7f0f00db;
        public static final int state_paused_wifi_disabled = 0x7f0f00dc;
        public static final int state_paused_wifi_unavailable = 0x7f0f00dd;
        public static final int state_unknown = 0x7f0f00de;
        /**
         * This entry and the 12 after it, through time_remaining_notification, take the 13
         * consecutive values 0x7f0f013b to 0x7f0f0147.
         */
        public static final int text_button_cancel = 0x7f0f013b;
        public static final int text_button_cancel_verify = 0x7f0f013c;
        public static final int text_button_pause = 0x7f0f013d;
        public static final int text_button_resume = 0x7f0f013e;
        public static final int text_button_resume_cellular = 0x7f0f013f;
        public static final int text_button_wifi_settings = 0x7f0f0140;
        public static final int text_paused_cellular = 0x7f0f0141;
        public static final int text_paused_cellular_2 = 0x7f0f0142;
        public static final int text_validation_complete = 0x7f0f0143;
        public static final int text_validation_failed = 0x7f0f0144;
        public static final int text_verifying_download = 0x7f0f0145;
        public static final int time_remaining = 0x7f0f0146;
        public static final int time_remaining_notification = 0x7f0f0147;
    }

    /**
     * Style handles.
     */
    public static final class style {
        private style() {
        }

        /**
         * Values jump from NotificationTitle at 0x7f1000d2 to UE4BaseTheme at 0x7f10018f, another
         * gap showing that the values cannot be counted from the list.
         */
        public static final int ButtonBackground = 0x7f1000c7;
        public static final int NotificationText = 0x7f1000cf;
        public static final int NotificationTextSecondary = 0x7f1000d0;
        public static final int NotificationTextShadow = 0x7f1000d1;
        public static final int NotificationTitle = 0x7f1000d2;
        public static final int UE4BaseTheme = 0x7f10018f;
        public static final int UE4SplashTheme = 0x7f100190;
    }

    /**
     * Handles for XML resources. Their values 0x7f120003, 0x7f120005 and 0x7f120006 are not
     * consecutive, so each must be copied exactly.
     */
    public static final class xml {
        private xml() {
        }

        public static final int game_mode_config = 0x7f120003;
        public static final int network_security_config = 0x7f120005;
        public static final int xdshare_filepath = 0x7f120006;
    }
}
