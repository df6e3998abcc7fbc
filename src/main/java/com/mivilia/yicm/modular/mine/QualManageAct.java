/*
 * Lets a user view and edit an enterprise's qualification record: name, licence number, address,
 * contact, area, enterprise and institution type, and up to three certificate photos. initData
 * starts three fetches, and when the enterprise types arrive, request 410 loads the saved record
 * and setView fills the form from it. For each photo slot the code sets mPicIndex, checks
 * permissions and shows a camera/album menu. PhotoUtils then hands back a file, which is
 * compressed, encoded as a base64 JPEG data URI and uploaded at once with request 5, and the reply
 * becomes that slot's image value. submit copies the form and the picked ids into mQualSetReq and
 * sends it as request 409. mPicIndex is the shared state that ties a photo result, its upload and
 * the upload's reply to one slot.
 */
package com.mivilia.yicm.modular.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.example.captain_miao.grantap.utils.PermissionUtils;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.AreaDialog;
import com.mivilia.yicm.dialog.BottomList1Dialog;
import com.mivilia.yicm.dialog.BottomMenuDialog;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.dialog.PromptDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.common.UploadPicReq;
import com.mivilia.yicm.server.request.common.YicmInfoReq;
import com.mivilia.yicm.server.request.mine.QualSetReq;
import com.mivilia.yicm.server.response.Response;
import com.mivilia.yicm.server.response.common.EnterpriseTypeResp;
import com.mivilia.yicm.server.response.common.SelectItem;
import com.mivilia.yicm.server.response.common.StringResp;
import com.mivilia.yicm.server.response.common.YicmInfoResp;
import com.mivilia.yicm.server.response.mine.QualInfoResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.server.utils.photo.PhotoUtils;
import com.mivilia.yicm.utils.BitmapUtils;
import com.mivilia.yicm.widget.ScaleRoundImageView;
import com.mivilia.yicm.widget.TitleLl;

import java.util.List;

public class QualManageAct extends BaseActivity implements View.OnClickListener {

    private EditText mEnterpriseNameEt;
    private EditText mLicenceNumEt;
    private EditText mAddressEt;
    private EditText mContactsEt;
    private EditText mContactNumberEt;
    private TextView mEnterpriseAreaTv;
    private TextView mEnterpriseTypeTv;
    private TextView mMechanismTypeTv;
    private ScaleRoundImageView mPic1Img;
    private ScaleRoundImageView mPic2Img;
    private ScaleRoundImageView mPic3Img;

    private BottomMenuDialog mDialog;
    /**
     * Camera and external storage are checked together, and the photo menu opens only when both
     * are held.
     */
    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private PhotoUtils photoUtils;
    /**
     * Slot of the photo being picked: 0, 1 or 2. It is set on each add-photo click and read again
     * when the upload request is built and when its reply comes back, so all three steps use the
     * same slot.
     */
    private int mPicIndex = 0;
    private Bitmap mPic1Bitmap, mPic2Bitmap, mPic3Bitmap;
    /**
     * Base64 JPEG data URIs of the newly picked photos, which request 5 sends.
     */
    private String mPic1, mPic2, mPic3;
    /**
     * Values the upload returns for each slot; when one is set, submit sends it instead of the
     * file name of the saved image.
     */
    private String mPic1Url, mPic2Url, mPic3Url;

    /**
     * Option lists from requests 3 and 4; each stays null until its reply arrives, and the
     * show-dialog methods report that as a network error.
     */
    private List<SelectItem> mConpanyTypes, mMechanismTypes;
    private BottomList1Dialog mConpanyDialog, mMechanismDialog;

    private AreaDialog mAreaDialog;

    /**
     * Saved qualification record from request 410; setView fills the form from it, and submit
     * falls back to its image names.
     */
    private QualInfoResp mResp;
    /**
     * Ids sent on submit. Only the area dialog and the two type dialogs set them, so they stay
     * null while the user keeps the values that setView showed from the record.
     */
    private String mProvinceId, mCityId, mAreaId, mConpanyType, mMechanismType;
    private PromptDialog dialog;
    /**
     * Text for the right title button's prompt; it stays empty until request 2 returns code 1000,
     * so until then the prompt shows no text.
     */
    private String mContent = "";

