/*
 * Groups the payment module's fixed values into nested classes by topic: a web base URL, a bridge
 * name, platform, order status, pay channel and sub-channel codes, payment, repayment and order
 * types, SKU types, and the RETROFIT_NAME_OF_OSS string. Nearly all are public static final and so
 * compile-time constants. The exceptions are PROCESSING, FINISH and SUCCESS in OrderStatus and
 * both values in PurchasePrepareStage, which are plain static ints.
 */
package com.xd.sdk.payment.constant;

public class Constants {

    public static class API {
        //OSS各个Web网页的BaseUrl
        public static final String OSS_WEB_SCHEME_BASE_URL = "https://website.xdcdn.net/";
    }

    public static class Bridge {
        public static final String BRIDGE_NAME = "XDWebInterface";
    }

    public static class PLATFORM {
        public static final int IOS = 1;
        public static final int ANDROID = 2;
        public static final int WEB = 3;
    }

    /**
     * Two code sets share this class: the STATUS_ constants and PROCESSING, FINISH and SUCCESS all
     * use 0, 1 and 2. Compare a value only against the set that its source uses.
     */
    public static class OrderStatus {
        public static final int STATUS_CREATED = 1;//已创建/提交，等待支付
        public static final int STATUS_WAITING_PAYMENT = 2;//待支付（下单请求时的出参orderStatus）
        public static final int STATUS_SUCCESS = 0;//支付成功
        public static final int STATUS_FAILED = 3;//支付失败
        public static final int STATUS_CANCELED = 4;//用户取消
        /**
         * Not final, so unlike the STATUS_ values these cannot be switch case labels, and they can
         * be reassigned at run time.
         */
        public static int PROCESSING = 0; // 支付中
        public static int FINISH = 1;//发货完成
        public static int SUCCESS = 2;//支付成功
    }

    public static class PurchasePrepareStage {
        /**
         * Also non-final, so START and END are read at run time rather than inlined at each use.
         */
        public static int START = 0;//开始
        public static int END = 1;//结束
    }

    public static class PayChannel {
        public static final String CHANNEL_GOOGLE_PLAY = "Google Play";
        public static final String CHANNEL_OFFICIAL = "Official";
    }

    public static class PayChannelType {
        public static final int CHANNEL_TYPE_GOOGLE_PAY = 2;
        public static final int CHANNEL_TYPE_WECHAT = 3;
        public static final int CHANNEL_TYPE_ALIPAY = 4;
        public static final int CHANNEL_TYPE_PING_PLUS = 13;          //云快充对接13
        public static final int CHANNEL_TYPE_UNION_PAY = 21;          //云快充对接21
        public static final int CHANNEL_TYPE_PLATFORM_SANDBOX = 25;    //SDK专属沙盒地址
    }

    public static class SubChannelCode {
        public static final String SUB_CHANNEL_CODE_WECHAT = "wx_pub_qr";//微信
        public static final String SUB_CHANNEL_CODE_ALIPAY = "alipay_qr"; //支付宝
    }

    public static class PaymentType {
        public static final int TYPE_APP = 0; //应用内支付 aka 自己家的payment sdk支付
        public static final int TYPE_WEB = 1; //h5 支付 aka 三方网页
        public static final int TYPE_QR = 3;  // 扫码支付
    }

    public static class RepaymentStatus {
        public static final int REFUND = 1;//已退款
        public static final int SUPPLYING = 5;//发货中交易退款补单
    }

    /**
     * TYPE_ and SUB_TYPE_ codes are separate scales that share the values 0 and 1; a lone 1 means
     * refund as a type but lost as a sub-type.
     */
    public static class OrderType {
        public static final int TYPE_NORMAL = 0;                //普通订单
        public static final int TYPE_REFUND = 1;                //退单
        public static final int TYPE_REPLENISHMENT_ORDER = 3;   //补单
        public static final int SUB_TYPE_NORMAL = 0;            //普通订单
        public static final int SUB_TYPE_LOST = 1;              //丢单
    }

    public static class SkuType {
        public static final String TYPE_INAPP = "inapp";//一次性消耗品
        public static final String TYPE_SUBS = "subs";//订阅
    }

    public static final String RETROFIT_NAME_OF_OSS = "xdg_oss_retrofit";
}
