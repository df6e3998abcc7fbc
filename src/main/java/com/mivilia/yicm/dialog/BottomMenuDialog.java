/*
 * Builds a bottom sheet from dialog_bottom_menu. The constructor keeps the two button labels.
 * onCreate loads the layout, pins the window to the bottom edge at full width over a half-dimmed
 * background, and then fills in and wires the buttons. Every button click goes to onClick, which
 * forwards it to the matching listener or dismisses on cancel; onClick reads the listeners at
 * click time, so they can be set before or after the dialog is shown.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivilia.yicm.R;

/**
 * Bottom menu with two choices and a cancel button, e.g. "拍照" / "相册". The choice buttons only
 * call their listeners; callers dismiss the dialog themselves. Cancel or a touch outside closes it.
 */
public class BottomMenuDialog extends Dialog implements View.OnClickListener {

    private String mConfirmText;
    private String mMiddleText;
    private View.OnClickListener mConfirmListener;
    private View.OnClickListener mMiddleListener;

    public BottomMenuDialog(Context context, String confirmText, String middleText) {
        super(context, R.style.dialogFullscreen);
        mConfirmText = confirmText;
        mMiddleText = middleText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_bottom_menu);
        setWindow();
        initView();
    }

    private void setWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Assigning flags leaves the dim flag as the window's only flag; dimAmount 0.5 darkens the
        // screen behind by half.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        // Full width and the height of its content, so with bottom gravity the menu sits along the
        // bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initView() {
        TextView confirmTv = (TextView) findViewById(R.id.confirm_tv);
        TextView middleTv = (TextView) findViewById(R.id.middle_tv);
        confirmTv.setText(mConfirmText);
        middleTv.setText(mMiddleText);
        // All three buttons share this dialog as their click handler, and onClick tells them apart
        // by id.
        confirmTv.setOnClickListener(this);
        middleTv.setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    /**
     * 第一个按钮（如"拍照"）
     */
    public void setConfirmListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    /**
     * 第二个按钮（如"相册"）
     */
    public void setMiddleListener(View.OnClickListener listener) {
        mMiddleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch not taken by a button closes the menu.
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_tv:
                // With no listener set, the button does nothing and the dialog stays open.
                if (mConfirmListener != null) {
                    mConfirmListener.onClick(v);
                }
                break;
            case R.id.middle_tv:
                if (mMiddleListener != null) {
                    mMiddleListener.onClick(v);
                }
                break;
            case R.id.cancel_tv:
                dismiss();
                break;
        }
    }
}
