/*
 * Shows one course. initData reads the course id from the launching Intent, shows the loading
 * dialog and starts request 1. doInBackground runs courseDetails on the worker thread, and
 * onSuccess fills the image, name, teacher, date and rich-text body from a code-1000 reply.
 * Request code 1 ties the two callbacks together, so both switches must change in step.
 */
package com.mivilia.yicm.modular.study;

import android.widget.ImageView;
import android.widget.TextView;

import cn.droidlover.xrichtext.XRichText;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.response.study.CourseDetailsResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.widget.TitleLl;

/**
 * Description：课程详情，由学习列表（StudyFra）按课程 id 打开
 */
public class CourseDetailsAct extends BaseActivity {

    /**
     * Extra key of the course id.
     */
    public static final String ID = "id";

    private String mId;
    private ImageView mImg;
    private TextView mNameTv;
    private TextView mTeacherNameTv;
    private TextView mDateTv;
    private XRichText mContentXrt;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv("课程详情");
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_study_course_details;
    }

    @Override
    public void initView() {
        mImg = findViewById(R.id.img);
        mNameTv = findViewById(R.id.name_tv);
        mTeacherNameTv = findViewById(R.id.teacher_name_tv);
        mDateTv = findViewById(R.id.date_tv);
        mContentXrt = findViewById(R.id.content_xrt);
    }

    @Override
    public void initData() {
        // Null when the extra is missing; it is handed to courseDetails unchanged.
        mId = getIntent().getStringExtra(ID);
        LoadDialog.show(mContext);
        request(1);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // The id argument is not used here; the course id always comes from mId, set in initData
        // before request(1).
        switch (requestCode) {
            case 1:
                return action.courseDetails(mId);
            default:
                return super.doInBackground(requestCode, id);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 1:
                CourseDetailsResp resp = (CourseDetailsResp) result;
                // Only code 1000 with data fills the screen. Any other code shows the server's msg
                // as a toast, and a null reply, e.g. from an empty body, shows nothing.
                if (resp != null && resp.getCode() == 1000 && resp.getData() != null) {
                    setView(resp.getData());
                } else if (resp != null) {
                    NToast.shortToast(mContext, resp.getMsg());
                }
                break;
        }
    }

    /**
     * Glide loads the image from the img field without blocking the main thread, and the content
     * string goes to XRichText to render.
     */
    private void setView(CourseDetailsResp.Data data) {
        Glide.with(mContext).load(data.getImg()).into(mImg);
        mNameTv.setText(data.getName());
        mTeacherNameTv.setText(data.getSubname());
        mDateTv.setText(data.getAddtime());
        mContentXrt.text(data.getContent());
    }
}
