/*
 * Lists study courses through the shared list base class, which receives request code 300, a new
 * LoadMoreReq and the row layout. Each row shows the course image, name, subname and add time, and
 * a tap opens CourseDetailsAct for that item.
 */
package com.mivilia.yicm.modular.main.fragment;

import android.os.Bundle;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseListViewFra;
import com.mivilia.yicm.modular.study.CourseDetailsAct;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.server.response.study.StudyListResp;
import com.mivilia.yicm.widget.ScaleRoundImageView;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

public class StudyFra extends BaseListViewFra<StudyListResp.Data, LoadMoreReq> {

    @Override
    public void setList(List<StudyListResp.Data> list) {

    }

    @Override
    public int getListReqCode() {
        return 300;
    }

    @Override
    public LoadMoreReq getListReqParam() {
        // Returns a new request object on each call.
        return new LoadMoreReq();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_main_study;
    }

    @Override
    public void adapterConvert(BaseAdapterHelper helper, StudyListResp.Data item) {
        ScaleRoundImageView img = (ScaleRoundImageView) helper.getView(R.id.img);
        Glide.with(mContext).load(item.getImg()).into(img);
        helper.setText(R.id.name_tv, item.getName())
                .setText(R.id.teacher_name_tv, item.getSubname())
                .setText(R.id.date_tv, item.getAddtime());
    }

    @Override
    public void onClickItem(int position) {
        Bundle bundle = new Bundle();
        // Takes the tapped item from getList() by position and passes its id under
        // CourseDetailsAct.ID.
        bundle.putString(CourseDetailsAct.ID, getList().get(position).getId());
        startAct(CourseDetailsAct.class, bundle);
    }
}
