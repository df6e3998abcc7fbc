/*
 * Pager of zoomable images that reuses GuidePageVpAda's page handling on a list of MyImageView.
 */
package com.mivilia.yicm.modular.common;

import com.mivilia.yicm.modular.enter.GuidePageVpAda;
import com.mivilia.yicm.view.MyImageView;

import java.util.List;

/**
 * 查看大图：每页一张可缩放的图片
 */
public class ZoomImgAdapter extends GuidePageVpAda {

    public ZoomImgAdapter(List<MyImageView> list) {
        super(list);
    }
}
