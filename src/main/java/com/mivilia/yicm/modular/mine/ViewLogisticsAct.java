/*
 * Shows the shipping status of one order. initData reads the order id from the "orderId" extra,
 * shows a loading dialog and starts request 414, which doInBackground sends as a logistics query.
 * On code 1000, onSuccess stores the response data and setView fills the goods image, status,
 * carrier, tracking number and address. A separate helper can build or refresh a list adapter
 * whose first row is marked differently from the rest.
 */
package com.mivilia.yicm.modular.mine;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.mine.OrderReq;
import com.mivilia.yicm.server.response.mine.LogisticsInfoResp;
import com.mivilia.yicm.widget.TitleLl;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.List;

/**
 * 查看物流界面
 */
public class ViewLogisticsAct extends BaseActivity {

    private ListView mListView;
    private ImageView mImg;
    private QuickAdapter mAdapter;
    /**
     * Null until a request succeeds; holds the data of the last successful response.
     */
    private LogisticsInfoResp.Data mData;
    private TextView mStatusTv,mCompanyTv,mExpressNumTv,mAddressTv;
    private List<String>mList;
    /**
     * Taken from the launching Intent; null if the extra is absent.
     */
    private String mOrderId;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv("查看物流");
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_view_logistics;
    }

    @Override
    public void initView() {
        mImg = (ImageView) findViewById(R.id.img);
        mStatusTv = (TextView) findViewById(R.id.status_tv);
        mCompanyTv = (TextView) findViewById(R.id.company_tv);
        mExpressNumTv = (TextView) findViewById(R.id.express_num_tv);
        mAddressTv = (TextView) findViewById(R.id.address_tv);
        mListView = (ListView) findViewById(R.id.lv);
    }

    @Override
    public void initData() {
        mOrderId = getIntent().getStringExtra("orderId");
        LoadDialog.show(mContext);
        request(414);
    }

    /**
     * Does nothing while mData is null. The image comes from the goods entry, so getGoods() must
     * be non-null whenever mData is set.
     */
    private void setView(){
        if (mData != null){
            Glide.with(mContext).load(mData.getGoods().getGimg()).into(mImg);
            mStatusTv.setText(mData.getStatus());
            mCompanyTv.setText(mData.getExpress());
            mExpressNumTv.setText(mData.getExpressnum());
            mAddressTv.setText(mData.getAddress());
        }
    }

    /**
     * A null mList is ignored. On the first call this creates the adapter and attaches it to the
     * list view; later calls swap the contents with replaceAll instead of creating a new adapter.
     */
    private void setListView(){
        if (mList != null){
            if (mAdapter == null){
                mAdapter = new QuickAdapter<String>(mContext,
                        R.layout.item_mine_view_logistics,mList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, String item) {
                        int position = helper.getPosition();
                        ImageView docImg = helper.getView(R.id.doc_img);
                        // Row 0 gets the highlighted marker icon and every later row gets a gray
                        // circle; the item string itself is not bound to any view here.
                        if (position == 0){
                            docImg.setImageResource(R.mipmap.ic_logistics_doc);
                        }else {
                            docImg.setImageResource(R.drawable.bg_circel_gray);
                        }
                    }
                };
                mListView.setAdapter(mAdapter);
            }else {
                mAdapter.replaceAll(mList);
            }
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 414:
                // Queries the tracking of mOrderId under the current session.
                return action.logisticsInfo(new OrderReq(SessionId,mOrderId));
        }
        return super.doInBackground(requestCode, id);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 414:
                LogisticsInfoResp resp = (LogisticsInfoResp) result;
                // Any other code leaves the fields as they were laid out.
                if (resp.getCode() == 1000){
                    mData = resp.getData();
                    setView();
                }
                break;
        }
    }
}
