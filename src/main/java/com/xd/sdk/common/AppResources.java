/*
 * Groups named int constants into seven nested holder classes, one per kind of value (anim, color,
 * dimen, drawable, id, layout, string), so other code can write a name such as
 * AppResources.layout.tds_alert instead of a bare number. There are no methods, no mutable state
 * and no call order to respect: every member is a public static final int set by a literal, and
 * each holder, like the outer class, is final with a private constructor, so everything is used
 * statically. Because every field is a compile-time constant, javac copies its value into each
 * class that reads it, so a changed number reaches a caller only after that caller is recompiled.
 * Within each holder all values share the same upper sixteen bits, and those bits differ between
 * holders, so a number from one group never equals a number from another.
 */
package com.xd.sdk.common;

/**
 * Outer container only: it declares no fields of its own, and callers always go through a nested
 * holder, for example AppResources.string.tds_loading, which is 0x7f0f010d.
 */
public final class AppResources {
    /**
     * Private so that code outside this class cannot create an instance; since every member below
     * is static, an instance would carry nothing.
     */
    private AppResources() {
    }

    /**
     * Animation group: every value starts with 0x7f01. Declaration order does not follow numeric
     * order: the last two entries, 0x7f01000c and 0x7f01000d, are smaller than the first three,
     * 0x7f010020 to 0x7f010022. Nothing depends on the order fields are written in, because each
     * is read by name.
     */
    public static final class anim {
        public final static int slide_in_right = 0x7f010020;
        public final static int slide_out_left = 0x7f010021;
        public final static int xd_anim_loading = 0x7f010022;
        /**
         * The bottom-dialog pair lies apart from the three values above, so a new entry here needs
         * a number not already taken in this group; two fields with equal values could not be told
         * apart by any caller comparing against them.
         */
        public final static int animate_dialog_bottom_enter = 0x7f01000c;
        public final static int animate_dialog_bottom_exit = 0x7f01000d;

        /**
         * Each holder ends with a private no-argument constructor like this one, which keeps the
         * holder usable only through its static fields.
         */
        private anim() {
        }
    }

    /**
     * Colour group: every value starts with 0x7f05. Like all groups these are plain ints, so the
     * compiler accepts a color constant wherever any int is expected, including a parameter meant
     * for a layout or string value; picking the right holder is up to the caller.
     */
    public static final class color {
        /**
         * Stands apart from the runs below: 0x7f050034 is well under the next value, 0x7f050103,
         * so this group is not one unbroken sequence.
         */
        public final static int color_222222 = 0x7f050034;
        /**
         * The tds_ colours take eight consecutive values, 0x7f050103 through 0x7f05010a, in
         * declaration order, leaving no free number inside that span.
         */
        public final static int tds_account_login_dis_color = 0x7f050103;
        public final static int tds_bg_light_gray = 0x7f050104;
        public final static int tds_font_black = 0x7f050105;
        public final static int tds_font_gray = 0x7f050106;
        public final static int tds_font_green = 0x7f050107;
        public final static int tds_font_loading = 0x7f050108;
        public final static int tds_font_white = 0x7f050109;
        public final static int tds_input_error = 0x7f05010a;
        /**
         * The xdg_ colours step by one from 0x7f050114 to 0x7f050124, seventeen fields for
         * seventeen values; the numbers 0x7f05010b to 0x7f050113 between this run and the tds_ run
         * have no field here.
         */
        public final static int xdg_color_111111 = 0x7f050114;
        public final static int xdg_color_15c5ce = 0x7f050115;
        public final static int xdg_color_5a_black = 0x7f050116;
        public final static int xdg_color_666666 = 0x7f050117;
        public final static int xdg_color_868c92 = 0x7f050118;
        public final static int xdg_color_888888 = 0x7f050119;
        public final static int xdg_color_95a_white = 0x7f05011a;
        public final static int xdg_color_b9bec1 = 0x7f05011b;
        public final static int xdg_color_bfbfbf = 0x7f05011c;
        public final static int xdg_color_cacaca = 0x7f05011d;
        public final static int xdg_color_e05a00 = 0x7f05011e;
        public final static int xdg_color_e5e5e5 = 0x7f05011f;
        public final static int xdg_color_f5f5f5 = 0x7f050120;
        public final static int xdg_color_f64c4c = 0x7f050121;
        public final static int xdg_color_fafafa = 0x7f050122;
        public final static int xdg_color_ff6600 = 0x7f050123;
        public final static int xdg_color_ff8156 = 0x7f050124;

