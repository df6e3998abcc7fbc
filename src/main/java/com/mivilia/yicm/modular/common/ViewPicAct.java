/*
 * Full-screen picture viewer: it hides the title bar, reads a list of picture addresses from the
 * launching intent, loads each one into its own image view with Glide, and pages through them in a
 * ViewPager. It relies on initView having found the pager before initData runs, since setImgVp
 * sets the adapter on that pager.
 */
package com.mivilia.yicm.modular.common;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.view.MyImageView;
import com.mivilia.yicm.widget.TitleLl;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：VP查看大图
 */
public class ViewPicAct extends BaseActivity {


    /**
     * 设置自定义标题栏
     */
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
    }

    /**
     * 设置布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.act_common_view_pic;
    }

    private ViewPager mViewPager ;
    /**
     * One image view per picture, in the same order as mPics, so page i shows picture i.
     */
    private List<MyImageView> mImgs = new ArrayList<>();

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        mViewPager = findViewById(R.id.vp);
    }

    private List<String> mPics = new ArrayList<>();

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        mPics = getIntent().getStringArrayListExtra("pics");
        for(int i = 0;i<mPics.size();i++){
            MyImageView img = new MyImageView(mContext);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            img.setLayoutParams(params);
            Glide.with(mContext).load(mPics.get(i)).into(img);
            mImgs.add(img);
        }
        setImgVp();
    }

    private void setImgVp(){
        ZoomImgAdapter adapter = new ZoomImgAdapter(mImgs);
        mViewPager.setAdapter(adapter);
        // A limit of size minus one keeps every other page built off screen; with 4 pictures the
        // limit is 3.
        mViewPager.setOffscreenPageLimit(mImgs.size()-1);
    }

}
