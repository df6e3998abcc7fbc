/*
 * Month wheel: setMonthRang builds one "N月" string per number from start to end and passes the
 * list to setData, which keeps or clamps the selected index.
 */
package com.base.timeSelect;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 月份滚轮，如 "3月"
 */
public class MonthWheelPickerView extends AbstractWheelPicker {

    public MonthWheelPickerView(Context context) {
        super(context);
    }

    public MonthWheelPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items start to end inclusive, without zero padding.
     */
    public void setMonthRang(int start, int end) {
        List<String> list = new ArrayList<>();
        // A start greater than end gives an empty list and an empty wheel.
        for (int i = start; i <= end; i++) {
            list.add(i + "月");
        }
        setData(list);
    }
}
