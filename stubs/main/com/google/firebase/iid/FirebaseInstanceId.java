// Plain stand-in for Firebase Instance ID (Google's push service, not rebuilt): one token for the
// install.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Always a random UUID made locally and never null, whereas Firebase's getToken can return
     * null until registration has finished.
     */
    public String getToken() {
        return token;
    }
}
