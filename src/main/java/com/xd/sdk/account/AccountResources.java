/*
 * Android resource ids for the account screens, held as int constants in nested holder classes,
 * one holder per kind of resource: colors, view ids, layouts, strings and drawables. Code
 * elsewhere passes these numbers to Android calls that find or inflate resources, so each value
 * has to match the id the app's build gave that resource, and the class checks none of them. Each
 * field is a static final int set from a literal, which makes it a compile-time constant that Java
 * copies into every class that reads it. A class compiled against an old value keeps that value
 * until it is recompiled as well.
 */
package com.xd.sdk.account;

/**
 * Final, with a private constructor and only static members, so it works only as a namespace and
 * can be neither instantiated nor subclassed.
 */
public final class AccountResources {

    /**
     * Private and empty so no instance can be made from outside; every nested holder below uses
     * the same pattern.
     */
    private AccountResources() {
    }

    /**
     * The holder names are lower case and match the resource kinds, so a reference reads as
     * AccountResources.color plus the field name. This holder has four color ids.
     */
    public static final class color {
        private color() {
        }

        /**
         * Values are literals and don't follow declaration order, since the numbers in a holder
         * are not sorted. Always look a field up by its name, never by where it sits.
         */
        public static final int xd_acc_color_selector_input_text_enable_status = 2131034385;
        public static final int xd_acc_color_selector_send_text_press_status = 2131034387;
        public static final int xd_acc_color_selector_link_text_press_status = 2131034386;
        public static final int xd_acc_color_selector_area_info = 2131034384;
    }

    /**
     * View ids for the widgets inside the account layouts, used wherever one particular widget has
     * to be located. This is the largest holder, and its fields are split into blank-line blocks
     * that only help reading and change nothing about the values.
     */
    public static final class id {
        private id() {
        }

        /**
         * Within this block the ids are in no numeric order, so putting a new id next to a related
         * one says nothing about its value; copy the value exactly as the build assigned it.
         */
        public static final int iv_item_permission_checkbox = 2131296479;
        public static final int tv_item_permission_scope_detail = 2131296724;
        public static final int tv_select_tips = 2131296742;
        public static final int iv_agreement_checkbox = 2131296469;
        public static final int tv_tap_agreement = 2131296748;
        public static final int tv_login_type_title = 2131296727;
        public static final int tv_one_key_sign_in_button = 2131296729;
        public static final int tv_bottom_tips = 2131296707;
        public static final int ll_permission_container = 2131296513;
        public static final int iv_back = 2131296470;
        public static final int tv_permission_title = 2131296733;
        public static final int tv_title = 2131296751;
        public static final int v_separate_line = 2131296766;
        public static final int ll_root_container = 2131296517;
        public static final int title_bar = 2131296682;
        public static final int ll_protocol_container = 2131296516;
        public static final int fl_content_container = 2131296438;
        public static final int ns_content_container = 2131296551;
        public static final int ll_phone_num_input_container = 2131296514;
        public static final int tv_area_code = 2131296705;
        public static final int et_phone_num_input = 2131296427;
        public static final int ll_agreement_container = 2131296498;
        public static final int tv_send_code = 2131296743;
        public static final int ll_unbind_account_container = 2131296523;
        public static final int btn_logout = 2131296342;
        public static final int ll_error_view = 2131296504;
        public static final int tv_error_tips = 2131296722;
        public static final int ll_content_container = 2131296502;
        public static final int iv_error_icon = 2131296475;
        public static final int iv_logo = 2131296482;
        public static final int iv_login_type_logo = 2131296481;
        public static final int btn_next_step = 2131296343;
        public static final int tv_send_to_title = 2131296745;
        public static final int tv_log_in = 2131296726;
        public static final int tv_privacy_policy_title = 2131296736;
        public static final int btn_resend_code = 2131296345;
        public static final int tv_send_phone_number_tips = 2131296744;
        public static final int et_verify_code_input = 2131296428;
        public static final int fl_title_container = 2131296442;
        public static final int tv_user_agreement_title = 2131296756;

        /**
         * This block mixes one camelCase name, containerWebView, with the snake_case used
         * elsewhere. Callers compile against the field name as spelled, so renaming it for
         * consistency means changing every reference.
         */
        public static final int containerWebView = 2131296387;
        public static final int wv_auth_container = 2131296784;
        public static final int web_risk_verify = 2131296776;
        public static final int iv_et_clear = 2131296476;
        public static final int ll_sign_in_hor_container = 2131296518;
        public static final int ll_sign_in_ver_container = 2131296519;
        public static final int ll_logo_container = 2131296508;
        public static final int tv_current_login_type_title = 2131296714;
        public static final int tv_current_login_type = 2131296713;
        public static final int tv_title_bar_current_login_type_title = 2131296753;
        public static final int tv_title_bar_current_login_type = 2131296752;
        public static final int ll_account_input = 2131296497;
        public static final int et_account_input = 2131296423;
        public static final int tv_account_input_error = 2131296694;
        public static final int ll_code_input = 2131296501;
        public static final int et_code_input = 2131296426;
        public static final int tv_code_input_error = 2131296710;
        public static final int fl_web_risk_container = 2131296443;
        public static final int iv_dismiss_risk = 2131296474;
        public static final int fl_root_container = 2131296439;
        public static final int ll_step_input_phone_number_container = 2131296520;
        public static final int tv_error_phone_num_tips = 2131296721;
        public static final int tv_phone_area_code = 2131296734;
        public static final int tv_region_name = 2131296740;
        public static final int ll_step_input_verification_code_container = 2131296521;
        public static final int tv_error_verify_code_tips = 2131296723;

