/*
 * Shows a goods detail pane with three tabs, each a title and an underline, above a ViewPager of
 * three GoodsDetailsItemFra pages. The pages are built from the content, instructions and
 * parameter text of the data given to newInstance. Tapping a title moves the pager, and each page
 * selection re-highlights the matching tab through setCurrPager. Views are looked up in
 * initViewsAndEvents while the pages are built on first visibility, so the lookup must have run by
 * then.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseFragment;
import com.mivilia.yicm.modular.main.TabFragmentPagerAdapter;
import com.mivilia.yicm.server.response.goods.GoodsDetailsResp;

import java.util.ArrayList;
import java.util.List;

public class DetailsFra extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String DETAILS = "details";
    private TextView mTitle1Tv, mTitle2Tv, mTitle3Tv;
    private View mLine1V, mLine2V, mLine3V;
    private ViewPager mGoodsVp;
    private List<Fragment> mFragments = new ArrayList<>();
    private GoodsDetailsResp.Data mData;


    /**
     * Stores the data under DETAILS as a Serializable argument. onFirstUserVisible reads it back
     * and dereferences it, so the fragment relies on being created here.
     */
    public static Fragment newInstance(GoodsDetailsResp.Data data) {
        Fragment fragment = new DetailsFra();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DETAILS, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pages are built only on first visibility, in the order content, instructions, parameter,
     * which matches tab indices 0, 1 and 2.
     */
    @Override
    protected void onFirstUserVisible() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mData = (GoodsDetailsResp.Data) arguments.getSerializable(DETAILS);
        }

        mFragments.add(GoodsDetailsItemFra.newInstance(mData.getContent()));
        mFragments.add(GoodsDetailsItemFra.newInstance(mData.getInstructions()));
        mFragments.add(GoodsDetailsItemFra.newInstance(mData.getParameter()));

        setViewpager();
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_home_goods_details;
    }

    @Override
    protected void initViewsAndEvents() {
        mTitle1Tv = findViewById(R.id.title_1_tv);
        mTitle2Tv = findViewById(R.id.title_2_tv);
        mTitle3Tv = findViewById(R.id.title_3_tv);
        mTitle1Tv.setOnClickListener(this);
        mTitle2Tv.setOnClickListener(this);
        mTitle3Tv.setOnClickListener(this);

        mLine1V = findViewById(R.id.line_1_v);
        mLine2V = findViewById(R.id.line_2_v);
        mLine3V = findViewById(R.id.line_3_v);

        mGoodsVp = findViewById(R.id.goods_vp);
    }

    @Override
    protected void destroyViewAndThing() {

    }


    /**
     * A limit of 2 on each side keeps all three pages alive from any page, so swiping does not
     * rebuild them. Tab 0 is highlighted directly because setting the adapter does not report an
     * initial page selection to the listener.
     */
    private void setViewpager() {
        TabFragmentPagerAdapter tabFragmentPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager(), mFragments);
        mGoodsVp.setAdapter(tabFragmentPagerAdapter);
        mGoodsVp.addOnPageChangeListener(this);
        mGoodsVp.setOffscreenPageLimit(2);
        setCurrPager(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrPager(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Resets every tab to light text with a hidden underline, then highlights only the tab at
     * position. A position outside 0 to 2 leaves no tab highlighted.
     */
    private void setCurrPager(int position) {
        mTitle1Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle2Tv.setTextColor(getResources().getColor(R.color.app_text_light));
        mTitle3Tv.setTextColor(getResources().getColor(R.color.app_text_light));

        mLine1V.setVisibility(View.INVISIBLE);
        mLine2V.setVisibility(View.INVISIBLE);
        mLine3V.setVisibility(View.INVISIBLE);

        switch (position) {
            case 0:
                mTitle1Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mLine1V.setVisibility(View.VISIBLE);
                break;
            case 1:
                mTitle2Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mLine2V.setVisibility(View.VISIBLE);
                break;
            case 2:
                mTitle3Tv.setTextColor(getResources().getColor(R.color.app_yellow));
                mLine3V.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Only moves the pager; the highlight follows through onPageSelected, which fires when the
     * page actually changes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_1_tv:
                mGoodsVp.setCurrentItem(0);
                break;
            case R.id.title_2_tv:
                mGoodsVp.setCurrentItem(1);
                break;
            case R.id.title_3_tv:
                mGoodsVp.setCurrentItem(2);
                break;
        }
    }
}
