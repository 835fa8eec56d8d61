// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (sign-in SDKs are not
// fetched): app activation, which needs the SDK initialized first, as in the SDK.
package com.facebook.appevents;

import android.app.Application;

import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The Facebook sdk must be initialized before calling activateApp");
        }
    }
}
