/*
 * Full-screen intro of three pages, each a square picture with a title, paged in a ViewPager next
 * to a row of dots. onCreate sets up the window and inflates the layout. It then builds the pages
 * in setViewPager and one dot per page in setDocView. onPageSelected recolours the dots so only
 * the current page's dot is yellow. The start button opens LoginAct and closes this screen.
 */
package com.mivilia.yicm.modular.enter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：引导页
 */
public class GuidePageAct extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager mViewPager;
    private List<View> mViews;                          // ViewPager中的View
    /**
     * Parallel with mTitles: entry i of each makes page i, so both lists need the same length.
     */
    private List<Integer> mList = new ArrayList<>();    // 图片
    private List<String> mTitles = new ArrayList<>();   // 标题
    private LinearLayout mDocLl;                        // 引导圆点的布局
    private TextView mStartTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature is requested before setContentView, which Android requires for
        // requestWindowFeature.
        setContentView(R.layout.act_enter_guide_page);
        initView();
        initData();
    }

    private void initView(){
        mDocLl = findViewById(R.id.doc_ll);
        mStartTv = findViewById(R.id.start_tv);
        mStartTv.setOnClickListener(this);

        mViewPager = findViewById(R.id.vp);
    }

    private void initData(){
        mList.add(R.mipmap.ic_enter_guide_1);
        mList.add(R.mipmap.ic_enter_guide_2);
        mList.add(R.mipmap.ic_enter_guide_3);

        mTitles.add(getResources().getString(R.string.enter_guide_title_1));
        mTitles.add(getResources().getString(R.string.enter_guide_title_2));
        mTitles.add(getResources().getString(R.string.enter_guide_title_3));

        setViewPager();
    }

    private void setViewPager(){
        mViews = new ArrayList<>();
        for(int i = 0;i<mList.size();i++){
            View view = LayoutInflater.from(this).inflate(R.layout.item_enter_guide_page, null);
            ImageView img = (ImageView) view.findViewById(R.id.img);
            // The picture is a square 80% of screen width with an 80 dp top margin; on a 1080 px
            // wide screen it is 864 by 864 px.
            int imgWidth = (int) (DensityUtil.getScreenWidth()*0.8);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth,imgWidth);
            params.setMargins(0,DensityUtil.dip2px(80),0,0);
            img.setLayoutParams(params);

            TextView titleTv = (TextView)view.findViewById(R.id.title_tv);
            Glide.with(this).load(mList.get(i)).into(img);
            titleTv.setText(mTitles.get(i));
            mViews.add(view);
        }

        GuidePageVpAda adapter = new GuidePageVpAda(mViews);
        mViewPager.setAdapter(adapter);
        // The listener keeps the dots in step with swipes through onPageSelected.
        mViewPager.setOnPageChangeListener(this);
        setDocView();

    }

    private void setDocView() {
        for(int i = 0;i<mViews.size();i++){
            View v = new View(this);
            // Sizes are raw pixels, not dp: each dot is 20 by 20 with 10 px on each side.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(20, 20);
            ll.setMargins(10,0,10,0);
            v.setLayoutParams(ll);
            v.setBackgroundResource(R.drawable.bg_circel_yellow);
            mDocLl.addView(v);
        }
        // Starts with the first dot highlighted, matching the pager's first page.
        setCurrPic(0);
    }

    private void setCurrPic(int position){
        for(int i = 0;i<mViews.size();i++){
            // Dot i is read as child i of mDocLl, in the order setDocView added them.
            if(position == i){
                mDocLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circel_yellow);
            }else{
                mDocLl.getChildAt(i).setBackgroundResource(R.drawable.bg_circel_gray);
            }
        }
    }

    private void goToLogin(){
        startActivity(new Intent(this,LoginAct.class));
        // Finishing removes the guide from the back stack, so pressing back from login does not
        // return here.
        finish();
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


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_tv:
                goToLogin();
                break;
        }
    }


}
