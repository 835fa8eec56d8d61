/*
 * Stores the signed-in account's access token and user profile as JSON strings in one named
 * preference store, with Gson turning objects into strings and back. The constructor first
 * rewrites any cached user JSON left in an older layout, so later reads parse it into the current
 * fields. It then keeps a handle to that same store, which every getter and setter uses. Clearing
 * wipes the whole store, so the token and the user go together.
 */
package com.xd.intl.common.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xd.intl.common.bean.XDAccessToken;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.SP;
import com.xd.intl.common.utils.XDLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User account relevant information storage
 */
public class AccountPreferenceImpl implements IAccountPreference {

    /**
     * Keys inside the TDS_ACCOUNT_PREFERENCE store; the user key is shared by the cache rewrite
     * and the user getter and setter.
     */
    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";
    private static final String TDS_USER = "TDS_USER";

    /**
     * Opened after the cache rewrite; every read and write in this class goes through it.
     */
    private SP mAccountPreference;

    public AccountPreferenceImpl() {
        // Runs before the handle is taken, so the first read through this object already sees the
        // rewritten user JSON.
        fixOldVersionSPCache();
        mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    }

    // 修复旧版本使用 loginType 未转成 localDefineLoginType 导致的bug
    private void fixOldVersionSPCache(){
        SP sp = SP.getSP(TDS_ACCOUNT_PREFERENCE);
        if(sp != null){
            String userInfoCache = sp.getString(TDS_USER,null);
            if(!TextUtils.isEmpty(userInfoCache)){
                try {
                    JSONObject jsonObject = new JSONObject(userInfoCache);
                    boolean hasSubKey = jsonObject.has("sub");
                    boolean hasNickName = jsonObject.has("nickName");
                    boolean hasAvatar = jsonObject.has("avatar");
                    // A record with "sub" but neither "nickName" nor "avatar" counts as the 1.x
                    // layout. Its numeric loginType is mapped to the current code, for example
                    // stored 3 becomes LoginEntryType.GOOGLE's type, and "sub" is dropped.
                    if (hasSubKey && !hasNickName && !hasAvatar) {
                        int loginType = jsonObject.optInt("loginType",-1);
                        if (loginType != -1) {
                            jsonObject.put("localDefineLoginType", match1xVersionLoginType(loginType));
                            jsonObject.remove("loginType");
                        }
                        jsonObject.remove("sub");
                    } else if (jsonObject.has("loginType")) {
                        int loginType = jsonObject.optInt("loginType",-1);
                        if (loginType != -1 ) {
                            jsonObject.put("localDefineLoginType",loginType); // 就是当前的 localDefineLoginType
                        }
                        jsonObject.remove("loginType");
                    }
                    // Written back even when neither branch changed anything.
                    sp.putString(TDS_USER,jsonObject.toString());
                } catch (JSONException e){
                    XDLogger.e("fixOldVersionSPCache json error: "+e.getMessage());
                } catch (Exception e){
                    XDLogger.e("fixOldVersionSPCache error: "+e.getMessage());
                }
            }
        }
    }

    // 1.x 的登录源转成 2.x 方式
    private int match1xVersionLoginType(int loginType) {
        LoginEntryType loginEntryType;
        // Only the codes 1 to 7 have a mapping; any other value, including 0, maps to
        // LoginEntryType.DEFAULT.
        switch (loginType) {
            case 1:
                 loginEntryType = LoginEntryType.TAP_TAP;
                break;
            case 2:
                 loginEntryType = LoginEntryType.APPLE;
                break;
            case 3:
                 loginEntryType = LoginEntryType.GOOGLE;
                break;
            case 4:
                 loginEntryType = LoginEntryType.FACEBOOK;
                break;
            case 5:
                loginEntryType = LoginEntryType.LINE;
                break;
            case 6:
                loginEntryType = LoginEntryType.TWITTER;
                break;
            case 7:
                loginEntryType = LoginEntryType.GUEST;
                break;
            default:
                loginEntryType = LoginEntryType.DEFAULT;
                break;
        }
        return loginEntryType.getType();
    }

    @Override
    public void clearToken() {
        // Clears the whole store, which removes the saved user as well as the token.
        mAccountPreference.clear();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        String data = mAccountPreference.getString(ACCESS_TOKEN, null);
        Gson gson = new Gson();
        // When nothing is saved, data is null and Gson returns null, so callers must handle a
        // missing token.
        return gson.fromJson(data, XDAccessToken.class);
    }

    @Override
    public XDGUser getCurrentXDUser() {
        String data = mAccountPreference.getString(TDS_USER, null);
        Gson gson = new Gson();
        return gson.fromJson(data, XDGUser.class);
    }

    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        Gson g = new Gson();
        String json = g.toJson(accessToken);
        mAccountPreference.putString(ACCESS_TOKEN, json);
    }

    @Override
    public void saveXDUser(XDGUser xdgUser) {
        Gson g = new Gson();
        String json = g.toJson(xdgUser);
        mAccountPreference.putString(TDS_USER, json);
    }

}
