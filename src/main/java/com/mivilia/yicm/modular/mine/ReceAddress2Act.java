/*
 * Shows a read-only receiving address taken from the intent extra "info". A tap on the edit area
 * opens a customer service dialog rather than an edit form.
 */
package com.mivilia.yicm.modular.mine;

import android.view.View;
import android.widget.TextView;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.CustomServiceDialog;
import com.mivilia.yicm.server.response.mine.UserInfoResp;
import com.mivilia.yicm.widget.TitleLl;

public class ReceAddress2Act extends BaseActivity implements View.OnClickListener {

    private TextView mNameTv;
    private TextView mPhoneNumTv;
    private TextView mAddressTv;
    private UserInfoResp.Data mData;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.main_rece_address);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_rece_address;
    }

    @Override
    public void initView() {
        mNameTv = (TextView) findViewById(R.id.name_tv);
        mPhoneNumTv = (TextView) findViewById(R.id.phone_num_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
    }

    @Override
    public void initData() {
        // The extra may be absent, and setView then leaves the views empty.
        mData = (UserInfoResp.Data) getIntent().getSerializableExtra("info");
        setView();
    }

    private void setView() {
        if (mData != null) {
            mNameTv.setText(mData.getName());
            mPhoneNumTv.setText(mData.getPhone());
            // The four parts are joined with no separator: province A, city B, area C and address
            // D give "ABCD".
            mAddressTv.setText(mData.getProvince() + mData.getCity() + mData.getArea() + mData.getAddress());
        }

        // The listener is set even when no data arrived, so the edit area always responds.
        findViewById(R.id.edit_address_ll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_address_ll:
                CustomServiceDialog dialog = new CustomServiceDialog.Builder(mContext).create();
                dialog.show();
                break;
        }
    }
}
