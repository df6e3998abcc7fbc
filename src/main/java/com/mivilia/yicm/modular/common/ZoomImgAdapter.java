package com.mivilia.yicm.modular.common;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.yicm.view.MyImageView;

import java.util.List;

/**
 * 查看大图：每页一张可缩放的图片
 */
public class ZoomImgAdapter extends PagerAdapter {
    private List<MyImageView> mList;

    public ZoomImgAdapter(List<MyImageView> list) {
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
