/*
 * Mirrors this module's Android resource IDs into three nested holders, layout, drawable and id,
 * each a static final int equal to the R entry of the same name. R is unqualified and not
 * imported, so it resolves to the R class of this same package. Code that takes IDs from here gets
 * the same values as reading R directly. A name added here must already exist as a resource, or
 * the file will not compile. The outer class and each holder have private constructors, so none of
 * them can be instantiated.
 */
package com.xd.sdk.payment;

public final class PaymentResourceIds {
    /**
     * Private so the outer class serves only as a namespace for the nested holders.
     */
    private PaymentResourceIds() {
    }

    /**
     * Layout IDs, each equal to the R.layout value of the same name; pass them wherever a layout
     * resource ID is expected, such as when inflating a view.
     */
    public static final class layout {
        private layout() {
        }

        /**
         * 结算页
         **/
        public static final int dialog_checkout = R.layout.dialog_checkout;

        /**
         * 中文扫码支付页
         **/
        public static final int dialog_cn_scan_qr_code_pay = R.layout.dialog_cn_scan_qr_code_pay;


        /**
         * 内嵌webview支付
         */
        public static final int dialog_inline_web_pay = R.layout.dialog_inline_web_pay;

        /**
         * 游戏发货完成提示
         */
        public static final int dialog_payment_result_confirm = R.layout.dialog_payment_result_confirm;

        public static final int xdg_dialog_web_pay_cn = R.layout.xdg_dialog_web_pay_cn;

        public static final int xdg_pay_item_cn_native_pay_channel = R.layout.xdg_pay_item_cn_native_pay_channel;
        public static final int xdg_pay_itemview_ios_refund_remind = R.layout.xdg_pay_itemview_ios_refund_remind;
        public static final int xdg_pay_itemview_refund_product = R.layout.xdg_pay_itemview_refund_product;
    }

    /**
     * Drawable IDs copied from R.drawable; each constant keeps the exact resource name, including
     * the xdg_ prefix on some, so renaming a resource means renaming its constant here too.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * 中文扫码webpay，二维码说明icon（支付宝）
         */
        public static final int icon_alipay = R.drawable.icon_alipay;

        /**
         * 中文扫码webpay，二维码说明icon（微信）
         */
        public static final int icon_wxpay = R.drawable.icon_wxpay;

        /**
         * 中文扫码webpay，二维码（支付宝）
         */
        public static final int icon_alipay_scan = R.drawable.icon_alipay_scan;

        /**
         * 中文扫码webpay，二维码（微信）
         */
        public static final int icon_wechat_scan = R.drawable.icon_wechat_scan;

        public static final int icon_union_pay = R.drawable.icon_union_pay;


        public static final int icon_order_expired_tips = R.drawable.icon_order_expired_tips;

        public static final int icon_refund_warning_tips = R.drawable.icon_refund_warning_tips;

        public static final int logo_tap_payment = R.drawable.logo_tap_payment;


        public static final int selector_pay_channel_button_bg = R.drawable.selector_pay_channel_button_bg;

        public static final int shape_bg_pay_method_recommend_flag = R.drawable.shape_bg_pay_method_recommend_flag;

        public static final int shape_solid_fafafa_corner_top_6dp = R.drawable.shape_solid_fafafa_corner_top_6dp;


        public static final int xdg_repay_button_bg = R.drawable.xdg_repay_button_bg;
        public static final int xdg_shape_cn_pay_scan_qrcode_outline_1dp = R.drawable.xdg_shape_cn_pay_scan_qrcode_outline_1dp;

    }

    /**
     * View IDs copied from R.id; a view lookup with one of these finds a view only in a layout
     * that declares that id.
     */
    public static final class id {
        private id() {
        }

        /**
         * 游戏发货完成提示
         */
        public static final int btn_pay_confirm = R.id.btn_pay_confirm;

        /**
         * The mix of camelCase and snake_case names follows the resource ids as declared, since
         * each constant must match its R.id name exactly.
         */
        public static final int containerWebView = R.id.containerWebView;

        public static final int iv_close = R.id.iv_close;

        public static final int iv_ios_refund_warning_tips = R.id.iv_ios_refund_warning_tips;

        public static final int iv_pay_channel_logo = R.id.iv_pay_channel_logo;
        public static final int iv_pay_qr_code = R.id.iv_pay_qr_code;

        public static final int ll_content_container = R.id.ll_content_container;

        public static final int ll_order_expired_tips = R.id.ll_order_expired_tips;
        public static final int ll_pay_channel_container = R.id.ll_pay_channel_container;
        public static final int ll_title_container = R.id.ll_title_container;
        public static final int ll_web_error = R.id.ll_web_error;
        public static final int netErrorTextView = R.id.netErrorTextView;

        public static final int netErrorView = R.id.netErrorView;

        public static final int orderIdTextView = R.id.orderIdTextView;

        public static final int priceTextView = R.id.priceTextView;

        public static final int repayTextView = R.id.repayTextView;

        public static final int tv_cancel_button = R.id.tv_cancel_button;
        public static final int tv_confirm_button = R.id.tv_confirm_button;
        public static final int tv_content = R.id.tv_content;
        public static final int tv_error_tips = R.id.tv_error_tips;

        public static final int tv_open_scan_pay_title = R.id.tv_open_scan_pay_title;

        public static final int tv_pay_channel_name = R.id.tv_pay_channel_name;
        public static final int tv_price = R.id.tv_price;

        public static final int tv_product_name_title = R.id.tv_product_name_title;
        public static final int tv_recommend_flag = R.id.tv_recommend_flag;
        public static final int tv_title = R.id.tv_title;
        public static final int web_container = R.id.web_container;
    }
}
