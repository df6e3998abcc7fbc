/*
 * Holds the user's profile in one Data object that is read-only through getters. getData returns
 * the field as it stands, so it is null when the reply left it unset.
 */
package com.mivilia.yicm.server.response.mine;

import com.mivilia.yicm.server.response.Response;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfoResp extends Response {

    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Static and Serializable: it is passed to other screens in a Bundle.
     * status 1 = 已认证; order = 已有订单数 (0: 首单); order0/1/2 = 待付款/待发货/待收货数;
     * sex 1 男 2 女; province/city/area 为名称。
     */
    public static class Data implements Serializable {

        /**
         * Primitive ints stay 0 when never assigned, so a missing order count reads the same as a
         * first order.
         */
        private int status;
        private int order;
        private int order0;
        private int order1;
        private int order2;
        private int coupons;
        /**
         * Uses the same 1/2 coding as UploadAvatarReq.sex, so the value can be sent back
         * unchanged.
         */
        private int sex;
        private String avatar;
        private String name;
        private String phone;
        /**
         * Same field name as the referral code that RegisterReq sends.
         */
        private String tj_code;
        /**
         * Province, city and area are names, matching what QualSetReq sends in the same fields.
         */
        private String province;
        private String city;
        private String area;
        private String address;

        public int getStatus() {
            return status;
        }

        public int getOrder() {
            return order;
        }

        public int getOrder0() {
            return order0;
        }

        public int getOrder1() {
            return order1;
        }

        public int getOrder2() {
            return order2;
        }

        public int getCoupons() {
            return coupons;
        }

        public int getSex() {
            return sex;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getTj_code() {
            return tj_code;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getAddress() {
            return address;
        }
    }
}
