/*
 * Version information list built on BaseListViewAct with String items and LoadMoreReq as the
 * request type; it supplies a null request parameter and request code 0.
 */
package com.mivilia.yicm.modular.setting;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseListViewAct;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

/**
 * 版本信息
 */
public class VersionInfoAct extends BaseListViewAct<String,LoadMoreReq>{
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.mine_version_info);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public LoadMoreReq getListReqParam() {
        return null;
    }

    @Override
    public void setList(List<String> list) {
        // Adds two empty strings to the given list, and adapterConvert binds nothing, so each of
        // these rows shows only the item layout.
        list.add("");
        list.add("");
    }

    @Override
    public int getListReqCode() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_setting_version_info;
    }

    @Override
    public void adapterConvert(BaseAdapterHelper helper, String item) {

    }

    @Override
    public void onItemClick(int i) {

    }
}
