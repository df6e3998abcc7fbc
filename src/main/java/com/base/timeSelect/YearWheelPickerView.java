/*
 * Year wheel: setYearRang builds one "N年" string per number from start to end and passes the list
 * to setData, which keeps or clamps the selected index.
 */
package com.base.timeSelect;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 年份滚轮，如 "2024年"；不调 setYearRang 时也可当普通文字滚轮用
 */
public class YearWheelPickerView extends AbstractWheelPicker {

    public YearWheelPickerView(Context context) {
        super(context);
    }

    public YearWheelPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items start to end inclusive, without zero padding.
     */
    public void setYearRang(int start, int end) {
        List<String> list = new ArrayList<>();
        // A start greater than end gives an empty list and an empty wheel.
        for (int i = start; i <= end; i++) {
            list.add(i + "年");
        }
        setData(list);
    }
}
