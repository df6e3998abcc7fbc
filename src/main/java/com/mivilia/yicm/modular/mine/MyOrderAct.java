/*
 * Order list screen with four tabs. It pages four OrderFra instances in a ViewPager under four
 * text tabs, and setCurrPager keeps the pager page and the highlighted tab in step whether the
 * change comes from a tap or a swipe. The starting tab comes from the TYPE intent extra, which is
 * 0 if absent.
 */
package com.mivilia.yicm.modular.mine;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.modular.main.TabFragmentPagerAdapter;
import com.mivilia.yicm.widget.TitleLl;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 我的订单
 */
public class MyOrderAct extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Intent extra key for the starting tab index; the four pages use 0 to 3.
     */
    static public final String TYPE="type";
    private ViewPager mViewPager;
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;
    /**
     * List order sets the page index: TYPE_1 at 0 through TYPE_4 at 3, matching tv_1 through tv_4.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private TabFragmentPagerAdapter mAdapter;

    private int mType;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.order_my_order);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_my_order;
    }

    @Override
    public void initView() {
        // Read in initView so it is set before initData passes it to setCurrPager.
        mType=getIntent().getIntExtra(TYPE,0);
        mTv1 = findViewById(R.id.tv_1);
        mTv2 = findViewById(R.id.tv_2);
        mTv3 = findViewById(R.id.tv_3);
        mTv4 = findViewById(R.id.tv_4);
        mTv1.setOnClickListener(this);
        mTv2.setOnClickListener(this);
        mTv3.setOnClickListener(this);
        mTv4.setOnClickListener(this);

        mViewPager = findViewById(R.id.vp);
    }

    @Override
    public void initData() {
        mFragments.add(OrderFra.newInstance(OrderFra.TYPE_1));
        mFragments.add(OrderFra.newInstance(OrderFra.TYPE_2));
        mFragments.add(OrderFra.newInstance(OrderFra.TYPE_3));
        mFragments.add(OrderFra.newInstance(OrderFra.TYPE_4));
        setViewPager();
    }

    private void setViewPager() {
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);
        // With four pages the limit is 3, so every page is kept once created instead of being
        // rebuilt on swipes.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        // The page listener is added before this call; if setCurrentItem reports onPageSelected,
        // setCurrPager runs again with the same position and ends in the same state.
        setCurrPager(mType);
    }

    private void setCurrPager(int position) {
        // Every tab is reset before one is highlighted; for example position 2 leaves tv_3 white
        // on the yellow background and the other three light on transparent.
        mTv1.setTextColor(getResources().getColor(R.color.app_text_light));
        mTv2.setTextColor(getResources().getColor(R.color.app_text_light));
        mTv3.setTextColor(getResources().getColor(R.color.app_text_light));
        mTv4.setTextColor(getResources().getColor(R.color.app_text_light));

        mTv1.setBackgroundResource(R.color.app_transparent);
        mTv2.setBackgroundResource(R.color.app_transparent);
        mTv3.setBackgroundResource(R.color.app_transparent);
        mTv4.setBackgroundResource(R.color.app_transparent);
        mViewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                mTv1.setTextColor(getResources().getColor(R.color.app_white));
                mTv1.setBackgroundResource(R.drawable.bg_15dp_yellow);
                break;
            case 1:
                mTv2.setTextColor(getResources().getColor(R.color.app_white));
                mTv2.setBackgroundResource(R.drawable.bg_15dp_yellow);
                break;
            case 2:
                mTv3.setTextColor(getResources().getColor(R.color.app_white));
                mTv3.setBackgroundResource(R.drawable.bg_15dp_yellow);
                break;
            case 3:
                mTv4.setTextColor(getResources().getColor(R.color.app_white));
                mTv4.setBackgroundResource(R.drawable.bg_15dp_yellow);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe updates the tab highlight; setCurrentItem here gets the page that is already
        // shown.
        setCurrPager(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        // Each tab id maps to its page index, 0 to 3, matching the fragment order.
        switch (v.getId()) {
            case R.id.tv_1:
                setCurrPager(0);
                break;
            case R.id.tv_2:
                setCurrPager(1);
                break;
            case R.id.tv_3:
                setCurrPager(2);
                break;
            case R.id.tv_4:
                setCurrPager(3);
                break;
        }
    }
}
