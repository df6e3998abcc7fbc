/*
 * Shows a bottom popup where the user picks a goods specification and a purchase quantity, then
 * passes both to an add-to-cart listener. The constructor inflates the layout, sets up the popup
 * window and dims the host Activity's window, which is why the Context must be an Activity. It
 * then builds one selectable chip per specification. Two pieces of state, the selected spec index
 * and the quantity, drive the name and price shown, the confirm button state and the values sent
 * on confirm. Quantity starts at 10 and moves in steps of 10, or can be typed in through a dialog.
 * Confirm is enabled only when stock is above zero and covers the shown quantity.
 */
package com.mivilia.yicm.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.dialog.InputNumDialog;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.utils.DensityUtil;
import com.mivilia.yicm.utils.PriceUtil;

public class SelectGoodsInfo2View extends PopupWindow implements View.OnClickListener {
    private Context mContext;
    /**
     * When null, setSpecificationsLl fills nothing, so the image, stock, chips and price keep
     * their layout defaults.
     */
    private GoodsDetailsResp.Data mData;

    private View mRootView;
    private OnAddShopListener mListener;

    private ImageView mImg;
    private TextView mStockTv;
    private TextView mPriceTv;

    private LinearLayout mSpecificationsLl;
    private TextView mSpecificationsTv;
    private TextView mNumTv;
    private TextView mConfirmTv;

    /**
     * Kept as a field so the dismiss listener can restore the same attributes object it dimmed.
     */
    private WindowManager.LayoutParams params;

    /**
     * Index into goods_info and also into the chip children of mSpecificationsLl, whose order
     * matches; 0 selects the first spec, or the default chip when there are none.
     */
    private int mCurrSpec = 0;
    /**
     * setConfirmTv reads the quantity from mNumTv's text, not from this field, so every change
     * below updates both together.
     */
    private int mNum = 10;
    public SelectGoodsInfo2View(Context context, GoodsDetailsResp.Data data) {
        super(context);
        mContext = context;
        mData = data;
        initView();
    }

    private void initView(){
        // Inflated without a parent; the popup takes the view through setContentView in setWindow.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.view_select_goods_info,null);
        mImg = mRootView.findViewById(R.id.img);
        mPriceTv = mRootView.findViewById(R.id.price_tv);
        mSpecificationsTv = mRootView.findViewById(R.id.specifications_tv);
        mNumTv = mRootView.findViewById(R.id.num_tv);
        mSpecificationsLl = mRootView.findViewById(R.id.specifications_ll);
        mStockTv = mRootView.findViewById(R.id.stock_tv);
        mConfirmTv = mRootView.findViewById(R.id.confirm_tv);
        mNumTv.setOnClickListener(this);
        mRootView.findViewById(R.id.reduce_tv).setOnClickListener(this);
        mRootView.findViewById(R.id.add_tv).setOnClickListener(this);
        mConfirmTv.setOnClickListener(this);
        setWindow();
        setSpecificationsLl();
    }


