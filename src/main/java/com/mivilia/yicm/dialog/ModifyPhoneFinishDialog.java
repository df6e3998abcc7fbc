/*
 * Builds a final confirmation dialog for the phone change from a fixed layout with one ok button,
 * and passes that tap to an Onclick callback. Builder.create makes the dialog with the convention
 * style and returns it unshown; of the three constructors, the builder uses only the themed one.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.yicm.R;

public class ModifyPhoneFinishDialog extends Dialog {
    public ModifyPhoneFinishDialog(Context context) {
        super(context);
    }

    public ModifyPhoneFinishDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ModifyPhoneFinishDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;

        private Onclick mOnclick;

        public Builder(Context context, Onclick onclick) {
            this.context = context;
            this.mOnclick = onclick;
        }

        public ModifyPhoneFinishDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ModifyPhoneFinishDialog dialog = new ModifyPhoneFinishDialog(context, R.style.ConventionDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_modify_phone_finish, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // With a null Onclick the ok button gets no listener. With one, the tap calls confirm
            // but does not dismiss, so the callback must close the dialog.
            if (mOnclick != null) {
                layout.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mOnclick.confirm();
                    }
                });

            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

    public interface Onclick {
        void confirm();
    }
}
