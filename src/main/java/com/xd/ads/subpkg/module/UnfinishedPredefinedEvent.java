/*
 * Pairs a predefined action type with its JSON parameters in public mutable fields; the
 * constructor stores both references without checking them.
 */
package com.xd.ads.subpkg.module;

import com.xd.ads.subpkg.constant.XDADsActionType;

import org.json.JSONObject;

public class UnfinishedPredefinedEvent {
    public XDADsActionType actionType;
    public JSONObject params;

    public UnfinishedPredefinedEvent(XDADsActionType actionType, JSONObject params) {
        this.actionType = actionType;
        this.params = params;
    }
}
