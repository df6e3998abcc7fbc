/*
 * Shows a receiving-address list screen built on the shared list base class, with no request
 * parameters and request code 0.
 */
package com.mivilia.yicm.modular.mine;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseListViewAct;
import com.mivilia.yicm.server.request.LoadMoreReq;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.List;

public class ReceAddressAct extends BaseListViewAct<String, LoadMoreReq> {

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.main_rece_address);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public LoadMoreReq getListReqParam() {
        return null;
    }

    @Override
    public void setList(List<String> list) {
        // Adds two empty entries to the list it is given; because adapterConvert binds nothing,
        // each row shows the item layout unchanged.
        list.add("");
        list.add("");
    }

    @Override
    public int getListReqCode() {
        return 0;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_mine_rece_address;
    }

    @Override
    public void adapterConvert(BaseAdapterHelper helper, String item) {

    }

    @Override
    public void onItemClick(int position) {

    }
}
