/*
 * Pager over ready-made ImageViews, one per page, with all paging behaviour inherited from
 * GuidePageVpAda.
 */
package com.mivilia.yicm.modular.home;

import android.widget.ImageView;

import com.mivilia.yicm.modular.enter.GuidePageVpAda;

import java.util.List;

/**
 * 商品图片轮播：每页一张已建好的图片
 */
public class PicAdapter extends GuidePageVpAda {

    public PicAdapter(List<ImageView> list) {
        super(list);
    }
}
