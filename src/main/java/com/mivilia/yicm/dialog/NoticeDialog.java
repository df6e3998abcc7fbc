/*
 * Shows a notice text with either a single ok button or a confirm and cancel pair, chosen by the
 * isTwo flag given to the Builder. The Builder is itself the click listener. create builds the
 * dialog and keeps it in a field, setView fills in the text and wires all three buttons, and
 * onClick dismisses that stored dialog after any tap. Confirm and ok both call Onclick.confirm
 * before dismissing, while cancel only dismisses.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivilia.yicm.R;

public class NoticeDialog extends Dialog {
    public NoticeDialog(Context context) {
        super(context);
    }

    public NoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NoticeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        private String mContent;
        private boolean mIsTwo;
        /**
         * Holds the dialog from the most recent create call, and that is the one onClick
         * dismisses.
         */
        private NoticeDialog dialog;
        private Onclick mOnclick;

        public Builder(Context context, String content, boolean isTwo, Onclick onclick) {
            this.context = context;
            this.mContent = content;
            this.mIsTwo = isTwo;
            this.mOnclick = onclick;
        }

        private View mLayout;
        private LinearLayout mTwoLl;
        private TextView mOkTv;
        private TextView mContentTv;

        public NoticeDialog create() {
            dialog = new NoticeDialog(context, R.style.ConventionDialogStyle);
            mLayout = LayoutInflater.from(context).inflate(R.layout.dialog_notice, null);
            dialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(mLayout);
            setView();
            return dialog;
        }

        private void setView() {
            mTwoLl = (LinearLayout) mLayout.findViewById(R.id.two_ll);
            mOkTv = (TextView) mLayout.findViewById(R.id.ok_tv);
            mContentTv = (TextView) mLayout.findViewById(R.id.content_tv);
            mContentTv.setText(mContent);
            // All three buttons get this listener in either mode; the ones set to GONE below
            // cannot be tapped.
            mOkTv.setOnClickListener(this);
            mLayout.findViewById(R.id.confirm_tv).setOnClickListener(this);
            mLayout.findViewById(R.id.cancel_tv).setOnClickListener(this);
            // For example, isTwo true shows the confirm and cancel row and hides ok, while false
            // does the reverse.
            if (mIsTwo) {
                mTwoLl.setVisibility(View.VISIBLE);
                mOkTv.setVisibility(View.GONE);
            } else {
                mTwoLl.setVisibility(View.GONE);
                mOkTv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel_tv:
                    dialog.dismiss();
                    break;
                case R.id.confirm_tv:
                    // confirm runs before dismiss, so the callback sees the dialog still showing.
                    mOnclick.confirm();
                    dialog.dismiss();
                    break;
                case R.id.ok_tv:
                    mOnclick.confirm();
                    dialog.dismiss();
                    break;
            }
        }
    }

    public interface Onclick {
        void confirm();
    }
}
