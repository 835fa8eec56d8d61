// Stand-in for the maker's login SDK (v3) login settings: whether the next login is pre-approved.
package com.taptap.sdk;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private volatile boolean preApproved;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setPreApproved(boolean preApproved) {
        this.preApproved = preApproved;
    }

    boolean isPreApproved() {
        return preApproved;
    }
}
