/*
 * Builds the login-entry views for each third-party login type, maps login types to drawables,
 * text colors and enum values, and reads bind-entry settings from the SDK config. The horizontal
 * builder makes 28dp round icons; the vertical builders make 256x40dp buttons with a label. Both
 * build a state-list drawable whose pressed state lays a translucent shape over the normal icon.
 * The lookup methods either skip or accept the DEFAULT entry type and throw
 * IllegalArgumentException when nothing matches. The config helpers return null or false instead
 * of throwing.
 */
package com.xd.sdk.account.utils;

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

import com.xd.sdk.common.config.TDSConfig;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.core.utils.UIUtils;

import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Locale;

public class LoginEntriesHelper {

    /**
     * 横向
     */
    public static ImageView createLoginHorView(Context context, LoginEntryType type, View.OnClickListener listener) {
        ImageView imageView = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Res.dip2px(context, 28),
                Res.dip2px(context, 28));
        params.leftMargin = Res.dip2px(context, 8);
        params.rightMargin = Res.dip2px(context, 8);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // isHor = true selects the round "_cir" artwork and an oval pressed overlay, which suits
        // the square 28dp icon.
        imageView.setImageDrawable(generateLoginStateListDrawable(getLoginEntryRes(context, type, true), type, true));
        imageView.setOnClickListener(listener);
        return imageView;
    }

    /**
     * 竖线
     */
    public static FrameLayout createLoginVerView(Context context, LoginEntryType type, View.OnClickListener listener) {
        return createLoginVerView(context, type, false, listener);
    }

    /**
     * 竖向，可选择不加底部间距
     */
    public static FrameLayout createLoginVerView(Context context, LoginEntryType type,
                                                 boolean withoutBottomMargin, View.OnClickListener listener) {
        FrameLayout loginFrame = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Res.dip2px(context, 256), Res.dip2px(context, 40));
        // With the flag set, no bottom margin is added, so the last button in a column leaves no
        // trailing gap.
        if (!withoutBottomMargin) {
            params.bottomMargin = Res.dip2px(context, 16);
        }
        TextView textView = new TextView(context);
        String textStr = Res.getStringValue(context, "tds_login_button_title", type.getName());
        textView.setText(textStr);
        final FrameLayout.LayoutParams textParam;
        // Short labels, under 25 characters, wrap their text and sit centred in the button. Longer
        // ones take the full width between a 40dp left and 10dp right margin and are left-aligned.
        // For example, a 30-character label takes the second branch and is cut with an ellipsis on
        // its single line.
        if(textStr.length()<25){
            textView.setGravity(Gravity.CENTER);
            textParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParam.gravity = Gravity.CENTER;
        }else{
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParam.setMargins(UIUtils.INSTANCE.dp2px(context,40f),0,UIUtils.INSTANCE.dp2px(context,10f),0);
            textParam.gravity = Gravity.CENTER_VERTICAL;
        }
        // Any exception from the single-line and ellipsis setup is only logged, and the view is
        // still built without those limits.
        try {
            textView.setLines(1);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        } catch (Exception e) {
            XDLogger.e(e.getMessage());
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(getLoginEntryColorByType(type));
        textView.setLayoutParams(textParam);
        // The button artwork becomes the frame's background, so the label is drawn on top of it
        // and the pressed overlay also covers the artwork.
        loginFrame.setBackground(generateLoginStateListDrawable(getLoginEntryRes(context, type, false), type, false));
        loginFrame.addView(textView);

        loginFrame.setLayoutParams(params);
        loginFrame.setOnClickListener(listener);
        return loginFrame;
    }

    private static LayerDrawable generateLoginPressedStatusDrawable(int resId, LoginEntryType type, boolean isHor) {
        // The drawable is loaded through the application context from LifeUtil rather than a
        // caller's context, so the helpers can run without one.
        Drawable icon = ContextCompat.getDrawable(LifeUtil.getApp(), resId);
        ShapeDrawable bg = null;
        if (isHor) {
            bg = new ShapeDrawable(new OvalShape());
        } else {
            // Eight equal corner radii of 100px give the pressed overlay for the 40dp-high
            // vertical button strongly rounded ends.
            float[] outR = {100, 100, 100, 100, 100, 100, 100, 100};
            RoundRectShape roundRectShape = new RoundRectShape(outR, null, null);
            bg = new ShapeDrawable(roundRectShape);
        }
        // Apple gets a translucent white overlay and every other type a translucent black one, so
        // the pressed state stays visible whatever the button's colour.
        bg.getPaint().setColor(Color.parseColor(LoginEntryType.APPLE == type ? "#33FFFFFF" : "#1A000000"));
        // Order matters in a LayerDrawable: the icon is drawn first and the translucent shape over
        // it.
        Drawable[] array = {icon, bg};
        LayerDrawable la = new LayerDrawable(array);
        return la;
    }

    private static StateListDrawable generateLoginStateListDrawable(int resId, LoginEntryType type, boolean isHor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed entry comes first, and the second entry matches any non-pressed state, so
        // StateListDrawable, which takes the first match, always finds one. Each state holds its
        // own icon instance.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, generateLoginPressedStatusDrawable(resId, type, isHor));
        Drawable icon = ContextCompat.getDrawable(LifeUtil.getApp(), resId);
        stateListDrawable.addState(new int[]{-android.R.attr.state_pressed}, icon);
        return stateListDrawable;
    }

    /**
     * 根据type获取第三方登录图标
     */
    public static int getLoginEntryRes(Context context, LoginEntryType type, boolean isHor) {
        if (LoginEntryType.TAP_TAP == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_taptap_cir");
            } else {
                return Res.getDrawable(context, "tds_account_taptap");
            }
        }
        if (LoginEntryType.GOOGLE == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_google_cir");
            } else {
                return Res.getDrawable(context, "tds_account_google");
            }
        }
        if (LoginEntryType.FACEBOOK == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_facebook_cir");
            } else {
                return Res.getDrawable(context, "tds_account_facebook");
            }
        }
        if (LoginEntryType.GUEST == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_guest_cir");
            } else {
                return Res.getDrawable(context, "tds_account_guest");
            }
        }

        if (LoginEntryType.TWITTER == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_twitter_cir");
            } else {
                return Res.getDrawable(context, "tds_account_twitter");
            }
        }
        if (LoginEntryType.LINE == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_line_cir");
            } else {
                return Res.getDrawable(context, "tds_account_line");
            }
        }
        if (LoginEntryType.APPLE == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_apple_cir");
            } else {
                return Res.getDrawable(context, "tds_account_apple");
            }
        }
        if (LoginEntryType.STEAM == type) {
            if (isHor) {
                return Res.getDrawable(context, "tds_account_steam_cir");
            } else {
                return Res.getDrawable(context, "tds_account_steam");
            }
        }
        // Phone and email have only round artwork, so they ignore isHor.
        if (LoginEntryType.PHONE == type) {
            return Res.getDrawable(context, "icon_account_phone_cir");
        }
        if (LoginEntryType.EMAIL == type) {
            return Res.getDrawable(context, "icon_account_email_cir");
        }
        // -1 is returned for any type without artwork, including DEFAULT, and the callers pass it
        // on unchecked.
        return -1;
    }

    /**
     * 根据type获取字体颜色
     */
    public static int getLoginEntryColorByType(LoginEntryType type) {
        // White text for these four types and black for all others.
        if (type == LoginEntryType.FACEBOOK
                || type == LoginEntryType.TAP_TAP
                || type == LoginEntryType.APPLE
                || type == LoginEntryType.STEAM) {
            return Color.parseColor("#FFFFFF");
        }
        return Color.parseColor("#000000");
    }

    /**
     * 根据账号name获取账号类型枚举
     */
    public static LoginEntryType getLoginEntryTypeByName(String name) {
        // A null name throws NullPointerException here. A name that matches only DEFAULT falls
        // through and throws, as does an unknown name.
        String lowerName = name.toLowerCase(Locale.US);
        for (LoginEntryType type : LoginEntryType.values()) {
            if (type.getName().equalsIgnoreCase(lowerName)) {
                if (type == LoginEntryType.DEFAULT) {
                    continue;
                }
                return type;
            }
        }
        throw new IllegalArgumentException("当前LoginEntry类型不支持:" + name);
    }

    /**
     * 根据账号type获取账号类型枚举
     */
    public static LoginEntryType getLoginEntryTypeByType(int type) {
        for (LoginEntryType entryType : LoginEntryType.values()) {
            // Like the name lookup, DEFAULT is skipped even on a match, so its number is rejected.
            if (entryType.getType() == type) {
                if (entryType == LoginEntryType.DEFAULT) {
                    continue;
                }
                return entryType;
            }
        }
        throw new IllegalArgumentException("not support type: " + type);
    }


    /**
     * Unlike getLoginEntryTypeByName, this overload and the int one below return DEFAULT when it
     * matches, so use these where DEFAULT is a valid login type.
     */
    public static LoginEntryType getLoginTypeForLogin(String loginTypeStr) {
        for (LoginEntryType entryType : LoginEntryType.values()) {
            if (entryType.getName().equalsIgnoreCase(loginTypeStr)) {
                return entryType;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + loginTypeStr);
    }

    public static LoginEntryType getLoginTypeForLogin(int type) {
        for (LoginEntryType entryType : LoginEntryType.values()) {
            if (entryType.getType() == type) {
                return entryType;
            }
        }
        throw new IllegalArgumentException("当前登录类型不支持:" + type);
    }

    /**
     * 根据配置获取用户绑定账号的配置对象
     */
    public static TDSConfig.BindEntriesConfig getLoginEntryConfig(String loginName, List<TDSConfig.BindEntriesConfig> loginEntryConfigs) {
        // A null name, a null or empty list, or no entry whose entryName equals the name ignoring
        // case all give null. Otherwise the first matching entry is returned.
        if (loginName == null) {
            return null;
        }
        if (loginEntryConfigs != null && loginEntryConfigs.size() > 0) {
            for (TDSConfig.BindEntriesConfig config : loginEntryConfigs) {
                if (loginName.equalsIgnoreCase(config.entryName)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 判断游客配置是否允许删除账号（以第一个游客配置为准）
     */
    public static boolean isGuestConfigurationCanDeleteAccount(List<TDSConfig.BindEntriesConfig> loginEntryConfigs) {
        if (loginEntryConfigs != null && loginEntryConfigs.size() > 0) {
            for (TDSConfig.BindEntriesConfig config : loginEntryConfigs) {
                // Only the first guest entry counts, and its canUnBind must be exactly 1. Any
                // other value, or no guest entry or list at all, gives false.
                if (LoginEntryType.GUEST.getName().equalsIgnoreCase(config.entryName)) {
                    return config.canUnBind == 1;
                }

            }
        }
        return false;
    }
}
