/*
 * Bottom sheet that lets the user pick a province, then a city, then an area on three linked
 * wheels, and reports the choice through OnSelectListener. onCreate sets up the window, then
 * initView finds the wheels, parses the three JSON lists from assets with Gson and fills each
 * wheel. A city belongs to a province when their ids share the first two characters, and an area
 * belongs to a city when they share four. The index fields hold the current pick on each wheel. A
 * change on one wheel resets and refills the wheels below it, and OK reads the indices back.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.timeSelect.AbstractWheelPicker;
import com.base.timeSelect.DayWheelPickerView;
import com.base.timeSelect.MonthWheelPickerView;
import com.base.timeSelect.YearWheelPickerView;
import com.mivilia.yicm.R;
import com.mivilia.yicm.server.response.common.Area;
import com.mivilia.yicm.server.response.common.City;
import com.mivilia.yicm.server.response.common.ProvinceResp;
import com.mivilia.yicm.utils.Read4Assets;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择弹窗
 */

public class AreaDialog extends Dialog implements View.OnClickListener {

    private Gson mGson;
    private Context mContext;
    /**
     * Vertical spacing in pixels between wheel items, read from a dimension resource in onCreate.
     */
    private int mItemSpace;
    private YearWheelPickerView mYpv1;
    private MonthWheelPickerView mYpv2;
    private DayWheelPickerView mYpv3;
    private List<String> mList1 = new ArrayList<>();//省
    private List<String> mList2 = new ArrayList<>();//市
    private List<String> mList3 = new ArrayList<>();//区
    /**
     * Full lists parsed from assets, assigned once in initData; the mCurr lists below hold only
     * the subset under the current pick.
     */
    private List<ProvinceResp.Data> mData1s;
    private List<City.Data> mData2s;
    private List<Area.Data> mData3s;
    /**
     * Cities of the selected province and areas of the selected city, in wheel order, so mIndex2
     * and mIndex3 index straight into them.
     */
    private List<City.Data> mCurrData2s = new ArrayList<>();
    private List<Area.Data> mCurrData3s = new ArrayList<>();


    /**
     * Selected position on each wheel; all start at 0 to match setItemIndex(0) in the setYpv
     * methods.
     */
    private int mIndex1 = 0;
    private int mIndex2 = 0;
    private int mIndex3 = 0;
    private List<String> mList;
    private OnSelectListener mOnSelectListener;


    public AreaDialog(@NonNull Context context) {
        super(context, R.style.dialogFullscreen);
        this.mContext = context;
    }

