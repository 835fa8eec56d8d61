/*
 * Value carrier for an agreement confirmation, filled once in the constructor and read back
 * through getters, with no setters to change it afterwards.
 */
package com.xd.sdk.common.entities;

import java.util.Map;

public class AgreementConfirmParam {

    private String clientId;
    private String deviceCode;
    private String agreementRegion;
    private String agreementVersion;
    private String userId;
    /**
     * Kept as the reference passed in and not exposed by any getter here.
     */
    private Map<String, Object> extra;

    /**
     * No argument is checked, so any of them may be null.
     */
    public AgreementConfirmParam(String clientId, String deviceCode, String agreementRegion, String agreementVersion, String userId, Map<String, Object> extra) {
        this.clientId = clientId;
        this.deviceCode = deviceCode;
        this.agreementRegion = agreementRegion;
        this.agreementVersion = agreementVersion;
        this.userId = userId;
        this.extra = extra;
    }

    public String getAgreementRegion() {
        return agreementRegion;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserId() {
        return userId;
    }
}