    /**
     * One request object serves the whole screen, so a field set by an earlier submit keeps its
     * value unless a later submit overwrites it.
     */
    private QualSetReq mQualSetReq = new QualSetReq();

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.main_qual_manage);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.mine_mailing_address);
        titleLl.setOnClickRightListener(new TitleLl.OnClickRightListener() {
            @Override
            public void onRightClick() {
                dialog = new PromptDialog.Builder(mContext, mContent, new PromptDialog.Onclick() {
                    @Override
                    public void confirm() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).create();
                dialog.show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_qual_manage;
    }

    @Override
    public void initView() {
        mEnterpriseNameEt = (EditText) findViewById(R.id.enterprise_name_et);
        mLicenceNumEt = (EditText) findViewById(R.id.licence_num_et);
        mAddressEt = (EditText) findViewById(R.id.address_et);
        mContactsEt = (EditText) findViewById(R.id.contacts_et);
        mContactNumberEt = (EditText) findViewById(R.id.contact_number_et);
        mEnterpriseAreaTv = (TextView) findViewById(R.id.enterprise_area_tv);
        mEnterpriseTypeTv = (TextView) findViewById(R.id.enterprise_type_tv);
        mMechanismTypeTv = (TextView) findViewById(R.id.mechanism_type_tv);
        mPic1Img = (ScaleRoundImageView) findViewById(R.id.pic_1_img);
        mPic2Img = (ScaleRoundImageView) findViewById(R.id.pic_2_img);
        mPic3Img = (ScaleRoundImageView) findViewById(R.id.pic_3_img);

        findViewById(R.id.enterprise_area_rl).setOnClickListener(this);
        findViewById(R.id.enterprise_type_rl).setOnClickListener(this);
        findViewById(R.id.mechanism_type_rl).setOnClickListener(this);
        findViewById(R.id.add_pic_1_ll).setOnClickListener(this);
        findViewById(R.id.add_pic_2_ll).setOnClickListener(this);
        findViewById(R.id.add_pic_3_ll).setOnClickListener(this);
        findViewById(R.id.submit_tv).setOnClickListener(this);

        // Two separate list dialogs, so each keeps its own data and listener.
        mConpanyDialog = new BottomList1Dialog(mContext);
        mMechanismDialog = new BottomList1Dialog(mContext);

        mAreaDialog = new AreaDialog(mContext);
        // The area dialog returns a display name plus three ids; the name goes on screen and the
        // ids are held for submit.
        mAreaDialog.setOnSelectListener(new AreaDialog.OnSelectListener() {
            @Override
            public void onSelect(String name, String provinceId, String cityId, String areaId) {
                mProvinceId = provinceId;
                mCityId = cityId;
                mAreaId = areaId;
                mEnterpriseAreaTv.setText(name);
            }
        });
    }

    private void showConpanyDialog() {
        // mConpanyTypes is null until request 3 succeeds, so a tap before then only shows a
        // network-error toast.
        if (mConpanyTypes == null) {
            NToast.shortToast(mContext, "网络错误");
        } else {
            mConpanyDialog.show();
            // Data and listener are set again on each show; the chosen index maps back into the
            // same list, giving both the id sent on submit and the name shown.
            mConpanyDialog.setSelectData(mConpanyTypes, "企业类型");
            mConpanyDialog.setOnList1Listener(new BottomList1Dialog.OnList1Listener() {
                @Override
                public void onSelect(int index) {
                    mConpanyType = mConpanyTypes.get(index).getId();
                    mEnterpriseTypeTv.setText(mConpanyTypes.get(index).getName());
                }
            });
        }
    }

    private void showMechanismDialog() {
        // Same flow as showConpanyDialog, using the list from request 4.
        if (mMechanismTypes == null) {
            NToast.shortToast(mContext, "网络错误");
        } else {
            mMechanismDialog.show();
            mMechanismDialog.setSelectData(mMechanismTypes, "机构类型");
            mMechanismDialog.setOnList1Listener(new BottomList1Dialog.OnList1Listener() {
                @Override
                public void onSelect(int index) {
                    mMechanismType = mMechanismTypes.get(index).getId();
                    mMechanismTypeTv.setText(mMechanismTypes.get(index).getName());
                }
            });
        }
    }

    @Override
    public void initData() {
        // The photo listener must exist before any add-photo click, because the photo menu calls
        // into photoUtils.
        setPortraitChangeListener();
        // Request 3 starts request 410 when it succeeds, so the saved record loads only after the
        // enterprise types; requests 4 and 2 run on their own.
        request(3);
        request(4);
        request(2);
    }

    private void setView() {
        // Does nothing when the record or its data is missing, which leaves the form empty.
        if (mResp != null && mResp.getData() != null) {
            QualInfoResp.Data data = mResp.getData();
            setTv(mEnterpriseNameEt, data.getName());
            setTv(mLicenceNumEt, data.getBiznum());
            setTv(mAddressEt, data.getAddress());
            setTv(mContactsEt, data.getContact());
            setTv(mContactNumberEt, data.getPhone());

            setTv(mEnterpriseAreaTv, data.getArea());
            setTv(mEnterpriseTypeTv, data.getTypes());
            setTv(mMechanismTypeTv, data.getOrganization());

            // Each saved image URL is loaded only when present, with a default picture shown while
            // it loads.
            if (!TextUtils.isEmpty(data.getBiz_img())) {
                Glide.with(mContext).load(data.getBiz_img())
                        .placeholder(R.mipmap.ic_default_pic).into(mPic1Img);
            }

            if (!TextUtils.isEmpty(data.getOrg_img())) {
                Glide.with(mContext).load(data.getOrg_img())
                        .placeholder(R.mipmap.ic_default_pic).into(mPic2Img);
            }

            if (!TextUtils.isEmpty(data.getOther_img())) {
                Glide.with(mContext).load(data.getOther_img())
                        .placeholder(R.mipmap.ic_default_pic).into(mPic3Img);
            }
        }
    }

    /**
     * Leaves the view's current text as it is when the value is null or empty.
     */
    private void setTv(TextView tv, String text) {
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    private void setPortraitChangeListener() {
        // Receives results that come back through onActivityResult; a null uri does nothing, so no
        // upload starts.
        photoUtils = new PhotoUtils(false, new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Uri uri) {
                if (uri != null) {
                    // mPicIndex decides which bitmap, data URI and image view receive the photo.
                    switch (mPicIndex) {
                        case 0:
                            String imgPath = uri.getPath();
                            // A path containing /raw/ loses its first five characters, the length
                            // of "/raw/", before compression: "/raw//sdcard/a.jpg" becomes
                            // "/sdcard/a.jpg".
                            if (imgPath.contains("/raw/")) {
                                mPic1Bitmap = BitmapUtils.compressImageToBitmap(imgPath.substring(5, imgPath.length()));
                            } else {
                                mPic1Bitmap = BitmapUtils.compressImageToBitmap(imgPath);
                            }
                            // The prefix turns the value into a JPEG data URI, which request 5
                            // sends unchanged.
                            mPic1 = "data:image/jpeg;base64," + BitmapUtils.bitmapToBase64(mPic1Bitmap);
                            mPic1Img.setImageBitmap(mPic1Bitmap);
                            break;
                        case 1:
                            String img2Path = uri.getPath();
                            if (img2Path.contains("/raw/")) {
                                mPic2Bitmap = BitmapUtils.compressImageToBitmap(img2Path.substring(5, img2Path.length()));
                            } else {
                                mPic2Bitmap = BitmapUtils.compressImageToBitmap(img2Path);
                            }
                            mPic2 = "data:image/jpeg;base64," + BitmapUtils.bitmapToBase64(mPic2Bitmap);
                            mPic2Img.setImageBitmap(mPic2Bitmap);
                            break;
                        case 2:
                            String img3Path = uri.getPath();
                            if (img3Path.contains("/raw/")) {
                                mPic3Bitmap = BitmapUtils.compressImageToBitmap(img3Path.substring(5, img3Path.length()));
                            } else {
                                mPic3Bitmap = BitmapUtils.compressImageToBitmap(img3Path);
                            }
                            mPic3 = "data:image/jpeg;base64," + BitmapUtils.bitmapToBase64(mPic3Bitmap);
                            mPic3Img.setImageBitmap(mPic3Bitmap);
                            break;
                    }
                    // The upload starts as soon as a photo is chosen, not on submit; submit only
                    // sends the value the upload returned.
                    LoadDialog.show(mContext, "正在上传图片");
                    request(5);
                }

            }

            // Cancelling leaves the slot's earlier photo and upload value as they were.
            @Override
            public void onPhotoCancel() {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Each add-photo area records its slot in mPicIndex before the permission check, so the
        // later photo result lands in that slot.
        switch (v.getId()) {

            case R.id.enterprise_area_rl:
                mAreaDialog.show();
                break;

            case R.id.enterprise_type_rl:
                showConpanyDialog();
                break;

            case R.id.mechanism_type_rl:
                showMechanismDialog();
                break;

            case R.id.submit_tv:
                submit();
                break;

            case R.id.add_pic_1_ll:
                mPicIndex = 0;
                showRequestPermission();
                break;

            case R.id.add_pic_2_ll:
                mPicIndex = 1;
                showRequestPermission();
                break;

            case R.id.add_pic_3_ll:
                mPicIndex = 2;
                showRequestPermission();
                break;
        }
    }


    private void submit() {
        // Text fields are read as shown, so an empty field is sent as an empty string.
        mQualSetReq.setSessionid(SessionId);
        mQualSetReq.setName(getStr4Tv(mEnterpriseNameEt));
        mQualSetReq.setBiznum(getStr4Tv(mLicenceNumEt));
        mQualSetReq.setContact(getStr4Tv(mContactsEt));
        mQualSetReq.setPhone(getStr4Tv(mContactNumberEt));

        mQualSetReq.setProvince(mProvinceId);
        mQualSetReq.setCity(mCityId);
        mQualSetReq.setArea(mAreaId);
        mQualSetReq.setAddress(getStr4Tv(mAddressEt));

        mQualSetReq.setTypes(mConpanyType);
        mQualSetReq.setOrganization(mMechanismType);

        // Each slot's image is chosen the same way: a freshly uploaded value wins, and otherwise
        // the last path segment of the saved image URL is sent. For example, "a/b/c.jpg" splits
        // into [a, b, c.jpg] and sends "c.jpg".
        if (TextUtils.isEmpty(mPic1Url)) {
            if (mResp != null && mResp.getData() != null && mResp.getData().getBiz_img() != null) {
                String[] strs = mResp.getData().getBiz_img().split("/");
                // split drops trailing empty strings, so a value made only of slashes gives no
                // parts and is skipped.
                if (strs.length >= 1) {
                    mQualSetReq.setBiz_img(strs[strs.length - 1]);
                    Log.e("ppppppp", strs[strs.length - 1]);
                }
            }
        } else {
            mQualSetReq.setBiz_img(mPic1Url);
        }

        // Same rule for the second slot, using the saved organization image.
        if (TextUtils.isEmpty(mPic2Url)) {
            if (mResp != null && mResp.getData() != null && mResp.getData().getOrg_img() != null) {
                String[] strs = mResp.getData().getOrg_img().split("/");
                if (strs.length >= 1) {
                    mQualSetReq.setOrg_img(strs[strs.length - 1]);
                    Log.e("ppppppp", strs[strs.length - 1]);
                }
            }
        } else {
            mQualSetReq.setOrg_img(mPic2Url);
        }

        // Same rule for the third slot, using the saved other image.
        if (TextUtils.isEmpty(mPic3Url)) {
            if (mResp != null && mResp.getData() != null && mResp.getData().getOther_img() != null) {
                String[] strs = mResp.getData().getOther_img().split("/");
                if (strs.length >= 1) {
                    mQualSetReq.setOther_img(strs[strs.length - 1]);
                    Log.e("ppppppp", strs[strs.length - 1]);
                }
            }
        } else {
            mQualSetReq.setOther_img(mPic3Url);
        }

        // At least one of the three images must be set; otherwise nothing is sent and a toast asks
        // for a certificate.
        if (TextUtils.isEmpty(mQualSetReq.getBiz_img()) &&
                TextUtils.isEmpty(mQualSetReq.getOrg_img()) &&
                TextUtils.isEmpty(mQualSetReq.getOther_img())) {
            NToast.shortToast(mContext, "必须提交一张相关证件");
        } else {
            LoadDialog.show(mContext);
            request(409);
        }

    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Maps each code passed to request() to its network call; codes not listed here go to the
        // base class.
        switch (requestCode) {
            case 2:
                // Code 2 fetches the text shown by the title's right button.
                return action.getYicmInfo(new YicmInfoReq("6"));

            case 3:
                return action.getEnterTypes();

            case 4:
                return action.getMechanismType();

            case 5:
                // Sends the data URI of the slot named by mPicIndex.
                UploadPicReq req = null;
                if (mPicIndex == 0) {
                    req = new UploadPicReq(mPic1);
                } else if (mPicIndex == 1) {
                    req = new UploadPicReq(mPic2);
                } else if (mPicIndex == 2) {
                    req = new UploadPicReq(mPic3);
                }
                return action.uploadPic(req);

            case 409:
                return action.setQualInfo(mQualSetReq);

            case 410:
                // Code 410 loads the saved record for this session.
                return action.getQualInfo(new Sessionid(SessionId));
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 2:
                YicmInfoResp resp = (YicmInfoResp) result;
                // Content is kept only when the reply's code is 1000; otherwise mContent stays
                // empty.
                if (resp.getCode() == 1000) {
                    mContent = resp.getData().getContent();
                }
                break;
            case 3:
                EnterpriseTypeResp companyTypes = (EnterpriseTypeResp) result;
                mConpanyTypes = companyTypes.getData();
                request(410);
                break;

            case 4:
                EnterpriseTypeResp mechanismTypes = (EnterpriseTypeResp) result;
                mMechanismTypes = mechanismTypes.getData();
                break;

            case 5:
                StringResp stringResp = (StringResp) result;
                // The returned value goes to the slot the upload was started for, read again from
                // mPicIndex.
                if (mPicIndex == 0) {
                    mPic1Url = stringResp.getData();
                } else if (mPicIndex == 1) {
                    mPic2Url = stringResp.getData();
                } else if (mPicIndex == 2) {
                    mPic3Url = stringResp.getData();
                }
                break;

            case 409:
                // The screen closes only after a successful save; a refusal shows its message.
                Response saved = (Response) result;
                if (saved.getCode() == 1000) {
                    NToast.shortToast(mContext, "保存成功");
                    finish();
                } else {
                    NToast.shortToast(mContext, saved.getMsg());
                }
                break;

            case 410:
                // The record is drawn by setView and also kept for submit's image fallback.
                mResp = (QualInfoResp) result;
                setView();
                break;
        }
    }

    /**
     * Reads a view's current text as a plain string.
     */
    private String getStr4Tv(TextView view) {
        return view.getText().toString();
    }


    /**
     * 请求权限
     */
    private void showRequestPermission() {
        // If both permissions are already held, the menu opens at once; otherwise it opens only
        // after the user grants them, and a refusal shows a toast.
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
                            NToast.shortToast(mContext,
                                    getResources().getString(R.string.app_refuse_permission));
                        }
                    })
                    .check();
        } else {
            showPhotoDialog();
        }
    }

    private void showPhotoDialog() {
        // An earlier menu that is still showing is dismissed before the reference is replaced, so
        // it is not left open.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new BottomMenuDialog(mContext,
                getResources().getString(R.string.app_photograph),
                getResources().getString(R.string.app_album));
        // Confirm, the first option, takes a photo, and the middle option picks from the album;
        // both dismiss the menu first.
        mDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                photoUtils.takePicture(QualManageAct.this);
            }
        });
        mDialog.setMiddleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                photoUtils.selectPicture(QualManageAct.this);
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes used by PhotoUtils for camera, crop and gallery
        switch (requestCode) {
            case PhotoUtils.REQUEST_CAMERA:
            case PhotoUtils.REQUEST_CROP:
            case PhotoUtils.REQUEST_GALLERY:
                // Results with any other request code are ignored and are not passed to the base
                // class.
                photoUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

}
