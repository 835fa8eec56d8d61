/*
 * Gson-mapped answer to an agreement confirmation, holding a success flag and the agreement
 * version.
 */
package com.xd.sdk.common.entities;

import com.google.gson.annotations.SerializedName;

public class AgreementConfirmResult {

    @SerializedName("isSuccess")
    public boolean isSuccess;
    @SerializedName("agreementVersion")
    public String agreementVersion;


    @Override
    public String toString() {
        // A null version prints as 'null' inside the quotes.
        return "AgreementConfirmResult{" +
                "isSuccess=" + isSuccess +
                ", agreementVersion='" + agreementVersion + '\'' +
                '}';
    }
}
