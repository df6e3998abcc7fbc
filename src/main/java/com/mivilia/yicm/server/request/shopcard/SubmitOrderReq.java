/*
 * Carries seventeen values together in one object: a session id, cartid, gid, name, phone, address
 * parts, gmodel, gnums, expressfee, cid, yfee, zfee, invoice and remarks. The class has no getters
 * or setters, so fields can only be given through the full constructor.
 */
package com.mivilia.yicm.server.request.shopcard;

public class SubmitOrderReq {

    private String sessionid;
    private String cartid;
    private String gid;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String area;
    private String address;
    private String gmodel;
    private int gnums;
    private int expressfee;
    private String cid;
    private int yfee;
    private int zfee;
    private String invoice;
    private String remarks;

    /**
     * Leaves every String field null and every int field 0.
     */
    public SubmitOrderReq(){}

    /**
     * Assigns the fields in declaration order. Many neighbouring parameters are Strings, so two
     * swapped arguments, for example city and area, still compile and are stored silently in the
     * wrong fields.
     */
    public SubmitOrderReq(String sessionid, String cartid, String gid, String name, String phone, String province, String city, String area, String address, String gmodel, int gnums, int expressfee, String cid, int yfee, int zfee, String invoice, String remarks) {
        this.sessionid = sessionid;
        this.cartid = cartid;
        this.gid = gid;
        this.name = name;
        this.phone = phone;
        this.province = province;
        this.city = city;
        this.area = area;
        this.address = address;
        this.gmodel = gmodel;
        this.gnums = gnums;
        this.expressfee = expressfee;
        this.cid = cid;
        this.yfee = yfee;
        this.zfee = zfee;
        this.invoice = invoice;
        this.remarks = remarks;
    }
}
