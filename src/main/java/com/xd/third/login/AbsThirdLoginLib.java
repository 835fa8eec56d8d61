package com.xd.third.login;

import android.content.Context;

/**
 * The third-party login module's entry points behind XDGThirdLogin; the single instance is
 * XDThirdLoginCore.
 */
public abstract class AbsThirdLoginLib {

    public static AbsThirdLoginLib getInstance() {
        return XDThirdLoginCore.getInstance();
    }

    public abstract void init(Context context);
}
