/*
 * Builds a single-button success notice. The Builder inflates the success layout into a dialog
 * with the conventional style, shows the given text, and forwards the ok button to an optional
 * Onclick callback. It mirrors SelectPromptDialog's Builder but has no cancel button.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilia.yicm.R;

public class SuccessDialog extends Dialog {
    public SuccessDialog(Context context) {
        super(context);
    }

    public SuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SuccessDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {

        private Context context;
        private Onclick mOnclick;
        private String mContent;
        private TextView mContentTv;
        private View mLayout;

        public Builder(Context context, String content, Onclick onclick) {
            this.context = context;
            mContent = content;
            mOnclick = onclick;
        }

        /**
         * Each call inflates a new layout and replaces mLayout, so create can be called again to
         * build another dialog with the same text and callback.
         */
        public SuccessDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SuccessDialog dialog = new SuccessDialog(context, R.style.ConventionDialogStyle);
            mLayout = inflater.inflate(R.layout.dialog_success, null);
            dialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(mLayout);
            setView();
            return dialog;
        }

        private void setView() {
            mContentTv = (TextView) mLayout.findViewById(R.id.content_tv);
            mContentTv.setText(mContent);
            // Without a callback, the ok button gets no listener. With one, the button still does
            // not dismiss the dialog, so confirm must close it if that is needed.
            if (mOnclick != null) {
                mLayout.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnclick.confirm();
                    }
                });
            }
        }
    }

    public interface Onclick {
        void confirm();
    }

}
