/*
 * Bridges account calls from string-based bridge requests to the account SDK and reports outcomes
 * back as JSON strings through BridgeCallback.onResult. Login and bind names are resolved to
 * LoginEntryType through LoginEntriesHelper, then passed to XDGAccount, XDLoginTokenManager or
 * TDSGlobalAccountComponent. Calls that yield a user hand both user and error to
 * BridgeUtil.constructorUserForBridge, while yes/no outcomes become maps with a "success" key and,
 * on failure, an "error" map holding "code" and "errorMsg". The class keeps no state of its own
 * apart from the log tag, so its methods can be called in any order.
 */
package com.xd.intl.account.unitybridge;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.account.XDGAccount;
import com.xd.intl.account.entity.LoginEntriesConfig;
import com.xd.intl.account.entity.TapSessionToken;
import com.xd.intl.account.impl.TDSGlobalAccountComponent;
import com.xd.intl.account.utils.LoginEntriesHelper;
import com.xd.intl.account.utils.XDLoginTokenManager;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.bridge.BridgeUtil;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.callback.XDGBindResultCallback;
import com.xd.intl.common.callback.XDGUserStatusChangeCallback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class XDGLoginServiceImpl implements XDGLoginService {

    /**
     * The tag is taken from the XDGLoginService interface, not from this implementing class, so
     * log lines carry the interface name.
     */
    final private static String TAG = XDGLoginService.class.getSimpleName();

    @Override
    public void login(String loginConfigName, BridgeCallback tempCallback) {
        Log.i(TAG, "login");
        if (EnvHelper.isLogDebuggable()) {
            XDLogger.d("loginConfigName = " + loginConfigName);
        }
        // A null or empty config string does nothing at all, and the bridge callback is never
        // invoked.
        if (!TextUtils.isEmpty(loginConfigName)) {
            // Entries are comma-separated and trimmed one by one, so "TapTap, Google" gives the
            // names "TapTap" and "Google".
            final String[] loginEntryNames = loginConfigName.split(",");
            if (loginEntryNames.length > 0) {
                LoginEntriesConfig.Builder builder = new LoginEntriesConfig.Builder();
                LoginEntryType itemType;
                for (String loginEntryName : loginEntryNames) {
                    itemType = null;
                    // An unknown name makes getLoginEntryTypeByName throw
                    // IllegalArgumentException. It is caught, logged as a warning and skipped, so
                    // one bad name does not stop login with the remaining entries.
                    try {
                        itemType = LoginEntriesHelper.getLoginEntryTypeByName(loginEntryName.trim());
                    } catch (Exception e) {
                        XDLogger.w("login name: " + loginEntryName + " can't parse to LoginEntryType");
                    }
                    if (itemType != null) {
                        builder.addLoginEntry(itemType);
                    }
                }

                // The login result is always bridged with both the user and the error, whatever
                // the outcome.
                XDGAccount.login(builder.build(), new Callback<XDGUser>() {
                    @Override
                    public void onCallback(XDGUser user, XDGError error) {
                        tempCallback.onResult(BridgeUtil.constructorUserForBridge(user, error));
                    }
                });
            }
        }
    }

    @Override
    public void loginByType(String loginType, BridgeCallback tempCallback) {
        // An empty type silently skips the call. A non-empty name that matches no LoginEntryType
        // makes getLoginTypeForLogin throw IllegalArgumentException, which is not caught here.
        if (!TextUtils.isEmpty(loginType)) {
            XDGAccount.loginByType(LoginEntriesHelper.getLoginTypeForLogin(loginType), new Callback<XDGUser>() {
                @Override
                public void onCallback(XDGUser user, XDGError error) {
                    tempCallback.onResult(BridgeUtil.constructorUserForBridge(user, error));
                }
            });
        }
    }

    @Override
    public void logout() {
        Log.i(TAG, "logout");
        XDGAccount.logout();
    }

    @Override
    public void addUserStatusChangeCallback(final BridgeCallback tempCallback) {
        Log.i(TAG, "addUserStatusChangeCallback");
        // A new listener wrapping the bridge callback is built on every call. Each status change
        // is forwarded as {"code": statusCode, "message": msg}.
        XDGAccount.addUserStatusChangeCallback(new XDGUserStatusChangeCallback() {
            @Override
            public void userStatusChange(int statusCode, String msg) {
                Map<String, Object> params = new HashMap<>();
                params.put("code", statusCode);
                params.put("message", msg);
                tempCallback.onResult(BridgeJsonHelper.object2JsonString(params));
            }
        });
    }

    @Override
    public void showUserCenter() {
        Log.i(TAG, "showUserCenter");
        XDGAccount.openUserCenter();
    }

    @Override
    public void getUser(final BridgeCallback tempCallback) {
        Log.i(TAG, "getUser");
        XDGAccount.getUser(new Callback<XDGUser>() {
            @Override
            public void onCallback(XDGUser user, XDGError error) {
                tempCallback.onResult(BridgeUtil.constructorUserForBridge(user, error));
            }
        });
    }

    @Override
    public void getFacebookToken(BridgeCallback callback) {
        Map<String, Object> tokenMap = XDLoginTokenManager.getFBTokenValueMap();
        // When no Facebook token map is available, the reply becomes
        // {"error":{"code":"-1","errorMsg":...}}. Here the code is the string "-1", while the
        // other methods put numeric codes.
        if (tokenMap == null) {
            Map<String, String> errorMap = new HashMap<>(2);
            errorMap.put("code", "-1");
            errorMap.put("errorMsg", "error get facebook token.");
            tokenMap = Collections.singletonMap("error", errorMap);

        }
        callback.onResult(BridgeJsonHelper.object2JsonString(tokenMap));
    }

    @Override
    public void updateThirdPlatformTokenWithCallback(BridgeCallback callback) {
        XDLoginTokenManager.updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean result, XDGError error) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("success", result);
                // The error map is added only on failure with a non-null error, so a failure
                // without an error serializes as just {"success":false}.
                if (!result && error != null) {
                    Map<String, Object> errorMap = new HashMap<>(2);
                    errorMap.put("code", error.getCode());
                    errorMap.put("errorMsg", error.getDetailDebugMsg());
                    resultMap.put("error", errorMap);
                }
                callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
            }
        });
    }

    @Override
    public void bindByType(String loginType, BridgeCallback callback) {
        if (!TextUtils.isEmpty(loginType)) {
            // Bind results use the same JSON shape as the token refresh above: top-level
            // "success", plus "error" only when binding failed and an error was supplied.
            XDGAccount.bindByType(LoginEntriesHelper.getLoginTypeForLogin(loginType), new XDGBindResultCallback() {
                @Override
                public void onBindResult(boolean result, XDGError error) {
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("success", result);
                    if (!result && error != null) {
                        Map<String, Object> errorMap = new HashMap<>(2);
                        errorMap.put("code", error.getCode());
                        errorMap.put("errorMsg", error.getDetailDebugMsg());
                        resultMap.put("error", errorMap);
                    }
                    callback.onResult(BridgeJsonHelper.object2JsonString(resultMap));
                }
            });
        }
    }

    @Override
    public void accountCancellation() {
        XDGAccount.accountCancellation();
    }

    @Override
    public void isTokenActiveWithType(String loginType, BridgeCallback callback) {
        // The check runs synchronously, so the callback fires before this method returns. An empty
        // type produces no reply.
        if (!TextUtils.isEmpty(loginType)) {
            boolean tokenActive = XDLoginTokenManager.isTokenActiveWithType(LoginEntriesHelper.getLoginTypeForLogin(loginType));
            Map<String, Object> isTokenActiveMap = Collections.singletonMap("success", tokenActive);
            callback.onResult(BridgeJsonHelper.object2JsonString(isTokenActiveMap));
        }
    }

    @Override
    public void syncTDSAccount(final BridgeCallback tempCallback) {
        // The server request runs on the io scheduler, and results are observed on the Android
        // main thread, so both listener methods invoke the bridge callback on the main thread.
        TDSGlobalAccountComponent.INSTANCE.connectTDSServer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<TapSessionToken>(new OnNetReqResultListener<TapSessionToken>() {
                    @Override
                    public void onSuccess(TapSessionToken result) {
                        // A null result or an empty session token counts as a failure even though
                        // the request succeeded. Unlike the other methods, "success": false sits
                        // inside the "error" map rather than at the top level.
                        if (result == null || TextUtils.isEmpty(result.sessionToken)) {
                            Map<String, Object> errorMap = new HashMap<>(3);
                            errorMap.put("success", Boolean.FALSE);
                            errorMap.put("code", -1);
                            errorMap.put("errorMsg", "fetch tap session token result is empty: obj=" + ((result == null) ? "null" : (", v=" + result.sessionToken)));
                            Map<String, Object> resultErrorMap = new HashMap<>(1);
                            resultErrorMap.put("error", errorMap);
                            tempCallback.onResult(BridgeJsonHelper.object2JsonString(resultErrorMap));
                            return;
                        }
                        // On success only {"sessionToken": token} is sent, with no "success" key.
                        Map<String, Object> tempResultMap = new HashMap<>(1);
                        tempResultMap.put("sessionToken", result.sessionToken);
                        tempCallback.onResult(BridgeJsonHelper.object2JsonString(tempResultMap));
                    }

                    @Override
                    public void onFailure(int errorCode, @NonNull XDGError error) {
                        // The errorCode argument is not used. The reported code is always -1, and
                        // the message joins the error's message and detail text.
                        Map<String, Object> errorMap = new HashMap<>(3);
                        errorMap.put("success", Boolean.FALSE);
                        errorMap.put("code", -1);
                        errorMap.put("errorMsg", "fetch tap session token result error: " + error.getMessage() + ", detail: " + error.getDetailDebugMsg());
                        Map<String, Object> resultErrorMap = new HashMap<>(1);
                        resultErrorMap.put("error", errorMap);
                        tempCallback.onResult(BridgeJsonHelper.object2JsonString(resultErrorMap));
                    }
                }));
    }
}
