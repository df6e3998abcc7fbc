/*
 * Adds sessionid beside the inherited page and limit in the posted JSON.
 */
package com.mivilia.yicm.server.request;

/**
 * 带 sessionid 的分页请求
 */
public class LoadMWithIdReq extends LoadMoreReq {

    private String sessionid;

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
