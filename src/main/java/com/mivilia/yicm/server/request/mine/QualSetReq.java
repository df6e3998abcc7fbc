/*
 * Built with the default constructor and filled field by field through setters, so any field never
 * set stays null. A null types or organization is stored as it is, with no default put in its
 * place. Only the three image names have getters; every other field is write-only here.
 */
package com.mivilia.yicm.server.request.mine;

/**
 * 提交资质。province/city/area 为名称；types/organization 为类型 id，未重新选择时为 null；
 * biz_img/org_img/other_img 为 uploadPic 返回的文件名。
 */
public class QualSetReq {

    private String sessionid;
    private String name;
    private String biznum;
    private String contact;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String address;
    private String types;
    private String organization;
    private String biz_img;
    private String org_img;
    private String other_img;

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBiznum(String biznum) {
        this.biznum = biznum;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setBiz_img(String biz_img) {
        this.biz_img = biz_img;
    }

    public void setOrg_img(String org_img) {
        this.org_img = org_img;
    }

    public void setOther_img(String other_img) {
        this.other_img = other_img;
    }

    /**
     * Returns the stored name as it was set, or null if setBiz_img was never called; the other two
     * image getters behave the same way.
     */
    public String getBiz_img() {
        return biz_img;
    }

    public String getOrg_img() {
        return org_img;
    }

    public String getOther_img() {
        return other_img;
    }
}