        /**
         * The last two blocks follow the same rules as the rest: plain int literals, unique names
         * within the holder, and no link to the blocks around them.
         */
        public static final int tv_account_bind_title = 2131296693;
        public static final int ll_bind_container = 2131296499;
        public static final int tv_bind_status = 2131296706;
        public static final int btn_handle_bind = 2131296341;
        public static final int iv_current_selected = 2131296473;
        public static final int et_area_code_search_input = 2131296425;

        public static final int rl_second_title_bar = 2131296590;
        public static final int rv_area_code_list = 2131296592;
        public static final int iv_close = 2131296471;
        public static final int tv_current_user_id = 2131296715;
        public static final int iv_copy_button = 2131296472;
        public static final int tv_unbind_account = 2131296754;
    }

    /**
     * Layout ids, each one naming a whole layout resource rather than a single widget. The view
     * ids in the id holder only resolve inside the layout that actually contains them.
     */
    public static final class layout {
        private layout() {
        }

        /**
         * Names here use several prefixes (xd_acc_, xd_tl_, item_, dialog_, fragment_, custom_);
         * the prefixes are part of the identifier and don't group or order the values.
         */
        public static final int xd_acc_item_permission_scope = 2131492982;
        public static final int item_area_code_info = 2131492940;
        public static final int xd_tl_activity_apple_web_auth = 2131492985;
        public static final int dialog_otp_login = 2131492925;
        public static final int xd_tl_activity_base_authorization = 2131492986;
        public static final int fragment_phone_sign_in_wrapper = 2131492933;
        public static final int fragment_phone_verification_code_sign_in = 2131492934;
        public static final int dialog_user_dashboard = 2131492929;
        public static final int item_account_bind_info = 2131492938;
        public static final int xd_acc_window_phone_area_selector = 2131492983;
        public static final int custom_tap_one_key_permission_scope = 2131492904;
        public static final int xd_acc_dialog_sign_in = 2131492980;
        public static final int xd_acc_dialog_taptap_sign_in_confirm = 2131492981;
        public static final int xd_acc_dialog_account_center = 2131492979;
    }

    /**
     * String resource ids rather than the text itself. Android picks the text for the current
     * configuration when an id is resolved, so this class holds no literal user-facing text.
     */
    public static final class string {
        private string() {
        }

        public static final int xd_acc_one_key_sign_in_check_agreement_tips = 2131689805;
        public static final int xd_acc_authorize_by_taptap_agreement_prefix = 2131689800;
        public static final int xd_acc_one_key_sign_in_action_bar_title = 2131689804;
        public static final int xd_acc_one_key_sign_in_permission_scope_title = 2131689807;
        public static final int xd_acc_common_one_key_sign_in = 2131689802;
        public static final int xd_acc_one_key_sign_in_older_user_login_by_email = 2131689806;
        public static final int xd_acc_authorize_by_taptap_title = 2131689801;
        public static final int xd_acc_one_key_sign_in_action_bar_secondary_title = 2131689803;

    }

    /**
     * Drawable ids for shapes, selectors, layer lists, icons and a cursor drawable. Any characters
     * inside a name, such as the segments after stroke_ or solid_, are just part of the
     * identifier, and nothing here checks them against the drawable's actual content.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * The values are again unsorted literals; adding a drawable means adding a field with the
         * exact id the build produced.
         */
        public static final int shape_phone_area_selector_scrollbar_vertical = 2131165491;
        public static final int icon_tap_one_key_login_logo = 2131165455;
        public static final int icon_permission_scope_checkbox_disable = 2131165446;
        public static final int icon_phone_login_logo = 2131165447;
        public static final int icon_area_code_selected = 2131165369;
        public static final int icon_arrow_down = 2131165370;
        public static final int icon_arrow_down_theme = 2131165371;
        public static final int icon_login_input_clear = 2131165417;
        public static final int xd_acc_input_cursor_drawable = 2131165551;
        public static final int xd_acc_selector_icon_permission_scope_checkbox = 2131165559;
        public static final int xd_acc_selector_account_input_enable_bg = 2131165555;
        public static final int xd_acc_selector_login_button = 2131165560;
        public static final int xd_acc_shape_stroke_d2d7d9_1dp_rectangle = 2131165563;
        public static final int xd_acc_shape_solid_fafafa_4dp_rectangle = 2131165562;
        public static final int xd_acc_shape_stroke_f2f2f2_1dp_rectangle = 2131165564;
        public static final int xd_acc_shape_stroke_f64c4c_1dp_rectangle = 2131165565;
        public static final int xd_acc_shape_stroke_ff6600_1dp_rectangle = 2131165566;
        public static final int xd_acc_selector_icon_arrow_down = 2131165558;
        public static final int xd_acc_selector_area_code_search_focusable_bg = 2131165556;
        public static final int xd_acc_layer_list_area_code_selector_bg = 2131165552;
        public static final int xd_acc_layer_list_dialog_corner_8dp_bg = 2131165553;
        public static final int xd_acc_selector_pressed_copy = 2131165561;
        public static final int xd_acc_layer_list_fafafa_shadow_2dp_bg = 2131165554;
        public static final int xd_acc_selector_bg_pressed_logout = 2131165557;
        public static final int xd_acc_share_solid_fafafa_top_8dp = 2131165567;
    }
}