        private color() {
        }
    }

    /**
     * Dimension group: every value starts with 0x7f06. Its 49 fields run without a gap from
     * 0x7f0600ec to 0x7f06011c in declaration order; for instance tds_alert_bottom, the 24th
     * field, is 0x7f0600ec plus 23, which gives 0x7f060103.
     */
    public static final class dimen {
        public final static int tds_account_item_height = 0x7f0600ec;
        public final static int tds_account_item_padding_ver = 0x7f0600ed;
        public final static int tds_account_login_cir = 0x7f0600ee;
        public final static int tds_account_login_cir_hor = 0x7f0600ef;
        public final static int tds_account_login_cir_margin_top = 0x7f0600f0;
        public final static int tds_account_login_cir_ver = 0x7f0600f1;
        public final static int tds_account_login_dis_height = 0x7f0600f2;
        public final static int tds_account_login_dis_padding = 0x7f0600f3;
        public final static int tds_account_login_height = 0x7f0600f4;
        public final static int tds_account_login_layout_height = 0x7f0600f5;
        public final static int tds_account_login_padding = 0x7f0600f6;
        public final static int tds_account_login_width = 0x7f0600f7;
        public final static int tds_account_network_error = 0x7f0600f8;
        public final static int tds_account_safe_font = 0x7f0600f9;
        public final static int tds_account_safe_font_min = 0x7f0600fa;
        public final static int tds_account_safe_id_padding = 0x7f0600fb;
        public final static int tds_account_safe_margin_edit_hor = 0x7f0600fc;
        public final static int tds_account_safe_margin_start = 0x7f0600fd;
        public final static int tds_account_safe_title = 0x7f0600fe;
        public final static int tds_account_safe_title_back_padding = 0x7f0600ff;
        public final static int tds_account_safe_title_drawable_padding = 0x7f060100;
        public final static int tds_account_safe_title_height = 0x7f060101;
        public final static int tds_account_safe_title_image_padding = 0x7f060102;
        public final static int tds_alert_bottom = 0x7f060103;
        public final static int tds_alert_button_divider = 0x7f060104;
        public final static int tds_alert_button_height = 0x7f060105;
        public final static int tds_alert_button_padding = 0x7f060106;
        public final static int tds_alert_button_width = 0x7f060107;
        public final static int tds_alert_dialog_width = 0x7f060108;
        public final static int tds_alert_input_content = 0x7f060109;
        public final static int tds_alert_simple_margin_hor = 0x7f06010a;
        public final static int tds_alert_simple_top = 0x7f06010b;
        public final static int tds_alert_title_top = 0x7f06010c;
        public final static int tds_confirm_input_error_bottom = 0x7f06010d;
        public final static int tds_confirm_input_margin_bottom = 0x7f06010e;
        public final static int tds_confirm_input_margin_top = 0x7f06010f;
        /**
         * Values in this run rise with the alphabetical order of the names, so tds_font_little
         * takes 0x7f060110, between tds_confirm_input_margin_top at 0x7f06010f and
         * tds_privacy_dialog_width at 0x7f060111.
         */
        public final static int tds_font_little = 0x7f060110;
        public final static int tds_privacy_dialog_width = 0x7f060111;
        public final static int tds_privacy_radio_margin_top = 0x7f060112;
        public final static int tds_privacy_view_inner_height = 0x7f060113;
        public final static int tds_privacy_view_outer_height = 0x7f060114;
        public final static int tds_promotion_alert_title_top_margin = 0x7f060115;
        public final static int tds_safe_margin_top = 0x7f060116;
        public final static int tds_simple_content_height = 0x7f060117;
        public final static int tds_toast_padding_hor = 0x7f060118;
        public final static int tds_toast_padding_ver = 0x7f060119;
        public final static int tds_unbind_content_bottom = 0x7f06011a;
        public final static int tds_unbind_hor = 0x7f06011b;
        public final static int tds_unbind_top = 0x7f06011c;

        private dimen() {
        }
    }

