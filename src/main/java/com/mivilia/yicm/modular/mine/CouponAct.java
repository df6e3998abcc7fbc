/*
 * Shows the user's coupons on three swipeable pages (not used, used, expired) and runs an edit
 * mode for deleting them. initData fills the pager with three CouponFra pages, and each page adds
 * itself to mListeners when it is created; the i-th listener is taken to be the page at index i.
 * Tapping a tab or swiping goes through setCurrIndex, which restyles the tabs and drops edit mode.
 * The title's right button toggles edit mode for the current page only, and the delete button asks
 * only that page to delete its ticked coupons.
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

/** 优惠卷*/
public class CouponAct extends BaseActivity implements View.OnClickListener, TitleLl.OnClickRightListener {
    private TitleLl mTitleLl;
    /**
     * True while not editing; flipped by onRightClick and forced back to true by setCurrIndex when
     * the page changes.
     */
    private boolean isNormalState = true;
    private TextView mNotUsedTv,mAlreadyUsedTv,mExpiredTv,mDeleteTv;
    private ViewPager mViewPager;
    /**
     * Index of the selected page; it also picks which listener gets edit and delete calls.
     */
    private int mCurrIndex = 0;
    private TabFragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Filled by the pages themselves in their onCreate, in the order they are created; routing by
     * index depends on that order matching page order.
     */
    private List<OnCouponStateListener> mListeners = new ArrayList<>();
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.mine_coupon);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.app_edit);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_coupon;
    }

    @Override
    public void initView() {
        mTitleLl = findViewById(R.id.title_ll);
        mTitleLl.setOnClickRightListener(this);
        mNotUsedTv = findViewById(R.id.not_used_tv);
        mAlreadyUsedTv = findViewById(R.id.already_used_tv);
        mExpiredTv = findViewById(R.id.expired_tv);
        mNotUsedTv.setOnClickListener(this);
        mAlreadyUsedTv.setOnClickListener(this);
        mExpiredTv.setOnClickListener(this);
        mDeleteTv = findViewById(R.id.delete_tv);
        mDeleteTv.setOnClickListener(this);
        mViewPager = findViewById(R.id.viewpager);
        // Runs before the pager has an adapter, so it only styles tab 0: isNormalState is still
        // true and no listener is told anything.
        setCurrIndex(mCurrIndex);
    }

    @Override
    public void initData() {
        mFragments.add(CouponFra.newInstance(CouponFra.TYPE_1));
        mFragments.add(CouponFra.newInstance(CouponFra.TYPE_2));
        mFragments.add(CouponFra.newInstance(CouponFra.TYPE_3));
        setViewPager();
    }
    private void setViewPager() {
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // With three pages this is 2, so every page stays alive and its listener entry keeps
        // pointing at a live fragment.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * First greys out all three tabs, then highlights the one at index; an index outside 0 to 2
     * leaves all three grey.
     */
    private void setCurrIndex(int index) {
        mCurrIndex = index;
        mNotUsedTv.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        mAlreadyUsedTv.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        mExpiredTv.setBackgroundColor(getResources().getColor(R.color.app_transparent));
        mNotUsedTv.setTextColor(getResources().getColor(R.color.app_text_light));
        mAlreadyUsedTv.setTextColor(getResources().getColor(R.color.app_text_light));
        mExpiredTv.setTextColor(getResources().getColor(R.color.app_text_light));
        switch (index) {
            case 0:
                mNotUsedTv.setBackgroundResource(R.drawable.bg_15dp_yellow);
                mNotUsedTv.setTextColor(getResources().getColor(R.color.app_white));
                break;
            case 1:
                mAlreadyUsedTv.setBackgroundResource(R.drawable.bg_15dp_yellow);
                mAlreadyUsedTv.setTextColor(getResources().getColor(R.color.app_white));
                break;
            case 2:
                mExpiredTv.setBackgroundResource(R.drawable.bg_15dp_yellow);
                mExpiredTv.setTextColor(getResources().getColor(R.color.app_white));
                break;
        }
        // Leaving a page while editing ends edit mode everywhere: the title goes back to the edit
        // label, the delete button hides, and every page is told to show its normal state, which
        // also clears its ticks.
        if (!isNormalState) {
            isNormalState = !isNormalState;
            mTitleLl.setRightTv(R.string.app_edit);
            mDeleteTv.setVisibility(View.GONE);
            for (OnCouponStateListener listener:mListeners) {
                listener.onCouponState(isNormalState);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.not_used_tv:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.already_used_tv:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.expired_tv:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.delete_tv://删除
                // Only the listener whose position equals the current page is asked to delete;
                // with no listeners nothing happens.
                if (mListeners.size() != 0) {
                    for ( int i = 0; i < mListeners.size(); i++) {
                        if (mCurrIndex == i) {
                            mListeners.get(i).onDelete();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRightClick() {
        if (isNormalState) {//编辑
            mTitleLl.setRightTv(R.string.app_cancel);
            mDeleteTv.setVisibility(View.VISIBLE);
        } else {//取消
            mTitleLl.setRightTv(R.string.app_edit);
            mDeleteTv.setVisibility(View.GONE);
        }
        // Flipped after the labels change, so pages get the new state: pressing edit sends false
        // and pressing cancel sends true.
        isNormalState = !isNormalState;
        if (mListeners.size() != 0) {
            for ( int i = 0; i < mListeners.size(); i++) {
                if (mCurrIndex == i) {
                    mListeners.get(i).onCouponState(isNormalState);
                }
            }
        }
    }

    public interface OnCouponStateListener {
        /**正常状态*/
        void onCouponState(boolean isNormalState);

        /**删除*/
        void onDelete();
    }

    public void setOnCouponStateListener(OnCouponStateListener listener) {
        mListeners.add(listener);
    }
}