    private void setWindow(){
        //设置弹出窗体的View
        this.setContentView(mRootView);
        //设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //调暗背景
        params = ((Activity)mContext).getWindow().getAttributes();
        // The Activity window is dimmed here at construction time, not when the popup is shown,
        // and stays dimmed until onDismiss resets alpha to 1.
        params.alpha = 0.4f;
        ((Activity)mContext).getWindow().setAttributes(params);
        // Focusable lets the popup take key input such as the back key.
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        //添加pop窗口关闭事件
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming on the shared params object.
                params.alpha = 1f;
                ((Activity)mContext).getWindow().setAttributes(params);
            }
        });
    }

    private void setSpecificationsLl(){
        if (mData != null){
            // Only the first goods image is shown.
            if (mData.getGoods_img().size() > 0){
                Glide.with(mContext)
                        .load(mData.getGoods_img().get(0).getImg())
                        .into(mImg);
            }
            if (mData.getStock() == 0){
                mStockTv.setText("无库存");
            }else {
                mStockTv.setText("库存"+mData.getStock()+"件");
            }
            // Runs before the chips are built and uses whatever quantity text num_tv currently
            // holds.
            setConfirmTv();
            mSpecificationsLl.removeAllViews();
            // Chip sizes are multiples of dp: if dip2px(1) gives 3, a chip is 90 pixels high, with
            // a 30-pixel right margin and 15-pixel side padding.
            int dp = DensityUtil.dip2px(1);
            for (int i = 0; i < mData.getGoods_info().size(); i++){
                // Final copy of the loop index so each chip's listener remembers its own spec
                // position.
                final int position = i;
                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,dp*30);
                params.setMargins(0,0,dp*10,0);
                tv.setLayoutParams(params);
                tv.setPadding(dp*5,0,dp*5,0);
                tv.setText(mData.getGoods_info().get(i).getEx_name());
                tv.setBackgroundResource(R.drawable.bg_r15_f1_line);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selecting a chip only moves the index and refreshes the highlight, name
                        // and price; the quantity is kept.
                        mCurrSpec = position;
                        setCurrSpec();
                    }
                });
                mSpecificationsLl.addView(tv);
            }
            //判断规格是否为空，如果为空则添加一个默认的
            if (mSpecificationsLl.getChildCount() == 0){
                // The default chip gets no click listener, and as child 0 it matches the initial
                // mCurrSpec of 0.
                TextView tv = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,dp*30);
                params.setMargins(0,0,dp*10,0);
                tv.setLayoutParams(params);
                tv.setPadding(dp*5,0,dp*5,0);
                tv.setText("默认规格");
                tv.setBackgroundResource(R.drawable.bg_15dp_yellow);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                mSpecificationsLl.addView(tv);
            }
            // Applies the initial selection of index 0 to the new chips.
            setCurrSpec();
        }
    }

    /**
     * 设置当前选中的规格
     */
    private void setCurrSpec(){
        // Exactly one chip, the one at mCurrSpec, gets the selected background and white text.
        for (int i = 0; i < mSpecificationsLl.getChildCount(); i++){
            TextView tv = (TextView) mSpecificationsLl.getChildAt(i);
            if (mCurrSpec == i){
                tv.setBackgroundResource(R.drawable.bg_15dp_yellow);
                tv.setTextColor(mContext.getResources().getColor(R.color.app_white));
            }else {
                tv.setBackgroundResource(R.drawable.bg_r15_f1_line);
                tv.setTextColor(mContext.getResources().getColor(R.color.app_text_light));
            }
        }
        // With specs, the name and price come from the selected entry; otherwise the goods-level
        // mprice is shown under the default name, both prices formatted with PriceUtil.except100.
        if (mData.getGoods_info().size() > 0){
            mSpecificationsTv.setText(mData.getGoods_info().get(mCurrSpec).getEx_name());
            mPriceTv.setText(PriceUtil.except100(mData.getGoods_info().get(mCurrSpec).getEx_price()));

        }else {
            mSpecificationsTv.setText("默认规格");
            mPriceTv.setText(PriceUtil.except100(mData.getMprice()));
        }
    }

    private void setConfirmTv(){
        if (mData != null){
            if (mData.getStock() == 0){
                setConfirmTvEnabled(false);
            }else {
                // Compares stock with the displayed quantity: with stock 25, a quantity of 30
                // disables confirm and 20 enables it.
                if (mData.getStock() >= Integer.valueOf(mNumTv.getText().toString())){
                    setConfirmTvEnabled(true);
                }else {
                    setConfirmTvEnabled(false);

                }
            }
        }
    }
    /**
     * Keeps the enabled state and the background colour in step, so a disabled button also looks
     * grey.
     */
    private void setConfirmTvEnabled(boolean enabled){
        mConfirmTv.setEnabled(enabled);
        if (enabled){
            mConfirmTv.setBackgroundResource(R.color.app_yellow);
        }else {
            mConfirmTv.setBackgroundResource(R.color.app_light_grey);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_tv:
                // Adding has no upper bound; only the confirm button reflects whether stock covers
                // the new amount.
                mNum += 10;
                mNumTv.setText(String.valueOf(mNum));
                setConfirmTv();
                break;
            case R.id.confirm_tv:
                if (mListener != null){
                    // Sends the selected spec's name and price with mNum. Without specs it sends
                    // an empty name and mprice. The popup is not dismissed here.
                    if (mData.getGoods_info().size() > 0){
                        mListener.addShop(mData.getGoods_info().get(mCurrSpec).getEx_name(),
                                mData.getGoods_info().get(mCurrSpec).getEx_price(),mNum);
                    }else {
                        mListener.addShop("",mData.getMprice(),mNum);
                    }
                }
                break;
            case R.id.num_tv:
                //手动输入购买数量
                InputNumDialog dialog = new InputNumDialog(mContext);
                dialog.setInputNumListener(new InputNumDialog.InputNumListener() {
                    @Override
                    public void onConfirm(int num) {
                        mNum = num;
                        mNumTv.setText(String.valueOf(mNum));
                        setConfirmTv();
                    }
                });
                dialog.show();
                break;
            case R.id.reduce_tv:
                // Reduces only while mNum is at least 20, so the step never takes it below 10: 25
                // becomes 15, and 15 can no longer be reduced.
                if (mNum > 19){
                    mNum -= 10;
                    mNumTv.setText(String.valueOf(mNum));
                    setConfirmTv();
                }
                break;
        }
    }


    /**
     * Without a listener, confirm does nothing.
     */
    public void setOnAddShopListener(OnAddShopListener listener){
        mListener = listener;
    }
    public interface OnAddShopListener{
        /**
         * spec_price is the raw value from the data before PriceUtil formatting, and num is the
         * chosen quantity.
         */
        void addShop(String spec_name,int spec_price,int num);
    }
}
