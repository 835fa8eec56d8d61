/*
 * Carries the agreement region, version, URLs and agreement list returned by the server, and moves
 * them between Android components as a Parcelable. The CREATOR rebuilds instances through the
 * Parcel constructor, and readFromParcel refills an existing instance. Both read fields in exactly
 * the order writeToParcel writes them, so all three must change together. Strings are written and
 * read directly, the list goes through XDGAgreement.CREATOR, and the two booleans travel as single
 * bytes.
 */
package com.xd.intl.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.xd.intl.common.bean.XDGAgreement;

import java.util.List;

/**
 * 签署协议地区及版本接口返回数据
 */
public class AgreementConfig implements Parcelable {

    @SerializedName("agreementRegion") public String agreementRegion;
    @SerializedName("agreementVersion") public String agreementVersion;
    @SerializedName("agreementUrl") public String agreementUrl;
    @SerializedName("isKRPushServiceSwitchEnable") public boolean isKRPushServiceSwitchEnable;
    @SerializedName("agreements") public List<XDGAgreement> agreements;
    public boolean isUserAgreementUploaded = false;

    @SerializedName("userAgreement") public String userAgreement;
    @SerializedName("privacyPolicy") public String privacyPolicy;
    @SerializedName("dataCollectionAgreementUrl") public String dataCollectionAgreementUrl;

    public AgreementConfig() {

    }

    /**
     * Reads in the same order writeToParcel writes. Swapping two string reads would silently put
     * one field's value into another, and moving a byte read would misalign every later field.
     */
    protected AgreementConfig(Parcel in) {
        agreementRegion = in.readString();
        agreementVersion = in.readString();
        agreementUrl = in.readString();
        // The flag was written as 1 or 0, so any non-zero byte reads back as true.
        isKRPushServiceSwitchEnable = in.readByte() != 0;
        // Rebuilds each element with XDGAgreement.CREATOR; a list written as null by
        // writeTypedList comes back as null, not empty.
        agreements = in.createTypedArrayList(XDGAgreement.CREATOR);
        isUserAgreementUploaded = in.readByte() != 0;
        userAgreement = in.readString();
        privacyPolicy = in.readString();
        dataCollectionAgreementUrl = in.readString();
    }

    /**
     * Repeats the constructor's read sequence into an existing object, so any field added to
     * writeToParcel must be added here and in the constructor.
     */
    public void readFromParcel(Parcel in) {
        agreementRegion = in.readString();
        agreementVersion = in.readString();
        agreementUrl = in.readString();
        isKRPushServiceSwitchEnable = in.readByte() != 0;
        agreements = in.createTypedArrayList(XDGAgreement.CREATOR);
        isUserAgreementUploaded = in.readByte() != 0;
        userAgreement = in.readString();
        privacyPolicy = in.readString();
        dataCollectionAgreementUrl = in.readString();
    }

    public static final Creator<AgreementConfig> CREATOR = new Creator<AgreementConfig>() {
        @Override
        public AgreementConfig createFromParcel(Parcel in) {
            return new AgreementConfig(in);
        }

        @Override
        public AgreementConfig[] newArray(int size) {
            return new AgreementConfig[size];
        }
    };

    @Override
    public String toString() {
        return "AgreementConfig{" +
                "agreementRegion='" + agreementRegion + '\'' +
                ", agreementVersion='" + agreementVersion + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", isKRPushServiceSwitchEnable=" + isKRPushServiceSwitchEnable +
                ", agreements=" + agreements +
                ", isUserAgreementUploaded=" + isUserAgreementUploaded +
                ", userAgreement=" + userAgreement +
                ", privacyPolicy=" + privacyPolicy +
                ", dataCollectionAgreementUrl=" + dataCollectionAgreementUrl +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the parcel layout that both readers depend on.
        dest.writeString(agreementRegion);
        dest.writeString(agreementVersion);
        dest.writeString(agreementUrl);
        dest.writeByte((byte) (isKRPushServiceSwitchEnable ? 1 : 0));
        dest.writeTypedList(agreements);
        dest.writeByte((byte) (isUserAgreementUploaded ? 1 : 0));
        dest.writeString(userAgreement);
        dest.writeString(privacyPolicy);
        dest.writeString(dataCollectionAgreementUrl);
    }
}
