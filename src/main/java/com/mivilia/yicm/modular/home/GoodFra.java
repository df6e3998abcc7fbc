/*
 * Shows the goods summary: an image carousel with a row of dots, plus the name, prices, selling
 * text, fexp and factory fields from the data given to newInstance. On first visibility it reads
 * the arguments and makes one ImageView per goods image, or a single one from the fallback pic
 * when the data lists none. It then fills the text, sets up the pager and builds the dots. Each
 * page selection recolours the dots so the current image's dot is yellow.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.droidlover.xrichtext.XRichText;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseFragment;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;
import com.mivilia.yicm.utils.PriceUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodFra extends BaseFragment implements ViewPager.OnPageChangeListener {

    public static final String DETAILS = "details";
    public static final String PIC = "pic";
    private GoodsDetailsResp.Data mData;
    private String mPic;

    private TextView mNameTv;
    private TextView mMpriceTv;
    private TextView mRpriceTv;
    private TextView mTpriceTv;
    private XRichText mDescTv;
    private TextView mFexpTv;
    private TextView mManufacturerTv;
    private ViewPager mViewPager;
    /**
     * Carousel pages, whose count also sets the number of dots; child i of mDocLl is the dot for
     * image i.
     */
    private List<ImageView> mImgs = new ArrayList<>();
    private LinearLayout mDocLl;

    /**
     * Both values become arguments: the details object and a fallback image used only when the
     * details list no images.
     */
    public static Fragment newInstance(GoodsDetailsResp.Data data, String pic) {
        Fragment fragment = new GoodFra();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DETAILS, data);
        bundle.putString(PIC, pic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFirstUserVisible() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mData = (GoodsDetailsResp.Data) arguments.getSerializable(DETAILS);
            mPic = arguments.getString(PIC);
        }

        // Each image shows the default picture until Glide loads the real one, and keeps the
        // default if loading fails.
        for (int i = 0; i < mData.getGoods_img().size(); i++) {
            ImageView img = new ImageView(mContext);
            img.setImageResource(R.mipmap.ic_default_pic);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(mContext).load(mData.getGoods_img().get(i).getImg()).error(R.mipmap.ic_default_pic).into(img);
            mImgs.add(img);
        }

        // With no goods images the carousel still gets one page, loaded from mPic, so the pager
        // and the dots are never empty.
        if (mImgs.size() == 0) {
            ImageView img = new ImageView(mContext);

            Glide.with(mContext).load(mPic).into(img);
            mImgs.add(img);
        }

        // setDocView must run after the image list is filled, since it makes one dot per image.
        setView();
        setViewpager();
        setDocView();
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_home_goods;
    }

    @Override
    protected void initViewsAndEvents() {
        mNameTv = findViewById(R.id.name_tv);
        mMpriceTv = findViewById(R.id.mprice_tv);
        mRpriceTv = findViewById(R.id.rprice_tv);
        mTpriceTv = findViewById(R.id.tprice_tv);
        mDescTv = findViewById(R.id.desc_tv);
        mFexpTv = findViewById(R.id.fexp_tv);
        mManufacturerTv = findViewById(R.id.manufacturer_tv);
        mViewPager = findViewById(R.id.viewpager);
        mDocLl = findViewById(R.id.doc_ll);
    }

    @Override
    protected void destroyViewAndThing() {

    }

    private void setView() {
        if (mData != null) {
            mNameTv.setText(mData.getName());
            mRpriceTv.setText(PriceUtil.except100(mData.getRprice()));
            PriceUtil.showPrice(mMpriceTv, mTpriceTv,
                    PriceUtil.except100(mData.getMprice()), PriceUtil.except100(mData.getTprice()));
            mDescTv.text(mData.getSellingtxt());
            mFexpTv.setText(mData.getFexp());
            mManufacturerTv.setText(mData.getFactory());
        }
    }

    private void setViewpager() {
        PicAdapter picAdapter = new PicAdapter(mImgs);
        mViewPager.setAdapter(picAdapter);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Each dot is 20 by 20 pixels with 10 pixels of margin on each side, so three images give
     * three dots spanning 120 pixels. Dot indices match image indices only if mDocLl had no
     * children before this runs.
     */
    private void setDocView() {
        for (int i = 0; i < mImgs.size(); i++) {
            View v = new View(mContext);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(20, 20);
            ll.setMargins(10, 0, 10, 0);
            v.setLayoutParams(ll);
            v.setBackgroundResource(R.drawable.bg_circel_yellow);
            mDocLl.addView(v);
        }
        setCurrPic(0);
    }

    /**
     * Colours the dot at position yellow and every other dot gray; for example, position 1 of 3
     * gives gray, yellow, gray.
     */
    private void setCurrPic(int position) {
        for (int i = 0; i < mImgs.size(); i++) {
            if (position == i) {
                mDocLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circel_yellow);
            } else {
                mDocLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circel_gray);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrPic(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
