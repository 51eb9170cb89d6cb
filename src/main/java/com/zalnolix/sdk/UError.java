/*
 * Holds an error's code, message and detail as public mutable strings, all set by the single
 * constructor. toString prints all three in quotes, so a null field appears as 'null'.
 */
package com.zalnolix.sdk;

/**
 * @类描述：这是SDK调用过程中发生错误时的回调类
 */
public class UError {

    public String errorCode;
    public String errorMessage;
    public String errorDetail;

    public UError(String errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    @Override
    public String toString() {
        return "UError{" +
                "errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", errorDetail='" + errorDetail + '\'' +
                '}';
    }
}