    /**
     * Drawable group: every value starts with 0x7f07. The early entries leave wide gaps, for
     * example bg_card_view at 0x7f070059 followed by icon_account_email_cir at 0x7f0700b1, while
     * the later ones run more tightly.
     */
    public static final class drawable {
        public final static int bg_card_view = 0x7f070059;
        public final static int icon_account_email_cir = 0x7f0700b1;
        public final static int icon_account_phone_cir = 0x7f0700b2;
        public final static int icon_agreement_checkbox_checked = 0x7f0700b3;
        public final static int icon_agreement_checkbox_rectangle_check_mid_status = 0x7f0700b4;
        public final static int icon_agreement_checkbox_rectangle_checked = 0x7f0700b5;
        public final static int icon_agreement_checkbox_rectangle_uncheck = 0x7f0700b6;
        public final static int icon_back = 0x7f0700bc;
        public final static int icon_close = 0x7f0700be;
        public final static int icon_error_tips = 0x7f0700cb;
        public final static int icon_loading = 0x7f0700e8;
        public final static int icon_pressed_shadow_back = 0x7f070108;
        public final static int icon_pressed_shadow_close = 0x7f070109;
        public final static int icon_refresh = 0x7f07010a;
        public final static int icon_shape_unchecked = 0x7f07010e;
        public final static int icon_web_pay_back = 0x7f070111;
        public final static int icon_web_pay_close = 0x7f070112;
        public final static int notify_icon = 0x7f07012a;
        public final static int selector_agreement_checkbox_rectangle_bg = 0x7f07012e;
        public final static int selector_icon_agreement_radio_button = 0x7f07012f;
        public final static int selector_pressed_icon_close_button = 0x7f070131;
        /**
         * From tds_account_apple (0x7f07013f) to tds_safe_loading_cir (0x7f070164) the value steps
         * by one for each of the 38 fields, so every number in that span is taken.
         */
        public final static int tds_account_apple = 0x7f07013f;
        public final static int tds_account_apple_cir = 0x7f070140;
        public final static int tds_account_bg = 0x7f070141;
        public final static int tds_account_facebook = 0x7f070142;
        public final static int tds_account_facebook_cir = 0x7f070143;
        public final static int tds_account_google = 0x7f070144;
        public final static int tds_account_google_cir = 0x7f070145;
        public final static int tds_account_guest = 0x7f070146;
        public final static int tds_account_guest_cir = 0x7f070147;
        public final static int tds_account_line = 0x7f070148;
        public final static int tds_account_line_cir = 0x7f070149;
        public final static int tds_account_more_cir = 0x7f07014a;
        public final static int tds_account_right = 0x7f07014b;
        public final static int tds_account_right_gray = 0x7f07014c;
        public final static int tds_account_safe_copy = 0x7f07014d;
        public final static int tds_account_steam = 0x7f07014e;
        public final static int tds_account_steam_cir = 0x7f07014f;
        public final static int tds_account_taptap = 0x7f070150;
        public final static int tds_account_taptap_cir = 0x7f070151;
        public final static int tds_account_twitter = 0x7f070152;
        public final static int tds_account_twitter_cir = 0x7f070153;
        public final static int tds_account_xd_logo = 0x7f070154;
        public final static int tds_alert_bg = 0x7f070155;
        public final static int tds_alert_input_error = 0x7f070156;
        public final static int tds_alert_negative_bg = 0x7f070157;
        public final static int tds_alert_negative_gray_bg = 0x7f070158;
        public final static int tds_alert_positive_bg = 0x7f070159;
        public final static int tds_back = 0x7f07015a;
        public final static int tds_bg_gray_radius_4dp = 0x7f07015b;
        public final static int tds_bg_white_radius_16dp = 0x7f07015c;
        public final static int tds_close = 0x7f07015d;
        public final static int tds_error = 0x7f07015e;
        public final static int tds_et_clear = 0x7f07015f;
        public final static int tds_logo_account_bg = 0x7f070160;
        public final static int tds_radiobox_selected = 0x7f070161;
        public final static int tds_radiobox_unselected = 0x7f070162;
        public final static int tds_safe_loading = 0x7f070163;
        public final static int tds_safe_loading_cir = 0x7f070164;
        /**
         * After the tds_ run the next value jumps to 0x7f070180; within the xd_ and xdg_ entries
         * that follow, 0x7f070187 and 0x7f07018a have no field in this class, and 0x7f07018c at
         * the end is the highest drawable value here.
         */
        public final static int xd_selector_negative_button_bg = 0x7f070180;
        public final static int xd_shape_toast_bg = 0x7f070181;
        public final static int xdg_agreement_positive_disable_button_bg = 0x7f070182;
        public final static int xdg_agreement_positive_enable_button_bg = 0x7f070183;
        public final static int xdg_agreement_shape_stroke_a6_black_20dp = 0x7f070184;
        public final static int xdg_dialog_negative_button_bg = 0x7f070185;
        public final static int xdg_dialog_positive_button_bg = 0x7f070186;
        public final static int xdg_selector_back_button = 0x7f070188;
        public final static int xdg_selector_close_button = 0x7f070189;
        public final static int xdg_shape_solid_a2_black_rounder_corners_4dp = 0x7f07018b;
        public final static int xdg_shape_solid_white_rounder_corners_8dp = 0x7f07018c;

