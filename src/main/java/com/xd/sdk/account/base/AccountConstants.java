/*
 * Shared keys, per-row entry counts and size values used by the sign-in popup, the alert dialog
 * and the logo layout.
 */
package com.xd.sdk.account.base;

/**
 * Fields of an interface are implicitly public static final, so every reader sees these as
 * compile-time constants that cannot be reassigned.
 */
public interface AccountConstants {

    /**
     * 登录入口缓存的key
     */
    String LOGIN_ENTRY_KEY = "LoginEntry";

    /**
     * more入口的id
     */
    String MORE = "more";

    /**
     * 竖向登录时一行的个数
     */
    int VER_LOGIN_COUNT = 2;

    /**
     * 横向登录时一行的个数
     */
    int HOR_LOGIN_COUNT = 5;

    /**
     * 登录popup的宽度(竖向)
     */
    int LOGIN_VER_WIDTH = 256;

    /**
     * 登录popup的宽度(横向)
     */
    int LOGIN_DIALOG_LAND_WIDTH = 360;

    /**
     * 提示对话框的宽度
     */
    int ALERT_DIALOG_WIDTH = 335;

    /**
     * 提示对话框的高度
     */
    int ALERT_DIALOG_HEIGHT = 200;

    /**
     * 提示对话框内容的高度
     */
    int ALERT_DIALOG_CONTENT_HEIGHT = 132;

    /**
     * 登录popup的高度(竖向)
     */
    int LOGIN_DIALOG_PORT_HEIGHT = 260;

    /**
     * 登录popup的padding
     */
    int LOGIN_PADDING = 8;

    /**
     * 竖向时登录按钮的高度
     */
    int LOGIN_VER_HEIGHT = 40;

    /**
     * 横向时登录按钮的高度
     */
    int LOGIN_HOR_CIR = 28;

    /**
     * logo的宽度
     */
    int LOGO_WIDTH = 62;

    /**
     * logo的高度
     */
    int LOGO_HEIGHT = 14;

    int VER_LOGIN_MARGIN_TOP = 50;

    int LOGIN_VER_MARGIN = 16;

    /**
     * 图片缩放比例
     */
    int SCALE = 3;
}
