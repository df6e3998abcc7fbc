/*
 * Pairs a session id with the new name, fixed at construction.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 设置姓名
 */
public class SetMyInfoReq {

    private String sessionid;
    private String name;

    public SetMyInfoReq(String sessionid, String name) {
        this.sessionid = sessionid;
        this.name = name;
    }
}
