/*
 * Loads and saves the user's invoice details: a company name, a credit code and an image. initData
 * reads the session id and sends request 407, whose result fills the two fields and loads the
 * image with Glide. The title's save button copies the fields into the single mInvoiceSetReq and
 * sends request 408 only when both are filled; a successful save shows a toast and closes the
 * screen.
 */
package com.mivilia.yicm.modular.mine;

import android.text.TextUtils;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.LoadDialog;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.mine.InvoiceSetReq;
import com.mivilia.yicm.server.response.mine.InvoiceInfoResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.SharePreUtils;
import com.mivilia.yicm.widget.ScaleRoundImageView;
import com.mivilia.yicm.widget.TitleLl;

/** 发票管理设置 */
public class InvoiceManageAct extends BaseActivity implements TitleLl.OnClickRightListener {
    private EditText mEnterpriseNameEt,mCreditCodeEt;
    private ScaleRoundImageView mPicImg;
    /**
     * Read once in initData and used by both the load and the save requests.
     */
    private String mSessionId;
    /**
     * One request object reused on every save; onRightClick overwrites its fields each time before
     * sending.
     */
    private InvoiceSetReq mInvoiceSetReq = new InvoiceSetReq();
    @Override
    public void setTitleLl(TitleLl titleLl) {
        titleLl.setTitleTv(R.string.main_invoice_manage);
        titleLl.setLeftImg(R.mipmap.ic_back);
        titleLl.setRightTv(R.string.app_keep);
        titleLl.setOnClickRightListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_mine_invoice_manage;
    }

    @Override
    public void initView() {
        mEnterpriseNameEt = findViewById(R.id.enterprise_name_et);
        mCreditCodeEt = findViewById(R.id.credit_code_et);
        mPicImg = findViewById(R.id.pic_img);
    }

    @Override
    public void initData() {
        mSessionId = SharePreUtils.getInstance().getString("sessionid");
        LoadDialog.show(mContext);
        request(407); // 专票数据请求
    }
    private void setView(InvoiceInfoResp resp) {
        // A missing response or missing data leaves the fields as they are.
        if (resp == null || resp.getData() == null) {
            return;
        }
        InvoiceInfoResp.Data data = resp.getData();
        mEnterpriseNameEt.setText(data.getName());
        mCreditCodeEt.setText(data.getBiznum());
        // Loads the image address from the response into the image view.
        Glide.with(mContext).load(data.getBiz_img()).into(mPicImg);
    }
    @Override
    public Object doInBackground(final int requestCode, final String id) throws HttpException {
        switch (requestCode){
            case 407://专票数据请求
                return action.invoicInfo(new Sessionid(mSessionId));
            case 408:// 专票设置
                // Sends the fields set by the last onRightClick.
                return action.setInvoicInfo(mInvoiceSetReq);
            default:
                return super.doInBackground(requestCode, id);
        }
    }
    @Override
    public void onSuccess(final int requestCode, final Object result) {
        // The base class sees every result first, then the load result fills the form.
        super.onSuccess(requestCode, result);
        switch (requestCode){
            case 407://专票数据请求
                InvoiceInfoResp invoiceInfoResp = (InvoiceInfoResp) result;
                setView(invoiceInfoResp);
                break;
            case 408:// 专票设置
                NToast.shortToast(mContext, "保存成功");
                finish();
                break;
        }
    }

    @Override
    public void onRightClick() {
        // Fields are copied into the request before the check, so the check reads the request's
        // own values.
        mInvoiceSetReq.setSessionid(mSessionId);
        mInvoiceSetReq.setName(mEnterpriseNameEt.getText().toString());
        mInvoiceSetReq.setBiznum(mCreditCodeEt.getText().toString());
        // Both the name and the credit code are needed; saving is blocked while either is empty.
        if (TextUtils.isEmpty(mInvoiceSetReq.getName())
                || TextUtils.isEmpty(mInvoiceSetReq.getBiznum())) {
            NToast.shortToast(mContext, "请填写企业名称和信用代码");
        } else {
            LoadDialog.show(mContext);
            request(408); // 专票设置
        }
    }
}
