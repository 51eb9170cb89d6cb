/*
 * Generic response envelope with a code, message, success flag and typed payload.
 */
package com.zalnolix.protocol;

/**
 * @类描述：约定通用响应协议
 */
public class BaseProtocol<T> {
    public String code;
    public String msg;
    public boolean success;
    public T data;
}
