// Part of the replacement of the shop's server (which can't be had): every call of the shop's API.
package com.mivilia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One public method per call, named exactly as the call (misspellings included). Each takes the request
 * JSON and returns the reply's data (null = none), or throws a Refusal. Callers hold the lock on this object.
 */
class Shop {

    // Reply codes: 1000 success, 1002 third-party id not bound; the others are refusals.
    static final int INVALID_SESSION = 1001;
    static final int NOT_BOUND = 1002;
    static final int BAD_INPUT = 1003;
    static final int NOT_ALLOWED = 1004;
    static final int NO_STOCK = 1005;
    static final int NOT_SOLD_HERE = 1006;

    // Fixed salt of the sessions and of the stand-in signatures
    private static final String SALT = "yicm-shop-server";
    private static final String ALIPAY_APP_ID = "2021000000000000";
    private static final String WX_APP_ID = "wx0000000000000000";
    private static final String WX_PARTNER_ID = "1900000000";
    private static final long CODE_LIFE_MS = 10 * 60 * 1000L;
    private static final int DEFAULT_LIMIT = 20;
    private static final int FIRST_ORDER_MIN = 200000;
    private static final int FIRST_ORDER_OFF = 10000;

    /** A refusal: code, Chinese msg, and data when the reply must carry some (e.g. the 1002 third-party id). */
    static class Refusal extends RuntimeException {
        final int code;
        final Object data;

