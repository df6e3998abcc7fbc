/*
 * Builds a phone-change dialog that holds a phone field, a verification-code field and a get-code
 * text view, and passes taps on confirm, cancel and get-code to an Onclick callback.
 * Builder.create inflates the layout, stores the three views on the new dialog and returns it
 * unshown. The getters expose those views so the caller can read the input or update the get-code
 * text. None of the handlers dismiss the dialog, so the callback's owner has to close it.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mivilia.yicm.R;

public class ModifyPhoneDialog extends Dialog {
    public ModifyPhoneDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each dialog's own views, set by the create() that built it.
     */
    public TextView mGetCodeTv;
    public EditText mVeriCodeEt;
    public EditText mPhoneEt;

    public TextView getCodeTv() {
        return mGetCodeTv;
    }

    public EditText getVeriCodeEt() {
        return mVeriCodeEt;
    }

    public EditText getPhoneEt() {
        return mPhoneEt;
    }

    public static class Builder {
        private Context context;

        private Onclick mOnclick;

        public Builder(Context context, Onclick onclick) {
            this.context = context;
            this.mOnclick = onclick;
        }

        /**
         * Listeners are attached only when an Onclick was given. With null, the three views can
         * still be read, but the buttons do nothing.
         */
        public ModifyPhoneDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ModifyPhoneDialog dialog = new ModifyPhoneDialog(context, R.style.ConventionDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_modify_phone, null);
            // The views are looked up on the inflated layout itself, so these fields are filled as
            // soon as create returns, before show is called.
            dialog.mGetCodeTv = (TextView) layout.findViewById(R.id.get_veri_code_tv);
            dialog.mPhoneEt = (EditText) layout.findViewById(R.id.phone_et);
            dialog.mVeriCodeEt = (EditText) layout.findViewById(R.id.veri_code_et);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mOnclick != null) {
                layout.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mOnclick.confirm();
                    }
                });

                layout.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mOnclick.cancel();
                    }
                });

                dialog.mGetCodeTv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mOnclick.getVeriCode();
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public interface Onclick {
        void confirm();

        void cancel();

        void getVeriCode();
    }
}
