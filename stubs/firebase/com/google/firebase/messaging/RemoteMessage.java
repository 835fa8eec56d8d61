/*
 * Stand-in for Firebase Cloud Messaging's message: read from the message bundle, where the
 * notification part is under "gcm.n.*" keys, the sender under "from", the id under
 * "google.message_id" and every other string is the data payload.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getMessageId() {
        return bundle.getString("google.message_id");
    }

    /** Null when the message carries no notification part. */
    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        public String getTitle() {
            return bundle.getString("gcm.n.title");
        }

        public String getBody() {
            return bundle.getString("gcm.n.body");
        }

        public String getIcon() {
            return bundle.getString("gcm.n.icon");
        }

        public Uri getImageUrl() {
            String image = bundle.getString("gcm.n.image");
            return image == null || image.isEmpty() ? null : Uri.parse(image);
        }

        public String getClickAction() {
            return bundle.getString("gcm.n.click_action");
        }

        public String getColor() {
            return bundle.getString("gcm.n.color");
        }

        public Integer getVisibility() {
            return integer("gcm.n.visibility");
        }

        public Integer getNotificationPriority() {
            return integer("gcm.n.notification_priority");
        }

        private Integer integer(String key) {
            try {
                String value = bundle.getString(key);
                return value == null ? null : Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
