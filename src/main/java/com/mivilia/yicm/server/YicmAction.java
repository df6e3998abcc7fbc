/*
 * Client for the shop server. post is the single path every public call takes: it builds the URL
 * from AppConstant.BASE_URL plus the method name, writes the request object (or a small map from
 * map) as a UTF-8 JSON body, checks the status, and parses the reply with one shared Gson into the
 * given response class. The public methods only pick the method name, body and reply class. Every
 * failure, whether network, status or parsing, arrives as the unchecked HttpException.
 */
package com.mivilia.yicm.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mivilia.yicm.constant.AppConstant;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.BindingPhoneReq;
import com.mivilia.yicm.server.request.LoadMWithIdReq;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.server.request.common.ProvinceReq;
import com.mivilia.yicm.server.request.common.SearchGoodsReq;
import com.mivilia.yicm.server.request.common.SendMsgReq;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.common.ShareGetCouReq;
import com.mivilia.yicm.server.request.common.UploadPicReq;
import com.mivilia.yicm.server.request.common.YicmInfoReq;
import com.mivilia.yicm.server.request.enter.ALiLoginReq;
import com.mivilia.yicm.server.request.enter.ForgetPswReq;
import com.mivilia.yicm.server.request.enter.LoginReq;
import com.mivilia.yicm.server.request.enter.QQLoginReq;
import com.mivilia.yicm.server.request.enter.RegisterReq;
import com.mivilia.yicm.server.request.enter.TargetId;
import com.mivilia.yicm.server.request.enter.WeChatLoginReq;
import com.mivilia.yicm.server.request.goods.GoodsListReq;
import com.mivilia.yicm.server.request.message.DelMessageReq;
import com.mivilia.yicm.server.request.message.MessageListReq;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.request.mine.DelCouponReq;
import com.mivilia.yicm.server.request.mine.InvoiceSetReq;
import com.mivilia.yicm.server.request.mine.ModifyPhoneReq;
import com.mivilia.yicm.server.request.mine.ModifyPswReq;
import com.mivilia.yicm.server.request.mine.MsgAreaReq;
import com.mivilia.yicm.server.request.mine.OrderReq;
import com.mivilia.yicm.server.request.mine.QualSetReq;
import com.mivilia.yicm.server.request.mine.SetMyInfoReq;
import com.mivilia.yicm.server.request.mine.UploadAvatarReq;
import com.mivilia.yicm.server.request.shopcard.AddShopCardReq;
import com.mivilia.yicm.server.request.shopcard.DelShopCarReq;
import com.mivilia.yicm.server.request.shopcard.OtherPayReq;
import com.mivilia.yicm.server.request.shopcard.SubmitOrderReq;
import com.mivilia.yicm.server.request.shopcard.UpdateCartReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.common.EnterpriseTypeResp;
import com.mivilia.yicm.server.response.common.PostageResp;
import com.mivilia.yicm.server.response.common.SearchGoodsResp;
import com.mivilia.yicm.server.response.common.StringResp;
import com.mivilia.yicm.server.response.common.YicmInfoResp;
import com.mivilia.yicm.server.response.enter.ALiLoginResp;
import com.mivilia.yicm.server.response.enter.ALiPaySignResp;
import com.mivilia.yicm.server.response.enter.LoginResp;
import com.mivilia.yicm.server.response.enter.QQLoginResp;
import com.mivilia.yicm.server.response.enter.WechatLoginResp;
import com.mivilia.yicm.server.response.goods.GoodsCatalogResp;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.server.response.goods.GoodsListResp;
import com.mivilia.yicm.server.response.home.GoodsClassifyResp;
import com.mivilia.yicm.server.response.home.HotGoodsResp;
import com.mivilia.yicm.server.response.home.Top10Resp;
import com.mivilia.yicm.server.response.message.MessageListResp;
import com.mivilia.yicm.server.response.message.MsgTypeListResp;
import com.mivilia.yicm.server.response.mine.CouponListResp;
import com.mivilia.yicm.server.response.mine.InvoiceInfoResp;
import com.mivilia.yicm.server.response.mine.LogisticsInfoResp;
import com.mivilia.yicm.server.response.mine.OrderInfoResp;
import com.mivilia.yicm.server.response.mine.OrderListResp;
import com.mivilia.yicm.server.response.mine.QualInfoResp;
import com.mivilia.yicm.server.response.mine.UploadAvatarResp;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.server.response.shopcard.OtherPayResp;
import com.mivilia.yicm.server.response.shopcard.ShopCardListResp;
import com.mivilia.yicm.server.response.shopcard.SubmitOrderResp;
import com.mivilia.yicm.server.response.shopcard.WeChatPayResp;
import com.mivilia.yicm.server.response.study.CourseDetailsResp;
import com.mivilia.yicm.server.response.study.StudyListResp;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shop server's API. Each call POSTs its request as JSON to AppConstant.BASE_URL + the method
 * name and parses the JSON reply. Blocking: call from doInBackground only.
 * A transport failure or a non-200 reply throws HttpException.
 */
