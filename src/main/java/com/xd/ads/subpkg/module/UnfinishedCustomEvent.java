/*
 * Holds a custom event's name and its JSON parameters in public mutable fields.
 */
package com.xd.ads.subpkg.module;

import org.json.JSONObject;

public class UnfinishedCustomEvent {
    public String eventName;
    public JSONObject params;

    public UnfinishedCustomEvent(String name, JSONObject params) {
        this.eventName = name;
        this.params = params;
    }
}
