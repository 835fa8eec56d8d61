/*
 * Groups string constants for request parameter names, HTTP header names, region codes,
 * environment names and a JavaScript bridge between a web page and native code. The bridge script
 * is a javascript: URL that defines window._xd_jsbridge with an invoke(urlString) function, plus
 * an empty env object. invoke forwards its argument to window.xd_android.methodInvoke and logs any
 * thrown error to the console. COMMON_JS_BRIDGE_NAME is concatenated into the script as a
 * compile-time constant, so the script always names whatever object that constant holds.
 */
package com.xd.sdk.core.constants;

public class Constants {

    /**
     * Some keys here share their text with CloudLogProperties keys but not their meaning.
     * HEAD_OS_VERSION is "os", which CloudLogProperties uses for the operating system itself,
     * while HEAD_TIME equals its TIME key "time".
     */
    public static class HTTP_COMMON_QUERIES{
        /**
         * 平台，Android/iOS
         */
        public static final String HEAD_PLATFORM = "pt";
        /**
         * sdk版本号
         */
        public static final String HEAD_SDK_VERSION = "sdkVer";
        /**
         * sdk版本码
         */
        public static final String HEAD_SDK_VERSION_CODE = "sdkVerCode";
        /**
         * 应用版本号
         */
        public static final String HEAD_APP_VERSION_NAME = "appVer";
        /**
         * 应用版本码
         */
        public static final String HEAD_APP_VERSION_CODE = "appVerCode";
        /**
         * 安卓android id，iOS idfv
         */
        public static final String HEAD_ANDROIDID = "anid";
        /**
         * GoogleADID
         */
        public static final String HEAD_GOODADSID = "adid";
        /**
         * 设备唯一标识
         */
        public static final String HEAD_DID = "did";
        /**
         * 设备原始唯一标识
         */
        public static final String HEAD_ORIGIN_DID = "origDid";
        /**
         * 渠道
         */
        public static final String HEAD_CHANNEL = "chn";
        /**
         * 包名
         */
        public static final String HEAD_PACKAGE_NAME = "pkgName";
        /**
         * 签名
         */
        public static final String HEAD_PKG_SIGNATURE = "pkgSignature";
        /**
         * 操作系统版本
         */
        public static final String HEAD_OS_VERSION = "os";
        /**
         * 设备语言
         */
        public static final String HEAD_LANGUAGE = "lang";
        /**
         * 设备所在地址信息
         */
        public static final String HEAD_LOCATION = "loc";
        /**
         * 手机型号
         */
        public static final String HEAD_MODEL = "mod";
        /**
         * 品牌
         */
        public static final String HEAD_BRAND = "brand";
        /**
         * 屏幕分辨率
         */
        public static final String HEAD_RESOLUTION = "res";
        /**
         * 设备CPU信息
         */
        public static final String HEAD_CPU = "cpu";
        /**
         * 设备运行内存
         */
        public static final String HEAD_MEMORY = "mem";
        /**
         * These two hold the same strings as CloudLogProperties.MOBILE_NETWORK_NAME and
         * MOBILE_MCC_MNC. Unlike their neighbours, these two names lack the HEAD_ prefix.
         */
        public static final String MOBILE_NETWORK_NAME = "mnn";
        public static final String MOBILE_MCC_MNC = "mccnc" ;
        public static final String HEAD_CLIENT_ID = "clientId";
        /**
         * 请求的时间戳
         */
        public static final String HEAD_TIME = "time";
    }

    /**
     * Header names are spelled in the usual HTTP form. HTTP itself treats header names as
     * case-insensitive.
     */
    public static class HTTP_COMMON_HEADERS {
        public static final String HEAD_ACCEPT_LANGUAGE = "Accept-Language";
        public static final String HEAD_AUTHORIZATION = "Authorization";
    }

    public static final String PLATFORM_ANDROID = "Android";

    public static class REGION {
        public static final String JP = "JP";
        public static final String ZH = "ZH";
        public static final String US = "US";
        public static final String KR = "KR";
    }

    /**
     * Fixed English text for a call that arrives before initialization, as the message itself
     * states.
     */
    public static final String UNINITIALIZED_MSG = "SDK has not been initialized yet. Please initialize it first.";

    /**
     * 运行环境
     */
    public static class Env {
        /**
         * Lowercase environment names, all five distinct, so a plain equals comparison tells them
         * apart.
         */
        public static final String ENV_CLOUD = "cloud";
        public static final String ENV_SANDBOX = "sandbox";
        public static final String ENV_LOCAL = "local";
        public static final String ENV_ANDROID_THIRD = "android_third";
        public static final String ENV_SANDBOX_PAY = "pt_sandbox_pay";
    }

    /**
     * H5 与 Native 交互的 JS 桥
     */
    public static final class CommonJS {
        /**
         * js 与 Java 的交互注册名
         */
        public static final String COMMON_JS_BRIDGE_NAME = "xd_android";
        /**
         * 注入页面的 jsbridge 脚本
         */
        public static final String COMMON_JS_BRIDGE_METHOD = "javascript:;" +
                "(function (window) {\n" +
                "  window._xd_jsbridge = {\n" +
                "    invoke: function (urlString) {\n" +
                "      try {\n" +
                "             window." + COMMON_JS_BRIDGE_NAME + ".methodInvoke(urlString)" +
                "      } catch (error) {\n" +
                "        console.error('xd-jsbridge error::', error)\n" +
                "      }\n" +
                "    },\n" +
                "  };\n" +
                "  window._xd_jsbridge.env = {};\n" +
                "})(window);";

        /**
         * The private constructor stops CommonJS from being instantiated, because the class only
         * carries constants.
         */
        private CommonJS() {
        }
    }

}
