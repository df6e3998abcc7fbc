/*
 * Pairs a session id with the message type to list, both fixed at construction.
 */
package com.mivilia.yicm.server.request.message;

/**
 * 某一类消息的列表
 */
public class MessageListReq {

    private String sessionid;
    private String types;

    public MessageListReq(String sessionid, String types) {
        this.sessionid = sessionid;
        this.types = types;
    }
}
