// Part of the replacement of the shop's server (which can't be had): the shop's state, kept in memory.
package com.mivilia.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Everything the shop knows, loaded at start from the classpath resource /seed.json (same field names).
 * Money is in fen. Ids are strings; new ones come from one counter above the seed's ids.
 */
class State {

    static class Catalog {
        String cataid, name, img, description;
    }

    static class Spec {
        String ex_name;
        int ex_price;
    }

    static class Goods {
        String gid, cataid, name, img, licensor, factory, drug, fexp, barcode;
        String sellingtxt, content, instructions, parameter;
        int mprice, tprice, rprice, stock;
        boolean hot;
        // 1..10 = place in the top 10, 0 = not in it
        int top;
        List<String> imgs = new ArrayList<>();
        // empty = no specs; the price is then mprice
        List<Spec> specs = new ArrayList<>();
        // province names it is sold to; empty = everywhere
        List<String> provinces = new ArrayList<>();
    }

    static class User {
        String id, phone, password, name, avatar, tj_code, ref_code, status;
        String province, city, area, address;
        // third-party ids bound to this account: Alipay user_id, WeChat openid, QQ openid
        String alipay, openid, qopenid;
        int sex;
        // took the share coupon already
        boolean shared;
        // "" for seed users; a random mark of the run that created the others (part of their session)
        String epoch;
    }

    static class Line {
        String gid, gname, gimg, gmodel;
        int gprice, gnums;
    }

    static class Order {
        String orderid, ordernum, uid, status, addtime;
        String name, phone, province, city, area, address, invoice, remarks, cid;
        // logistics, once shipped: company, number, status text
        String express, expressnum, logistics;
        int gfee, expressfee, yfee, zfee;
        List<Line> goods = new ArrayList<>();
    }

    static class Coupon {
        // status 1 unused, 2 used, 3 expired
        String cid, uid, starttime, endtime, status;
        int req, yfee;
    }

    static class Message {
        // status "0" unread, "1" read
        String id, uid, types, name, content, addtime, bindid, status;
    }

    static class Cart {
        String id, uid, gid, gmodel;
        int gnums;
    }

    static class Qual {
        String uid, name, biznum, contact, phone, province, city, area, address;
        String types, organization, biz_img, org_img, other_img, status;
    }

    static class Invoice {
        String uid, name, biznum, biz_img;
    }

    static class Postage {
        String provinceid, province;
        int price;
    }

    static class Item {
        String id, name;
    }

    static class Course {
        String id, img, name, subname, addtime, content;
    }

    static class Feedback {
        String uid, content, addtime;
    }

    List<Catalog> catalogs = new ArrayList<>();
    List<Goods> goods = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Order> orders = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    List<Message> messages = new ArrayList<>();
    List<Cart> carts = new ArrayList<>();
    List<Qual> quals = new ArrayList<>();
    List<Invoice> invoices = new ArrayList<>();
    List<Postage> postage = new ArrayList<>();
    List<Item> enterTypes = new ArrayList<>();
    List<Item> mechanismTypes = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    // province, city and area names by id (the ids of the app's area picker)
    Map<String, String> places = new HashMap<>();
    // info pages by types "1".."6"
    Map<String, String> infos = new HashMap<>();
    // message-type icons by types
    Map<String, String> msgImgs = new HashMap<>();
    // seeded upload files: name -> base64
    Map<String, String> uploads = new HashMap<>();

    // upload files: name -> bytes
    transient Map<String, byte[]> files = new HashMap<>();
    transient int seq = 1000;

    static State load() {
        InputStream in = State.class.getResourceAsStream("/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json not found on the classpath");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            State s = new Gson().fromJson(reader, State.class);
            s.files = new HashMap<>();
            for (Map.Entry<String, String> e : s.uploads.entrySet()) {
                s.files.put(e.getKey(), Base64.getMimeDecoder().decode(e.getValue()));
            }
            s.seq = 1000;
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
    }

    String newId() {
        return String.valueOf(++seq);
    }

    static <T> T find(List<T> list, Predicate<T> test) {
        for (T t : list) {
            if (test.test(t)) {
                return t;
            }
        }
        return null;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (T t : list) {
            if (test.test(t)) {
                found.add(t);
            }
        }
        return found;
    }

    User userByPhone(String phone) {
        return find(users, u -> u.phone.equals(phone));
    }

    Goods goods(String gid) {
        return find(goods, g -> g.gid.equals(gid));
    }

    Catalog catalog(String cataid) {
        return find(catalogs, c -> c.cataid.equals(cataid));
    }

    Qual qual(String uid) {
        return find(quals, q -> q.uid.equals(uid));
    }

    Invoice invoice(String uid) {
        return find(invoices, i -> i.uid.equals(uid));
    }

    Postage postage(String province) {
        return find(postage, p -> p.province.equals(province));
    }

    static Item item(List<Item> items, String id) {
        return find(items, i -> i.id.equals(id));
    }
}
