/*
 * Reads and refreshes third-party login tokens for the signed-in user. getFBTokenValueMap copies
 * two values from the Facebook AccessToken into a map, and isTokenActiveWithType checks one login
 * type's token. updateThirdPlatformToken runs at most once per 24 hours after a first recorded
 * timestamp: it asks updateThirdPlatformTokenWithCallback to refresh the Facebook token and then,
 * for a bound Facebook account with a Facebook config present, calls syncTDSUserData. That step
 * fetches the TDS user and writes the local Facebook token into the user's facebook auth data when
 * the user IDs match but the tokens differ. The time of the last update is kept in
 * LocalCacheManager.
 */
package com.xd.intl.account.utils;

import android.text.TextUtils;

import androidx.annotation.P_2;

import com.facebook.AccessToken;
import com.facebook.t_2;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCUser;
import com.tds.common.isc.IscServiceManager;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.XDGUser;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.EnvHelper;
import com.xd.intl.common.utils.LocalCacheManager;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.utils.XDLogger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDLoginTokenManager {

  /**
   * Returns null when AccessToken.h() yields null or anything in the block throws. It returns an
   * empty map when a token exists but both values are empty; otherwise the keys access_token and
   * userID hold the non-empty strings from r() and s().
   */
  public static Map<String, String> getFBTokenValueMap() {
    Map<String, String> fbTokenValueMap = null;
    try {
      AccessToken accessToken = AccessToken.h();
      if (accessToken != null) {
        fbTokenValueMap = new HashMap<>();
        String token = accessToken.r();
        if (!TextUtils.isEmpty(token)) {
          fbTokenValueMap.put("access_token", token);
        }

        String userId = accessToken.s();
        if (!TextUtils.isEmpty(userId)) {
          fbTokenValueMap.put("userID", userId);
        }
      }
    } catch (Throwable throwable) {
      XDLogger.w("getFBToken error: " + throwable.getMessage());
    }
    return fbTokenValueMap;
  }

  /**
   * Only TAP_TAP, FACEBOOK and TWITTER are checked. Any other type, and any of these three whose
   * check throws, falls through to the warning and returns true, so a failed check reads as
   * active.
   */
  public static boolean isTokenActiveWithType(LoginEntryType loginEntryType) {
    if (loginEntryType == LoginEntryType.TAP_TAP) {
      try {
        com.taptap.sdk.AccessToken accessToken =
          com.taptap.sdk.AccessToken.getCurrentAccessToken();
        // TapTap counts as active only when a current token exists and its access_token string is
        // non-empty.
        return accessToken != null && !TextUtils.isEmpty(accessToken.access_token);
      } catch (Throwable throwable) {
        XDLogger.e("check TapTap token active error:" + throwable.getMessage());
      }

    } else if (loginEntryType == LoginEntryType.FACEBOOK) {
      try {
        return AccessToken.t();
      } catch (Throwable throwable) {
        XDLogger.e("check facebook token active error:" + throwable.getMessage());
      }

    } else if (loginEntryType == LoginEntryType.TWITTER) {
      try {
        // The Twitter check is reached through the XDThirdLogin service by name. A null result
        // fails the Boolean unboxing, is caught below and so ends up returning true.
        return (Boolean) IscServiceManager.service("XDThirdLogin").method("isTwitterTokenActive").call();
      } catch (Throwable throwable) {
        XDLogger.e("check Twitter token active error:" + throwable.getMessage());
      }
    }

    XDLogger.w(loginEntryType.getName() + " type is unsupported to check currently on Native SDK, " +
      "default is true");
    return true;
  }

  /**
   * Runs asynchronously: the fetch runs on the IO scheduler and onNext runs on the main thread, so
   * this returns before any comparison is made. Nothing happens without a current TDS user. Each
   * cast along authData then facebook is guarded by instanceof, so an unexpected shape just stops
   * the sync.
   */
  private static void syncTDSUserData() {
    try {
      LCObject user = TDSUser.getCurrentUser();
      if (user == null) {
        return;
      }
      user.fetchInBackground().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LCObject>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(LCObject object) {
          if (object instanceof TDSUser) {
            TDSUser tdsUser = (TDSUser) object;
            Object authDataObject = tdsUser.getServerData().get("authData");
            if (authDataObject instanceof Map) {
              Object facebookMapObject = ((Map) authDataObject).get("facebook");
              if (facebookMapObject instanceof Map) {
                try {
                  Map facebookTokenMap = (Map) facebookMapObject;
                  String tdsAccessToken = (String) facebookTokenMap.get("access_token");
                  String tdsUserID = (String) facebookTokenMap.get("uid");

                  // The local Facebook values are read only after the fetch, so the comparison
                  // uses whatever token is current when the server data arrives. A null or empty
                  // map ends the sync.
                  Map<String, String> fbTokenValueMap = XDLoginTokenManager.getFBTokenValueMap();
                  if (fbTokenValueMap == null || fbTokenValueMap.isEmpty()) {
                    return;
                  }
                  String fbUserID = fbTokenValueMap.get("userID");
                  String fbAccessToken = fbTokenValueMap.get("access_token");
                  // Writes only when the same Facebook user is on both sides and the tokens
                  // differ. For example, uid 42 on both sides with server token A and local token
                  // B puts B into the fetched map and associates it under facebook; a different
                  // uid or equal tokens leave the server data untouched.
                  if (TextUtils.equals(fbUserID, tdsUserID) && !TextUtils.equals(tdsAccessToken, fbAccessToken)) {
                    facebookTokenMap.put("access_token", fbAccessToken);
                    tdsUser.associateWithAuthData(facebookTokenMap, "facebook")
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LCUser>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(LCUser user) {
                          // The full user string is logged only when debug logging is on.
                          if (EnvHelper.isLogDebuggable()) {
                            XDLogger.i("saveInBackground accept: " + user.toString());
                          }
                        }

                        @Override
                        public void onError(Throwable error) {
                          XDLogger.e("saveInBackground error: " + error.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                      });
                  }
                } catch (Exception exception) {
                  XDLogger.w("syncTDSUserData error: " + exception.getMessage());
                }
              }
            }
          }
        }

        @Override
        public void onError(Throwable error) {
          XDLogger.e("fetchInBackground error: " + error.getMessage());
        }

        @Override
        public void onComplete() {
        }
      });
    } catch (Throwable throwable) {
      XDLogger.e("syncTDSUserData error: " + throwable.getMessage());
    }
  }

  /**
   * Exits early when the TDSUser class cannot be loaded at runtime, and also when no XD user is
   * signed in.
   */
  public static void updateThirdPlatformToken(){
    try {
      Class.forName(TDSUser.class.getName());
    } catch (Throwable throwable) {
      XDLogger.w(throwable.getMessage());
      return;
    }
    XDGUser currentXDUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
    if (currentXDUser == null) {
      return;
    }
    long mLastUpdateTokenTime = LocalCacheManager.getLastUpdateTokenTime();
    long currentTimeMillis = System.currentTimeMillis();
    // A stored time of 0 is treated as never recorded. The first call only stamps the current time
    // and refreshes nothing, so the earliest refresh comes on a call more than 24 hours later.
    if (mLastUpdateTokenTime == 0) {
      LocalCacheManager.setUpdateTokenTime(currentTimeMillis);
      return;
    }
    // 24 hours not update token, will update token
    long intervalFor24H = 86400000L;
    // 86400000 ms is 24 × 60 × 60 × 1000. With the last update at 1,000,000 and now at 87,400,001,
    // the gap is 86,400,001, just over the limit, so a refresh starts; a gap of exactly 86,400,000
    // does not.
    if ((currentTimeMillis - mLastUpdateTokenTime) > intervalFor24H) {
      updateThirdPlatformTokenWithCallback(new Callback<Boolean>() {
        @Override
        public void onCallback(Boolean result, XDGError error) {
          // The timestamp is renewed on both success and failure, so a failed refresh also waits
          // another 24 hours. It stores the time captured before the refresh began, not the time
          // the callback fires.
          LocalCacheManager.setUpdateTokenTime(currentTimeMillis);
          if (result && error == null) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig == null) {
              return;
            }
            List<String> boundAccounts = currentXDUser.getBoundAccounts();
            if (boundAccounts == null || boundAccounts.isEmpty()) {
              return;
            }
            // Only an entry equal to the Facebook type name, ignoring case, leads to
            // syncTDSUserData, and only while a Facebook config is present; other names change
            // nothing.
            for (String account : boundAccounts) {
              if (LoginEntryType.TAP_TAP.getName().equalsIgnoreCase(account)) {
                // Currently, there is no process for updating the TDS TapTap token.
              } else if (LoginEntryType.FACEBOOK.getName().equalsIgnoreCase(account)) {
                if (xdConfig.facebookConfig != null) {
                 XDLoginTokenManager.syncTDSUserData();
                }
              }
            }
          }
        }
      });
    }
  }

  /**
   * The callback is reached only through the refresh listener or the catch block. When
   * AccessToken.t() is false, no refresh starts and the callback is never invoked, so
   * updateThirdPlatformToken gets no answer and does not renew its timestamp in that case.
   */
  public static void updateThirdPlatformTokenWithCallback(Callback<Boolean> callback) {
    try {
      XDLogger.i("updateThirdPlatformToken check facebook token.");
      if (AccessToken.t()) {
        XDLogger.i("updateThirdPlatformToken start refresh facebook token.");
        AccessToken.A(new AccessToken.b_2() {
          @Override
          public void OnTokenRefreshed(@P_2 AccessToken accessToken) {
            XDLogger.i("refresh Facebook accessToken OnTokenRefreshed.");
            if (callback != null) {
              callback.onCallback(true, null);
            }
          }

          @Override
          public void OnTokenRefreshFailed(@P_2 t_2 refreshFailException) {
            String msg = "refresh Facebook accessToken error, " + (refreshFailException == null ? "exception is null" : refreshFailException.getMessage());
            XDLogger.e(msg);
            if (callback != null) {
              // A failed refresh reports false with an XDGError of code -1 whose two message
              // fields carry the same text.
              callback.onCallback(false, new XDGError(-1, msg, msg));
            }
          }
        });
      }
    } catch (Throwable throwable) {
      XDLogger.w("refreshFBToken error: " + throwable.getMessage());
      if (callback != null) {
        // Exceptions thrown while checking or starting the refresh are reported the same way:
        // false and code -1.
        XDGError xdgError = new XDGError(-1, "refreshFBToken error: " + throwable.getMessage(), throwable.getMessage());
        callback.onCallback(false, xdgError);
      }
    }
  }
}
