/*
 * Profile editing screen. It fills the avatar, nickname, gender and phone rows from SharePreUtils.
 * A new avatar comes from the camera or the gallery after a permission check, and a new gender
 * comes from a bottom list. Both are held in mPic and mGender until the title's save button sends
 * request 401; response code 1000 then posts EditInfoEvent and closes the page. The activity is
 * itself an EventBus subscriber, registered in initView and unregistered in onDestroy, and it
 * refreshes the nickname row when an EditInfoEvent arrives.
 */
package com.mivilia.yicm.modular.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.example.captain_miao.grantap.utils.PermissionUtils;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.BottomList1Dialog;
import com.mivilia.yicm.dialog.BottomMenuDialog;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.NoticeDialog;
import com.mivilia.yicm.server.event.EditInfoEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.mine.UploadAvatarReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.photo.PhotoUtils;
import com.mivilia.yicm.utils.BitmapUtils;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.CircleImageView;
import com.mivilia.yicm.widget.TitleLl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description 修改资料页面
 */
public class ModifyDataAct extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the stored avatar loaded by Glide, or the URI of a newly picked photo.
     */
    private CircleImageView mHeadCimg;
    private TextView mGenderTv;
    private TextView mPhoneNumTv;
    private TextView mRealNameTv;
    /**
     * Data URI of the picked avatar; it stays null until a photo is picked, and getReq sends
     * whatever it holds.
     */
    private String mPic;
    private BottomMenuDialog mDialog;
    private NoticeDialog mNoticeDialog;
    private BottomList1Dialog mGenderDialog;

    private PhotoUtils photoUtils;
    //请求相机权限
    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Labels for the gender list; index 0 is male and 1 is female, and onSelect turns the index
     * into the gender value by adding 1.
     */
    private List<String> mGenders = new ArrayList<>();
    /**
     * -1 means not yet known; setView replaces it with the stored "sex" value, and getReq sends 1
     * while it is still -1.
     */
    private int mGender = -1;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.main_modify_data);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.app_keep);
        // Save shows the loading dialog and starts request 401; doInBackground builds the call and
        // onSuccess handles the reply.
        titleLl.setOnClickRightListener(new TitleLl.OnClickRightListener() {
            @Override
            public void onRightClick() {
                LoadDialog.show(mContext);
                request(401);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_modify_data;
    }

    @Override
    public void initView() {
        mHeadCimg = findViewById(R.id.head_cimg);
        mGenderTv = findViewById(R.id.gender_tv);
        mPhoneNumTv = findViewById(R.id.phone_num_tv);
        mRealNameTv = findViewById(R.id.real_name_tv);

        // The notice warns that the real name cannot be changed once filled in; confirming opens
        // EditNameAct.
        mNoticeDialog = new NoticeDialog.Builder(mContext, "真是姓名填写后不可修改", true, new NoticeDialog.Onclick() {
            @Override
            public void confirm() {
                startAct(EditNameAct.class);
            }
        }).create();
        findViewById(R.id.head_rl).setOnClickListener(this);
        findViewById(R.id.gender_rl).setOnClickListener(this);
        findViewById(R.id.real_name_rl).setOnClickListener(this);
        findViewById(R.id.bing_phone_rl).setOnClickListener(this);

        // photoUtils must exist before the avatar row can reach showPhotoDialog and
        // onActivityResult, and the EventBus registration is paired with the unregister in
        // onDestroy.
        setPortraitChangeListener();
        initEvent();
    }

    private void initEvent(){
        // EventBus throws if the same subscriber is registered twice, so this runs once, from
        // initView.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(EditInfoEvent event) {
        mRealNameTv.setText(SharePreUtils.getInstance().getString("nickname"));
    }

    @Override
    public void initData() {
        // The order of these two adds fixes the index-to-gender mapping used by the gender dialog.
        mGenders.add(getString(R.string.app_male));
        mGenders.add(getString(R.string.app_female));
        setView();
    }

    private void setPortraitChangeListener() {
        // The listener receives the final image URI after camera, crop or gallery results are
        // passed through onActivityResult.
        photoUtils = new PhotoUtils(true, new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                // A null URI or one with an empty path is ignored, leaving the previous mPic in
                // place.
                if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                    mHeadCimg.setImageURI(uri);
                    Bitmap bitmap = BitmapUtils.getBitmapFromUri(mContext, uri);
                    // The bitmap is Base64-encoded and given a JPEG data-URI prefix, so the
                    // request carries the image inline instead of as a file.
                    String photoString = BitmapUtils.bitmapToBase64(bitmap);
                    mPic = "data:image/jpeg;base64," + photoString;
                }
            }

            @Override
            public void onPhotoCancel() {

            }
        });
    }

    private void setView() {
        mGender = SharePreUtils.getInstance().getInt("sex");
        Glide.with(mContext).load(SharePreUtils.getInstance().getString("avatar")).into(mHeadCimg);
        mRealNameTv.setText(SharePreUtils.getInstance().getString("nickname"));
        // Only 1 is shown as male; every other value, including -1, shows female.
        mGenderTv.setText(SharePreUtils.getInstance().getInt("sex") == 1 ? getString(R.string.app_male)
                : getString(R.string.app_female));
        mPhoneNumTv.setText(SharePreUtils.getInstance().getString("phone"));
    }

    /**
     * Example: with no gender picked and nothing changed from -1, sex is 1; picking the second
     * list item gives mGender 2, which is sent as is.
     */
    private UploadAvatarReq getReq() {
        String sessionid = SharePreUtils.getInstance().getString("sessionid");
        int sex = 1;
        if (mGender != -1) {
            sex = mGender;
        }
        return new UploadAvatarReq(sessionid, mPic, sex);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 401:
                // Request 401 sends the session id, avatar data and gender through
                // action.modifyHAS.
                return action.modifyHAS(getReq());
            default:
                return super.doInBackground(requestCode, id);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 401:
                Response response = (Response) result;
                // Only code 1000 counts as saved; any other code leaves the page open and is not
                // handled here.
                if (response.getCode() == 1000) {
                    // The event is posted before finish, so subscribers, this activity included
                    // while it is still registered, see the change first.
                    EventBus.getDefault().post(new EditInfoEvent());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_rl://头像
                showRequestPermission();
                break;
            case R.id.gender_rl://性别
                // A new dialog is built on every tap; the listener is attached each time to that
                // new instance.
                mGenderDialog = new BottomList1Dialog(mContext);
                mGenderDialog.show();
                mGenderDialog.setData(mGenders, "选择性别");
                mGenderDialog.setOnList1Listener(new BottomList1Dialog.OnList1Listener() {
                    @Override
                    public void onSelect(int position) {
                        // Example: picking "female" at position 1 sets mGender to 2, which the
                        // text check shows as female.
                        mGender = position + 1;
                        mGenderTv.setText(mGender == 1 ? getString(R.string.app_male)
                                : getString(R.string.app_female));
                    }
                });
                break;
            case R.id.real_name_rl://修改昵称
                // Tapping only opens the notice while no nickname is stored; once one exists, the
                // row does nothing.
                if (TextUtils.isEmpty(SharePreUtils.getInstance().getString("nickname"))) {
                    mNoticeDialog.show();
                }
                break;
            case R.id.bing_phone_rl://绑定手机号
                startAct(ModifyPhoneNumAct.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 动态检查权限(androidM及其以上)
     */
    private void showRequestPermission() {
        // If either permission is missing, CheckPermission asks for both; granting shows the photo
        // dialog and refusing only shows a toast.
        boolean isGranted = PermissionUtils.hasSelfPermissions(this, PERMISSIONS);
        if (!isGranted) {
            CheckPermission.from(this)
                    .setPermissions(PERMISSIONS)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void permissionGranted() {
                            showPhotoDialog();
                        }

                        @Override
                        public void permissionDenied() {
                            NToast.shortToast(mContext, getResources().getString(R.string.app_refuse_permission));
                        }
                    }).check();
        } else {
            showPhotoDialog();
        }
    }

    /**
     * 弹出底部弹窗
     */
    private void showPhotoDialog() {
        // A dialog that is still showing is dismissed before the field is replaced by a new one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new BottomMenuDialog(mContext, getResources().getString(R.string.app_photograph), getResources().getString(R.string.app_album));
        mDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The menu is closed before the camera starts; the photo then comes back through
                // onActivityResult.
                photoUtils.takePicture(ModifyDataAct.this);
            }
        });
        mDialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                photoUtils.selectPicture(ModifyDataAct.this);
            }
        });
        mDialog.show();
    }

    /**
     * 拍照/相册 返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only PhotoUtils' own request codes are forwarded; PhotoUtils then calls the listener set
        // in setPortraitChangeListener.
        switch (requestCode) {
            case PhotoUtils.REQUEST_CAMERA:
            case PhotoUtils.REQUEST_CROP:
            case PhotoUtils.REQUEST_GALLERY:
                photoUtils.onActivityResult(ModifyDataAct.this, requestCode, resultCode, data);
                break;
        }
    }
}
