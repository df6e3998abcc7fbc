/*
 * Shows a message with one ok button and passes the tap to an Onclick callback. Builder.create
 * inflates the layout into a dialog with the convention style, then setView writes the content
 * text and wires ok. The Builder keeps the layout and text view in fields, so a later create call
 * replaces them.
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

public class PromptDialog extends Dialog {
    public PromptDialog(Context context) {
        super(context);
    }

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PromptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private String mContent;
        private Onclick mOnclick;

        public Builder(Context context, String content, Onclick onclick) {
            this.context = context;
            this.mContent = content;
            this.mOnclick = onclick;
        }

        private View mLayout;
        private TextView mContentTv;

        public PromptDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            PromptDialog dialog = new PromptDialog(context, R.style.ConventionDialogStyle);
            mLayout = inflater.inflate(R.layout.dialog_prompt, null);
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
            // With a null Onclick the ok button gets no listener. With one, ok calls confirm, but
            // the dialog is not dismissed here, so the callback's owner must close it.
            if (mOnclick != null) {
                mLayout.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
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
