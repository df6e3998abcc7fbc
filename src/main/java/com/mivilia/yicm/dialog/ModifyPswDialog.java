/*
 * Builds a password-change dialog that shows a given phone number and collects a verification code
 * and two password entries. Builder.create inflates the layout, stores its views on the new dialog
 * and fills in the phone text. The caller reads the entries back through the getters once
 * onConfirm fires. Ok and get-code taps go to a ModifyPswListener, while cancel is handled here by
 * cancelling the dialog.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.yicm.R;

public class ModifyPswDialog extends Dialog {
    public ModifyPswDialog(@NonNull Context context) {
        super(context);
    }

    public ModifyPswDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each dialog's own views, set by the create() that built it.
     */
    private TextView mGetCodeTv;
    private TextView mPhoneNumTv;
    private EditText mVeriCodeEt;
    private EditText mPsw1Et;
    private EditText mPsw2Et;

    public TextView getCodeTv() {
        return mGetCodeTv;
    }

    public EditText getVeriCodeEt() {
        return mVeriCodeEt;
    }

    public EditText getPsw1Et() {
        return mPsw1Et;
    }

    public EditText getPsw2Et() {
        return mPsw2Et;
    }

    public static class Builder {
        private Context context;
        /**
         * When this is null, none of the three buttons gets a listener, including cancel.
         */
        private ModifyPswListener mListener;
        private String phoneNum;

        public Builder(Context context, String phone, ModifyPswListener listener) {
            this.context = context;
            this.phoneNum = phone;
            this.mListener = listener;
        }

        public ModifyPswDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cancel listener below closes this dialog, whatever is built later.
            final ModifyPswDialog dialog = new ModifyPswDialog(context, R.style.ConventionDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_modify_psw, null);
            dialog.mPhoneNumTv = (TextView) layout.findViewById(R.id.phone_num_tv);
            // The text is set once, at create time, from the value passed to the Builder, and is
            // not refreshed afterwards.
            dialog.mPhoneNumTv.setText(phoneNum);
            dialog.mGetCodeTv = (TextView) layout.findViewById(R.id.get_veri_code_tv);
            dialog.mVeriCodeEt = (EditText) layout.findViewById(R.id.veri_code_et);
            dialog.mPsw1Et = (EditText) layout.findViewById(R.id.psw_1_et);
            dialog.mPsw2Et = (EditText) layout.findViewById(R.id.psw_2_et);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mListener != null) {
                layout.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // onConfirm takes no arguments, so the listener reads the input through
                        // getVeriCodeEt, getPsw1Et and getPsw2Et.
                        mListener.onConfirm();
                    }
                });

                layout.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Dialog.cancel fires any OnCancelListener set on this dialog and then
                        // dismisses it, whereas ok leaves closing to the listener.
                        dialog.cancel();
                    }
                });

                dialog.mGetCodeTv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mListener.getVeriCode();
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public interface ModifyPswListener {
        void onConfirm();

        void getVeriCode();
    }
}
