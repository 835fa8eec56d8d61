/*
 * Named integer identifiers for the support screens, grouped into nested classes by kind: string,
 * drawable, layout and id. The class and every nested class have private constructors and only
 * static final int fields. Each field has a literal initializer, which makes it a compile-time
 * constant. The compiler copies that value into any class that reads it, so a changed value only
 * takes effect in callers after they are recompiled.
 */
package com.xd.sdk.support;

/**
 * description:帮助反馈SDK各资源
 */
public final class SupportResources {

    /**
     * String identifiers for loading, retry, network-error, permission-tip and dialog-cancel text.
     * Look them up by field name; their numeric order doesn't follow the order of declaration.
     */
    public static final class string {
        private string() {
        }

        public static final int support_loading = 2131689697;
        public static final int support_retry = 2131689705;
        public static final int support_network_error_retry = 2131689698;
        public static final int support_permission_tip_reason = 2131689703;
        public static final int support_permission_tip_title = 2131689704;
        public static final int support_permission_tip_confirm = 2131689702;
        public static final int support_permission_intent_reason = 2131689700;
        public static final int support_permission_intent_title = 2131689701;
        public static final int support_permission_intent_confirm = 2131689699;
        public static final int support_dialog_cancel = 2131689696;
    }

    /**
     * Drawable identifiers for the loading animation, the retry and network-error states, and the
     * close button. The close button has separate normal and pressed entries.
     */
    public static final class drawable {
        private drawable() {
        }

        public static final int support_animate_loading = 2131165495;
        public static final int support_retry_background = 2131165498;
        public static final int support_retry_loading = 2131165499;
        public static final int support_network_error_retry = 2131165496;
        public static final int support_network_loading = 2131165497;

        /**
         * The tds_ entries form a separate set beside the support_ drawables above and share no
         * values with them.
         */
        public static final int tds_support_loading = 2131165544;
        public static final int tds_support_close = 2131165541;
        public static final int tds_support_close_normal = 2131165542;
        public static final int tds_support_close_pressed = 2131165543;
    }

    /**
     * Two layout identifiers, one for each support dialog layout.
     */
    public final static class layout {
        private layout() {
        }

        public final static int dialog_support = 2131492928;
        public static final int dialog_xd_support = 2131492930;
    }

    /**
     * View identifiers for the network-error retry view, the loading indicators, the error view,
     * the web view container and the title bar. A layout has to contain views with these
     * identifiers for lookups to succeed.
     */
    public final static class id {
        private id() {
        }

        public final static int bt_support_network_retry = 2131296337;
        public final static int iv_support_network_error = 2131296485;
        public final static int tv_support_network_tip = 2131296747;
        public final static int rl_support_network_container = 2131296591;

        public final static int gv_support_loading = 2131296450;
        public final static int iv_support_show_loading = 2131296486;

        public final static int ll_error_view = 2131296504;
        public final static int iv_error_icon = 2131296475;//错误icon
        public final static int tv_error_tips = 2131296722;//错误提示

        public final static int support_fg_container = 2131296645;
        public final static int webview_support = 2131296778;//webview
        public final static int title_bar = 2131296682;

        public final static int fl_title_bar = 2131296441;
        public final static int ib_support_loading_close = 2131296456;
        public final static int fl_support_root = 2131296440;
    }

    /**
     * The nested class names match the resource type strings that Utils passes to getIdentifier
     * ("string", "drawable", "layout", "id").
     */
    private SupportResources() {
    }
}
