/*
 * Holds a response with one Data record of twelve String fields: name, biznum, area, address,
 * types, organization, contact, phone, status and the three image fields biz_img, org_img and
 * other_img.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

public class QualInfoResp extends Response {
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {

        /**
         * Unlike the other response records these fields are public, so any code can read or
         * overwrite them directly, bypassing the getters below; a getter and a direct read always
         * return the same value.
         */
        public String address;
        public String area;
        public String biz_img;
        public String biznum;
        public String contact;
        public String name;
        public String org_img;
        public String organization;
        public String other_img;
        public String phone;
        public String status;
        public String types;


        public String getName() {
            return name;
        }

        public String getBiznum() {
            return biznum;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }

        public String getTypes() {
            return types;
        }

        public String getOrganization() {
            return organization;
        }

        public String getContact() {
            return contact;
        }

        public String getPhone() {
            return phone;
        }

        public String getBiz_img() {
            return biz_img;
        }

        public String getOrg_img() {
            return org_img;
        }

        public String getOther_img() {
            return other_img;
        }

        public String getStatus() {
            return status;
        }
    }
}