public class YicmAction {

    /**
     * Gson instances are thread-safe, so concurrent background requests can share this one.
     */
    private static final Gson GSON = new Gson();
    /**
     * Applied separately to connecting and to each blocking read, so a slow reply that keeps
     * trickling in can take longer than 15 s overall.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * The calls need nothing from the context; the screens create one action each.
     */
    public YicmAction(Context context) {
    }

    /**
     * POSTs body as JSON and parses the reply into cls.
     */
    private <T> T post(String method, Object body, Class<T> cls) throws HttpException {
        // Stays null if building the URL or opening the connection fails, so the finally block
        // skips disconnect.
        HttpURLConnection conn = null;
        try {
            // The method name is appended as is, e.g. BASE_URL + "login". A malformed URL throws
            // MalformedURLException, an IOException, which the catch below wraps.
            conn = (HttpURLConnection) new URL(AppConstant.BASE_URL + method).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            // Must precede getOutputStream, which refuses to send a request body otherwise.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // Getting the stream opens the connection, so the timeouts, method and headers above
            // must all be set before this line.
            OutputStream out = conn.getOutputStream();
            // Request classes are serialized by their field names, so a field name is its JSON
            // key; an empty map() becomes {}. getBytes throws UnsupportedEncodingException, an
            // IOException, so it is covered by the catch.
            out.write(GSON.toJson(body).getBytes("UTF-8"));
            out.close();
            // Reading the status finishes sending the request and waits for the reply headers.
            int status = conn.getResponseCode();
            // Only exactly 200 is accepted; 201 or 204, for instance, also throws.
            if (status != HttpURLConnection.HTTP_OK) {
                // HttpException is unchecked and not an IOException, so it passes the catch below
                // unwrapped, while the finally still disconnects.
                throw new HttpException(method + ": HTTP " + status);
            }
            // The body is always decoded as UTF-8, whatever charset the reply header names.
            Reader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            try {
                // Gson returns null when the body is empty, so callers must null-check the result.
                // JSON fields missing from the reply leave their Java fields at their defaults.
                return GSON.fromJson(reader, cls);
            } finally {
                // Closed even when parsing throws.
                reader.close();
            }
        } catch (IOException | JsonParseException e) {
            // Both I/O and malformed-JSON failures become HttpException whose message starts with
            // the method name, e.g. "login: " followed by the cause's message, and the cause is
            // kept for the stack trace.
            throw new HttpException(method + ": " + e.getMessage(), e);
        } finally {
            if (conn != null) {
                // Runs on every path, success or failure, releasing the connection.
                conn.disconnect();
            }
        }
    }

