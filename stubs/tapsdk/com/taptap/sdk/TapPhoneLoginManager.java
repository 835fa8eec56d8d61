// Stand-in for the maker's login SDK (v3) phone-login hook: before a web login the SDK hands the
// registered client callback its login values, and the client continues the web login through the
// callback that the SDK offers meanwhile (with its phone verify token and preferred login type).
package com.taptap.sdk;

public final class TapPhoneLoginManager {

    public interface ClientLoginCallback2 {
        void onClientLogin(String... params);
    }

    public interface PhoneLoginCallback2 {
        void continueWebLogin(String phoneVerifyToken, String preferLoginType, String... params);
    }

    private static final TapPhoneLoginManager INSTANCE = new TapPhoneLoginManager();

    private volatile ClientLoginCallback2 clientLoginCallback2;
    private volatile PhoneLoginCallback2 phoneLoginCallback2;

    private TapPhoneLoginManager() {
    }

    public static TapPhoneLoginManager getInstance() {
        return INSTANCE;
    }

    public void registerClientLoginCallback2(ClientLoginCallback2 callback) {
        clientLoginCallback2 = callback;
    }

    public void removeClientLoginCallback() {
        clientLoginCallback2 = null;
        phoneLoginCallback2 = null;
    }

    /** Set only while a web login waits for the client; null otherwise. */
    public PhoneLoginCallback2 getPhoneLoginCallback2() {
        return phoneLoginCallback2;
    }

    ClientLoginCallback2 getClientLoginCallback2() {
        return clientLoginCallback2;
    }

    void setPhoneLoginCallback2(PhoneLoginCallback2 callback) {
        phoneLoginCallback2 = callback;
    }
}
