/*
 * Holds the session id, avatar and sex, all fixed at construction. Sex is a primitive int, so it
 * can never be null.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 修改头像和性别；avatar 为 null 表示头像不变，sex 1 男 2 女
 */
public class UploadAvatarReq {

    private String sessionid;
    private String avatar;
    private int sex;

    public UploadAvatarReq(String sessionid, String avatar, int sex) {
        this.sessionid = sessionid;
        this.avatar = avatar;
        this.sex = sex;
    }
}
