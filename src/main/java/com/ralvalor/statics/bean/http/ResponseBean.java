/*
 * Upload response holder. Success is decided by string equality, so a null code or a value such as
 * "01" counts as failure.
 */
package com.ralvalor.statics.bean.http;

/**
 * 上传接口的返回:code 为 "1" 表示成功
 */
public class ResponseBean {
    private String code;
    private String message;

    public boolean isSuccess() {
        return "1".equals(code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
