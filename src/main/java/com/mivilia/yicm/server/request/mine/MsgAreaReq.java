/*
 * Pairs a session id with the message text, both fixed at construction.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 留言
 */
public class MsgAreaReq {

    private String sessionid;
    private String content;

    public MsgAreaReq(String sessionid, String content) {
        this.sessionid = sessionid;
        this.content = content;
    }
}
