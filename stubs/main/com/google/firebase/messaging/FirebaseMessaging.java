// Plain stand-in for Firebase Cloud Messaging (Google's push service, not rebuilt): keeps the
// topics the app subscribes to.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Only records the topic in memory, whereas Firebase's subscribeToTopic registers the topic
     * with its servers.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
