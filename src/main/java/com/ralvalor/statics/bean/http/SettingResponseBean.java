/*
 * Read-only holder for a settings-service reply with a typed payload. The numeric code and the
 * success flag are separate fields, and neither is derived from the other.
 */
package com.ralvalor.statics.bean.http;

/**
 * 设置服务的返回
 */
public class SettingResponseBean<T> {
    private int code;
    private boolean success;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
