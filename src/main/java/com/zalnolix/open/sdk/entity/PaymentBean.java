/*
 * Carries a payment request between Android components as a Parcelable: either a count of one prop
 * by its code, or a total amount under a pay name, plus the user's access token, open id and a
 * code. A Parcel holds values without names, so the Parcel constructor must read the eight fields
 * in exactly the order writeToParcel writes them. A field added to the class must go in at the
 * same position in both.
 */
package com.zalnolix.open.sdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a payment screen is asked to pay: a number of props by code, or a named amount, for a signed-in user.
 */
public class PaymentBean implements Parcelable {
    private String propCode;
    private int propNumber;
    private String accessToken;
    private String openId;
    private String code;
    /**
     * true: pay propNumber of the prop propCode; false: pay totalAmount under payName.
     */
    private boolean props;
    private String payName;
    private double totalAmount;

    public PaymentBean() {
    }

    /**
     * Called only through CREATOR when the object is rebuilt from a Parcel; the read order mirrors
     * writeToParcel.
     */
    protected PaymentBean(Parcel in) {
        propCode = in.readString();
        propNumber = in.readInt();
        accessToken = in.readString();
        openId = in.readString();
        code = in.readString();
        // props travels as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        props = in.readByte() != 0;
        payName = in.readString();
        totalAmount = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(propCode);
        dest.writeInt(propNumber);
        dest.writeString(accessToken);
        dest.writeString(openId);
        dest.writeString(code);
        dest.writeByte((byte) (props ? 1 : 0));
        dest.writeString(payName);
        dest.writeDouble(totalAmount);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild single objects and arrays of them
     * from a Parcel, so it must stay public, static and named so.
     */
    public static final Creator<PaymentBean> CREATOR = new Creator<PaymentBean>() {
        @Override
        public PaymentBean createFromParcel(Parcel in) {
            return new PaymentBean(in);
        }

        @Override
        public PaymentBean[] newArray(int size) {
            return new PaymentBean[size];
        }
    };

    public String getPropCode() {
        return propCode;
    }

    public void setPropCode(String propCode) {
        this.propCode = propCode;
    }

    public int getPropNumber() {
        return propNumber;
    }

    public void setPropNumber(int propNumber) {
        this.propNumber = propNumber;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isProps() {
        return props;
    }

    public void setProps(boolean props) {
        this.props = props;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
