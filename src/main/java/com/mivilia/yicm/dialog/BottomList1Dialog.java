/*
 * Bottom sheet with one wheel that shows a caller-supplied list of strings under a title and
 * reports the chosen index on OK. The views are found in onCreate, so setData or setSelectData
 * works only after show() or create() has run. Each of those calls refills mList, sets the title
 * and reconfigures the wheel through setView. The wheel listener stores the current index in
 * mPosition, and onClick passes that index to OnList1Listener.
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
import com.base.timeSelect.YearWheelPickerView;
import com.mivilia.yicm.R;
import com.mivilia.yicm.server.response.common.SelectItem;

import java.util.ArrayList;
import java.util.List;

public class BottomList1Dialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mTitleTv;
    private YearWheelPickerView mYwpv;
    private List<String> mList = new ArrayList<>();
    /**
     * Index the wheel last reported, starting at 0 to match the wheel's first item.
     */
    private int mPosition = 0;
    private OnList1Listener mOnList1Listener;

    public BottomList1Dialog(@NonNull Context context) {
        super(context, R.style.dialogFullscreen);
        this.mContext = context;
    }

    public BottomList1Dialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }


    /**
     * The strings are copied into mList, so later changes to the caller's list do not alter what
     * is shown.
     */
    public void setData(List<String> list, String title) {
        mList.clear();
        mList.addAll(list);
        mTitleTv.setText(title);
        setView();
    }

    /**
     * Only the names are shown, but they are added in the list's order, so the index passed to the
     * listener is also a position in the SelectItem list.
     */
    public void setSelectData(List<SelectItem> list, String title) {
        mList.clear();
        for (SelectItem item : list) {
            mList.add(item.getName());
        }
        mTitleTv.setText(title);
        setView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_1);
        setLayoutParam();
        mTitleTv = (TextView) findViewById(R.id.tv_title);
        mYwpv = (YearWheelPickerView) findViewById(R.id.list_ywpv);
    }

    private void setView() {
        int itemSpace = mContext.getResources().getDimensionPixelSize(R.dimen.pupu_item_space);
        mYwpv.setData(mList);
        mYwpv.setItemCount(5);
        mYwpv.setItemSpace(itemSpace);
        // Each call starts the wheel at its first item and replaces the wheel listener and the
        // click handlers.
        mYwpv.setItemIndex(0);
        mYwpv.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {

            }

            @Override
            public void onWheelSelected(int index, String data) {
                mPosition = index;
            }
        });

        findViewById(R.id.tv_cancle).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        // Listening on the title bar makes it consume taps, so they don't reach onTouchEvent,
        // which would close the dialog.
        findViewById(R.id.title_rl).setOnClickListener(this);
    }

    private void setLayoutParam() {
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Flags are replaced by dim-behind alone, and the sheet sits full width at the bottom over
        // a half-dimmed screen.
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
                // OK closes the dialog even without a listener; when a listener is set, it first
                // receives mPosition.
                if (mOnList1Listener != null) {
                    mOnList1Listener.onSelect(mPosition);
                }
                dismiss();
                break;
        }


    }

    public void setOnList1Listener(OnList1Listener onList1Listener) {
        this.mOnList1Listener = onList1Listener;
    }

    public interface OnList1Listener {
        void onSelect(int mPosition);
    }
}
