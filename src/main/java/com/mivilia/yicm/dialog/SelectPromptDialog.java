/*
 * Builds a confirm/cancel prompt. The Builder inflates the prompt layout into a dialog with the
 * conventional style, fills in the message, and routes the two buttons to an Onclick callback.
 * Neither button dismisses the dialog, so closing it is left to the callback or the caller.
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

public class SelectPromptDialog extends Dialog {

    public SelectPromptDialog(Context context) {
        super(context);
    }

    public SelectPromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SelectPromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Each create call inflates a fresh layout and overwrites mLayout and mContentTv. The views
     * held here therefore belong to the most recently built dialog.
     */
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

        public SelectPromptDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SelectPromptDialog dialog = new SelectPromptDialog(context, R.style.ConventionDialogStyle);
            mLayout = inflater.inflate(R.layout.dialog_select_prompt, null);
            dialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The same inflated view is first added and then set as content. setContentView
            // replaces whatever was in the content area with mLayout.
            dialog.setContentView(mLayout);
            setView();
            return dialog;
        }

        private void setView() {
            mContentTv = (TextView) mLayout.findViewById(R.id.content_tv);
            mContentTv.setText(mContent);
            // With a null callback, neither button gets a click listener, so both do nothing.
            if (mOnclick != null) {
                mLayout.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnclick != null) {
                            mOnclick.confirm();
                        }
                    }
                });
                mLayout.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnclick != null) {
                            mOnclick.cancel();
                        }
                    }
                });
            }
        }
    }

    /**
     * confirm runs for the ok button and cancel runs for the cancel button.
     */
    public interface Onclick {
        void confirm();

        void cancel();
    }
}
