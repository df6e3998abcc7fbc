package com.mivilia.yicm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.mivilia.yicm.R;

/**
 * Loading dialog. One instance is shared by the whole app; show reuses it while it belongs to the
 * same screen (a new screen replaces it), and dismiss is safe when nothing is showing.
 */
public class LoadDialog extends Dialog {

    private static LoadDialog sLoadDialog;
    /** The context the shared dialog was built on. */
    private Context mOwner;
    private TextView mMsgTv;

    private LoadDialog(Context context) {
        super(context, R.style.ConventionDialogStyle);
        mOwner = context;
        setContentView(R.layout.dialog_load);
        setCanceledOnTouchOutside(false);
        mMsgTv = (TextView) findViewById(R.id.msg_tv);
    }

    public static void show(Context context) {
        show(context, "加载中...");
    }

    public static void show(Context context, String msg) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        if (sLoadDialog == null || sLoadDialog.mOwner != context) {
            dismissShared();
            sLoadDialog = new LoadDialog(context);
        }
        sLoadDialog.mMsgTv.setText(msg);
        if (!sLoadDialog.isShowing()) {
            sLoadDialog.show();
        }
    }

    /**
     * Dismisses the shared dialog if it was shown on this context.
     */
    public static void dismiss(Context context) {
        if (sLoadDialog != null && sLoadDialog.mOwner == context) {
            dismissShared();
        }
    }

    private static void dismissShared() {
        if (sLoadDialog == null) {
            return;
        }
        try {
            if (sLoadDialog.isShowing()) {
                sLoadDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // Its window is already gone with its activity.
        }
        sLoadDialog = null;
    }
}
