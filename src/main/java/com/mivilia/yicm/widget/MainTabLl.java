/*
 * Builds a four-item bottom tab bar by inflating a layout into itself and routing each item's
 * click to an index from 0 to 3. setCurrIndex decides what that index does. When the user is
 * logged in, it always notifies the listener and highlights the chosen tab. When logged out, only
 * tabs 0 and 2 switch this way; tabs 1 and 3 run the login check instead and leave the highlight
 * as it was. The listener must be registered through setOnSelectIndexListener before the first
 * click, since setCurrIndex calls it directly.
 */
package com.mivilia.yicm.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.utils.LoginCheckUtil;

public class MainTabLl extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private LinearLayout mItem1Ll;
    private LinearLayout mItem2Ll;
    private LinearLayout mItem3Ll;
    private LinearLayout mItem4Ll;
    private ImageView mImg1;
    private ImageView mImg2;
    private ImageView mImg3;
    private ImageView mImg4;
    private TextView mTv1;
    private TextView mTv2;
    private TextView mTv3;
    private TextView mTv4;

    //非选中文本颜色
    private int mNormalTvColor = getResources().getColor(R.color.app_text_light);
    //选中文本颜色
    private int mPressTvColor = getResources().getColor(R.color.app_yellow);

    /**
     * Receives the index of each tab the bar actually switches to; it is not told about blocked
     * taps on tabs 1 or 3 while logged out.
     */
    private OnSelectIndexListener mOnSelectIndexListener;

    public MainTabLl(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MainTabLl(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }

    public MainTabLl(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the lookups below search those children.
        View rootView = View.inflate(mContext,R.layout.layout_main_tab,this);
        mItem1Ll = rootView.findViewById(R.id.item_1_ll);
        mItem2Ll = rootView.findViewById(R.id.item_2_ll);
        mItem3Ll = rootView.findViewById(R.id.item_3_ll);
        mItem4Ll = rootView.findViewById(R.id.item_4_ll);
        // All four items share this view as their click listener, and onClick tells them apart by
        // id.
        mItem1Ll.setOnClickListener(this);
        mItem2Ll.setOnClickListener(this);
        mItem3Ll.setOnClickListener(this);
        mItem4Ll.setOnClickListener(this);
        mImg1 = rootView.findViewById(R.id.img_1);
        mImg2 = rootView.findViewById(R.id.img_2);
        mImg3 = rootView.findViewById(R.id.img_3);
        mImg4 = rootView.findViewById(R.id.img_4);
        mTv1 = rootView.findViewById(R.id.tv_1);
        mTv2 = rootView.findViewById(R.id.tv_2);
        mTv3 = rootView.findViewById(R.id.tv_3);
        mTv4 = rootView.findViewById(R.id.tv_4);
    }

    /**
     * //设置当前所在页面
     * @param index 0:首页,1:购物车,2:学习园地,3:我的
     */
    public void setCurrIndex(int index){
        // Login state is checked on every call, so the same tab can switch on one tap and be
        // blocked on the next.
        if (LoginCheckUtil.getInstance().isLogin()){
            //判断视图选择
            mOnSelectIndexListener.onSelectIndex(index);
            // Every tab is reset to its normal icon and colour before one is highlighted, so at
            // most one tab ever looks selected. An index outside 0 to 3 still reaches the
            // listener, but leaves all tabs normal.
            mImg1.setImageResource(R.mipmap.ic_main_home_normal);
            mImg2.setImageResource(R.mipmap.ic_main_shopping_car_normal);
            mImg3.setImageResource(R.mipmap.ic_main_study_normal);
            mImg4.setImageResource(R.mipmap.ic_main_mine_normal);
            mTv1.setTextColor(mNormalTvColor);
            mTv2.setTextColor(mNormalTvColor);
            mTv3.setTextColor(mNormalTvColor);
            mTv4.setTextColor(mNormalTvColor);
            switch (index){
                case 0:
                    mImg1.setImageResource(R.mipmap.ic_main_home_press);
                    mTv1.setTextColor(mPressTvColor);
                    break;
                case 1:
                    mImg2.setImageResource(R.mipmap.ic_main_shopping_car_press);
                    mTv2.setTextColor(mPressTvColor);
                    break;
                case 2:
                    mImg3.setImageResource(R.mipmap.ic_main_study_press);
                    mTv3.setTextColor(mPressTvColor);
                    break;
                case 3:
                    mImg4.setImageResource(R.mipmap.ic_main_mine_press);
                    mTv4.setTextColor(mPressTvColor);
                    break;
            }
        }else {
            //只有首页和学习园地可以随便切换
            switch (index){
                // Logged out, the home and study tabs repeat the reset-then-highlight steps of the
                // logged-in branch.
                case 0:
                    mOnSelectIndexListener.onSelectIndex(index);
                    mImg1.setImageResource(R.mipmap.ic_main_home_normal);
                    mImg2.setImageResource(R.mipmap.ic_main_shopping_car_normal);
                    mImg3.setImageResource(R.mipmap.ic_main_study_normal);
                    mImg4.setImageResource(R.mipmap.ic_main_mine_normal);
                    mTv1.setTextColor(mNormalTvColor);
                    mTv2.setTextColor(mNormalTvColor);
                    mTv3.setTextColor(mNormalTvColor);
                    mTv4.setTextColor(mNormalTvColor);
                    mImg1.setImageResource(R.mipmap.ic_main_home_press);
                    mTv1.setTextColor(mPressTvColor);
                    break;
                // Logged out, tabs 1 and 3 only start the login check: the listener is not called
                // and the current highlight stays.
                case 1:
                    //点击购物车
                    LoginCheckUtil.getInstance().executeCheck(mContext);
                    break;

                case 2:
                    mOnSelectIndexListener.onSelectIndex(index);
                    mImg1.setImageResource(R.mipmap.ic_main_home_normal);
                    mImg2.setImageResource(R.mipmap.ic_main_shopping_car_normal);
                    mImg3.setImageResource(R.mipmap.ic_main_study_normal);
                    mImg4.setImageResource(R.mipmap.ic_main_mine_normal);
                    mTv1.setTextColor(mNormalTvColor);
                    mTv2.setTextColor(mNormalTvColor);
                    mTv3.setTextColor(mNormalTvColor);
                    mTv4.setTextColor(mNormalTvColor);
                    mImg3.setImageResource(R.mipmap.ic_main_study_press);
                    mTv3.setTextColor(mPressTvColor);
                    break;
                case 3:
                    //点击我的
                    LoginCheckUtil.getInstance().executeCheck(mContext);
                    break;
            }
        }

    }


    @Override
    public void onClick(View v) {
        // Maps items to indexes in layout order, so tapping item_3_ll calls setCurrIndex(2).
        switch (v.getId()){
            case R.id.item_1_ll:
                setCurrIndex(0);
                break;
            case R.id.item_2_ll:
                setCurrIndex(1);
                break;
            case R.id.item_3_ll:
                setCurrIndex(2);
                break;
            case R.id.item_4_ll:
                setCurrIndex(3);
                break;
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnSelectIndexListener(OnSelectIndexListener listener){
        mOnSelectIndexListener = listener;
    }

    /**
     * Callback for the index the bar has switched to, using the same 0 to 3 numbering as
     * setCurrIndex.
     */
    public interface OnSelectIndexListener{
        /**
         * 选中的是哪个页面
         * @param pos
         */
        void onSelectIndex(int pos);
    }

}
