/*
 * Finds app resources by name and picks the language the SDK shows. matchLangType decides the
 * language in this order: the type passed to init, then a cached per-session type, then the system
 * language mapped by prefix, and last a region default. The chosen type is turned into a Locale by
 * Lang.createLocale in two places: wrapInLocalizedContext, and updateContextLanguage, which both
 * getStringValue overloads call before fetching text. The name lookups return getIdentifier
 * results, which are 0 when nothing matches. Static helpers also convert between dp and px and
 * read the screen size.
 */
package com.xd.sdk.common.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.xd.sdk.common.XDConfig;
import com.xd.sdk.common.base.Lang;
import com.xd.sdk.common.base.RegionType;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.DeviceUtils;

import java.util.Locale;

public enum Res {

    /**
     * The single constant holds the language state, and the static methods reach it through
     * Res.INSTANCE.
     */
    INSTANCE;

    /**
     * 当前游戏给定的语言类型，包括用户在SDK内部切换的语言
     */
    private int gameSelectedLangType = -1;

    /**
     * 当前会话SDK语言类型，在每次启动游戏后首次使用该sdk时，
     * 自动匹配系统语言(支持的语言类型范围内)，如不满足，
     * 根据平台指定默认语言类型（国内-中 ，海外-en）
     */
    private int curSessionLangType = -1;


    /**
     * 根据手机的分辨率从dp的单位转成为px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getAnim(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "anim", c.getPackageName());
    }

    public static int getColor(Context c, String name) {
        return c.getResources().getIdentifier(name, "color", c.getPackageName());
    }

    public static int getDimen(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "dimen", c.getPackageName());
    }

    public static int getDrawable(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    public static int getLayoutId(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "layout", c.getPackageName());
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getStringResId(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "string", c.getPackageName());
    }


    /**
     * Any failure, including a key absent from the resources (id 0 makes getString throw), is
     * logged and returns "".
     */
    public static String getStringValue(Context c, String key) {
        try {
            // 优先采取手动切换的语言
            Context ctx = updateContextLanguage(c);
            return ctx.getResources().getString(getStringResId(ctx, key));
        } catch (Exception e) {
            XDLogger.w(e.getMessage() + "(param key:" + key + ") not in string.xml");
            return "";
        }
    }

    public static int getStyle(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "style", c.getPackageName());
    }

    public static int getViewId(Context c, String name) {
        //noinspection ConstantConditions
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /**
     * 根据平台指定默认语言类型（国内-中 ，海外-en）
     */
    private int matchDefaultLangType() {
        XDConfig curConfig = XDConfigManager.getInstance().getXdConfig();
        // A missing config counts as overseas and gets type 2.
        if (curConfig != null && curConfig.getRegionType() == RegionType.CN) {
            return 0;
        }
        return 2;
    }

    /**
     * 匹配SDK语言类型，优先使用手动切换的语言类型，
     * 其次自动匹配系统语言(支持的语言类型范围内)，
     * 如不满足，根据平台指定默认语言类型（国内-中 ，海外-en）
     */
    private int matchLangType() {
        // A value set through init always wins, including over a session type cached earlier.
        if (gameSelectedLangType != -1) { //优先使用游戏指定的语言
            return gameSelectedLangType;
        }
        if (curSessionLangType != -1) { //已利用系统语言
            return curSessionLangType;
        }
        // Computed only on the first call without a game-selected type, then cached in
        // curSessionLangType, so later system language changes are not seen.
        curSessionLangType = matchSupportedSystemLangType();
        if (curSessionLangType != -1) { //检查本次SDK使用设备系统语言是否在支持的范围内
            return curSessionLangType;
        }
        curSessionLangType = matchDefaultLangType();
        return curSessionLangType;
    }

    /**
     * 检查当前系统语言是否属于SDK支持的语言类型，否则返回-1
     */
    private int matchSupportedSystemLangType() {
        String langStr = DeviceUtils.getCurLanguage();
        if (!TextUtils.isEmpty(langStr)) {
            // The prefix test is case-sensitive, while the region test lowercases: "zh_TW"
            // contains "tw" and gives 1, while "zh_CN" gives 0.
            if (langStr.startsWith("zh")) {
                if (langStr.toLowerCase(Locale.US).contains("hk") ||
                        langStr.toLowerCase(Locale.US).contains("tw") ||
                        langStr.toLowerCase(Locale.US).contains("mo")) {
                    return 1;
                }
                return 0;
            } else if (langStr.startsWith("en")) {
                return 2;
            } else if (langStr.startsWith("id") || langStr.startsWith("in")) {
                return 4;
            } else if (langStr.startsWith("th")) {
                return 3;
            } else if (langStr.startsWith("ko")) {
                return 5;
            } else if (langStr.startsWith("ja")) {
                return 6;
            } else if (langStr.startsWith("de")) {
                return 7;
            } else if (langStr.startsWith("fr")) {
                return 8;
            } else if (langStr.startsWith("pt")) {
                return 9;
            } else if (langStr.startsWith("es")) {
                return 10;
            } else if (langStr.startsWith("tr")) {
                return 11;
            } else if (langStr.startsWith("ru")) {
                return 12;
            } else if (langStr.startsWith("vi")) {
                return 13;
            }
        }
        // -1 makes matchLangType fall back to the region default.
        return -1;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 包装Context，使其getResources返回按SDK语言类型重建的资源
     */
    public static ContextWrapper wrapInLocalizedContext(Context base) {
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                // The resources are rebuilt on every call, so a later init change is picked up
                // without creating a new wrapper.
                Resources res = super.getResources();
                Configuration config = new Configuration(res.getConfiguration());
                Locale newLocale = Lang.createLocale(Res.INSTANCE.matchLangType());
                // From API 24 the locale list is also replaced; older versions set the locale
                // field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocale(newLocale);
                    config.setLocales(new LocaleList(newLocale));
                } else {
                    config.locale = newLocale;
                    config.setLocale(newLocale);
                }
                return createConfigurationContext(config).getResources();
            }
        };
    }


    /**
     * SDK内部使用的语言类型
     */
    public String getLang() {
        return Lang.langDefToLocale(matchLangType());
    }

    /**
     * 优先使用游戏指定的语言，参考：com.xd.sdk.common.base.Lang
     */
    public synchronized void init(int lang) {
        gameSelectedLangType = lang;
    }

    public static String getStringValue(Context c, String key, Object... args) {
        try {
            // 优先采取手动切换的语言
            Context ctx = updateContextLanguage(c);
            // The args fill the format placeholders through Resources.getString(int, Object...).
            return ctx.getResources().getString(getStringResId(c, key), args);
        } catch (Exception e) {
            XDLogger.w(e.getMessage() + "(param key:" + key + ") not in string.xml");
            return "";
        }
    }

    /**
     * 处理多语言，包括手动切换和自动匹配系统语言
     */
    private static Context updateContextLanguage(Context context) {
        Resources res = context.getResources();
        // Compares the context's locale text, e.g. "en_US", case-insensitively with getLang, and
        // builds a new context only when they differ.
        String currentLanguage = res.getConfiguration().locale.toString();
        if (!currentLanguage.equalsIgnoreCase(Res.INSTANCE.getLang())) {
            Configuration c = new Configuration(res.getConfiguration());
            Locale newLocale = Lang.createLocale(Res.INSTANCE.matchLangType());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                c.setLocale(newLocale);
                c.setLocales(new LocaleList(newLocale));
            } else {
                c.locale = newLocale;
                c.setLocale(newLocale);
            }
            return context.createConfigurationContext(c);
        }
        return context;
    }
}
