/*
 * Runs a paged goods search and shows the results in a pull-to-refresh list. A keyword can come
 * from the launching intent (the scan result forwarded by MainActivity) or from the search button.
 * Each search stores its keyword and page in the shared request object mReq and then fires request
 * 7. doInBackground sends mReq, and onSuccess either replaces or extends mList before handing it
 * to the adapter. Pulling down reloads page 1. Pulling up asks for the next page only while the
 * last page came back full.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.SearchGoodsReq;
import com.mivilia.yicm.server.response.common.SearchGoodsResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.widget.TitleLl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的activity
 */
public class SearchAct extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private EditText mSearchEt;
    private PullToRefreshListView mListView;
    private QuickAdapter mAdapter;
    /**
     * Becomes false once a page returns fewer than mPageSize rows; after that, pull-up shows a
     * toast instead of requesting more.
     */
    private boolean isHasNext = true;
    private int mPageSize = 20;
    private int mPageNum = 1;
    /**
     * Backing list for the adapter; onItemClick reads rows from it by position.
     */
    private List<SearchGoodsResp.Data> mList = new ArrayList<>();
    /**
     * Shared by every search; it must be updated before request(7), because doInBackground sends
     * whatever it holds at that moment.
     */
    private SearchGoodsReq mReq;

    @Override
    public void setTitleLl(TitleLl titleLl) {
        // This screen draws its own back button and search bar, so the base title bar is hidden.
        titleLl.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_home_search;
    }

    @Override
    public void initView() {
        findViewById(R.id.back_img).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mListView = (PullToRefreshListView) findViewById(R.id.lv);
    }

    @Override
    public void initData() {
        mReq = new SearchGoodsReq();
        mReq.setLimit(mPageSize);
        mReq.setPage(mPageNum);

        // Holds the "result" extra that MainActivity forwards from the scanner; when it is empty,
        // nothing is requested until the user taps search.
        String keyword = getIntent().getStringExtra("result");
        if (!TextUtils.isEmpty(keyword)) {
            mPageNum = 1;
            mReq.setPage(mPageNum);
            mReq.setKeyword(keyword);
            request(7);
        }
    }

    /**
     * 设置listView
     */
    private void setListView() {
        // The adapter and list listeners are created on the first result only, so both pull
        // directions stay off until a search has returned; later results just swap in the rows.
        if (mAdapter == null) {
            mAdapter = new QuickAdapter<SearchGoodsResp.Data>(mContext, R.layout.item_home_top_10, mList) {
                @Override
                protected void convert(BaseAdapterHelper helper, SearchGoodsResp.Data item) {
                    ImageView img = helper.getView(R.id.img);
                    Glide.with(mContext).load(item.getImg()).into(img);
                    //设置价格
                    TextView mpriceTv = helper.getView(R.id.member_price_tv);
                    TextView tpriceTv = helper.getView(R.id.trade_price_tv);
                    PriceUtil.showPrice(mpriceTv, tpriceTv, PriceUtil.except100(item.getMprice()),
                            PriceUtil.except100(item.getTprice()));
                    helper.setText(R.id.title_tv, item.getName())
                            .setText(R.id.retail_price_tv, PriceUtil.except100(item.getRprice()));
                }
            };
            mListView.setAdapter(mAdapter);
            // BOTH enables pull-down (reload page 1) and pull-up (next page).
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
            mListView.setOnRefreshListener(this);
            mListView.setOnItemClickListener(this);
        } else {
            mAdapter.replaceAll(mList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.search_tv:
                String keyword = mSearchEt.getText().toString();
                // An empty box shows a toast asking for a keyword and sends no request.
                if (TextUtils.isEmpty(keyword)) {
                    NToast.shortToast(mContext, "请输入关键字");
                    return;
                }
                // Resetting to page 1 makes onSuccess clear the old rows, so a new keyword never
                // appends to the previous results.
                mPageNum = 1;
                mReq.setPage(mPageNum);
                mReq.setKeyword(keyword);
                request(7);
                break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object back;
        switch (requestCode) {
            case 7:
                // Request code 7 is this screen's search; any other code goes to the base class.
                back = action.searchGoods(mReq);
                break;
            default:
                back = super.doInBackground(requestCode, id);
                break;

        }

        return back;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        // Closes the pull indicator whichever pull started the request.
        mListView.onRefreshComplete();
        switch (requestCode) {
            case 7:
                // Page 1 replaces the list and later pages append to it. The list is cleared
                // before the code check, so with a code other than 1000 page 1 shows no rows.
                if (mPageNum == 1) {
                    mList.clear();
                }
                SearchGoodsResp searchGoodsResp = (SearchGoodsResp) result;
                if (searchGoodsResp.getCode() == 1000) {
                    // A full page suggests more may follow: 20 rows with mPageSize 20 keeps
                    // isHasNext true, while 7 rows sets it false.
                    if (searchGoodsResp.getData().size() == mPageSize) {
                        isHasNext = true;
                    } else {
                        isHasNext = false;
                    }
                    mList.addAll(searchGoodsResp.getData());
                }
                setListView();
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        mListView.onRefreshComplete();
        // The page that failed is asked for again by the next pull-up.
        if (requestCode == 7 && mPageNum > 1) {
            mPageNum--;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Refreshing keeps the current keyword in mReq and only rewinds the page.
        mPageNum = 1;
        mReq.setPage(mPageNum);
        request(7);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (isHasNext) {
            mPageNum++;
            mReq.setPage(mPageNum);
            request(7);
        } else {
            // When there is nothing more to load, the toast is shown and the pull indicator is
            // closed after a 500 ms delay rather than at once.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NToast.shortToast(mContext, "没有更多数据");
                    mListView.onRefreshComplete();
                }
            }, 500);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions are shifted by one row because the pull-to-refresh list counts a header before
        // the data, so position 1 maps to mList index 0.
        bundle.putString("gid", mList.get(position - 1).getGid());
        bundle.putString("pic", mList.get(position - 1).getImg());
        startAct(GoodsDetails2Act.class, bundle);
    }

}