        private drawable() {
        }
    }

    /**
     * View id group: every value starts with 0x7f09, ranging from 0x7f090052 (btn_agree) up to
     * 0x7f090207 (web_container). Entries appear in no numeric order; tv_title comes first with
     * 0x7f0901ef. Being compile-time constants, these ids can serve as case labels in a switch
     * over an int.
     */
    public static final class id {
        public final static int tv_title = 0x7f0901ef;
        /**
         * ll_root_container (0x7f090105), rl_root_container (0x7f09014d) and fl_root_container
         * (0x7f0900b7) are three distinct values, so a comparison against one of them matches only
         * that one.
         */
        public final static int ll_root_container = 0x7f090105;
        public final static int rl_root_container = 0x7f09014d;
        public final static int ll_content_container = 0x7f0900f6;
        public final static int rl_input_layout = 0x7f09014c;
        public final static int et_alert_confirm = 0x7f0900a8;
        public final static int iv_input_clear = 0x7f0900dd;
        public final static int tv_alert_input_error = 0x7f0901bb;
        public final static int tv_alert_confirm_content = 0x7f0901b9;
        public final static int tds_fl_content = 0x7f090196;
        public final static int tv_alert_button_container = 0x7f0901b8;
        public final static int tv_alert_right = 0x7f0901bd;
        public final static int tv_alert_left = 0x7f0901bc;
        public final static int ll_error_view = 0x7f0900f8;
        public final static int ll_login_entries_layout = 0x7f0900fb;
        public final static int ll_login_entries_cir_layout = 0x7f0900fa;
        public final static int ll_login_dis_layout = 0x7f0900f9;
        public final static int v_d_m = 0x7f0901fc;
        public final static int tv_version = 0x7f0901f5;
        public final static int iv_error_icon = 0x7f0900db;
        public final static int tv_error = 0x7f0901d0;
        public final static int tv_tips = 0x7f0901ee;
        public final static int btn_agree = 0x7f090052;
        /**
         * Each cb_ entry and the ll_ entry with the same suffix are separate values, for example
         * cb_user_agreement 0x7f09006a and ll_user_agreement 0x7f09010d, so code checking one id
         * will not match the other.
         */
        public final static int cb_user_agreement = 0x7f09006a;
        public final static int cb_privacy_policy = 0x7f090068;
        public final static int cb_user_age = 0x7f090069;
        public final static int cb_day_push = 0x7f090065;
        public final static int cb_night_push = 0x7f090066;
        public final static int ll_user_agreement = 0x7f09010d;
        public final static int ll_privacy_policy = 0x7f090103;
        public final static int ll_user_age = 0x7f09010c;
        public final static int ll_day_push = 0x7f0900f7;
        public final static int ll_night_push = 0x7f0900fd;
        public final static int tv_user_agreement_title = 0x7f0901f4;
        public final static int tv_privacy_policy_title = 0x7f0901e0;
        public final static int tv_user_age_title = 0x7f0901f3;
        public final static int tv_day_push_title = 0x7f0901cc;
        public final static int tv_night_push_title = 0x7f0901d8;
        public final static int tv_check_all = 0x7f0901c5;
        public final static int iv_close = 0x7f0900d7;
        public final static int tv_agreement_title = 0x7f0901b7;
        public final static int iv_back = 0x7f0900d6;
        public final static int btn_check_protocol = 0x7f090053;
        public final static int btn_disagree = 0x7f090054;
        public final static int cb_options = 0x7f090067;
        public final static int containerWebView = 0x7f090083;
        public final static int customServiceTextView = 0x7f090089;
        public final static int fl_agreement_container = 0x7f0900b5;
        public final static int fl_content_container = 0x7f0900b6;
        public final static int fl_root_container = 0x7f0900b7;
        /**
         * iv_loading (0x7f0900e0), drawable.icon_loading (0x7f0700e8) and anim.xd_anim_loading
         * (0x7f010022) share part of a name but sit in different holders with different values;
         * the holder, not the name, decides which number is meant.
         */
        public final static int iv_loading = 0x7f0900e0;
        public final static int ll_bottom_button = 0x7f0900f4;
        public final static int ll_options_container = 0x7f0900fe;
        public final static int netErrorTextView = 0x7f09011d;
        public final static int netErrorView = 0x7f09011e;
        public final static int refundListRecyclerView = 0x7f090146;
        public final static int subTitleTextView = 0x7f090182;
        public final static int titleTextView = 0x7f0901a9;
        public final static int title_bar = 0x7f0901aa;
        public final static int tv_alert_confirm_title = 0x7f0901ba;
        public final static int tv_alert_un_attach_content = 0x7f0901be;
        public final static int tv_alert_un_attach_title = 0x7f0901bf;
        public final static int tv_all_options_controller = 0x7f0901c0;
        public final static int tv_dialog_bottom_button_container = 0x7f0901cd;
        public final static int tv_dialog_content = 0x7f0901ce;
        public final static int tv_dialog_title = 0x7f0901cf;
        public final static int tv_error_tips = 0x7f0901d2;
        public final static int tv_left_button = 0x7f0901d5;
        public final static int tv_options_title = 0x7f0901db;
        public final static int tv_prompt = 0x7f0901e2;
        public final static int tv_right_button = 0x7f0901e5;
        public final static int tv_summary = 0x7f0901ea;
        public final static int v_nav = 0x7f0901fd;
        public final static int web_container = 0x7f090207;

