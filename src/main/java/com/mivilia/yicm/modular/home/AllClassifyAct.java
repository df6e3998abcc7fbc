/*
 * Shows a two-pane category browser: a left list of goods catalogs and a right pull-to-refresh
 * list of goods for the selected catalog. Loading starts with request code 600 for the catalog.
 * Its success fills mTypes, selects the catalog named by the "cataid" intent extra if one matches,
 * builds the shared request from mPosition and mPageNum, and issues request 601 for goods. Tapping
 * a catalog resets to page 1 and reloads goods, and tapping a goods row opens GoodsDetails2Act
 * with its gid. doInBackground maps each request code to a server call, and onSuccess turns the
 * results into list contents.
 */
package com.mivilia.yicm.modular.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.goods.GoodsListReq;
import com.mivilia.yicm.server.response.goods.GoodsCatalogResp;
import com.mivilia.yicm.server.response.goods.GoodsListResp;
import com.mivilia.yicm.utils.PriceUtil;
import com.mivilia.yicm.widget.TitleLl;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部分类
 */
public class AllClassifyAct extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private ListView mTypeLv;
    private PullToRefreshListView mGoodsLv;
    private QuickAdapter mTypeAda;
    /**
     * Catalog entries backing the left list; setTypeLv passes this list to the adapter and later
     * refreshes the rows from it with replaceAll.
     */
    private List<GoodsCatalogResp.Data> mTypes = new ArrayList();
    /**
     * Index into mTypes of the selected catalog. It drives both the highlight in the left list and
     * the cataid sent for goods, so it must stay within mTypes.
     */
    private int mPosition = 0;
    private QuickAdapter mGoodsAda;
    private List<GoodsListResp.Data> mGoodses = new ArrayList();
    /**
     * Page size and 1-based page number, which setListParams copies into mGoodsListReq. Page 1
     * also tells onSuccess to clear the old goods before adding new ones.
     */
    private int mPageSize = 20;
    private int mPageNum = 1;
    private GoodsListReq mGoodsListReq = new GoodsListReq();
    /**
     * Catalog id the caller asks for through the "cataid" extra; if it is empty or absent, the
     * first catalog stays selected.
     */
    private String mCataid = "";


    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.home_all_classify);
        titleLl.setLeftImg(R.mipmap.ic_back);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_home_all_classify;
    }

    @Override
    public void initView() {
        mCataid = getIntent().getStringExtra("cataid");

        mTypeLv = findViewById(R.id.type_lv);
        mGoodsLv = findViewById(R.id.goods_lv);
    }

    @Override
    public void initData() {
        // Only the catalog is fetched here, because goods need a catalog id; request 601 waits
        // until the catalog result arrives in onSuccess.
        request(600);
    }

    /**
     * Moves the selection to the catalog whose id equals mCataid and reloads its goods from page
     * 1. Every entry is checked, so if two entries share the id the later one ends up selected.
     * With no match, or no mCataid, mPosition keeps its value.
     */
    private void setCurr() {
        if (!TextUtils.isEmpty(mCataid)) {
            for (int i = 0; i < mTypes.size(); i++) {
                if (mTypes.get(i).getCataid().equals(mCataid)) {
                    mPosition = i;
                    setTypeLv();
                    mPageNum = 1;
                    setListParams();
                    request(601);
                }
            }
        }
    }

    /**
     * Builds the catalog adapter and its click handler on the first call. Later calls only
     * replaceAll, so every row redraws and the highlight follows the new mPosition. Example:
     * tapping row 2 sets mPosition to 2, so row 2 gets the yellow background and white text and
     * the other rows turn transparent.
     */
    private void setTypeLv() {
        if (mTypeAda == null) {
            mTypeAda = new QuickAdapter<GoodsCatalogResp.Data>(mContext, R.layout.item_home_all_classify_type, mTypes) {
                @Override
                protected void convert(BaseAdapterHelper helper, GoodsCatalogResp.Data item) {
                    TextView contentTv = helper.getView(R.id.content_tv);
                    contentTv.setText(item.getName());

                    if (mPosition == helper.getPosition()) {
                        contentTv.setBackgroundResource(R.drawable.bg_r8_yellow);
                        contentTv.setTextColor(getResources().getColor(R.color.app_white));
                    } else {
                        contentTv.setBackgroundResource(R.color.app_transparent);
                        contentTv.setTextColor(getResources().getColor(R.color.app_text_heavy));
                    }
                }
            };
            mTypeLv.setAdapter(mTypeAda);
            mTypeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPosition = position;
                    setTypeLv();

                    mPageNum = 1;
                    setListParams();
                    request(601);
                }
            });
        } else {
            mTypeAda.replaceAll(mTypes);
        }
    }

    /**
     * Creates the goods adapter once, allows pulling only from the end, and routes refresh and row
     * taps to this activity. Later calls refresh the rows from mGoodses.
     */
    private void setGoodsLv() {
        if (mGoodsAda == null) {
            mGoodsAda = new QuickAdapter<GoodsListResp.Data>(mContext, R.layout.item_home_all_classify_goods, mGoodses) {
                @Override
                protected void convert(BaseAdapterHelper helper, GoodsListResp.Data item) {
                    TextView mpriceTv = helper.getView(R.id.mprice_tv);
                    TextView tpriceTv = helper.getView(R.id.tprice_tv);
                    PriceUtil.showPrice(mpriceTv, tpriceTv,
                            PriceUtil.except100(item.getMprice()), PriceUtil.except100(item.getTprice()));

                    helper.setText(R.id.title_tv, item.getName())
                            .setText(R.id.rprice_tv, PriceUtil.except100(item.getRprice()));

                    ImageView img = helper.getView(R.id.img);
                    Glide.with(mContext).load(item.getImg()).into(img);
                }
            };
            mGoodsLv.setAdapter(mGoodsAda);
            mGoodsLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            mGoodsLv.setOnRefreshListener(this);
            mGoodsLv.setOnItemClickListener(this);
        } else {
            mGoodsAda.replaceAll(mGoodses);
        }
    }

    /**
     * Copies the paging values and the selected catalog id into the shared request that request
     * 601 reads. Precondition: mTypes is non-empty and mPosition lies within it, or get throws.
     */
    private void setListParams() {
        if (mGoodsListReq == null)
            mGoodsListReq = new GoodsListReq();
        mGoodsListReq.setPage(mPageNum);
        mGoodsListReq.setLimit(mPageSize);
        mGoodsListReq.setCataid(mTypes.get(mPosition).getCataid());
    }

    /**
     * Picks the server call by request code: 600 loads the catalog, 601 loads goods using the
     * current mGoodsListReq, and any other code goes to the base class.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object object;
        switch (requestCode) {
            case 600:
                object = action.getGoodsCatalogs();
                break;
            case 601:
                object = action.getGoodsList(mGoodsListReq);
                break;
            default:
                object = super.doInBackground(requestCode, id);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 600:
                mTypes.clear();
                GoodsCatalogResp goodsCatalogResp = (GoodsCatalogResp) result;
                // An error code or no catalog leaves the screen empty: there is no catalog to
                // load goods of.
                if (goodsCatalogResp.getCode() != 1000 || goodsCatalogResp.getData().isEmpty()) {
                    break;
                }
                mTypes.addAll(goodsCatalogResp.getData());
                setTypeLv();
                // The request built after setCurr uses mPosition as setCurr left it, which is the
                // first catalog (0) when no id matched.
                setCurr();
                setListParams();
                request(601);
                break;
            case 601:
                // A first page replaces the list and later pages append to it. A code other than
                // 1000 on page 1 therefore leaves an empty list on screen.
                if (mPageNum == 1) {
                    mGoodses.clear();
                }
                GoodsListResp goodsListResp = (GoodsListResp) result;
                if (goodsListResp.getCode() == 1000) {
                    mGoodses.addAll(goodsListResp.getData());
                }
                setGoodsLv();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // Positions from PullToRefreshListView count its header row, so the list index is position
        // minus one: tapping the first goods row gives position 1 and index 0.
        bundle.putString("gid", mGoodses.get(position - 1).getGid());
        startAct(GoodsDetails2Act.class, bundle);
    }
}
