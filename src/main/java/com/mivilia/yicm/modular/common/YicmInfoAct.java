/*
 * Shows one info page whose content is rich text fetched from the server. The intent's code picks
 * the title in setPage and is also sent as the request parameter. initData shows a load dialog and
 * starts request 2, which doInBackground turns into the info call; onSuccess then renders the
 * result into the XRichText view. setPage uses the title bar stored by setTitleLl, so setTitleLl
 * must run before initView.
 */
package com.mivilia.yicm.modular.common;

import cn.droidlover.xrichtext.XRichText;

import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.YicmInfoReq;
import com.mivilia.yicm.server.response.common.YicmInfoResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.widget.TitleLl;

/**
 * Description：关于医储猫
 */
public class YicmInfoAct extends BaseActivity {

    public static final String CODE = "code";

    /**
     * 设置自定义标题栏
     */
    @Override
    public void setTitleLl(TitleLl titleLl) {
        mTitleLl =  titleLl;
        titleLl.setLeftImg(R.mipmap.ic_back);
    }


    private int mCode ;
    private XRichText mContentXrt;
    private TitleLl mTitleLl;

    /**
     * 设置布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.act_common_yicm_info;
    }

    /**
     * 初始化View
     */
    @Override
    public void initView() {
        // A missing extra gives 1, which matches no case in setPage and leaves the title unset
        // here.
        mCode = getIntent().getIntExtra(CODE,1);
        mContentXrt = (XRichText)findViewById(R.id.content_xrt);
        setPage();
    }

    private void setPage() {
        // Codes 2, 3 and 4 set the about, qualification and version titles; any other code changes
        // nothing.
        switch (mCode){
            case 2:
                mTitleLl.setTitleTv("关于我们");
                break;
            case 3:
                mTitleLl.setTitleTv("企业资质");
                break;
            case 4:
                mTitleLl.setTitleTv("版本信息");
                break;
            default:
        }
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        LoadDialog.show(mContext);
        request(2);
    }




    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object object = null;
        switch (requestCode) {
            case 2:
                // The page code goes as a string, so code 3 is sent as "3".
                object = action.getYicmInfo(new YicmInfoReq(String.valueOf(mCode)));
                break;
            default:
                object = super.doInBackground(requestCode, id);
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);
        switch (requestCode) {
            case 2:
                // Only code 1000 carries the page; a refusal shows its message.
                YicmInfoResp resp = (YicmInfoResp)result;
                if (resp.getCode() == 1000) {
                    mContentXrt.text(resp.getData().getContent());
                } else {
                    NToast.shortToast(mContext, resp.getMsg());
                }
                break;
        }
    }

}