        private id() {
        }
    }

    /**
     * Layout group: every value starts with 0x7f0c. xd_dialog_loading (0x7f0c0078) is declared
     * among lower values, between item_agreement_option at 0x7f0c004b and
     * tds_account_sign_in_dialog at 0x7f0c006a, so reading the list top to bottom does not give
     * ascending numbers.
     */
    public static final class layout {
        public final static int activity_safe_notch_screen_base = 0x7f0c001d;
        public final static int activity_web_view = 0x7f0c001e;
        public final static int dialog_agreement_disagree_tips = 0x7f0c0037;
        public final static int dialog_agreement_v2 = 0x7f0c0038;
        public final static int dialog_captcha = 0x7f0c0039;
        public final static int fragment_bridge_web = 0x7f0c0044;
        public final static int item_agreement_option = 0x7f0c004b;
        public final static int xd_dialog_loading = 0x7f0c0078;
        /**
         * The eight tds_ layouts take consecutive values, 0x7f0c006a through 0x7f0c0071.
         */
        public final static int tds_account_sign_in_dialog = 0x7f0c006a;
        public final static int tds_alert = 0x7f0c006b;
        public final static int tds_alert_confirm_content = 0x7f0c006c;
        public final static int tds_common_webview_fullscreen = 0x7f0c006d;
        public final static int tds_network_error = 0x7f0c006e;
        public final static int tds_promotion_exchange_content = 0x7f0c006f;
        public final static int tds_tv_alert_unattach_content = 0x7f0c0070;
        public final static int tds_view_repay_list = 0x7f0c0071;
        /**
         * The xdg_ layouts are not consecutive: 0x7f0c007b, 0x7f0c007c, 0x7f0c007e and 0x7f0c0082
         * skip 0x7f0c007d and 0x7f0c007f to 0x7f0c0081, none of which has a field here.
         */
        public final static int xdg_dialog_kr_agreement = 0x7f0c007b;
        public final static int xdg_dialog_web_pay = 0x7f0c007c;
        public final static int xdg_include_title_bar = 0x7f0c007e;
        public final static int xdg_simple_dialog = 0x7f0c0082;

        private layout() {
        }
    }

