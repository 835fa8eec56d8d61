package com.xd.third.login;

import android.content.Context;

/**
 * Static entry point of the third-party login module; forwards to the single AbsThirdLoginLib
 * instance.
 */
public class XDGThirdLogin {

    public static void init(Context context) {
        AbsThirdLoginLib.getInstance().init(context);
    }
}
