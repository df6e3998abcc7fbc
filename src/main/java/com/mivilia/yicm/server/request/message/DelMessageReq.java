package com.mivilia.yicm.server.request.message;

/**
 * 删除消息：("all", null) 全部，(类型, null) 该类全部，(null, id) 单条
 */
public class DelMessageReq {

    private String sessionid;
    private String types;
    private String id;

    public DelMessageReq(String sessionid, String types, String id) {
        this.sessionid = sessionid;
        this.types = types;
        this.id = id;
    }
}