    /**
     * A JSON object from key, value pairs, for the calls that take plain strings ({} when empty).
     */
    private static Map<String, String> map(String... keyValues) {
        // LinkedHashMap keeps insertion order, so the JSON keys appear in argument order, e.g.
        // map("sessionid", s, "gid", g) gives {"sessionid":s,"gid":g}.
        Map<String, String> map = new LinkedHashMap<>();
        // The loop stops at the last complete pair, so an odd trailing key is dropped: map("a",
        // "1", "b") gives {"a":"1"}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    //----------------------------------- 通用 -----------------------------------

    public Response getVeriCode(SendMsgReq req) throws HttpException {
        return post("getVeriCode", req, Response.class);
    }

    public YicmInfoResp getYicmInfo(YicmInfoReq req) throws HttpException {
        return post("getYicmInfo", req, YicmInfoResp.class);
    }

    public EnterpriseTypeResp getEnterTypes() throws HttpException {
        // Sends an empty JSON object; getMechanismType does the same and parses into the same
        // EnterpriseTypeResp class.
        return post("getEnterTypes", map(), EnterpriseTypeResp.class);
    }

    public EnterpriseTypeResp getMechanismType() throws HttpException {
        return post("getMechanismType", map(), EnterpriseTypeResp.class);
    }

    public StringResp uploadPic(UploadPicReq req) throws HttpException {
        return post("uploadPic", req, StringResp.class);
    }

    /**
     * 运费
     */
    public PostageResp getProvince(ProvinceReq req) throws HttpException {
        // The body is a ProvinceReq and the reply is parsed as PostageResp.
        return post("getProvince", req, PostageResp.class);
    }

    public SearchGoodsResp searchGoods(SearchGoodsReq req) throws HttpException {
        return post("searchGoods", req, SearchGoodsResp.class);
    }

    public Response shareGetCoupon(ShareGetCouReq req) throws HttpException {
        return post("shareGetCoupon", req, Response.class);
    }

    //----------------------------------- 登录注册 -----------------------------------

    public Response register(RegisterReq req) throws HttpException {
        return post("register", req, Response.class);
    }

    public LoginResp login(LoginReq req) throws HttpException {
        return post("login", req, LoginResp.class);
    }

    public Response forgetPsw(ForgetPswReq req) throws HttpException {
        return post("forgetPsw", req, Response.class);
    }

    public ALiPaySignResp getALiPaySign(TargetId req) throws HttpException {
        // Sends only the TargetId; the signature in the reply is what LoginAct appends to
        // OrderInfoUtil2_0.buildOrderParam's output.
        return post("getALiPaySign", req, ALiPaySignResp.class);
    }

    public ALiLoginResp aLiLogin(ALiLoginReq req) throws HttpException {
        return post("aLiLogin", req, ALiLoginResp.class);
    }

    public LoginResp bindingPhone(BindingPhoneReq req) throws HttpException {
        // The reply is parsed as LoginResp, the same class login uses, so a third-party login that
        // binds a phone ends with the same reply shape as a password login.
        return post("bindingPhone", req, LoginResp.class);
    }

    public WechatLoginResp wechatLogin(WeChatLoginReq req) throws HttpException {
        return post("wechatLogin", req, WechatLoginResp.class);
    }

    public QQLoginResp qqLogin(QQLoginReq req) throws HttpException {
        return post("qqLogin", req, QQLoginResp.class);
    }

    //----------------------------------- 首页 -----------------------------------

    public GoodsClassifyResp getGoodsClassify() throws HttpException {
        return post("getGoodsClassify", map(), GoodsClassifyResp.class);
    }

    /**
     * cataid "" means all catalogs.
     */
    public HotGoodsResp getHotGoods(String cataid) throws HttpException {
        // The body carries the single key cataid.
        return post("getHotGoods", map("cataid", cataid), HotGoodsResp.class);
    }

    public Top10Resp getTop10() throws HttpException {
        return post("getTop10", map(), Top10Resp.class);
    }

    public MsgTypeListResp msgTypeList(Sessionid req) throws HttpException {
        return post("msgTypeList", req, MsgTypeListResp.class);
    }

    public MessageListResp msgList(MessageListReq req) throws HttpException {
        return post("msgList", req, MessageListResp.class);
    }

    public Response deleteMsg(DelMessageReq req) throws HttpException {
        return post("deleteMsg", req, Response.class);
    }

    //----------------------------------- 商品 -----------------------------------

    public GoodsCatalogResp getGoodsCatalogs() throws HttpException {
        return post("getGoodsCatalogs", map(), GoodsCatalogResp.class);
    }

    public GoodsListResp getGoodsList(GoodsListReq req) throws HttpException {
        return post("getGoodsList", req, GoodsListResp.class);
    }

    public GoodsDetailsResp getGoodsDetails(String sessionid, String gid) throws HttpException {
        // Two plain strings packed into one JSON object under the keys sessionid and gid.
        return post("getGoodsDetails", map("sessionid", sessionid, "gid", gid), GoodsDetailsResp.class);
    }

    //----------------------------------- 购物车 -----------------------------------

    public Response addShoppingCard(AddShopCardReq req) throws HttpException {
        return post("addShoppingCard", req, Response.class);
    }

    public ShopCardListResp shoppingCardList(LoadMWithIdReq req) throws HttpException {
        return post("shoppingCardList", req, ShopCardListResp.class);
    }

    public Response delShoppingCard(DelShopCarReq req) throws HttpException {
        return post("delShoppingCard", req, Response.class);
    }

    public Response updateCart(UpdateCartReq req) throws HttpException {
        return post("updateCart", req, Response.class);
    }

    public SubmitOrderResp submitOrder(SubmitOrderReq req) throws HttpException {
        return post("submitOrder", req, SubmitOrderResp.class);
    }

    /**
     * 支付宝支付：data 为订单信息串
     */
    public OtherPayResp pay(OtherPayReq req) throws HttpException {
        // pay and wechatPay take the same OtherPayReq but parse into different reply classes, one
        // per payment channel.
        return post("pay", req, OtherPayResp.class);
    }

    public WeChatPayResp wechatPay(OtherPayReq req) throws HttpException {
        return post("wechatPay", req, WeChatPayResp.class);
    }

    //----------------------------------- 我的 -----------------------------------

    public UserInfoResp getUserInfo(Sessionid req) throws HttpException {
        return post("getUserInfo", req, UserInfoResp.class);
    }

    /**
     * 修改头像和性别
     */
    public UploadAvatarResp modifyHAS(UploadAvatarReq req) throws HttpException {
        return post("modifyHAS", req, UploadAvatarResp.class);
    }

    public Response modifyName(SetMyInfoReq req) throws HttpException {
        return post("modifyName", req, Response.class);
    }

    public Response msgArea(MsgAreaReq req) throws HttpException {
        return post("msgArea", req, Response.class);
    }

    public Response modifyPhone(ModifyPhoneReq req) throws HttpException {
        return post("modifyPhone", req, Response.class);
    }

    public Response modifyPsw(ModifyPswReq req) throws HttpException {
        return post("modifyPsw", req, Response.class);
    }

    public Response delCoupons(DelCouponReq req) throws HttpException {
        return post("delCoupons", req, Response.class);
    }

    public InvoiceInfoResp invoicInfo(Sessionid req) throws HttpException {
        return post("invoicInfo", req, InvoiceInfoResp.class);
    }

    public Response setInvoicInfo(InvoiceSetReq req) throws HttpException {
        return post("setInvoicInfo", req, Response.class);
    }

    public Response setQualInfo(QualSetReq req) throws HttpException {
        return post("setQualInfo", req, Response.class);
    }

    public QualInfoResp getQualInfo(Sessionid req) throws HttpException {
        return post("getQualInfo", req, QualInfoResp.class);
    }

    public Response cancleOrder(OrderReq req) throws HttpException {
        return post("cancleOrder", req, Response.class);
    }

    public OrderInfoResp orderDetails(OrderReq req) throws HttpException {
        return post("orderDetails", req, OrderInfoResp.class);
    }

    public LogisticsInfoResp logisticsInfo(OrderReq req) throws HttpException {
        return post("logisticsInfo", req, LogisticsInfoResp.class);
    }

    public Response confirmOrder(OrderReq req) throws HttpException {
        return post("confirmOrder", req, Response.class);
    }

    public Response refundApply(OrderReq req) throws HttpException {
        return post("refundApply", req, Response.class);
    }

    //----------------------------------- 列表（LoadListData）与学习 -----------------------------------

    public StudyListResp studyList(LoadMoreReq req) throws HttpException {
        // Request code 300 in LoadListData; it takes a plain LoadMoreReq, so only page and limit
        // are sent unless a subclass adds fields.
        return post("studyList", req, StudyListResp.class);
    }

    public CouponListResp couponList(CouponListReq req) throws HttpException {
        return post("couponList", req, CouponListResp.class);
    }

    /**
     * 订单列表，沿用 CouponListReq（status 10/0/1/2）
     */
    public OrderListResp orderList(CouponListReq req) throws HttpException {
        // Request code 411 in LoadListData, which casts its request to CouponListReq for this
        // call.
        return post("orderList", req, OrderListResp.class);
    }

    public CourseDetailsResp courseDetails(String id) throws HttpException {
        // The course id from CourseDetailsAct, posted as {"id": id}.
        return post("courseDetails", map("id", id), CourseDetailsResp.class);
    }
}
