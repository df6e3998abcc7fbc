/*
 * String keys for stored user fields such as phone, nickname and session id, held as interface
 * constants.
 */
package com.mivilia.yicm.constant;

public interface SharePreConst {
    String PHONE = "phone";
    String NICKNAME = "nickname";
    String COUPON = "coupon";
    String IS_REWARD = "isreward";
    String SESSION_ID = "sessionid";
    String AVATAR = "avatar";
    String SEX = "sex";
    String STATUS="status";
}
