/*
 * Shows the order confirmation page for the goods in the "goods" extra, fetches the user's
 * consignee details and the postage for their province, and submits the order. Start-up asks for
 * user info under code 400. A reply with code 1000 fills the address block and then asks for
 * postage under code 6. Either outcome of that postage request runs setTotal. setTotal folds the
 * goods sum, the coupon picked in NotUsedCouponAct (request 520), the first-order deduction and
 * the freight into mTotal and mFee, which submitOrder sends under code 703. A successful order
 * posts ShopCardEvent, opens the order details page and closes this one.
 */
package com.mivilia.yicm.modular.shopcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.server.response.shopcard.ShopCardListResp;
import com.mivilia.yicm.server.response.shopcard.SubmitOrderResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.utils.view.ListViewUtil;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Network calls are keyed by request code: doInBackground builds the call for 400, 6 or 703, and
 * onSuccess or onFailure handle the reply under the same number.
 */
public class ConfirmOrderAct extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private TextView mNicknameTv, mPhoneTv, mAddressTv, mCouponTv,mTotalTv, mPostageTv;
    private EditText mBuyerMsgEt;
    private QuickAdapter mAdapter;
    private List<ShopCardListResp.Data> mList=new ArrayList<>();
    /**
     * Stays null until code 400 comes back with 1000; request 6 and submitOrder both read it.
     */
    private UserInfoResp.Data mData;
    private int mTotal=0;//购物车总价
    /**
     * Goods sum before any deduction, written by setTotal; the first-order check and the coupon
     * page both test it.
     */
    private int mZfee=0;
    /**
     * Deduction sent with the order: the coupon fee from onActivityResult, plus 10000 each time
     * setTotal applies the first-order deduction.
     */
    private int mFee=0;
    /**
     * Threshold the goods sum must reach before mFee is taken off; at 0 the coupon fee always
     * applies.
     */
    private int mReq=0;
    private int mFreight=0;//运费
    /**
     * Sent as it stands, so an order with no coupon picked carries an empty id.
     */
    private String mCouponId="";//优惠券Id
    private boolean isAdd=false;
    private SubmitOrderReq mSubmitOrderReq;
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.sc_confirm_order);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_shopcar_confirm_order;
    }

    @Override
    public void initView() {
        mListView=findViewById(R.id.lv);
        mNicknameTv=findViewById(R.id.nickname_tv);
        mPhoneTv=findViewById(R.id.phone_num_tv);
        mAddressTv=findViewById(R.id.address_tv);
        mCouponTv=findViewById(R.id.coupon_tv);
        mTotalTv=findViewById(R.id.total_tv);
        mPostageTv=findViewById(R.id.postage_tv);
        mBuyerMsgEt=findViewById(R.id.buyer_msg_et);
        findViewById(R.id.coupon_rl).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);
    }

    @Override
    public void initData() {
        LoadDialog.show(mContext);
        // The reply comes back through onSuccess, where setUserInfo reads mZfee; setTotal below
        // fills it from the goods.
        request(400);

        mList= (List<ShopCardListResp.Data>) getIntent().getSerializableExtra("goods");
        setListView();
        setTotal();
    }

    /**
     * Example: goods at 5000 x 2 and 3000 x 1 give 13000; a coupon with req 10000 and fee 2000
     * leaves 11000; freight of 1000 makes 12000.
     */
    private void setTotal(){
        mTotal=0;
        for(int i=0;i<mList.size();i++){
            mTotal+=mList.get(i).getGprice()*mList.get(i).getGnums();
            // mZfee ends as the full goods sum; with an empty list the loop never runs and it
            // keeps its previous value.
            mZfee=mTotal;
        }
        // The coupon amount is taken off once the goods sum reaches the coupon threshold mReq.
        if(mTotal>=mReq){
            mTotal=mTotal-mFee;
        }
        // First-order rule: with order 0 and a goods sum of 200000 or more, 10000 is taken off and
        // added to mFee, so the submitted discount includes it. For example, 250000 with no coupon
        // and no freight gives 240000.
        if(mData!=null&&mData.getOrder()==0&&mZfee>=200000){
            mTotal=mTotal-10000;
            mFee=mFee+10000;
        }
        // Freight is added after every deduction, so neither the coupon nor the first-order rule
        // reduces it.
        mTotal=mTotal+mFreight;

        mTotalTv.setText(PriceUtil.except100(mTotal));
    }

    private void setUserInfo(){

        if(mData!=null){
            mNicknameTv.setText(mData.getName());
            mPhoneTv.setText(mData.getPhone());
            mAddressTv.setText(mData.getProvince()+mData.getCity()+mData.getArea()+mData.getAddress());
            // This takes 10000 off the shown total directly; the setTotal call after the postage
            // reply rebuilds mTotal from the goods.
            if(mData!=null&&mData.getOrder()==0&&mZfee>=200000){
                mCouponTv.setText("本次可抵扣100");
                mCouponTv.setTextColor(getResources().getColor(R.color.app_text_heavy));
                mTotal=mTotal-10000;
                mTotalTv.setText(PriceUtil.except100(mTotal));
            }

        }
    }

    private void setListView(){
        if(mAdapter==null){
            mAdapter = new QuickAdapter<ShopCardListResp.Data>(this,R.layout.item_shopcar_confirm_order,mList) {
                @Override
                protected void convert(BaseAdapterHelper helper, ShopCardListResp.Data item) {
                    ImageView img=helper.getView(R.id.img);
                    Glide.with(mContext).load(item.getGimg()).into(img);

                    helper.setText(R.id.title_tv,item.getGname())
                            .setText(R.id.price_tv,PriceUtil.except100(item.getGprice()))
                            .setText(R.id.specifications_tv,item.getGmodel())
                            .setText(R.id.num_tv,String.valueOf(item.getGnums()));

                }
            };

            mListView.setAdapter(mAdapter);
        }else {
            mAdapter.replaceAll(mList);
        }

        // Refits the ListView height to its rows after each fill.
        ListViewUtil.setListViewHeight(mListView);
    }
    private void submitOrder(){
        if(mData==null){
            // User info has not arrived, or failed: there is no consignee to send.
            NToast.shortToast(mContext,"信息错误");
            return;
        }
        String cartId="";
        for(int i=0;i<mList.size();i++){
           cartId+= mList.get(i).getId()+",";
        }
        // For ids 7 and 9 the loop builds "7,9," and this cut leaves "7,9".
        cartId=cartId.substring(0,cartId.length()-1);
        // mFee and mTotal go out as they stand, so the order carries the last computed total and
        // discount.
        mSubmitOrderReq=new SubmitOrderReq(SessionId,cartId,
                null,
                mData.getName(),
                mData.getPhone(),
                mData.getProvince(),
                mData.getCity(),
                mData.getArea(),
                mData.getAddress(),
                null,
                0, mFreight,mCouponId,mFee,mTotal,"1",mBuyerMsgEt.getText().toString());
        LoadDialog.show(mContext);
        request(703);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupon_rl:
                Bundle bundle=new Bundle();
                // The goods sum goes to the coupon list, which uses it to accept or refuse a coupon
                // by the rule setTotal deducts by.
                bundle.putInt("price",mZfee);
                startActForResult(NotUsedCouponAct.class,520,bundle);
                break;
            case R.id.submit_tv:
                submitOrder();
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode){
            case 400:
                // The session id is read from SharePreUtils under the key "sessionid".
                return action.getUserInfo(new Sessionid(SharePreUtils.getInstance().getString(("sessionid"))));
            case 6:
                // mData is set by the code 400 reply before request 6 is made.
                return action.getProvince(new ProvinceReq(mData.getProvince()));
            case 703:
                return action.submitOrder(mSubmitOrderReq);
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);

        switch (requestCode){
            case 400:
                UserInfoResp userInfoResp= (UserInfoResp) result;
                // Any other code leaves mData null, so no postage is requested and submitOrder
                // refuses.
                if(userInfoResp.getCode()==1000){
                    mData=userInfoResp.getData();
                    setUserInfo();
                    request(6);
                }
                break;
            case 6:
                PostageResp postageResp= (PostageResp) result;
                if(postageResp.getCode()==1000){
                    mFreight=postageResp.getData().getPrice();
                    // With zero freight the postage text is not changed.
                    if(mFreight>0){
                        mPostageTv.setText(PriceUtil.except100(mFreight)+"元");
                    }
                }

                setTotal();
                break;
            case 703:
                SubmitOrderResp submitOrderResp= (SubmitOrderResp) result;
                if(submitOrderResp.getCode()==1000){
                    // ShopCardEvent goes to any subscriber on the default bus before this page
                    // closes.
                    EventBus.getDefault().post(new ShopCardEvent());
                    Bundle bundle=new Bundle();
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
        if(requestCode==6){
            setTotal();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 520, the result code NotUsedCouponAct sets; leaving that page without
        // a pick keeps the previous coupon.
        if(requestCode==520&&resultCode==520){
            mCouponId=data.getStringExtra("id");
            mFee=data.getIntExtra("fee",0);
            mReq=data.getIntExtra("req",0);
            // All three branches run setTotal; they differ only in the label, which adds the
            // first-order note for an order-0 user whose goods sum is 200000 or more.
            if(mData!=null&&mData.getOrder()==0){
                if(mZfee>=200000){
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
