/*
 * Shows a number-entry dialog with confirm and cancel buttons and reports the chosen number
 * through InputNumListener. onCreate sets the layout and wires both buttons to this dialog's
 * onClick. Confirm reports the number and closes the dialog only when the parsed value is at least
 * 10; any other value leaves the dialog open with no callback. Cancel and a successful confirm
 * both hide the soft keyboard before dismissing.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.base.utils.StringUtil;
import com.mivilia.yicm.R;

public class InputNumDialog extends Dialog implements View.OnClickListener {
    public InputNumDialog(@NonNull Context context) {
        super(context, R.style.ConventionDialogStyle);
        mContext = context;
    }

    private EditText mNumEt;
    private Context mContext;
    /**
     * Set through setInputNumListener, and it must be in place before confirm is tapped with a
     * valid value, since onClick calls it directly.
     */
    private InputNumListener mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_num);
        initView();
    }

    private void initView() {
        mNumEt = (EditText) findViewById(R.id.num_et);
        findViewById(R.id.confirm_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_tv:
                hideKey();
                dismiss();
                break;
            case R.id.confirm_tv:
                // Empty text skips parsing and leaves the dialog open.
                if (!TextUtils.isEmpty(mNumEt.getText().toString())) {
                    // Text that is not a valid int, for example a value above Integer.MAX_VALUE,
                    // gives 0 and is ignored like any value below 10.
                    int num = StringUtil.string2int(mNumEt.getText().toString());
                    // For example, 9 keeps the dialog open with no callback, while 10 reports 10
                    // and closes the dialog.
                    if (num >= 10) {
                        mListener.onConfirm(num);
                        // The keyboard is hidden while the dialog is still showing, before dismiss
                        // runs.
                        hideKey();
                        dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Uses mNumEt's window token, so initView must already have run; onCreate runs it when the
     * dialog is first shown.
     */
    private void hideKey() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mNumEt.getWindowToken(), 0);
    }

    public interface InputNumListener {
        void onConfirm(int num);
    }

    public void setInputNumListener(InputNumListener listener) {
        this.mListener = listener;
    }
}
