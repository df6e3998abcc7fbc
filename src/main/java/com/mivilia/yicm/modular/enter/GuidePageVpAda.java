/*
 * Pager adapter over a fixed list of ready-made views. Each page is the view at its position: it
 * is added to the pager when instantiated, removed when destroyed, and the view itself serves as
 * the page key.
 */
package com.mivilia.yicm.modular.enter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 引导页：每页一个已填好的引导视图（也是商品图片和大图翻页的基类）
 */
public class GuidePageVpAda extends PagerAdapter {
    /**
     * The caller's list is held as given, so the count follows its current size.
     */
    private List<? extends View> mList;

    public GuidePageVpAda(List<? extends View> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(mList.get(position));
        return mList.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