    /**
     * String group: every value starts with 0x7f0f, and with 177 fields it is the largest holder
     * in the class.
     */
    public static final class string {
        /**
         * These four xdg_ fields are declared ahead of the rest but fill gaps in the xdg_ run
         * further down: xdg_log_in (0x7f0f0187) falls between xdg_kr_rule_tips (0x7f0f0186) and
         * xdg_login_contact_customer_service_tips (0x7f0f0188), xdg_logout (0x7f0f018b) between
         * xdg_login_type_phone and xdg_logout_content_tips, and xdg_retry and xdg_search
         * (0x7f0f0198, 0x7f0f0199) between xdg_purchase_result_confirm and
         * xdg_select_country_region_tips.
         */
        public final static int xdg_log_in = 0x7f0f0187;
        public final static int xdg_logout = 0x7f0f018b;
        public final static int xdg_retry = 0x7f0f0198;
        public final static int xdg_search = 0x7f0f0199;
        /**
         * The tds_ strings form one unbroken run of 80 values, 0x7f0f00eb through 0x7f0f013a, in
         * declaration order; tds_delete_content, the 28th, is 0x7f0f00eb plus 27, which gives
         * 0x7f0f0106.
         */
        public final static int tds_account_bind_info = 0x7f0f00eb;
        public final static int tds_account_format = 0x7f0f00ec;
        public final static int tds_account_info = 0x7f0f00ed;
        public final static int tds_account_safe_info = 0x7f0f00ee;
        public final static int tds_authorization_cancel = 0x7f0f00ef;
        public final static int tds_authorization_failed = 0x7f0f00f0;
        public final static int tds_bind = 0x7f0f00f1;
        public final static int tds_bind_error = 0x7f0f00f2;
        public final static int tds_bind_error_reason_format = 0x7f0f00f3;
        public final static int tds_bind_success = 0x7f0f00f4;
        public final static int tds_button_confirm = 0x7f0f00f5;
        public final static int tds_california_agreement = 0x7f0f00f6;
        public final static int tds_cancel = 0x7f0f00f7;
        public final static int tds_cancel_bind = 0x7f0f00f8;
        public final static int tds_cancel_claim = 0x7f0f00f9;
        public final static int tds_confirm = 0x7f0f00fa;
        public final static int tds_confirm_agreement = 0x7f0f00fb;
        public final static int tds_copy_success = 0x7f0f00fc;
        public final static int tds_current_account_prefix = 0x7f0f00fd;
        public final static int tds_current_id = 0x7f0f00fe;
        public final static int tds_custom_service = 0x7f0f00ff;
        public final static int tds_delete = 0x7f0f0100;
        public final static int tds_delete_account = 0x7f0f0101;
        public final static int tds_delete_account_sure = 0x7f0f0102;
        public final static int tds_delete_account_sure_title = 0x7f0f0103;
        public final static int tds_delete_account_title = 0x7f0f0104;
        public final static int tds_delete_confirm_content = 0x7f0f0105;
        public final static int tds_delete_content = 0x7f0f0106;
        public final static int tds_guest = 0x7f0f0107;
        public final static int tds_input_error = 0x7f0f0108;
        public final static int tds_input_error_re = 0x7f0f0109;
        public final static int tds_ios_restricted_payment_description = 0x7f0f010a;
        public final static int tds_ios_restricted_payment_title = 0x7f0f010b;
        public final static int tds_is_adult_agreement = 0x7f0f010c;
        public final static int tds_loading = 0x7f0f010d;
        public final static int tds_loading_error_retry = 0x7f0f010e;
        public final static int tds_login_button_title = 0x7f0f010f;
        public final static int tds_login_cancel = 0x7f0f0110;
        public final static int tds_login_failed = 0x7f0f0111;
        public final static int tds_login_success = 0x7f0f0112;
        public final static int tds_logout = 0x7f0f0113;
        public final static int tds_network_error_login = 0x7f0f0114;
        public final static int tds_network_error_retry = 0x7f0f0115;
        public final static int tds_network_error_safe_retry = 0x7f0f0116;
        public final static int tds_pay_cancel = 0x7f0f0117;
        public final static int tds_pay_fail = 0x7f0f0118;
        public final static int tds_pay_net_fail = 0x7f0f0119;
        public final static int tds_pay_success = 0x7f0f011a;
        public final static int tds_payment_center = 0x7f0f011b;
        public final static int tds_product_not_exists = 0x7f0f011c;
        public final static int tds_promotion_exchange_desc = 0x7f0f011d;
        public final static int tds_promotion_exchange_title = 0x7f0f011e;
        public final static int tds_purchase_processing = 0x7f0f011f;
        public final static int tds_push_agreement = 0x7f0f0120;
        public final static int tds_refund_action = 0x7f0f0121;
        public final static int tds_refund_android_pay_tip = 0x7f0f0122;
        public final static int tds_refund_cancel = 0x7f0f0123;
        public final static int tds_refund_contact_custom_service = 0x7f0f0124;
        public final static int tds_refund_custom_service_tip = 0x7f0f0125;
        public final static int tds_refund_custom_service_tip_tail = 0x7f0f0126;
        public final static int tds_refund_fail = 0x7f0f0127;
        public final static int tds_refund_ios_pay_tip = 0x7f0f0128;
        public final static int tds_refund_login_restrict_sub_title = 0x7f0f0129;
        public final static int tds_refund_login_restrict_title = 0x7f0f012a;
        public final static int tds_refund_net_fail = 0x7f0f012b;
        public final static int tds_refund_success = 0x7f0f012c;
        public final static int tds_service_terms_agreement = 0x7f0f012d;
        public final static int tds_terms_agreement = 0x7f0f012e;
        public final static int tds_unbind = 0x7f0f012f;
        public final static int tds_unbind_account = 0x7f0f0130;
        public final static int tds_unbind_account_button = 0x7f0f0131;
        public final static int tds_unbind_account_title = 0x7f0f0132;
        /**
         * Java field names are case-sensitive, so references must spell this one with the capital
         * C exactly as declared; any other casing will not compile.
         */
        public final static int tds_unbind_confirm_Content = 0x7f0f0133;
        public final static int tds_unbind_content = 0x7f0f0134;
        public final static int tds_unbind_delete_content = 0x7f0f0135;
        public final static int tds_unbind_delete_success_return_sign = 0x7f0f0136;
        public final static int tds_unbind_error = 0x7f0f0137;
        public final static int tds_unbind_guest_return = 0x7f0f0138;
        public final static int tds_unbind_success = 0x7f0f0139;
        public final static int tds_unbind_success_return_sign = 0x7f0f013a;
        /**
         * The xdg_ run starts at 0x7f0f0150, after the numbers 0x7f0f013b to 0x7f0f014f, which
         * have no field here. Counting the four entries at the top of the group, it covers every
         * value up to 0x7f0f01b0 with no gap.
         */
        public final static int xdg_account_bind = 0x7f0f0150;
        public final static int xdg_account_exist = 0x7f0f0151;
        public final static int xdg_agree_kr_agreement = 0x7f0f0152;
        public final static int xdg_agreement_agree_all_dialog_content = 0x7f0f0153;
        public final static int xdg_agreement_agree_all_dialog_negative_button = 0x7f0f0154;
        public final static int xdg_agreement_agree_all_dialog_positive_button = 0x7f0f0155;
        public final static int xdg_agreement_error_tips = 0x7f0f0156;
        public final static int xdg_already_known = 0x7f0f0157;
        public final static int xdg_bound = 0x7f0f0158;
        public final static int xdg_cannot_unbind_last_account_tips = 0x7f0f0159;
        public final static int xdg_code_input_invalid_tips = 0x7f0f015a;
        public final static int xdg_code_send_tips = 0x7f0f015b;
        public final static int xdg_common_accept = 0x7f0f015c;
        public final static int xdg_common_back = 0x7f0f015d;
        public final static int xdg_common_cancel = 0x7f0f015e;
        public final static int xdg_common_confirm = 0x7f0f015f;
        public final static int xdg_common_decline = 0x7f0f0160;
        public final static int xdg_common_exit_game = 0x7f0f0161;
        public final static int xdg_common_optional = 0x7f0f0162;
        public final static int xdg_common_required = 0x7f0f0163;
        public final static int xdg_confirm_age_tips = 0x7f0f0164;
        public final static int xdg_confirm_purchase_complete = 0x7f0f0165;
        public final static int xdg_confirm_your_age_first = 0x7f0f0166;
        public final static int xdg_customer_service = 0x7f0f0167;
        public final static int xdg_decline_agreement_tips = 0x7f0f0168;
        public final static int xdg_default_agreement_all_options_kr = 0x7f0f0169;
        public final static int xdg_default_agreement_kr_options_day_push = 0x7f0f016a;
        public final static int xdg_default_agreement_kr_options_night_push = 0x7f0f016b;
        public final static int xdg_default_agreement_kr_options_privacy_policy = 0x7f0f016c;
        public final static int xdg_default_agreement_kr_options_user_age = 0x7f0f016d;
        public final static int xdg_default_agreement_kr_options_user_agreement = 0x7f0f016e;
        /**
         * Each variant suffix of the default agreement texts (_cn, _first, _first_cn, _kr) is a
         * separate constant with its own value, for example xdg_default_agreement_title at
         * 0x7f0f0178 and xdg_default_agreement_title_cn at 0x7f0f0179; choosing among them is left
         * to the caller.
         */
        public final static int xdg_default_agreement_prompt = 0x7f0f016f;
        public final static int xdg_default_agreement_prompt_cn = 0x7f0f0170;
        public final static int xdg_default_agreement_prompt_first = 0x7f0f0171;
        public final static int xdg_default_agreement_prompt_first_cn = 0x7f0f0172;
        public final static int xdg_default_agreement_prompt_kr = 0x7f0f0173;
        public final static int xdg_default_agreement_summary = 0x7f0f0174;
        public final static int xdg_default_agreement_summary_cn = 0x7f0f0175;
        public final static int xdg_default_agreement_summary_first = 0x7f0f0176;
        public final static int xdg_default_agreement_summary_first_cn = 0x7f0f0177;
        public final static int xdg_default_agreement_title = 0x7f0f0178;
        public final static int xdg_default_agreement_title_cn = 0x7f0f0179;
        public final static int xdg_default_agreement_title_first = 0x7f0f017a;
        public final static int xdg_default_agreement_title_first_cn = 0x7f0f017b;
        public final static int xdg_default_agreement_title_kr = 0x7f0f017c;
        public final static int xdg_default_agreement_us_options_title = 0x7f0f017d;
        public final static int xdg_email_bind_title = 0x7f0f017e;
        public final static int xdg_email_input_hint = 0x7f0f017f;
        public final static int xdg_email_input_invalid_tips = 0x7f0f0180;
        public final static int xdg_email_login_title = 0x7f0f0181;
        public final static int xdg_email_not_verified = 0x7f0f0182;
        public final static int xdg_enter_code_tips = 0x7f0f0183;
        public final static int xdg_enter_the_code = 0x7f0f0184;
        public final static int xdg_kr_agreement_title = 0x7f0f0185;
        public final static int xdg_kr_rule_tips = 0x7f0f0186;
        public final static int xdg_login_contact_customer_service_tips = 0x7f0f0188;
        public final static int xdg_login_type_email = 0x7f0f0189;
        public final static int xdg_login_type_phone = 0x7f0f018a;
        public final static int xdg_logout_content_tips = 0x7f0f018c;
        public final static int xdg_logout_title = 0x7f0f018d;
        public final static int xdg_no_account_detected = 0x7f0f018e;
        public final static int xdg_no_product_for_sale = 0x7f0f018f;
        public final static int xdg_phone_bind_title = 0x7f0f0190;
        public final static int xdg_phone_input_hint = 0x7f0f0191;
        public final static int xdg_phone_input_invalid_tips = 0x7f0f0192;
        public final static int xdg_phone_login_title = 0x7f0f0193;
        public final static int xdg_privacy_policy = 0x7f0f0194;
        public final static int xdg_purchase_completed = 0x7f0f0195;
        public final static int xdg_purchase_incomplete_tips = 0x7f0f0196;
        public final static int xdg_purchase_result_confirm = 0x7f0f0197;
        public final static int xdg_select_country_region_tips = 0x7f0f019a;
        public final static int xdg_send_code = 0x7f0f019b;
        public final static int xdg_send_to = 0x7f0f019c;
        public final static int xdg_special_kr_agreement_agree_all_title = 0x7f0f019d;
        public final static int xdg_special_kr_agreement_btn_agree = 0x7f0f019e;
        public final static int xdg_special_kr_agreement_btn_disagree = 0x7f0f019f;
        public final static int xdg_special_kr_agreement_day_night_title = 0x7f0f01a0;
        public final static int xdg_special_kr_agreement_day_push_title = 0x7f0f01a1;
        public final static int xdg_special_kr_agreement_privacy_policy_name = 0x7f0f01a2;
        public final static int xdg_special_kr_agreement_privacy_policy_title = 0x7f0f01a3;
        public final static int xdg_special_kr_agreement_required_tips = 0x7f0f01a4;
        public final static int xdg_special_kr_agreement_tips = 0x7f0f01a5;
        public final static int xdg_special_kr_agreement_title = 0x7f0f01a6;
        public final static int xdg_special_kr_agreement_user_age_title = 0x7f0f01a7;
        public final static int xdg_special_kr_agreement_user_agreement_name = 0x7f0f01a8;
        public final static int xdg_special_kr_agreement_user_agreement_title = 0x7f0f01a9;
        public final static int xdg_submit_order = 0x7f0f01aa;
        public final static int xdg_unbind_bottom_tips = 0x7f0f01ab;
        public final static int xdg_user_agreement = 0x7f0f01ac;
        public final static int xdg_user_email_conflict_tips = 0x7f0f01ad;
        public final static int xdg_user_email_login_type_conflict_tips = 0x7f0f01ae;
        public final static int xdg_user_email_not_verified_tips = 0x7f0f01af;
        public final static int xdg_verify = 0x7f0f01b0;

        private string() {
        }
    }
}
