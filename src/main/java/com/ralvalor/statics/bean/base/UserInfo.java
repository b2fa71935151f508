/*
 * Plain holder for a user id and that user's department ids; the list is stored and returned as
 * the same reference, with no copy and no null check.
 */
package com.ralvalor.statics.bean.base;

import java.util.List;

/**
 * 用户信息:用户id 及其所属的部门id,随每次上传发送
 */
public class UserInfo {
    private String userId;
    private List<String> depIds;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getDepIds() {
        return depIds;
    }

    public void setDepIds(List<String> depIds) {
        this.depIds = depIds;
    }
}
