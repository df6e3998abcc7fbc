/*
 * Bottom sheet with year, month and day wheels that reports the chosen date as one dash-joined
 * string. initView sets the ranges, from this year to 100 years ahead and months 1 to 12, then
 * seeds arrBirthday with the first item of each wheel. Each wheel listener rewrites its own slot.
 * The year and month listeners also call calDays, which stores the month length in CurrentDay, and
 * narrow the day wheel to that length. On OK the three slots are joined and passed to
 * OnSeletDialogListener.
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
import com.base.utils.StringUtil;
import com.mivilia.yicm.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateDialog extends Dialog implements View.OnClickListener {
    private Context mContext;

    private YearWheelPickerView yeayView;
    private MonthWheelPickerView monthView;
    private DayWheelPickerView dayView;
    /**
     * Year and month that the day range is computed from, plus that month's day count, which
     * calDays sets.
     */
    private int CurrentYear, CurrentMonth, CurrentDay;
    /**
     * Slot 0 holds the year, 1 the month and 2 the day. They start with what the wheels first show,
     * and each wheel overwrites its own slot after it reports.
     */
    private List<String> arrBirthday = new ArrayList<>();
    private OnSeletDialogListener mListener;
    private int mItemSpace;


    public DateDialog(@NonNull Context context) {
        super(context, R.style.dialogFullscreen);
        this.mContext = context;
    }

    public DateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_list_3);

        setLayoutParam();
        ((TextView) findViewById(R.id.tv_title)).setText("選擇日期");
        mItemSpace = mContext.getResources().getDimensionPixelSize(R.dimen.pupu_item_space);
        initView();
    }

    private void setLayoutParam() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        yeayView = (YearWheelPickerView) findViewById(R.id.ypv_1);
        monthView = (MonthWheelPickerView) findViewById(R.id.ypv_2);
        dayView = (DayWheelPickerView) findViewById(R.id.ypv_3);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.title_rl).setOnClickListener(this);

        // Years run from the current year to 100 years ahead, so the first item is this year.
        yeayView.setYearRang(getYear(), getYear() + 100);

        if (arrBirthday != null && arrBirthday.size() > 0) {
            yeayView.setCurrentItem(StringUtil.string2int(arrBirthday.get(0)));
        }

        // This runs after the restore above, so the year wheel starts at its first item.
        yeayView.setCurrentItem(0);

        // The month listener turns the index back into a month with index + 1, so this range must
        // begin at 1.
        monthView.setMonthRang(1, 12);

        if (arrBirthday != null && arrBirthday.size() > 1) {
            monthView.setCurrentItem(StringUtil.string2int(arrBirthday.get(1)));
        }

        // Days show 1 to 30 until a year or month is picked and calDays supplies the real length.
        dayView.setDayRang(1, 30);

        if (arrBirthday != null && arrBirthday.size() > 2) {
            dayView.setCurrentItem(StringUtil.string2int(arrBirthday.get(2)));
        }

        setYpv1();
        setYpv2();
        setYpv3();

        // Each wheel starts at its first item: this year, January, the 1st.
        CurrentYear = getYear();
        CurrentMonth = 1;
        // The slots are seeded only after the setYpv calls, and they keep their dash suffixes so
        // ArrayToString can join them directly.
        arrBirthday.add(getYear() + "-");
        arrBirthday.add("1-");
        arrBirthday.add("1");
    }

    private void setYpv1() {
        yeayView.setItemCount(5);
        yeayView.setItemSpace(mItemSpace);
        yeayView.setItemIndex(0);
        yeayView.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                // For a label like N年, N goes to CurrentYear and "N-" goes to the slot.
                CurrentYear = StringUtil.string2int(data.replace("年", ""));
                if (arrBirthday.size() > 0)
                    arrBirthday.set(0, data.replace("年", "-"));
                else arrBirthday.add(0, data.replace("年", "-"));
                // The year decides February's length, so the day wheel is recomputed as well.
                calDays(CurrentYear, CurrentMonth);
                dayView.setDayRang(1, CurrentDay);
                // The day slot is clamped as well: with February picked, a move from a leap year
                // to another year turns 29 into 28.
                if (StringUtil.string2int(arrBirthday.get(2)) > CurrentDay)
                    arrBirthday.set(2, String.valueOf(CurrentDay));
            }
        });
    }


    private void setYpv2() {
        monthView.setItemCount(5);
        monthView.setItemSpace(mItemSpace);
        monthView.setItemIndex(0);
        monthView.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                if (arrBirthday.size() > 1) arrBirthday.set(1, data.replace("月", "-"));
                else arrBirthday.add(1, data.replace("月", "-"));
                // The month comes from the index, not the label; index 0 is January, so
                // CurrentMonth is index + 1.
                CurrentMonth = index + 1;
                calDays(CurrentYear, CurrentMonth);
                dayView.setDayRang(1, CurrentDay);
                // A day past the new range moves to the last day, on the wheel and in the slot.
                if (StringUtil.string2int(arrBirthday.get(2)) > CurrentDay)
                    arrBirthday.set(2, String.valueOf(CurrentDay));
            }
        });
    }


    private void setYpv3() {
        dayView.setItemCount(5);
        dayView.setItemSpace(mItemSpace);
        dayView.setItemIndex(0);
        dayView.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                // A label like 15日 is stored as 15; the slot has no dash because it ends the
                // string.
                if (arrBirthday.size() > 2) arrBirthday.set(2, data.replace("日", ""));
                else arrBirthday.add(2, data.replace("日", ""));
            }
        });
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
                if (mListener != null) {
                    // Slots never picked keep what their wheel first showed, so confirming before
                    // any pick gives this year's "2024-1-1".
                    mListener.onSeletDialog(ArrayToString(arrBirthday));
                }
                dismiss();
                break;
        }
    }

    /**
     * The listener is read when OK is pressed, so it can be set any time before then.
     */
    public void setOnSeletDialogListener(OnSeletDialogListener listener) {
        this.mListener = listener;
    }

    private int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }


    public int getMonth() {
        // Calendar months count from 0, so 1 is added to match CurrentMonth.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sets CurrentDay to the length of month m in year y: 31 for months 1, 3, 5, 7, 8, 10 and 12,
     * and 30 for 4, 6, 9 and 11. February gets 29 when y is divisible by 4 but not by 100, and 28
     * otherwise. Any other m leaves CurrentDay unchanged.
     */
    public void calDays(int y, int m) {
        boolean leayyear = false;
        if (y % 4 == 0 && y % 100 != 0) leayyear = true;
        else leayyear = false;
        for (int i = 1; i <= 12; i++) {
            switch (m) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    CurrentDay = 31;
                    break;
                case 2:
                    if (leayyear)
                        CurrentDay = 29;
                    else
                        CurrentDay = 28;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    CurrentDay = 30;
                    break;
            }
        }
        // For the current year and month the range stops at today. On the 15th the day wheel
        // offers 1 to 15, so no later day in this month can be picked.
        if (y == getYear() && m == getMonth()) {
            CurrentDay = getDay();
        }
    }


    /**
     * Joins the slots in order, so "Y-", "2-" and "5" give "Y-2-5"; month and day are not
     * zero-padded.
     */
    protected String ArrayToString(List<String> arrBirthday) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < arrBirthday.size(); i++) {
            sb.append(arrBirthday.get(i));
        }
        return sb.toString();
    }


    public interface OnSeletDialogListener {
        void onSeletDialog(String choiseData);
    }


}
