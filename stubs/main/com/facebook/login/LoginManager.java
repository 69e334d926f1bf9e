// Plain stand-in for the Facebook login SDK (a sign-in service, not rebuilt): there is no Facebook
// session to end.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing in this stub, whereas the SDK's logOut clears the current access token and
     * profile.
     */
    public void logOut() {
    }
}
