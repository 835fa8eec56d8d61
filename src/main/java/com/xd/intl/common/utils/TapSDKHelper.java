/*
 * Bridges the app's configuration to the Tap SDK. initTapSDK builds a TapConfig from TapSdkConfig
 * and the channel, then tries TapBootstrap.init, and falls back to initOtherComponent when that
 * class cannot be loaded at runtime. The other public methods wrap SDK calls (session-token login,
 * logout, current-user comparison, language) in Throwable catches, so a missing or failing SDK
 * only logs. The region type is taken from XDConfigManager and translated according to the SDK
 * version code, which is read reflectively from BuildConfig.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.bootstrap.TapBootstrap;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCUser;
import com.tds.common.BuildConfig;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.localize.TapLanguage;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.Preconditions;
import com.tds.common.utils.SP;
import com.xd.intl.common.entities.TapSdkConfig;

import java.util.Locale;

import org.json.JSONObject;

public class TapSDKHelper {

  public static void createTDSUserWithSessionToken(String tdsToken, String tdsUserId) {
    // An empty token makes this a no-op; tdsUserId is passed through unchecked.
    if (TextUtils.isEmpty(tdsToken)) {
      return;
    }
    try {
      TDSUser tdsUser = LCUser
          .createWithSessionToken(TDSUser.class, tdsUserId, tdsToken);
      XDLogger.i("createTDSUserWithSessionToken success: " + tdsUser);
    } catch (Throwable error) {
      XDLogger.w("createTDSUserWithSessionToken error: " + error.getMessage());
    }
  }

  private static int getTapSDKRegionType() {
    int sdkVersionCode = getTapSDKVersionCode();
    int result;
    // Version codes at or above 31000000 use 0 for CN and 1 otherwise; older codes use 1 and 2.
    // With the fallback code 32701001 from getTapSDKVersionCode, a CN config gives 0.
    if (sdkVersionCode >= 31000000) {
      result = XDConfigManager.getInstance().isRegionTypeCN() ? 0 : 1;
    } else {
      result = XDConfigManager.getInstance().isRegionTypeCN() ? 1 : 2;
    }
    return result;
  }

  private static int getTapSDKVersionCode() {
    int result;
    try {
      // The field is read by reflection, so the code does not depend on it at compile time; if it
      // is missing or inaccessible, the fallback 32701001 is used.
      result = BuildConfig.class.getField("SDK_VERSION_CODE").getInt(null);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      XDLogger.e("getTapSDKVersionCode error: " + e.getMessage());
      result = 32701001;
    }
    return result;
  }

  public static boolean hasTDSUserClz() {
    boolean result;
    try {
      // The class is looked up by name, so the result is false, not a crash, when the class can't
      // be loaded.
      Class.forName("com.tapsdk.bootstrap.account.TDSUser");
      result = true;
    } catch (Throwable error) {
      result = false;
      XDLogger.w("find tds user clz error: " + error);
    }
    return result;
  }

  private static void initOtherComponent(Activity activity, TapConfig config) {
    // Any exception from these checks or from the later steps is caught and logged by
    // initTapSDKOther, the only caller shown.
    Preconditions.checkNotNull(activity.getApplicationContext(), "context cannot be null");
    Preconditions.checkNotNull(config, "TapConfig cannot be null");
    Preconditions.checkStringNotEmpty(config.clientId,
        "TapConfig \"clientId\" filed cannot be empty");
    Preconditions.checkStringNotEmpty(config.clientToken,
        "TapConfig \"clientToken\" filed cannot be empty");

    // A missing TapDBConfig is replaced by a default one; an empty channel or game version is only
    // logged.
    if (config.tapDBConfig != null) {
      if (TextUtils.isEmpty(config.tapDBConfig.getChannel())) {
        XDLogger.i("TapConfig channel is empty");
      }

      if (TextUtils.isEmpty(config.tapDBConfig.getGameVersion())) {
        XDLogger.i("TapConfig gameVersion is empty");
      }
    } else {
      config.tapDBConfig = new TapDBConfig();
    }

    GUIDHelper.INSTANCE.init(activity.getApplicationContext());

    // The localization flag is true only when the config's region type is 0.
    LocalizeManager.configSDKLocalize(
        "TapSDK",
        activity,
        "bootstrap_lang.json",
        config.regionType == 0
    );
    // SP is initialized at most once across repeated calls.
    if (!SP.inited()) {
      SP.initialize(activity);
    }
  }

  public static void initTapSDK(Activity activity, TapSdkConfig tapSdkConfig, String channelId) {
    if (tapSdkConfig == null) {
      return;
    }
    try {
      com.xd.intl.common.entities.TapDBConfig tapSDKConfig = tapSdkConfig.tapDBConfig;
      // The channel always comes from channelId, not from the config; when tapDBConfig is null,
      // this empty TapDBConfig is still passed to the builder.
      TapDBConfig myTDBConfig = new TapDBConfig();
      if (tapSDKConfig != null) {
        myTDBConfig.setGameVersion(tapSDKConfig.gameVersion);
        myTDBConfig.setEnable(tapSDKConfig.enable);
        myTDBConfig.setChannel(channelId);
        JSONObject deviceProperties = tapSDKConfig.deviceLoginProperties;
        if (deviceProperties != null) {
          myTDBConfig.setDeviceLoginProperties(deviceProperties);
        }
      }
      TapConfig tapConfig = new TapConfig.Builder()
          .withAppContext(activity)
          .withRegionType(getTapSDKRegionType())
          .withClientId(tapSdkConfig.clientId)
          .withClientToken(tapSdkConfig.clientToken)
          .withServerUrl(tapSdkConfig.serverUrl)
          .withTapDBConfig(myTDBConfig)
          .build();
      try {
        // If TapBootstrap can't be loaded, only the common components are set up via
        // initTapSDKOther. Every other error, including any from the builder, reaches the outer
        // catch and is logged.
        TapBootstrap.init(activity, tapConfig);
      } catch (NoClassDefFoundError e) {
        initTapSDKOther(activity, tapConfig);
      }
    } catch (Throwable error) {
      XDLogger.w("initTapSDK error: " + error.getMessage());
    }
  }

  public static void initTapSDKOther(Activity activity, TapConfig tapSdkConfig) {
    try {
      TapSDKHelper.initOtherComponent(activity, tapSdkConfig);
    } catch (Exception e) {
      XDLogger.e("init TapSDK error: " + e.getMessage());
    }
  }

  public static boolean isRunInCloud() {
    String result = Build.MODEL;
    XDLogger.i("isRunInCloud result: " + result);
    boolean r = false;
    if (TextUtils.isEmpty(result)) {
      return r;
    }
    String temp = result.toLowerCase(Locale.getDefault());
    // True only when the lowercased device model contains this substring; an empty or null model
    // gives false.
    r = temp.contains("taptap");
    return r;
  }

  public static boolean isRunInSandbox() {
    Object result = System.getProperties().get("flag_running_in_sandbox");
    XDLogger.i("isRunInSandbox result: " + result);
    // Only the presence of the property key matters; its value is ignored.
    return result != null;
  }

  public static void setupTapSDKLanguage(int language) {
    try {
      TapLanguage tapSDKLanguage;
      // Codes 0 to 13 map to fixed languages in this order; any other code, such as -1 or 14,
      // selects AUTO.
      switch (language) {
        case 0:
          tapSDKLanguage = TapLanguage.ZH_HANS;
          break;
        case 1:
          tapSDKLanguage = TapLanguage.ZH_HANT;
          break;
        case 2:
          tapSDKLanguage = TapLanguage.EN;
          break;
        case 3:
          tapSDKLanguage = TapLanguage.TH;
          break;
        case 4:
          tapSDKLanguage = TapLanguage.ID;
          break;
        case 5:
          tapSDKLanguage = TapLanguage.KO;
          break;
        case 6:
          tapSDKLanguage = TapLanguage.JA;
          break;
        case 7:
          tapSDKLanguage = TapLanguage.DE;
          break;
        case 8:
          tapSDKLanguage = TapLanguage.FR;
          break;
        case 9:
          tapSDKLanguage = TapLanguage.PT;
          break;
        case 10:
          tapSDKLanguage = TapLanguage.ES;
          break;
        case 11:
          tapSDKLanguage = TapLanguage.TR;
          break;
        case 12:
          tapSDKLanguage = TapLanguage.RU;
          break;
        case 13:
          tapSDKLanguage = TapLanguage.VI;
          break;
        default:
          tapSDKLanguage = TapLanguage.AUTO;
          break;
      }
      LocalizeManager.changeGameSelectedLanguage(tapSDKLanguage);
    } catch (Throwable error) {
      XDLogger.w("setupTapSDKLanguage error: " + error.getMessage());
    }
  }

  public static void tdsUserLogout() {
    try {
      TDSUser.logOut();
    } catch (Throwable error) {
      XDLogger.e(error.getMessage());
    }
  }

  public static boolean userIdEqualsTDSUserId(String userId) {
    boolean result = false;
    try {
      LCObject currentUser = TDSUser.getCurrentUser();
      if (currentUser != null) {
        // False when there is no current user or the lookup throws. TextUtils.equals treats two
        // nulls as equal, so a user without an object id matches a null userId.
        result = TextUtils.equals(currentUser.getObjectId(), userId);
      }
    } catch (Throwable error) {
      XDLogger.w("userIdEqualsTDSUserId error: " + error);
    }
    return result;
  }
}
