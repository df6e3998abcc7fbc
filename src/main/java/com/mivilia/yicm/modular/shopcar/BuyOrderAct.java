/*
 * Checkout for a single item. The goods, specification, quantity and unit price come from Intent
 * extras, and a total is shown from them at once. Request 400 fetches user info; on success the
 * consignee is shown and request 6 looks up postage for the user's province, after which setTotal
 * recomputes with the freight. A coupon picked in NotUsedCouponAct returns through
 * onActivityResult, which sets the coupon id, fee and threshold and then recomputes. Submitting
 * sends request 703 with the current amounts; on success it posts ShopCardEvent and replaces this
 * screen with the order details.
 */
package com.mivilia.yicm.modular.shopcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.modular.mine.OrderDetailsAct;
import com.mivilia.yicm.server.event.ShopCardEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.ProvinceReq;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.shopcard.SubmitOrderReq;
import com.mivilia.yicm.server.response.common.PostageResp;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.server.response.shopcard.SubmitOrderResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.TitleLl;

import org.greenrobot.eventbus.EventBus;

/**
 * 收银台
 */
public class BuyOrderAct extends BaseActivity implements View.OnClickListener{

    private TextView mNicknameTv,mPhoneTv,mAddressTv,mCouponTv,mTotalTv,mPostageTv;
    private TextView mGoodsTv,mSpecificationsTv,mPriceTv,mNumTv;
    private EditText mBuyerMsgEt;
    private ImageView mPicImg;
    private GoodsDetailsResp.Data mGoods;
    private String mSpecifications,mCouponId;
    /**
     * Money values are integers formatted by PriceUtil.except100. mZfee holds the goods subtotal
     * before deductions, mFee the discount sent with the order, and mReq the coupon threshold.
     * mFee and mReq stay 0 until a coupon is chosen.
     */
    private int mNum,mPrice,mTotal = 0,mZfee = 0,mFee = 0,mReq = 0;
    private UserInfoResp.Data mData;
    /**
     * Stays 0 until a postage lookup returns code 1000.
     */
    private int mFreight = 0;
    private SubmitOrderReq mSubmitOrderReq;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.sc_confirm_order);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_shopcar_buy_order;
    }

    @Override
    public void initView() {
        // An empty string, not null, is what submitOrder sends as the coupon id when no coupon is
        // picked.
        mCouponId = "";
        mNicknameTv = findViewById(R.id.nickname_tv);
        mPhoneTv = findViewById(R.id.phone_num_tv);
        mAddressTv = findViewById(R.id.address_tv);
        mCouponTv = findViewById(R.id.coupon_tv);
        mTotalTv = findViewById(R.id.total_tv);
        mPostageTv = findViewById(R.id.postage_tv);
        mBuyerMsgEt = findViewById(R.id.buyer_msg_et);
        mGoodsTv = findViewById(R.id.goods_tv);
        mSpecificationsTv = findViewById(R.id.specifications_tv);
        mPriceTv = findViewById(R.id.price_tv);
        mNumTv = findViewById(R.id.num_tv);
        mPicImg = findViewById(R.id.img);
        findViewById(R.id.coupon_rl).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
    }

    @Override
    public void initData() {
        LoadDialog.show(mContext);
        request(400);
        mGoods = (GoodsDetailsResp.Data) getIntent().getSerializableExtra("goods");
        mSpecifications = getIntent().getStringExtra("specifications");
        mNum = getIntent().getIntExtra("num",0);
        mPrice = getIntent().getIntExtra("price",0);
        // Missing extras give num 0 and price 0, so the total then starts at 0.
        setGoodsView();
        setTotal();
    }

    /**
     * 计算商品总价 + 快递 - 优惠券
     */
    private void setTotal(){
        // mTotal is rebuilt on each call. Example: price 100000 × num 2 gives 200000. With no
        // coupon, mReq and mFee are 0, so 200000 ≥ 0 holds and 0 is taken. A first order then
        // takes 10000, giving 190000. Freight 1500 makes it 191500.
        mTotal = 0;
        mTotal += mPrice * mNum;
        mZfee = mTotal;
        // The coupon is deducted once the subtotal reaches its threshold.
        if (mTotal >= mReq){
            mTotal -= mFee;
        }
        if (mData != null){
            // A first order (getOrder() == 0) with a goods subtotal of at least 200000 gets a
            // fixed 10000 off. The same amount is added to mFee, so submitOrder sends it as part
            // of the discount.
            if (mData.getOrder() == 0 && mZfee >= 200000){
                mTotal -= 10000;
                mFee += 10000;
            }
        }
        mTotal += mFreight;
        mTotalTv.setText(PriceUtil.except100(mTotal));
    }

    /**
     * Shows the name, phone and an address joined from province, city, area and street. For a
     * qualifying first order it also labels the coupon row and takes 10000 from the displayed
     * total.
     */
    private void setUserInfo(){
        if (mData != null){
            mNicknameTv.setText(mData.getName());
            mPhoneTv.setText(mData.getPhone());
            mAddressTv.setText(mData.getProvince()+mData.getCity()+
                    mData.getArea()+mData.getAddress());
            if (mData.getOrder() == 0 && mZfee >= 200000){
                mCouponTv.setText("本次可抵扣100");
                mCouponTv.setTextColor(getResources().getColor(R.color.app_text_heavy));
                mTotal -= 10000;
                mTotalTv.setText(PriceUtil.except100(mTotal));
            }
        }
    }

    private void setGoodsView(){
        if (mGoods != null){
            mGoodsTv.setText(mGoods.getName());
            mSpecificationsTv.setText(mSpecifications);
            mPriceTv.setText(PriceUtil.except100(mPrice));
            mNumTv.setText(String.valueOf(mNum));
            // Only the first image is loaded; an empty list leaves the image view unset.
            if (mGoods.getGoods_img().size() > 0){
                Glide.with(this).load(mGoods.getGoods_img().get(0).getImg()).into(mPicImg);
            }
        }
    }

    private void submitOrder(){
        if (mData == null){
            // User info has not arrived, or failed: there is no consignee to send.
            NToast.shortToast(mContext, "信息错误");
            return;
        }
        // mGoods must be non-null here. The totals sent are whatever the latest setTotal left in
        // mTotal and mFee.
        mSubmitOrderReq = new SubmitOrderReq(SessionId,null,mGoods.getGid(),
                mData.getName(),mData.getPhone(),mData.getProvince(),mData.getCity(),mData.getArea(),
                mData.getAddress(),mSpecifications,mNum,mFreight,mCouponId,mFee,mTotal,"1",
                mBuyerMsgEt.getText().toString());
        LoadDialog.show(mContext);
        request(703);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupon_rl:
                Bundle bundle = new Bundle();
                // Passes the goods subtotal so the coupon screen receives it as "price".
                bundle.putInt("price",mZfee);
                // 520 is both the request code and the result code that onActivityResult checks
                // for.
                startActForResult(NotUsedCouponAct.class,520,bundle);
                break;
            case R.id.submit_tv:
                submitOrder();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 400:
                // Reads the session id from preferences rather than the SessionId field used by
                // requests 6 and 703.
                return action.getUserInfo(new Sessionid(
                        SharePreUtils.getInstance().getString("sessionid")));
            case 6:
                // Started only from a successful request 400, so mData is set when this reads the
                // province.
                return action.getProvince(new ProvinceReq(mData.getProvince()));
            case 703:
                return action.submitOrder(mSubmitOrderReq);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 400:
                UserInfoResp userInfoResp = (UserInfoResp) result;
                if (userInfoResp.getCode() == 1000){
                    mData = userInfoResp.getData();
                    setUserInfo();
                    // The postage lookup is chained here because it needs the user's province.
                    request(6);
                }
                break;
            case 6:
                PostageResp postageResp = (PostageResp) result;
                if (postageResp.getCode() == 1000){
                    mFreight = postageResp.getData().getPrice();
                    // A freight of zero or less leaves the postage label as laid out.
                    if (mFreight > 0){
                        mPostageTv.setText(PriceUtil.except100(mFreight)+"元");
                    }
                }
                // Recomputes even when the code is not 1000; in that case mFreight keeps its
                // earlier value.
                setTotal();
                break;
            case 703:
                SubmitOrderResp submitOrderResp = (SubmitOrderResp) result;
                if (submitOrderResp.getCode() == 1000){
                    // Opens the new order's details with fromBuy set to 1, then finishes so that
                    // back does not return to this checkout.
                    EventBus.getDefault().post(new ShopCardEvent());
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId",submitOrderResp.getData().getOrderid());
                    bundle.putInt("fromBuy",1);
                    startAct(OrderDetailsAct.class,bundle);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        // A failed postage lookup recomputes too, as a refused one does, so the first-order
        // deduction that setUserInfo showed also goes into mFee.
        if (requestCode == 6){
            setTotal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 520. data is read without a null check, so the coupon screen must
        // return an Intent with this result.
        if (requestCode == 520 && resultCode == 520){
            mCouponId = data.getStringExtra("id");
            mFee = data.getIntExtra("fee",0);
            mReq = data.getIntExtra("req",0);
            // Every branch calls setTotal. The branches differ only in the coupon label, which
            // adds the first-order note when the order qualifies for the 10000 deduction.
            if (mData != null && mData.getOrder() == 0){
                if (mZfee >= 200000){
                    mCouponTv.setText("本次可抵扣100,满"+PriceUtil.except100(mReq)+"减"+PriceUtil.except100(mFee));
                    setTotal();
                }else {
                    mCouponTv.setText("满"+PriceUtil.except100(mReq)+"减"+PriceUtil.except100(mFee));
                    setTotal();
                }
            }else {
                mCouponTv.setText("满"+PriceUtil.except100(mReq)+"减"+PriceUtil.except100(mFee));
                setTotal();
            }
        }
    }
}
