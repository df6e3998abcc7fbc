/*
 * Posted by getProvince as a JSON object whose only key is province.
 */
package com.mivilia.yicm.server.request.common;

/**
 * 按省份名称查询运费
 */
public class ProvinceReq {

    private String province;

    public ProvinceReq(String province) {
        this.province = province;
    }
}
