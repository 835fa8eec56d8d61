/*
 * Static helpers that turn bridge names and numeric types into LoginEntryType values and build the
 * login button views. The name and type lookups scan LoginEntryType.values() in declaration order
 * and throw IllegalArgumentException when nothing matches. The config lookups scan
 * TDSConfig.BindEntriesConfig lists and fall back to null or false. Both view builders take their
 * background or image from generateLoginStateListDrawable, which pairs an icon chosen by
 * getLoginEntryRes with a translucent pressed-state overlay.
 */
package com.xd.intl.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.tds.common.utils.UIUtils;
import com.xd.intl.common.config.TDSConfig;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.LifeUtil;
import com.xd.intl.common.utils.Res;
import com.xd.intl.common.utils.XDLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 类似登录按钮的约定扩展
 */
public class LoginEntriesHelper {

    /**
     * Delegates with inPanel set to false, so the button always gets the 16dp bottom margin.
     */
    public static FrameLayout createLoginVerView(Context context, LoginEntryType type, View.OnClickListener listener) {
        return createLoginVerView(context, type, false, listener);
    }

    /**
     * 获取接入登录builder里的登录类型
     *
     * @param type 当前接入类型
     * @return com.xd.intl.common.entities.LoginEntryType
     */
    public static LoginEntryType getLoginTypeForLogin(int type) {
        // Returns the first constant whose numeric type matches. Unlike getLoginEntryTypeByType,
        // this does not exclude DEFAULT.
        for (LoginEntryType loginType : LoginEntryType.values()) {
            if (loginType.getType() == type) {
                return loginType;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + type);
    }

    public static FrameLayout createLoginVerView(Context context, LoginEntryType type, boolean inPanel, View.OnClickListener listener) {
        // 构建返回数据
        FrameLayout panelLayer = new FrameLayout(context);
        // The params are LinearLayout params, fixed at 256dp by 40dp, so the returned view is
        // sized for a LinearLayout parent.
        LinearLayout.LayoutParams panelLayerParams = new LinearLayout.LayoutParams(Res.dip2px(context, 256f), Res.dip2px(context, 40f));
        if (!inPanel) {
            panelLayerParams.bottomMargin = Res.dip2px(context, 16f);
        }
        TextView tv = new TextView(context);
        // The title string resource is looked up with the entry's name passed along with the key.
        String buttonTitle = Res.getStringValue(context, "tds_login_button_title", type.getName());
        tv.setText(buttonTitle);
        FrameLayout.LayoutParams tvLayoutParams;
        // A title of up to 24 characters is centered at its wrapped size. A title of 25 or more
        // characters fills the width between a 40dp left inset and a 10dp right inset, centered
        // vertically.
        if (buttonTitle.length() < 25) {
            tv.setGravity(Gravity.CENTER);
            tvLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.gravity = Gravity.CENTER;
        } else {
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tvLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tvLayoutParams.setMargins(UIUtils.dp2px(context, 40f), 0, UIUtils.dp2px(context, 10f), 0);
            tvLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        }

        // A long title is kept to one line and ellipsized at the end. Any exception while setting
        // this is only logged, and the button is still built.
        try {
            tv.setLines(1);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception e) {
            XDLogger.e(e.getMessage());
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv.setTextColor(getLoginEntryColorByType(type));
        tv.setLayoutParams(tvLayoutParams);
        // The wide button uses the non-circle icon, and its pressed overlay is a rounded
        // rectangle.
        panelLayer.setBackground(generateLoginStateListDrawable(getLoginEntryRes(context, type, false), type, false));

        panelLayer.addView(tv);
        panelLayer.setLayoutParams(panelLayerParams);
        panelLayer.setOnClickListener(listener);
        return panelLayer;
    }

    /**
     * 根据登录名称返回登录类型
     *
     * @param loginName 登录的名称
     * @return com.xd.intl.common.entities.LoginEntryType
     */
    public static LoginEntryType getLoginTypeForLogin(String loginName) {
        // Matches getName case-insensitively and, unlike getLoginEntryTypeByName, may return
        // DEFAULT. For example, "google" and "GOOGLE" resolve to the same constant if one is named
        // "Google".
        LoginEntryType[] types = LoginEntryType.values();
        for (LoginEntryType type : types) {
            if (type.getName().equalsIgnoreCase(loginName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + loginName);
    }

    public static ImageView createLoginHorView(Context context, LoginEntryType type, View.OnClickListener listener) {
        ImageView btn = new ImageView(context);

        // A 28dp square icon with 8dp on each side takes 44dp of a horizontal row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Res.dip2px(context, 28f), Res.dip2px(context, 28f));
        params.leftMargin = Res.dip2px(context, 8f);
        params.rightMargin = Res.dip2px(context, 8f);
        btn.setLayoutParams(params);
        btn.setScaleType(ImageView.ScaleType.CENTER_CROP);
        btn.setImageDrawable(generateLoginStateListDrawable(getLoginEntryRes(context, type, true), type, true));
        btn.setOnClickListener(listener);
        return btn;
    }

    private static LayerDrawable generateLoginPressedStatusDrawable(int iconRes, LoginEntryType entryType, boolean useCircle) {
        List<Drawable> drawables = new ArrayList<Drawable>();
        // Layer order is icon first and overlay second, so the translucent shape is drawn on top
        // of the icon while pressed.
        Drawable resDrawable = AppCompatResources.getDrawable(LifeUtil.getApp(), iconRes);
        drawables.add(resDrawable);
        ShapeDrawable otherDrawable;
        if (useCircle) {
            otherDrawable = new ShapeDrawable(new OvalShape());
        } else {
            // The eight values are the x and y radii of the four corners, all 100px.
            float[] outerR = new float[]{100f, 100f, 100f, 100f, 100f, 100f, 100f, 100f};
            otherDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
        }
        // The colors are ARGB: black at alpha 0x1A darkens the icon slightly, and APPLE instead
        // gets white at alpha 0x33, so its overlay lightens.
        String pressColor = "#1A000000";
        if (entryType == LoginEntryType.APPLE) {
            pressColor = "#33FFFFFF";
        }
        otherDrawable.getPaint().setColor(Color.parseColor(pressColor));
        drawables.add(otherDrawable);
        LayerDrawable pressedLayerDrawable = new LayerDrawable(drawables.toArray(new Drawable[drawables.size()]));//注意LayerDrawable参数，为了创建一个新的layerDrawable实例，而不是所有的控件均使用相同的实例
        return pressedLayerDrawable;
    }

    private static StateListDrawable generateLoginStateListDrawable(int iconRes, LoginEntryType entryType, boolean useCircle) {
        StateListDrawable drawables = new StateListDrawable();
        // StateListDrawable picks the first state that matches, so the pressed entry must come
        // before the not-pressed entry (negated attribute). Each state loads the icon drawable
        // separately.
        drawables.addState(new int[]{android.R.attr.state_pressed}, generateLoginPressedStatusDrawable(iconRes, entryType, useCircle));
        drawables.addState(new int[]{-android.R.attr.state_pressed}, AppCompatResources.getDrawable(LifeUtil.getApp(), iconRes));
        return drawables;
    }

    public static int getLoginEntryColorByType(LoginEntryType type) {
        String cl = "#000000";
        // FACEBOOK, TAP_TAP, APPLE and STEAM get white text, and every other type gets black.
        if (type == LoginEntryType.FACEBOOK || type == LoginEntryType.TAP_TAP || type == LoginEntryType.APPLE || type == LoginEntryType.STEAM) {
            cl = "#FFFFFF";
        }
        return Color.parseColor(cl);
    }

    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String entryName, List<TDSConfig.BindEntriesConfig> bindConfig) {
        // Returns the first config whose entryName equals the given name ignoring case. A null
        // name or a null or empty list yields null.
        if (entryName == null) {
            return null;
        }
        if (bindConfig != null && bindConfig.size() > 0) {
            for (TDSConfig.BindEntriesConfig config : bindConfig) {
                if (entryName.equalsIgnoreCase(config.entryName)) {
                    return config;
                }
            }
        }
        return null;
    }

    public static int getLoginEntryRes(Context context, LoginEntryType type, boolean circle) {
        // Types not listed below, such as DEFAULT, return -1. PHONE and EMAIL ignore the circle
        // flag and always use their circle resource.
        int loginEntryRes = -1;
        if (LoginEntryType.TAP_TAP == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_taptap_cir" : "tds_account_taptap");
        } else if (LoginEntryType.GOOGLE == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_google_cir" : "tds_account_google");
        } else if (LoginEntryType.FACEBOOK == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_facebook_cir" : "tds_account_facebook");
        } else if (LoginEntryType.GUEST == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_guest_cir" : "tds_account_guest");
        } else if (LoginEntryType.TWITTER == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_twitter_cir" : "tds_account_twitter");
        } else if (LoginEntryType.LINE == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_line_cir" : "tds_account_line");
        } else if (LoginEntryType.APPLE == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_apple_cir" : "tds_account_apple");
        } else if (LoginEntryType.STEAM == type) {
            loginEntryRes = Res.getDrawable(context, circle ? "tds_account_steam_cir" : "tds_account_steam");
        } else if (LoginEntryType.PHONE == type) {
            loginEntryRes = Res.getDrawable(context, "icon_account_phone_cir");
        } else if (LoginEntryType.EMAIL == type) {
            loginEntryRes = Res.getDrawable(context, "icon_account_email_cir");
        }
        return loginEntryRes;
    }

    /**
     * 把 bridge中传入的实体转化为Java code中的实体类
     *
     * @param entryName 要获取实体类的登录类型 name 属性
     */
    public static LoginEntryType getLoginEntryTypeByName(String entryName) {
        // The name is lowercased with Locale.US so that the result does not depend on the device
        // locale. DEFAULT is skipped, so a name matching only DEFAULT throws.
        String lowerCaseName = entryName.toLowerCase(Locale.US);
        LoginEntryType[] loginEntryTypes = LoginEntryType.values();
        for (LoginEntryType loginEntryType : loginEntryTypes) {
            if (loginEntryType.getName().equalsIgnoreCase(lowerCaseName) && loginEntryType != LoginEntryType.DEFAULT) {
                return loginEntryType;
            }
        }
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + entryName);
    }

    public static LoginEntryType getLoginEntryTypeByType(int type) {
        LoginEntryType[] loginEntryTypes = LoginEntryType.values();
        for (LoginEntryType loginEntryType : loginEntryTypes) {
            // DEFAULT is excluded, so an int that only DEFAULT carries throws
            // IllegalArgumentException.
            if (loginEntryType.getType() == type && loginEntryType != LoginEntryType.DEFAULT) {
                return loginEntryType;
            }
        }
        throw new IllegalArgumentException("not support type: " + type);
    }

    /**
     * guest 是否可解绑
     *
     * @param bindEntriesConfigs bind config
     * @return true 可解绑
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> bindEntriesConfigs) {
        // The first GUEST entry (matched ignoring case) decides the result: canUnBind == 1 gives
        // true, and any other value gives false. A null or empty list, or one with no GUEST entry,
        // gives false.
        if (bindEntriesConfigs != null && bindEntriesConfigs.size() > 0) {
            for (TDSConfig.BindEntriesConfig bindEntriesConfig : bindEntriesConfigs) {
                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(bindEntriesConfig.entryName)) {
                    // 解绑配置
                    return bindEntriesConfig.canUnBind == 1;
                }
            }
        }
        return false;


    }

}
