/*
 * Persists the access token and user as Gson JSON strings under two keys of one named SP store.
 * Before the store is kept, the constructor rewrites any cached user JSON so that its login code
 * sits under "localDefineLoginType". Records with "sub" but neither "nickName" nor "avatar" get
 * their code remapped, while other records keep the code unchanged. clearToken wipes the whole
 * store, user included.
 */
package com.xd.sdk.common.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.sdk.common.entities.LoginEntryType;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreferenceImpl implements IAccountPreference {
    private static final String TDS_ACCOUNT_PREFERENCE = "TDS_ACCOUNT_PREFERENCE";
    private static final String ACCESS_TOKEN = "TDS_ACCESS_TOKEN";
    private static final String TDS_USER = "TDS_USER";
    private SP mAccountPreference;

    public AccountPreferenceImpl() {
        // 兼容旧版本缓存的用户字段
        fixOldVersionSPCache();
        // The rewrite runs first, so the user JSON read through this store already uses
        // "localDefineLoginType".
        mAccountPreference = SP.getSP(TDS_ACCOUNT_PREFERENCE);
    }

    /**
     * 将旧版本缓存的用户 JSON 中的 loginType 转换为 localDefineLoginType
     */
    private void fixOldVersionSPCache() {
        SP oldSP = SP.getSP(TDS_ACCOUNT_PREFERENCE);
        // Also returns when no user is cached, leaving the store as it is.
        if (null == oldSP) {
            return;
        }
        String oldUserJson = oldSP.getString(TDS_USER, null);
        if (TextUtils.isEmpty(oldUserJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(oldUserJson);
            boolean containsSub = jsonObject.has("sub");
            boolean containsNickName = jsonObject.has("nickName");
            boolean containsAvatar = jsonObject.has("avatar");
            // 1.x login
            if (containsSub && !containsNickName && !containsAvatar) {
                // A missing or non-numeric loginType gives -1, and then no localDefineLoginType is
                // added; loginType 1, for example, becomes 5 (TAP_TAP).
                int loginType = jsonObject.optInt("loginType", -1);
                if (loginType != -1) {
                    jsonObject.put("localDefineLoginType", match1xVersionLoginType(loginType));
                    jsonObject.remove("loginType");
                }
                // Removed in every case of this branch, so on a later run the record takes the
                // other branch and keeps its converted code.
                jsonObject.remove("sub");
            } else {
                // 2.x login
                if (jsonObject.has("loginType")) {
                    int loginType = jsonObject.optInt("loginType", -1);
                    if (loginType != -1) {
                        jsonObject.put("localDefineLoginType", loginType);
                    }
                    // Dropped even when it is -1 or cannot be parsed, in which case the record
                    // ends up with no login code.
                    jsonObject.remove("loginType");
                }
            }
            // Written back even when nothing changed, as with a record that was already converted.
            oldSP.putString(TDS_USER, jsonObject.toString());
        } catch (JSONException e) {
            XDLogger.e("fixOldVersionSPCache json error: " + e.getMessage());
        } catch (Exception ex) {
            // Other failures are logged as well, so no exception from the rewrite leaves the
            // constructor.
            XDLogger.e("fixOldVersionSPCache error: " + ex.getMessage());
        }

    }

    /**
     * 兼容 1.x 版本的登录方式
     *
     * @param loginType 1.x 版本使用的登录方式
     * @return 更换新版本匹配的登录方式
     */
    private int match1xVersionLoginType(int loginType) {
        // Maps the stored code to the enum code: 1 to 5, 7 to 0, 3 to 3, 2 to 2, 6 to 7, 4 to 4
        // and 5 to 6. Any other code, 0 included, gives -1 (DEFAULT).
        switch (loginType) {
            case 1:
                return LoginEntryType.TAP_TAP.getType();
            case 7:
                return LoginEntryType.GUEST.getType();
            case 3:
                return LoginEntryType.GOOGLE.getType();
            case 2:
                return LoginEntryType.APPLE.getType();
            case 6:
                return LoginEntryType.TWITTER.getType();
            case 4:
                return LoginEntryType.FACEBOOK.getType();
            case 5:
                return LoginEntryType.LINE.getType();
            default:
                return LoginEntryType.DEFAULT.getType();
        }
    }

    @Override
    public void clearToken() {
        // Clears every key in the store, so the saved user is lost along with the token.
        mAccountPreference.clear();
    }

    @Override
    public XDAccessToken getCurrentAccessToken() {
        String token = mAccountPreference.getString(ACCESS_TOKEN, null);
        // Returns null when nothing is stored, because Gson.fromJson yields null for a null
        // string.
        return new Gson().fromJson(token, XDAccessToken.class);
    }

    @Override
    public XDGUser getCurrentXDUser() {
        String user = mAccountPreference.getString(TDS_USER, null);
        return new Gson().fromJson(user, XDGUser.class);
    }

    @Override
    public void saveAccessToken(XDAccessToken accessToken) {
        // A null token is saved as the JSON text "null", which reads back as null.
        String token = new Gson().toJson(accessToken);
        mAccountPreference.putString(ACCESS_TOKEN, token);
    }

    @Override
    public void saveXDUser(XDGUser user) {
        String json = new Gson().toJson(user);
        mAccountPreference.putString(TDS_USER, json);
    }
}
