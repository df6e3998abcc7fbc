/*
 * Holds the types selector for a platform-info request, fixed at construction.
 */
package com.mivilia.yicm.server.request.common;

/**
 * 平台信息。types: 1-4 信息页, 5 最新版本号, 6 资质邮寄地址
 */
public class YicmInfoReq {

    private String types;

    public YicmInfoReq(String types) {
        this.types = types;
    }
}