        Refusal(int code, String msg, Object data) {
            super(msg, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    private final State mState;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom mRandom = new SecureRandom();
    // phone#types -> code sent, and when it stops working
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, Long> mCodeExpiry = new HashMap<>();
    private final Map<String, String> mLastCode = new HashMap<>();
    // orderid -> the WeChat pay parameters made for it
    private final Map<String, Object> mPrepays = new HashMap<>();
    // marks the users made during this run: their sessions end with it
    private final String mEpoch = Long.toHexString(mRandom.nextLong());
    private String mBaseUrl = "http://localhost:8080/";

    Shop(State state) {
        mState = state;
    }

    void setPort(int port) {
        mBaseUrl = "http://localhost:" + port + "/";
    }

    String lastCode(String phone) {
        return mLastCode.get(phone);
    }

    byte[] file(String name) {
        return mState.files.get(name);
    }

    /** The data a refusal of this call carries: [] for lists, an object where the app reads one without checking. */
    Object emptyData(String call) {
        switch (call) {
            case "getGoodsClassify": case "getTop10": case "getGoodsCatalogs": case "getGoodsList":
            case "searchGoods": case "shoppingCardList": case "msgTypeList": case "msgList":
            case "getEnterTypes": case "getMechanismType": case "studyList": case "couponList": case "orderList":
                return new ArrayList<>();
            case "getHotGoods":
                return obj("catainfo", new ArrayList<>(), "goodsinfo", new ArrayList<>());
            case "getGoodsDetails":
                return obj("goods_info", new ArrayList<>(), "goods_img", new ArrayList<>());
            case "orderDetails":
                return obj("status", "", "goods", new ArrayList<>());
            case "logisticsInfo":
                return obj("status", "", "goods", obj("gid", "", "gimg", ""));
            case "getYicmInfo":
                return obj("content", "");
            case "getProvince":
                return obj("provinceid", "", "province", "", "price", 0);
            case "courseDetails":
                return obj("id", "", "img", "", "name", "", "subname", "", "addtime", "", "content", "");
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ codes and accounts

    public Object getVeriCode(JsonObject r) {
        String phone = phone(r);
        int types = num(r, "types");
        State.User u = mState.userByPhone(phone);
        switch (types) {
            case 1: // register
            case 2: // change phone: the new number
                if (u != null) {
                    throw refuse(BAD_INPUT, "该手机号已注册");
                }
                break;
            case 3: // forgot password
            case 4: // change password
                if (u == null) {
                    throw refuse(BAD_INPUT, "该手机号未注册");
                }
                break;
            case 5: // bind after a third-party login
                break;
            default:
                throw refuse(BAD_INPUT, "验证码类型不正确");
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mCodes.put(phone + "#" + types, code);
        mCodeExpiry.put(phone + "#" + types, System.currentTimeMillis() + CODE_LIFE_MS);
        mLastCode.put(phone, code);
        // No SMS gateway here: the text goes to the console.
        System.out.println("SMS " + phone + " " + code);
        System.out.flush();
        return null;
    }

    public Object login(JsonObject r) {
        String phone = text(r, "phone");
        String password = text(r, "password");
        if (phone.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入手机号");
        }
        State.User u = mState.userByPhone(phone);
        if (u == null) {
            throw refuse(BAD_INPUT, "该手机号未注册");
        }
        if (password.isEmpty() || !password.equals(u.password)) {
            throw refuse(BAD_INPUT, "密码错误");
        }
        return obj("status", u.status, "sessionid", session(u));
    }

    public Object register(JsonObject r) {
        String phone = phone(r);
        String password = text(r, "password");
        String tjCode = text(r, "tj_code");
        if (mState.userByPhone(phone) != null) {
            throw refuse(BAD_INPUT, "该手机号已注册");
        }
        if (password.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入密码");
        }
        checkReferrer(tjCode);
        useCode(phone, 1, text(r, "code"));
        newUser(phone, password, tjCode);
        return null;
    }

    public Object forgetPsw(JsonObject r) {
        String phone = phone(r);
        String password = text(r, "password");
        State.User u = mState.userByPhone(phone);
        if (u == null) {
            throw refuse(BAD_INPUT, "该手机号未注册");
        }
        if (password.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入密码");
        }
        useCode(phone, 3, text(r, "code"));
        u.password = password;
        return null;
    }

    /** Binds the Alipay user_id / WeChat openid / QQ qopenid to the phone's account (made if new). */
    public Object bindingPhone(JsonObject r) {
        String phone = phone(r);
        String tjCode = text(r, "tj_code");
        String kind = null;
        String id = null;
        for (String k : new String[]{"user_id", "openid", "qopenid"}) {
            if (!text(r, k).isEmpty()) {
                kind = k;
                id = text(r, k);
            }
        }
        if (kind == null) {
            throw refuse(BAD_INPUT, "缺少第三方账号");
        }
        State.User u = mState.userByPhone(phone);
        State.User owner = byThirdParty(kind, id);
        if (owner != null && owner != u) {
            throw refuse(NOT_ALLOWED, "该第三方账号已绑定其他手机号");
        }
        if (u != null && !thirdParty(u, kind).isEmpty() && !thirdParty(u, kind).equals(id)) {
            throw refuse(NOT_ALLOWED, "该手机号已绑定其他第三方账号");
        }
        if (u == null) {
            checkReferrer(tjCode);
        }
        useCode(phone, 5, text(r, "code"));
        if (u == null) {
            u = newUser(phone, "", tjCode);
        }
        if (kind.equals("user_id")) {
            u.alipay = id;
        } else if (kind.equals("openid")) {
            u.openid = id;
        } else {
            u.qopenid = id;
        }
        return obj("status", u.status, "sessionid", session(u));
    }

    /**
     * The WeChat code IS the WeChat user's identity here: this replacement has no WeChat service to
     * exchange the code for an openid with, so the code is taken as the openid.
     */
    public Object wechatLogin(JsonObject r) {
        return thirdPartyLogin("openid", text(r, "code"));
    }

    public Object qqLogin(JsonObject r) {
        return thirdPartyLogin("qopenid", text(r, "qopenid"));
    }

    public Object aLiLogin(JsonObject r) {
        return thirdPartyLogin("user_id", text(r, "user_id"));
    }

    /** Not a real RSA signature (no merchant key here): "sign=" + URL-encoded hex SHA-256 of the target id. */
    public Object getALiPaySign(JsonObject r) {
        String targetId = text(r, "target_id");
        if (targetId.isEmpty()) {
            throw refuse(BAD_INPUT, "参数错误");
        }
        return "sign=" + encode(hex(digest("SHA-256", targetId + ":" + SALT)));
    }

    public Object getUserInfo(JsonObject r) {
        State.User u = user(r);
        List<State.Order> orders = State.filter(mState.orders, o -> o.uid.equals(u.id));
        int coupons = State.filter(mState.coupons, c -> c.uid.equals(u.id) && "1".equals(couponStatus(c))).size();
        return obj("status", Integer.parseInt(u.status), "order", orders.size(),
                "order0", State.filter(orders, o -> o.status.equals("0")).size(),
                "order1", State.filter(orders, o -> o.status.equals("1")).size(),
                "order2", State.filter(orders, o -> o.status.equals("2")).size(), "coupons", coupons, "sex", u.sex,
                "avatar", url(u.avatar), "name", u.name, "phone", u.phone, "tj_code", u.tj_code,
                "province", u.province, "city", u.city, "area", u.area, "address", u.address);
    }

    public Object modifyName(JsonObject r) {
        State.User u = user(r);
        String name = text(r, "name");
        if (name.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入姓名");
        }
        if (!u.name.isEmpty()) {
            throw refuse(NOT_ALLOWED, "姓名已填写，不可修改");
        }
        u.name = name;
        return null;
    }

    /** Head and sex: a null avatar keeps the old one, sex 0 keeps the old sex. Data = the avatar URL. */
    public Object modifyHAS(JsonObject r) {
        State.User u = user(r);
        int sex = num(r, "sex");
        if (sex < 0 || sex > 2) {
            throw refuse(BAD_INPUT, "性别不正确");
        }
        String avatar = text(r, "avatar");
        if (!avatar.isEmpty()) {
            u.avatar = store(avatar);
        }
        if (sex != 0) {
            u.sex = sex;
        }
        return url(u.avatar);
    }

    public Object modifyPhone(JsonObject r) {
        State.User u = user(r);
        String phone = phone(r);
        if (phone.equals(u.phone)) {
            throw refuse(BAD_INPUT, "新手机号不能与原手机号相同");
        }
        if (mState.userByPhone(phone) != null) {
            throw refuse(BAD_INPUT, "该手机号已注册");
        }
        useCode(phone, 2, text(r, "code"));
        u.phone = phone;
        return null;
    }

    public Object modifyPsw(JsonObject r) {
        State.User u = user(r);
        String phone = text(r, "phone");
        String password = text(r, "password");
        if (!phone.equals(u.phone)) {
            throw refuse(BAD_INPUT, "手机号与当前账号不符");
        }
        if (password.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入密码");
        }
        useCode(phone, 4, text(r, "code"));
        u.password = password;
        return null;
    }

    // ------------------------------------------------------------------ uploads, qualification, invoice

    public Object uploadPic(JsonObject r) {
        return store(text(r, "img"));
    }

    /**
     * Upsert: a null field keeps the stored value. Province, city and area come as ids and are kept as
     * names. A complete record approves the user (no reviewer here).
     */
    public Object setQualInfo(JsonObject r) {
        State.User u = user(r);
        State.Qual old = mState.qual(u.id);
        State.Qual q = new State.Qual();
        if (old != null) {
            q = mGson.fromJson(mGson.toJson(old), State.Qual.class);
        }
        q.uid = u.id;
        q.name = keep(r, "name", q.name);
        q.biznum = keep(r, "biznum", q.biznum);
        q.contact = keep(r, "contact", q.contact);
        q.phone = keep(r, "phone", q.phone);
        q.province = place(r, "province", q.province);
        q.city = place(r, "city", q.city);
        q.area = place(r, "area", q.area);
        q.address = keep(r, "address", q.address);
        q.types = keep(r, "types", q.types);
        q.organization = keep(r, "organization", q.organization);
        q.biz_img = fileName(keep(r, "biz_img", q.biz_img));
        q.org_img = fileName(keep(r, "org_img", q.org_img));
        q.other_img = fileName(keep(r, "other_img", q.other_img));
        if (!empty(q.types) && State.item(mState.enterTypes, q.types) == null) {
            throw refuse(BAD_INPUT, "企业类型不正确");
        }
        if (!empty(q.organization) && State.item(mState.mechanismTypes, q.organization) == null) {
            throw refuse(BAD_INPUT, "机构类型不正确");
        }
        for (String img : new String[]{q.biz_img, q.org_img, q.other_img}) {
            if (!empty(img) && !mState.files.containsKey(img)) {
                throw refuse(BAD_INPUT, "图片不存在，请重新上传");
            }
        }
        if (empty(q.name) || empty(q.biznum) || empty(q.contact) || empty(q.phone) || empty(q.province)
                || empty(q.city) || empty(q.area) || empty(q.address) || empty(q.types) || empty(q.organization)
                || (empty(q.biz_img) && empty(q.org_img) && empty(q.other_img))) {
            throw refuse(BAD_INPUT, "资质信息不完整");
        }
        q.status = "1";
        if (old != null) {
            mState.quals.remove(old);
        }
        mState.quals.add(q);
        u.status = "1";
        u.province = q.province;
        u.city = q.city;
        u.area = q.area;
        u.address = q.address;
        return null;
    }

    public Object getQualInfo(JsonObject r) {
        State.User u = user(r);
        State.Qual q = mState.qual(u.id);
        if (q == null) {
            q = new State.Qual();
            q.status = "0";
        }
        State.Item type = State.item(mState.enterTypes, s(q.types));
        State.Item org = State.item(mState.mechanismTypes, s(q.organization));
        String area = (s(q.province) + " " + s(q.city) + " " + s(q.area)).trim();
        return obj("name", s(q.name), "biznum", s(q.biznum), "area", area, "address", s(q.address),
                "types", type == null ? "" : type.name, "organization", org == null ? "" : org.name,
                "contact", s(q.contact), "phone", s(q.phone), "biz_img", url(q.biz_img),
                "org_img", url(q.org_img), "other_img", url(q.other_img), "status", s(q.status));
    }

    public Object invoicInfo(JsonObject r) {
        State.User u = user(r);
        State.Invoice i = mState.invoice(u.id);
        if (i == null) {
            return obj("name", "", "biznum", "", "biz_img", "");
        }
        return obj("name", s(i.name), "biznum", s(i.biznum), "biz_img", url(i.biz_img));
    }

    public Object setInvoicInfo(JsonObject r) {
        State.User u = user(r);
        String name = text(r, "name");
        String biznum = text(r, "biznum");
        if (name.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入发票抬头");
        }
        if (biznum.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入税号");
        }
        State.Invoice i = mState.invoice(u.id);
        if (i == null) {
            i = new State.Invoice();
            i.uid = u.id;
            i.biz_img = "";
            mState.invoices.add(i);
        }
        i.name = name;
        i.biznum = biznum;
        return null;
    }

    // ------------------------------------------------------------------ info pages and lists

    public Object getYicmInfo(JsonObject r) {
        String content = mState.infos.get(text(r, "types"));
        if (content == null) {
            throw refuse(BAD_INPUT, "页面不存在");
        }
        return obj("content", content);
    }

    /** Postage to a province (by name). */
    public Object getProvince(JsonObject r) {
        String name = text(r, "province");
        State.Postage p = mState.postage(name);
        if (p == null) {
            throw new Refusal(BAD_INPUT, "该地区暂不支持配送", obj("provinceid", "", "province", name, "price", 0));
        }
        return obj("provinceid", p.provinceid, "province", p.province, "price", p.price);
    }

    public Object getEnterTypes(JsonObject r) {
        return items(mState.enterTypes);
    }

    public Object getMechanismType(JsonObject r) {
        return items(mState.mechanismTypes);
    }

    public Object studyList(JsonObject r) {
        List<Object> list = new ArrayList<>();
        for (State.Course c : page(mState.courses, r)) {
            list.add(obj("id", c.id, "img", url(c.img), "name", c.name, "subname", c.subname, "addtime", c.addtime));
        }
        return list;
    }

    public Object courseDetails(JsonObject r) {
        String id = text(r, "id");
        for (State.Course c : mState.courses) {
            if (c.id.equals(id)) {
                return obj("id", c.id, "img", url(c.img), "name", c.name, "subname", c.subname,
                        "addtime", c.addtime, "content", html(c.content));
            }
        }
        throw refuse(BAD_INPUT, "课程不存在");
    }

    // ------------------------------------------------------------------ goods

    public Object getGoodsClassify(JsonObject r) {
        List<Object> list = new ArrayList<>();
        for (State.Catalog c : mState.catalogs) {
            list.add(obj("cataid", c.cataid, "img", url(c.img), "name", c.name, "description", c.description));
        }
        return list;
    }

    public Object getGoodsCatalogs(JsonObject r) {
        List<Object> list = new ArrayList<>();
        for (State.Catalog c : mState.catalogs) {
            list.add(obj("cataid", c.cataid, "name", c.name));
        }
        return list;
    }

    /** Hot goods of a catalogue ("" = all); catainfo starts with {"", "全部"}. */
    public Object getHotGoods(JsonObject r) {
        String cataid = text(r, "cataid");
        if (!cataid.isEmpty() && mState.catalog(cataid) == null) {
            throw refuse(BAD_INPUT, "分类不存在");
        }
        List<Object> catalogs = new ArrayList<>();
        catalogs.add(obj("cataid", "", "name", "全部"));
        for (State.Catalog c : mState.catalogs) {
            catalogs.add(obj("cataid", c.cataid, "name", c.name));
        }
        List<Object> goods = new ArrayList<>();
        for (State.Goods g : mState.goods) {
            if (g.hot && (cataid.isEmpty() || cataid.equals(g.cataid))) {
                goods.add(summary(g));
            }
        }
        return obj("catainfo", catalogs, "goodsinfo", goods);
    }

    public Object getTop10(JsonObject r) {
        List<State.Goods> top = State.filter(mState.goods, g -> g.top > 0);
        top.sort(Comparator.comparingInt(g -> g.top));
        return summaries(top.subList(0, Math.min(10, top.size())));
    }

    public Object getGoodsList(JsonObject r) {
        String cataid = text(r, "cataid");
        return summaries(page(State.filter(mState.goods, g -> cataid.isEmpty() || cataid.equals(g.cataid)), r));
    }

    /** Name, barcode and licence number (批准文号) are searched, ignoring case. */
    public Object searchGoods(JsonObject r) {
        String keyword = text(r, "keyword").toLowerCase();
        if (keyword.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入关键字");
        }
        return summaries(page(State.filter(mState.goods, g -> s(g.name).toLowerCase().contains(keyword)
                || s(g.barcode).toLowerCase().contains(keyword) || s(g.licensor).toLowerCase().contains(keyword)), r));
    }

    /** area: 2 = sold in the user's province (or no user / no province known), 1 = not sold there. */
    public Object getGoodsDetails(JsonObject r) {
        State.Goods g = goods(text(r, "gid"));
        State.User u = sessionUser(text(r, "sessionid"));
        List<Object> specs = new ArrayList<>();
        for (State.Spec sp : g.specs) {
            specs.add(obj("ex_name", sp.ex_name, "ex_price", sp.ex_price));
        }
        List<Object> imgs = new ArrayList<>();
        for (String img : g.imgs) {
            imgs.add(obj("img", url(img)));
        }
        return obj("gid", g.gid, "name", g.name, "licensor", g.licensor, "factory", g.factory, "drug", g.drug,
                "stock", g.stock, "area", soldTo(g, u == null ? "" : u.province) ? 2 : 1,
                "sellingtxt", g.sellingtxt, "fexp", g.fexp, "content", html(g.content), "instructions", g.instructions,
                "parameter", g.parameter, "mprice", g.mprice, "rprice", g.rprice, "tprice", g.tprice,
                "goods_info", specs, "goods_img", imgs);
    }

    // ------------------------------------------------------------------ cart

    /** Adds to the row of the same goods and spec, or makes a new row. */
    public Object addShoppingCard(JsonObject r) {
        State.User u = buyer(r);
        State.Goods g = goods(text(r, "gid"));
        String gmodel = spec(g, text(r, "gmodel"));
        int gnums = num(r, "gnums");
        if (gnums < 1) {
            throw refuse(BAD_INPUT, "购买数量不正确");
        }
        if (!soldTo(g, u.province)) {
            throw refuse(NOT_SOLD_HERE, g.name + "不在您所在地区销售");
        }
        State.Cart row = State.find(mState.carts,
                c -> c.uid.equals(u.id) && c.gid.equals(g.gid) && c.gmodel.equals(gmodel));
        int total = gnums + (row == null ? 0 : row.gnums);
        if (total > g.stock) {
            throw refuse(NO_STOCK, "库存不足");
        }
        if (row == null) {
            row = new State.Cart();
            row.id = mState.newId();
            row.uid = u.id;
            row.gid = g.gid;
            row.gmodel = gmodel;
            mState.carts.add(row);
        }
        row.gnums = total;
        return null;
    }

    /** Sets the row's quantity (absolute). */
    public Object updateCart(JsonObject r) {
        State.User u = user(r);
        State.Cart row = cartRow(u, text(r, "id"));
        int gnums = num(r, "gnums");
        if (gnums < 1) {
            throw refuse(BAD_INPUT, "购买数量不能少于1");
        }
        if (gnums > goods(row.gid).stock) {
            throw refuse(NO_STOCK, "库存不足");
        }
        row.gnums = gnums;
        return null;
    }

    public Object delShoppingCard(JsonObject r) {
        State.User u = user(r);
        List<String> ids = ids(text(r, "id"));
        if (!mState.carts.removeIf(c -> c.uid.equals(u.id) && ids.contains(c.id))) {
            throw refuse(BAD_INPUT, "购物车商品不存在");
        }
        return null;
    }

    /** Newest rows first; gmodel is left out (null) when the goods has no specs. */
    public Object shoppingCardList(JsonObject r) {
        State.User u = user(r);
        List<State.Cart> rows = State.filter(mState.carts, c -> c.uid.equals(u.id));
        rows.sort(Comparator.comparingLong((State.Cart c) -> Long.parseLong(c.id)).reversed());
        List<Object> list = new ArrayList<>();
        for (State.Cart c : page(rows, r)) {
            State.Goods g = mState.goods(c.gid);
            list.add(obj("id", c.id, "gid", g.gid, "gimg", url(g.img), "gname", g.name,
                    "gmodel", c.gmodel.isEmpty() ? null : c.gmodel, "gprice", price(g, c.gmodel), "gnums", c.gnums));
        }
        return list;
    }

    // ------------------------------------------------------------------ orders

    /**
     * From cart rows (cartid "1,2") or one goods (gid, gmodel, gnums). The client's amounts are advisory:
     * gfee from current prices, postage by the order's province, the coupon (cid) if unused, owned and
     * gfee >= req, 10000 off a first order of at least 200000, zfee = gfee + expressfee - yfee.
     */
    public Object submitOrder(JsonObject r) {
        State.User u = buyer(r);
        State.Order o = new State.Order();
        o.uid = u.id;
        o.name = or(text(r, "name"), u.name);
        o.phone = or(text(r, "phone"), u.phone);
        o.province = or(text(r, "province"), u.province);
        o.city = or(text(r, "city"), u.city);
        o.area = or(text(r, "area"), u.area);
        o.address = or(text(r, "address"), u.address);
        o.invoice = or(text(r, "invoice"), "1");
        o.remarks = text(r, "remarks");
        if (o.province.isEmpty() || o.address.isEmpty()) {
            throw refuse(BAD_INPUT, "请填写收货地址");
        }
        State.Postage postage = mState.postage(o.province);
        if (postage == null) {
            throw refuse(BAD_INPUT, "该地区暂不支持配送");
        }
        // the lines
        List<State.Cart> rows = new ArrayList<>();
        String cartid = text(r, "cartid");
        if (!cartid.isEmpty()) {
            for (String id : ids(cartid)) {
                rows.add(cartRow(u, id));
            }
        } else {
            State.Cart one = new State.Cart();
            State.Goods g = goods(text(r, "gid"));
            one.gid = g.gid;
            one.gmodel = spec(g, text(r, "gmodel"));
            one.gnums = num(r, "gnums");
            rows.add(one);
        }
        Map<String, Integer> need = new HashMap<>();
        int znums = 0;
        for (State.Cart c : rows) {
            State.Goods g = mState.goods(c.gid);
            if (c.gnums < 1) {
                throw refuse(BAD_INPUT, "购买数量不正确");
            }
            if (!soldTo(g, o.province)) {
                throw refuse(NOT_SOLD_HERE, g.name + "不在" + o.province + "销售");
            }
            Integer before = need.get(g.gid);
            need.put(g.gid, (before == null ? 0 : before) + c.gnums);
            if (need.get(g.gid) > g.stock) {
                throw refuse(NO_STOCK, g.name + "库存不足");
            }
            State.Line line = new State.Line();
            line.gid = g.gid;
            line.gname = g.name;
            line.gimg = g.img;
            line.gmodel = c.gmodel;
            line.gprice = price(g, c.gmodel);
            line.gnums = c.gnums;
            o.goods.add(line);
            o.gfee += line.gprice * line.gnums;
            znums += c.gnums;
        }
        // the amounts
        o.expressfee = postage.price;
        State.Coupon coupon = null;
        String cid = text(r, "cid");
        if (!cid.isEmpty()) {
            coupon = coupon(u, cid);
            if (!"1".equals(couponStatus(coupon))) {
                throw refuse(NOT_ALLOWED, "该优惠券不可用");
            }
            if (o.gfee < coupon.req) {
                throw refuse(NOT_ALLOWED, "未达到优惠券使用条件");
            }
            o.yfee += coupon.yfee;
        }
        if (orderCount(u) == 0 && o.gfee >= FIRST_ORDER_MIN) {
            o.yfee += FIRST_ORDER_OFF;
        }
        o.zfee = Math.max(0, o.gfee + o.expressfee - o.yfee);
        // commit: stock, coupon, cart, order, message
        for (Map.Entry<String, Integer> e : need.entrySet()) {
            mState.goods(e.getKey()).stock -= e.getValue();
        }
        if (coupon != null) {
            coupon.status = "2";
            o.cid = coupon.cid;
        } else {
            o.cid = "";
        }
        mState.carts.removeAll(rows);
        o.orderid = mState.newId();
        o.ordernum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.orderid;
        o.addtime = now();
        o.status = "0";
        o.express = "";
        o.expressnum = "";
        o.logistics = "";
        mState.orders.add(o);
        message(u, "2", "订单提交成功", "您的订单" + o.ordernum + "已提交，共" + znums + "件，应付"
                + yuan(o.zfee) + "元。", o.orderid, "0");
        return obj("orderid", o.orderid, "ordernum", o.ordernum, "zfee", o.zfee);
    }

    /** status "10" (or empty) = all, else the orders of that status; newest first. */
    public Object orderList(JsonObject r) {
        State.User u = user(r);
        String status = text(r, "status");
        List<State.Order> found = State.filter(mState.orders, o -> o.uid.equals(u.id)
                && (status.isEmpty() || status.equals("10") || status.equals(o.status)));
        found.sort(Comparator.comparingLong((State.Order o) -> Long.parseLong(o.orderid)).reversed());
        List<Object> list = new ArrayList<>();
        for (State.Order o : page(found, r)) {
            int znums = 0;
            for (State.Line l : o.goods) {
                znums += l.gnums;
            }
            list.add(obj("orderid", o.orderid, "ordernum", o.ordernum, "status", o.status, "zfee", o.zfee,
                    "znums", znums, "goods", lines(o)));
        }
        return list;
    }

    public Object orderDetails(JsonObject r) {
        State.Order o = order(user(r), text(r, "orderid"));
        return obj("orderid", o.orderid, "ordernum", o.ordernum, "status", o.status, "addtime", o.addtime,
                "name", o.name, "phone", o.phone, "address", fullAddress(o), "invoice", s(o.invoice),
                "gfee", o.gfee, "expressfee", o.expressfee, "yfee", o.yfee, "zfee", o.zfee, "goods", lines(o));
    }

    /** Only from 0 (to pay) to 5 (cancelled); the stock and the coupon come back. */
    public Object cancleOrder(JsonObject r) {
        State.Order o = order(user(r), text(r, "orderid"));
        if (!o.status.equals("0")) {
            throw refuse(NOT_ALLOWED, "当前订单状态不可取消");
        }
        o.status = "5";
        for (State.Line l : o.goods) {
            State.Goods g = mState.goods(l.gid);
            if (g != null) {
                g.stock += l.gnums;
            }
        }
        for (State.Coupon c : mState.coupons) {
            if (c.cid.equals(o.cid) && c.status.equals("2")) {
                c.status = "1";
            }
        }
        return null;
    }

    /** Only from 1 (paid, to ship); no back office settles it later, so the order is closed at once (5). */
    public Object refundApply(JsonObject r) {
        State.Order o = order(user(r), text(r, "orderid"));
        if (!o.status.equals("1")) {
            throw refuse(NOT_ALLOWED, "当前订单状态不可申请退款");
        }
        o.status = "5";
        return null;
    }

    /** Only from 2 (shipped) to 3 (done). */
    public Object confirmOrder(JsonObject r) {
        State.Order o = order(user(r), text(r, "orderid"));
        if (!o.status.equals("2")) {
            throw refuse(NOT_ALLOWED, "当前订单状态不可确认收货");
        }
        o.status = "3";
        return null;
    }

    public Object logisticsInfo(JsonObject r) {
        State.Order o = order(user(r), text(r, "orderid"));
        if (!o.status.equals("2")) {
            throw refuse(NOT_ALLOWED, "订单未在配送中，暂无物流信息");
        }
        State.Line first = o.goods.get(0);
        return obj("ordernum", o.ordernum, "status", s(o.logistics), "express", s(o.express),
                "expressnum", s(o.expressnum), "address", fullAddress(o),
                "goods", obj("gid", first.gid, "gimg", url(first.gimg)));
    }

    /**
     * The Alipay order string for PayTask.payV2, built from the order. Not signed for real (no merchant
     * key here): sign is a SHA-256 of the unsigned string. Nothing becomes paid on this server.
     */
    public Object pay(JsonObject r) {
        State.Order o = payable(r);
        Map<String, Object> biz = new LinkedHashMap<>();
        biz.put("timeout_express", "30m");
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        biz.put("total_amount", yuan2(o.zfee));
        biz.put("subject", o.goods.get(0).gname + (o.goods.size() > 1 ? "等" : ""));
        biz.put("body", "订单" + o.ordernum);
        biz.put("out_trade_no", o.ordernum);
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", ALIPAY_APP_ID);
        params.put("biz_content", mGson.toJson(biz));
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("sign_type", "RSA2");
        params.put("timestamp", now());
        params.put("version", "1.0");
        StringBuilder raw = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            String sep = raw.length() == 0 ? "" : "&";
            raw.append(sep).append(e.getKey()).append('=').append(e.getValue());
            encoded.append(sep).append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        // Alipay checks an RSA2 sign as a SHA256withRSA signature made with the merchant's private
        // key. It is verified with the matching public key. This Base64 SHA-256 digest of the
        // sorted raw string plus SALT is sent under sign_type RSA2, so Alipay's own check would
        // not accept it. The raw, unencoded pairs are what get hashed, while the returned string
        // carries the URL-encoded values.
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", raw + SALT));
        return encoded + "&sign=" + encode(sign);
    }

    /**
     * WeChat app-pay parameters built from the order. The prepay id is made up (no WeChat service here);
     * sign follows WeChat's MD5 scheme with a fixed stand-in key. As with WeChat, an order asked for again
     * gets the prepay it already has. Nothing becomes paid on this server.
     */
    public Object wechatPay(JsonObject r) {
        State.Order o = payable(r);
        // A WeChat prepay id stops working two hours after WeChat issues it. This map keeps each
        // order's parameters for the whole run, so a repeated request for the same order returns
        // the first noncestr, timestamp and sign however old they are.
        if (mPrepays.containsKey(o.orderid)) {
            return mPrepays.get(o.orderid);
        }
        long timestamp = System.currentTimeMillis() / 1000;
        String prepayid = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + hex(digest("SHA-256", o.ordernum + ":" + o.zfee)).substring(0, 16);
        String noncestr = hex(digest("MD5", o.orderid + ":" + timestamp + ":" + mRandom.nextInt()));
        String unsigned = "appid=" + WX_APP_ID + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                + WX_PARTNER_ID + "&prepayid=" + prepayid + "&timestamp=" + timestamp;
        String sign = hex(digest("MD5", unsigned + "&key=" + SALT)).toUpperCase();
        Object prepay = obj("appid", WX_APP_ID, "partnerid", WX_PARTNER_ID, "prepayid", prepayid, "noncestr", noncestr,
                "timestamp", timestamp, "sign", sign);
        mPrepays.put(o.orderid, prepay);
        return prepay;
    }

    // ------------------------------------------------------------------ coupons

    /** status "1" unused, "2" used, "3" expired (an unused one past its endtime counts as expired). */
    public Object couponList(JsonObject r) {
        State.User u = user(r);
        String status = text(r, "status");
        List<State.Coupon> found = State.filter(mState.coupons,
                c -> c.uid.equals(u.id) && (status.isEmpty() || status.equals(couponStatus(c))));
        List<Object> list = new ArrayList<>();
        for (State.Coupon c : page(found, r)) {
            list.add(obj("cid", c.cid, "req", c.req, "yfee", c.yfee, "starttime", c.starttime, "endtime", c.endtime));
        }
        return list;
    }

    public Object delCoupons(JsonObject r) {
        State.User u = user(r);
        List<String> ids = ids(text(r, "cid"));
        if (!mState.coupons.removeIf(c -> c.uid.equals(u.id) && ids.contains(c.cid))) {
            throw refuse(BAD_INPUT, "优惠券不存在");
        }
        return null;
    }

    /** types 1 (WeChat share): once per user, a 10.00 coupon on orders of 100.00 or more, valid 30 days. */
    public Object shareGetCoupon(JsonObject r) {
        State.User u = user(r);
        if (num(r, "types") != 1) {
            throw refuse(BAD_INPUT, "领取方式不正确");
        }
        if (u.shared) {
            throw refuse(NOT_ALLOWED, "已领取过优惠券");
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        State.Coupon c = new State.Coupon();
        c.cid = mState.newId();
        c.uid = u.id;
        c.req = 10000;
        c.yfee = 1000;
        c.starttime = day.format(cal.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 30);
        c.endtime = day.format(cal.getTime());
        c.status = "1";
        mState.coupons.add(c);
        u.shared = true;
        message(u, "3", "分享成功，获得优惠券", "满" + yuan(c.req) + "元减" + yuan(c.yfee) + "元优惠券已发放到您的账户。",
                c.cid, "0");
        return null;
    }

    // ------------------------------------------------------------------ messages

    /** One row per message type of the user: latest name and time, the type's icon, push "1" if unread. */
    public Object msgTypeList(JsonObject r) {
        State.User u = user(r);
        Map<Integer, State.Message> latest = new TreeMap<>();
        Map<Integer, Boolean> unread = new HashMap<>();
        for (State.Message m : mState.messages) {
            if (m.uid.equals(u.id)) {
                Integer t = Integer.valueOf(m.types);
                State.Message l = latest.get(t);
                if (l == null || newer(m, l)) {
                    latest.put(t, m);
                }
                unread.put(t, Boolean.TRUE.equals(unread.get(t)) || "0".equals(m.status));
            }
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, State.Message> e : latest.entrySet()) {
            State.Message m = e.getValue();
            list.add(obj("types", m.types, "name", m.name, "img", url(mState.msgImgs.get(m.types)),
                    "addtime", m.addtime, "push", unread.get(e.getKey()) ? "1" : "0"));
        }
        return list;
    }

    /** The messages of one type, newest first (status as it was); they are read from now on. */
    public Object msgList(JsonObject r) {
        State.User u = user(r);
        String types = text(r, "types");
        List<State.Message> found = State.filter(mState.messages, m -> m.uid.equals(u.id) && m.types.equals(types));
        found.sort((a, b) -> newer(a, b) ? -1 : newer(b, a) ? 1 : 0);
        List<Object> list = new ArrayList<>();
        for (State.Message m : found) {
            list.add(obj("id", m.id, "name", m.name, "content", m.content, "addtime", m.addtime,
                    "types", m.types, "bindid", s(m.bindid), "status", m.status));
            m.status = "1";
        }
        return list;
    }

    /** types "all" = every message; another types = that type; else id = one message. */
    public Object deleteMsg(JsonObject r) {
        State.User u = user(r);
        String types = text(r, "types");
        String id = text(r, "id");
        if (types.isEmpty() && id.isEmpty()) {
            throw refuse(BAD_INPUT, "参数错误");
        }
        boolean removed = mState.messages.removeIf(m -> m.uid.equals(u.id)
                && (types.equals("all") || (!types.isEmpty() ? m.types.equals(types) : m.id.equals(id))));
        if (!removed && types.isEmpty()) {
            throw refuse(BAD_INPUT, "消息不存在");
        }
        return null;
    }

    /** Feedback: kept, and shown to the user as a (read) type-10 message. */
    public Object msgArea(JsonObject r) {
        State.User u = user(r);
        String content = text(r, "content");
        if (content.isEmpty()) {
            throw refuse(BAD_INPUT, "请输入留言内容");
        }
        State.Feedback f = new State.Feedback();
        f.uid = u.id;
        f.content = content;
        f.addtime = now();
        mState.feedback.add(f);
        message(u, "10", "我的留言", content, "", "1");
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private Object thirdPartyLogin(String kind, String id) {
        if (id.isEmpty()) {
            throw refuse(BAD_INPUT, "参数错误");
        }
        State.User u = byThirdParty(kind, id);
        if (u == null) {
            throw new Refusal(NOT_BOUND, "该账号未绑定手机号", obj("sessionid", "", "status", "", kind, id));
        }
        return obj("sessionid", session(u), "status", u.status, kind, id);
    }

    private State.User byThirdParty(String kind, String id) {
        return State.find(mState.users, u -> id.equals(thirdParty(u, kind)));
    }

    private static String thirdParty(State.User u, String kind) {
        return s(kind.equals("user_id") ? u.alipay : kind.equals("openid") ? u.openid : u.qopenid);
    }

    private void checkReferrer(String tjCode) {
        if (!tjCode.isEmpty() && State.find(mState.users, u -> tjCode.equalsIgnoreCase(u.tj_code)) == null) {
            throw refuse(BAD_INPUT, "推荐码不存在");
        }
    }

    private State.User newUser(String phone, String password, String refCode) {
        State.User u = new State.User();
        u.id = mState.newId();
        u.phone = phone;
        u.password = password;
        u.name = "";
        u.avatar = "";
        u.tj_code = "TJ" + u.id;
        u.ref_code = refCode;
        u.status = "0";
        u.province = "";
        u.city = "";
        u.area = "";
        u.address = "";
        u.epoch = mEpoch;
        mState.users.add(u);
        return u;
    }

    /** Checks the code sent to (phone, types) and uses it up. */
    private void useCode(String phone, int types, String code) {
        String key = phone + "#" + types;
        String sent = mCodes.get(key);
        if (sent == null || code.isEmpty() || !sent.equals(code) || mCodeExpiry.get(key) < System.currentTimeMillis()) {
            throw refuse(BAD_INPUT, "验证码错误或已过期");
        }
        mCodes.remove(key);
        mCodeExpiry.remove(key);
    }

    /**
     * Sessions are derived from the user id (and, for users made after the seed, a random mark of this
     * run), so the seed users' sessions survive a restart and nothing needs to be stored.
     */
    private String session(State.User u) {
        return hex(digest("SHA-256", SALT + ":" + u.id + ":" + s(u.epoch))).substring(0, 32);
    }

    private State.User sessionUser(String sessionid) {
        return sessionid.isEmpty() ? null : State.find(mState.users, u -> session(u).equals(sessionid));
    }

    private State.User user(JsonObject r) {
        State.User u = sessionUser(text(r, "sessionid"));
        if (u == null) {
            throw refuse(INVALID_SESSION, "登录已失效");
        }
        return u;
    }

    /** A user who may buy: signed in and approved. */
    private State.User buyer(JsonObject r) {
        State.User u = user(r);
        if (!"1".equals(u.status)) {
            throw refuse(NOT_ALLOWED, "请前往资质管理进行认证");
        }
        return u;
    }

    private State.Goods goods(String gid) {
        State.Goods g = mState.goods(gid);
        if (g == null) {
            throw refuse(BAD_INPUT, "商品不存在");
        }
        return g;
    }

    /** The spec name to store: one of the goods' ex_name, or "" for goods without specs. */
    private static String spec(State.Goods g, String gmodel) {
        if (g.specs.isEmpty()) {
            if (!gmodel.isEmpty()) {
                throw refuse(BAD_INPUT, "商品规格不存在");
            }
            return "";
        }
        for (State.Spec sp : g.specs) {
            if (sp.ex_name.equals(gmodel)) {
                return gmodel;
            }
        }
        throw refuse(BAD_INPUT, gmodel.isEmpty() ? "请选择商品规格" : "商品规格不存在");
    }

    private static int price(State.Goods g, String gmodel) {
        for (State.Spec sp : g.specs) {
            if (sp.ex_name.equals(gmodel)) {
                return sp.ex_price;
            }
        }
        return g.mprice;
    }

    private static boolean soldTo(State.Goods g, String province) {
        return empty(province) || g.provinces.isEmpty() || g.provinces.contains(province);
    }

    private State.Cart cartRow(State.User u, String id) {
        State.Cart found = State.find(mState.carts, x -> x.uid.equals(u.id) && x.id.equals(id));
        if (found == null) {
            throw refuse(BAD_INPUT, "购物车商品不存在");
        }
        return found;
    }

    private State.Order order(State.User u, String orderid) {
        State.Order found = State.find(mState.orders, x -> x.uid.equals(u.id) && x.orderid.equals(orderid));
        if (found == null) {
            throw refuse(BAD_INPUT, "订单不存在");
        }
        return found;
    }

    private State.Order payable(JsonObject r) {
        State.Order o = order(user(r), text(r, "orderid"));
        if (!o.status.equals("0")) {
            throw refuse(NOT_ALLOWED, "当前订单状态不可支付");
        }
        return o;
    }

    private int orderCount(State.User u) {
        return State.filter(mState.orders, o -> o.uid.equals(u.id)).size();
    }

    private State.Coupon coupon(State.User u, String cid) {
        State.Coupon found = State.find(mState.coupons, x -> x.uid.equals(u.id) && x.cid.equals(cid));
        if (found == null) {
            throw refuse(BAD_INPUT, "优惠券不存在");
        }
        return found;
    }

    private static String couponStatus(State.Coupon c) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return "1".equals(c.status) && c.endtime.compareTo(today) < 0 ? "3" : c.status;
    }

    private void message(State.User u, String types, String name, String content, String bindid, String status) {
        State.Message m = new State.Message();
        m.id = mState.newId();
        m.uid = u.id;
        m.types = types;
        m.name = name;
        m.content = content;
        m.addtime = now();
        m.bindid = bindid;
        m.status = status;
        mState.messages.add(m);
    }

    private static boolean newer(State.Message a, State.Message b) {
        int c = a.addtime.compareTo(b.addtime);
        return c != 0 ? c > 0 : Long.parseLong(a.id) > Long.parseLong(b.id);
    }

    /** Stores a data-URI (or bare base64) image; returns its file name. */
    private String store(String dataUri) {
        String base64 = dataUri.startsWith("data:") ? dataUri.substring(dataUri.indexOf(',') + 1) : dataUri;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0 || !dataUri.startsWith("data:") || dataUri.indexOf(',') < 0) {
            throw refuse(BAD_INPUT, "图片格式不正确");
        }
        String name = "up" + mState.newId() + "_" + hex(digest("MD5", base64)).substring(0, 8) + ".jpg";
        mState.files.put(name, bytes);
        return name;
    }

    /** A stored file name, or a seed picture ("img/…"), as a URL; full URLs and "" stay as they are. */
    private String url(String name) {
        if (empty(name) || name.startsWith("http://") || name.startsWith("https://")) {
            return s(name);
        }
        return mBaseUrl + (name.startsWith("img/") ? "" : "uploads/") + name;
    }

    /** HTML whose seed pictures (src="img/…") point at this server. */
    private String html(String content) {
        return s(content).replace("src=\"img/", "src=\"" + mBaseUrl + "img/");
    }

    /** A bare file name from a name or a URL ("…/uploads/a.jpg" → "a.jpg"). */
    private static String fileName(String nameOrUrl) {
        return nameOrUrl == null ? null : nameOrUrl.substring(nameOrUrl.lastIndexOf('/') + 1);
    }

    private static String fullAddress(State.Order o) {
        return s(o.province) + s(o.city) + s(o.area) + s(o.address);
    }

    private List<Object> lines(State.Order o) {
        List<Object> list = new ArrayList<>();
        for (State.Line l : o.goods) {
            list.add(obj("gid", l.gid, "gimg", url(l.gimg), "gmodel", s(l.gmodel), "gname", l.gname,
                    "gnums", l.gnums, "gprice", l.gprice));
        }
        return list;
    }

    private Object summary(State.Goods g) {
        return obj("gid", g.gid, "name", g.name, "img", url(g.img), "mprice", g.mprice, "rprice", g.rprice, "tprice", g.tprice);
    }

    private List<Object> summaries(List<State.Goods> goods) {
        List<Object> list = new ArrayList<>();
        for (State.Goods g : goods) {
            list.add(summary(g));
        }
        return list;
    }

    private static List<Object> items(List<State.Item> items) {
        List<Object> list = new ArrayList<>();
        for (State.Item i : items) {
            list.add(obj("id", i.id, "name", i.name));
        }
        return list;
    }

    /** Page `page` (1-based) of `limit` rows (default 20); past the end, an empty list. */
    private static <T> List<T> page(List<T> all, JsonObject r) {
        int page = Math.max(1, num(r, "page"));
        int limit = num(r, "limit") > 0 ? num(r, "limit") : DEFAULT_LIMIT;
        long from = (long) (page - 1) * limit;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + limit)));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Refusal refuse(int code, String msg) {
        return new Refusal(code, msg, null);
    }

    /** A request value as text (numbers too), trimmed; "" when absent or null. */
    static String text(JsonObject r, String key) {
        JsonElement e = r.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    /** The request value, or the stored one when the request's is absent or null. */
    private static String keep(JsonObject r, String key, String stored) {
        JsonElement e = r.get(key);
        return e == null || e.isJsonNull() ? stored : text(r, key);
    }

    /** The name of the place whose id the request carries, or the stored name when the id is absent or null. */
    private String place(JsonObject r, String key, String stored) {
        String id = keep(r, key, null);
        if (id == null) {
            return stored;
        }
        String name = mState.places.get(id);
        if (name == null) {
            throw refuse(BAD_INPUT, "所在地区不正确");
        }
        return name;
    }

    static int num(JsonObject r, String key) {
        String t = text(r, key);
        if (t.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            throw refuse(BAD_INPUT, "参数错误");
        }
    }

    private static String phone(JsonObject r) {
        String phone = text(r, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw refuse(BAD_INPUT, phone.isEmpty() ? "请输入手机号" : "手机号格式不正确");
        }
        return phone;
    }

    private static List<String> ids(String commaList) {
        List<String> ids = new ArrayList<>();
        for (String id : Arrays.asList(commaList.split(","))) {
            if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? s(fallback) : value;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String s(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Fen as yuan text without needless zeros: 12345 → "123.45", 10000 → "100". */
    private static String yuan(int fen) {
        return new java.math.BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    private static String yuan2(int fen) {
        return new java.math.BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
