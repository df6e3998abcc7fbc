/*
 * Lists the user's coupons and lets the user pick one for the order being confirmed. The list
 * request asks for status "1" under code 405, and each row is drawn as available. A tap is
 * accepted only if the subtotal passed in reaches the coupon's threshold. The coupon's id, fee and
 * threshold then go back with result code 520 and the page closes.
 */
package com.mivilia.yicm.modular.shopcar;

import android.content.Intent;
import android.widget.ImageView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseListViewAct;
import com.mivilia.yicm.server.request.mine.CouponListReq;
import com.mivilia.yicm.server.response.mine.CouponListResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

public class NotUsedCouponAct extends BaseListViewAct<CouponListResp.Data, CouponListReq> {
    private int mPrice=0;
    @Override
    public void initData() {
        super.initData();
        // The goods subtotal from the caller. It is 0 if the extra is missing, and then only
        // coupons with a threshold of 0 can be picked.
        mPrice=getIntent().getIntExtra("price",0);
    }

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv("优惠券");
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public CouponListReq getListReqParam() {
        CouponListReq couponListReq=new CouponListReq();
        couponListReq.setStatus("1");
        couponListReq.setSessionid(SessionId);
        return couponListReq;
    }

    @Override
    public void setList(List<CouponListResp.Data> list) {

    }

    @Override
    public int getListReqCode() {
        return 405;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_mine_coupon;
    }

    @Override
    public void adapterConvert(BaseAdapterHelper helper, CouponListResp.Data item) {
        ImageView statusImg=helper.getView(R.id.status_img);
        // price_tv and fee_tv both show the coupon's yfee; every amount goes through
        // PriceUtil.except1002.
        helper.setText(R.id.price_tv,PriceUtil.except1002(item.getYfee()))
                .setText(R.id.start_time_tv,item.getStarttime())
                .setText(R.id.end_time_tv,item.getEndtime())
                .setText(R.id.fee_tv,PriceUtil.except1002(item.getYfee()))
                .setText(R.id.req_tv,PriceUtil.except1002(item.getReq()));
        // Every row gets the available icon and a visible use button, whatever the coupon holds.
        statusImg.setImageResource(R.mipmap.ic_coupon_available);
        helper.setVisible(R.id.use_tv,true);
    }

    @Override
    public void onItemClick(int position) {
        // A coupon can be used once the subtotal reaches its threshold, as setTotal deducts it.
        if(mPrice>=getList().get(position).getReq()){
            // These three extras are what ConfirmOrderAct.onActivityResult reads. For example, a
            // subtotal of 15000 with req 10000 is accepted, while req 20000 shows the toast
            // instead.
            Intent intent=new Intent();
            intent.putExtra("id",getList().get(position).getCid());
            intent.putExtra("fee",getList().get(position).getYfee());
            intent.putExtra("req",getList().get(position).getReq());
            setResult(520,intent);
            finish();
        }else {
            NToast.shortToast(mContext,"未达到使用优惠券条件");
        }

    }
}
