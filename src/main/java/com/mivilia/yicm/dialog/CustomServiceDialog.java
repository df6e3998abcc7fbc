/*
 * Dialog with OK and cancel buttons, built by its nested Builder, where OK places a phone call to
 * a fixed number. create() inflates the layout, wires both buttons to the Builder and returns the
 * dialog for the caller to show. OK checks the CALL_PHONE permission and asks for it when it is
 * missing. The call starts only once the permission is granted; a denial shows a toast instead.
 */
package com.mivilia.yicm.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.example.captain_miao.grantap.utils.PermissionUtils;
import com.mivilia.yicm.R;
import com.mivilia.yicm.server.utils.NToast;

public class CustomServiceDialog extends Dialog {

    public CustomServiceDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder implements View.OnClickListener {
        private Context context;
        /**
         * Set by create(), which must run before cancel is pressed, because onClick dismisses the
         * dialog through this field.
         */
        private CustomServiceDialog dialog;
        private String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};

        public Builder(Context context) {
            this.context = context;
        }

        public CustomServiceDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);


            dialog = new CustomServiceDialog(context, R.style.ConventionDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_custom_service, null);

            layout.findViewById(R.id.ok_tv).setOnClickListener(this);
            layout.findViewById(R.id.cancel_tv).setOnClickListener(this);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);


            return dialog;
        }

        private void showRequestPermission() {
            // If the permission is already granted the call starts straight away; otherwise the
            // request is shown and the call waits for permissionGranted.
            boolean isGranted = PermissionUtils.hasSelfPermissions(context, PERMISSIONS);
            if (!isGranted) {
                CheckPermission.from(context).setPermissions(PERMISSIONS).setPermissionListener(new PermissionListener() {
                    @Override
                    public void permissionGranted() {
                        call();
                    }

                    @Override
                    public void permissionDenied() {
                        NToast.shortToast(context, context.getResources().getString(R.string.app_refuse_permission));
                    }
                }).check();
            } else {
                call();
            }
        }

        /**
         * ACTION_CALL dials without asking the user again and needs CALL_PHONE, so this method is
         * reached only through showRequestPermission.
         */
        private void call() {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:0000 5550100");
            intent.setData(data);
            context.startActivity(intent);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // OK does not dismiss the dialog, so it stays open while the permission prompt or
                // the call runs.
                case R.id.ok_tv:
                    showRequestPermission();
                    break;
                case R.id.cancel_tv:
                    dialog.dismiss();
                    break;
            }
        }
    }
}
