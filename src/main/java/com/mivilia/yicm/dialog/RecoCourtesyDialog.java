/*
 * Builds a dialog from a fixed layout with the convention style and returns it unshown. Unlike the
 * other builders here, create sizes the content MATCH_PARENT in both directions and attaches no
 * click listeners, so closing the dialog is left to the caller or to standard Dialog behaviour
 * such as the back key.
 */
package com.mivilia.yicm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivilia.yicm.R;

public class RecoCourtesyDialog extends Dialog {
    public RecoCourtesyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder implements View.OnClickListener {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public RecoCourtesyDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final RecoCourtesyDialog dialog = new RecoCourtesyDialog(context, R.style.ConventionDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_reco_courtesy, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setContentView(layout);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