    public AreaDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGson = new Gson();
        setContentView(R.layout.dialog_bottom_list_3);
        setLayoutParam();
        ((TextView) findViewById(R.id.tv_title)).setText("地區");
        mItemSpace = mContext.getResources().getDimensionPixelSize(R.dimen.pupu_item_space);
        initView();
    }

    private void initView() {
        // The wheels must be found before initData runs, because setList2 and setList3 change
        // their visibility.
        mYpv1 = (YearWheelPickerView) findViewById(R.id.ypv_1);
        mYpv2 = (MonthWheelPickerView) findViewById(R.id.ypv_2);
        mYpv3 = (DayWheelPickerView) findViewById(R.id.ypv_3);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // onClick does nothing for the title bar and wheel area, but the listeners make those
        // views consume taps, so the taps don't reach onTouchEvent and close the dialog.
        findViewById(R.id.title_rl).setOnClickListener(this);
        findViewById(R.id.ypv_ll).setOnClickListener(this);

        initData();
        setYpv1();
        setYpv2();
        setYpv3();

    }

    private void initData() {
        // Each asset string is parsed whole; the province list must not be empty, since setList2
        // reads the entry at mIndex1.
        mData1s = mGson.fromJson(Read4Assets.getProvince(mContext), ProvinceResp.class).getData();
        mData2s = mGson.fromJson(Read4Assets.getCity(mContext), City.class).getData();
        mData3s = mGson.fromJson(Read4Assets.getArea(mContext), Area.class).getData();
        // setList2 must run before setList3, which looks up the city at mIndex2 in the filtered
        // list that setList2 builds.
        setList1();
        setList2();
        setList3();
    }

    private void setList1() {
        for (ProvinceResp.Data data : mData1s) {
            mList1.add(data.getProvince());
        }
    }

    private void setList2() {
        // Both lists are cleared first, so the filtered cities replace those of the previous
        // province instead of joining them.
        mCurrData2s.clear();
        mList2.clear();
        // Cities are matched on a two-character id prefix: a province id 350000 keeps every city
        // id that starts with 35. Ids shorter than two characters make substring throw.
        String id = mData1s.get(mIndex1).getProvinceid().substring(0, 2);
        for (City.Data data : mData2s) {
            if (data.getCityid().substring(0, 2).equals(id)) {
                mList2.add(data.getCity());
                mCurrData2s.add(data);
            }
        }
        // With no cities the area wheel is hidden too; setList3 then returns early and leaves it
        // hidden.
        if (mCurrData2s.size() == 0) {
            mYpv2.setVisibility(View.INVISIBLE);
            mYpv3.setVisibility(View.INVISIBLE);
        } else {
            mYpv2.setVisibility(View.VISIBLE);
        }
    }

    private void setList3() {
        mCurrData3s.clear();
        mList3.clear();
        if (mCurrData2s.size() == 0) return;
        // Areas are matched on the first four characters of the city id: city 350100 keeps area
        // ids that start with 3501.
        String id = mCurrData2s.get(mIndex2).getCityid().substring(0, 4);
        for (Area.Data data : mData3s) {
            if (data.getAreaid().substring(0, 4).equals(id)) {
                mList3.add(data.getArea());
                mCurrData3s.add(data);
            }
        }
        if (mCurrData3s.size() == 0) {
            mYpv3.setVisibility(View.INVISIBLE);
        } else {
            mYpv3.setVisibility(View.VISIBLE);
        }
    }

    private void setYpv1() {
        mYpv1.setData(mList1);
        // Five rows are visible and the first entry is selected, matching the initial mIndex1 of
        // 0.
        mYpv1.setItemCount(5);
        mYpv1.setItemSpace(mItemSpace);
        mYpv1.setItemIndex(0);
        mYpv1.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                // A new province invalidates both lower picks. The indices go back to 0, the lists
                // are rebuilt in order and pushed to the lower wheels, and those wheels move to
                // their first item.
                mIndex1 = index;
                mIndex2 = 0;
                mIndex3 = 0;
                setList2();
                setList3();
                mYpv2.setData(mList2);
                mYpv3.setData(mList3);
                mYpv2.setItemIndex(mIndex2);
                mYpv3.setItemIndex(mIndex3);
            }
        });
    }


    private void setYpv2() {
        mYpv2.setData(mList2);
        mYpv2.setItemCount(5);
        mYpv2.setItemSpace(mItemSpace);
        mYpv2.setItemIndex(0);
        mYpv2.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                // A new city only affects the areas, so the province pick is kept and just the
                // area list is rebuilt.
                mIndex2 = index;
                mIndex3 = 0;
                setList3();
                mYpv3.setData(mList3);
                mYpv3.setItemIndex(mIndex3);
            }
        });
    }


    private void setYpv3() {
        mYpv3.setData(mList3);
        mYpv3.setItemCount(5);
        mYpv3.setItemSpace(mItemSpace);
        mYpv3.setItemIndex(0);
        mYpv3.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                mIndex3 = index;
            }
        });
    }

    private void setLayoutParam() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Assigning flags replaces any existing window flags with dim-behind alone. With dimAmount
        // 0.5 the screen behind is half dimmed, and the sheet spans the full width at the bottom.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.tv_ok:
                // Nothing is reported when no listener is set, but the dialog still closes.
                if (mOnSelectListener != null) {
                    String name = "";
                    String provinceId = null;
                    String cityId = null;
                    String areaId = null;
                    // Each level adds its name plus a trailing space. For example, province A with
                    // city B and no areas gives "A B " with areaId null.
                    if (mData1s.size() > 0) {
                        name += mData1s.get(mIndex1).getProvince() + " ";
                        provinceId = mData1s.get(mIndex1).getProvinceid();
                    }
                    if (mCurrData2s.size() > 0) {
                        name += mCurrData2s.get(mIndex2).getCity() + " ";
                        cityId = mCurrData2s.get(mIndex2).getCityid();
                    }
                    if (mCurrData3s.size() > 0) {
                        name += mCurrData3s.get(mIndex3).getArea();
                        areaId = mCurrData3s.get(mIndex3).getAreaid();
                    }

                    mOnSelectListener.onSelect(name, provinceId, cityId, areaId);
                }
                dismiss();
                break;
        }
    }


    /**
     * The listener is read only when OK is pressed, so it can be set any time before then.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.mOnSelectListener = onSelectListener;
    }

    /**
     * Receives the space-joined name and the id of each level; a level without data arrives as
     * null.
     */
    public interface OnSelectListener {
        void onSelect(String name, String provinceId, String cityId, String areaId);
    }
}
