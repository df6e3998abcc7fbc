/*
 * Builds a two-button prompt shown before a phone change and passes the ok and cancel taps to an
 * Onclick callback. Builder.create inflates a fixed layout into a dialog with the convention style
 * and returns it unshown.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.yicm.R;

public class ModifyPhonePromptDialog extends Dialog {
    public ModifyPhonePromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;

        private Onclick mOnclick;

        public Builder(Context context, Onclick onclick) {
            this.context = context;
            this.mOnclick = onclick;
        }

        public ModifyPhonePromptDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ModifyPhonePromptDialog dialog = new ModifyPhonePromptDialog(context, R.style.ConventionDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_modify_phone_prompt, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Both buttons are wired only when Onclick is non-null. Neither one closes the dialog,
            // so even cancel relies on the callback to dismiss it.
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
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public interface Onclick {
        void confirm();

        void cancel();
    }
}
