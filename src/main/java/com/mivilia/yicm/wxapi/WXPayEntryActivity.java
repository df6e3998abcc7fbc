/*
 * Receives payment results from the WeChat open SDK: handleIntent dispatches the launch intent to
 * onResp, which toasts the outcome, posts RefreshOrderEvent on a successful payment, and closes
 * the screen.
 */
package com.mivilia.yicm.wxapi;

import android.view.View;

import com.mivilia.yicm.YicmApplication;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.server.event.RefreshOrderEvent;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.widget.TitleLl;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        boolean handled = YicmApplication.getInstance().getIWXAPI().handleIntent(getIntent(), this);
        // If the intent cannot be handled, no onResp will arrive to close this screen.
        if (!handled)
            finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // A null response falls through without finishing, as do error codes other than the three
        // handled below.
        if (resp != null) {
                int type = resp.getType();
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Finishing follows every success, but the toast and order refresh happen only
                    // when the response type is COMMAND_PAY_BY_WX.
                    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                        NToast.shortToast(mContext, "支付成功");
                        EventBus.getDefault().post(new RefreshOrderEvent());
                    }
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (type == ConstantsAPI.COMMAND_PAY_BY_WX)
                        NToast.shortToast(mContext, "取消支付");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    finish();
                    break;
            }
        }
    }
}
