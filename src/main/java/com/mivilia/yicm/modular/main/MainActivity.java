/*
 * Main screen that hosts four fragment pages (home, shopping cart, study, mine) in a pager that
 * cannot be swiped, so pages change only through the tab bar, event-bus events or code. Selecting
 * a tab moves the pager, and each page change updates both the tab bar and the shared title bar.
 * On start, request 2 fetches a version number and shows an update prompt when it is newer than
 * the installed one. The cart fragment registers a BooleanFun callback that the title bar buttons
 * use for select-all and edit mode. The class also starts the scanner after a permission check,
 * sends scan results to SearchAct, and exits only on a second back press.
 */
package com.mivilia.yicm.modular.main;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.example.captain_miao.grantap.CheckPermission;
import com.example.captain_miao.grantap.listeners.PermissionListener;
import com.example.captain_miao.grantap.utils.PermissionUtils;
import com.mivilia.yicm.R;
import com.mivilia.yicm.base.BaseActivity;
import com.mivilia.yicm.dialog.SelectPromptDialog;
import com.mivilia.yicm.function.BooleanFun;
import com.mivilia.yicm.modular.home.SearchAct;
import com.mivilia.yicm.modular.main.fragment.HomeFra;
import com.mivilia.yicm.modular.main.fragment.MineFra;
import com.mivilia.yicm.modular.main.fragment.ShoppingCarFra;
import com.mivilia.yicm.modular.main.fragment.StudyFra;
import com.mivilia.yicm.server.event.LogoutEvent;
import com.mivilia.yicm.server.event.ShopcartEvent;
import com.mivilia.yicm.server.network.http.HttpException;
import com.mivilia.yicm.server.request.common.YicmInfoReq;
import com.mivilia.yicm.server.response.common.YicmInfoResp;
import com.mivilia.yicm.server.utils.NToast;
import com.mivilia.yicm.utils.VersionUpdateUtil;
import com.mivilia.yicm.widget.MainTabLl;
import com.mivilia.yicm.widget.NoScrollViewPager;
import com.mivilia.yicm.widget.TitleLl;
import com.mivilia.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements MainTabLl.OnSelectIndexListener, ViewPager.OnPageChangeListener, TitleLl.OnClickLeftListener, TitleLl.OnClickRightListener {
    private MainTabLl mMainTabLl;
    private NoScrollViewPager mViewPager;
    private TitleLl mTitleLl;
    private List<Fragment> mList = new ArrayList<>();
    /**
     * Read by setTitleLl(int) so that returning to the cart page restores the labels for the mode
     * it was left in.
     */
    private boolean isShoppCardNormal = true;//true为正常，false为编辑
    /**
     * Set by a fragment through setBooleanFun; onLeftClick and onRightClick call it, so it must be
     * set before the title buttons can be pressed.
     */
    private BooleanFun mBooleanFun;
    /**
     * Both permissions must be held before the scanner opens.
     */
    private String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private SelectPromptDialog mSelectPromptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setTitleLl(TitleLl titleLl) {
        mTitleLl = titleLl;
        // Page 0 starts out without a title bar; setTitleLl(int) shows it again for the cart and
        // study pages.
        mTitleLl.setVisibility(View.GONE);
        mTitleLl.setOnClickLeftListener(this);
        mTitleLl.setOnClickRightListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp);
        mViewPager.setScroll(false);
        mMainTabLl = (MainTabLl) findViewById(R.id.main_tab_ll);
        mMainTabLl.setOnSelectIndexListener(this);
        initDialog();
    }

    private void initDialog() {
        // Created once here and shown later by onSuccess. Confirm opens the store page through a
        // VIEW intent, and cancel only dismisses the dialog.
        mSelectPromptDialog = new SelectPromptDialog.Builder(mContext,
                "发现新版本", new SelectPromptDialog.Onclick() {
            @Override
            public void confirm() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.mivilia.yicm");
                intent.setData(content_url);
                startActivity(intent);
            }

            @Override
            public void cancel() {
                if (mSelectPromptDialog.isShowing()) {
                    mSelectPromptDialog.dismiss();
                }
            }
        }).create();
    }

    @Override
    public void initData() {
        // Starts the version check before the pages are built.
        request(2);
        // The order of additions fixes the page indices used elsewhere: 0 home, 1 cart, 2 study, 3
        // mine.
        mList.add(new HomeFra());
        mList.add(new ShoppingCarFra());
        mList.add(new StudyFra());
        mList.add(new MineFra());
        setViewPager();
        // Registered here and unregistered in onDestroy.
        initEvent();
    }

    private void initEvent() {
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(LogoutEvent event) {
        // Logging out returns to the home page.
        mViewPager.setCurrentItem(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(ShopcartEvent event) {
        // Moves to the cart page.
        mViewPager.setCurrentItem(1);
    }

    /**
     * 设置viewpager
     */
    private void setViewPager() {
        mMainTabLl.setCurrIndex(0);
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // A limit of size minus 1 (3 for four pages) keeps every fragment alive instead of
        // rebuilding it when the user switches tabs.
        mViewPager.setOffscreenPageLimit(mList.size() - 1);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object back;
        switch (requestCode) {
            case 2:

                // Request 2 is the version lookup; its response content is read as a version
                // number.
                YicmInfoReq req = new YicmInfoReq("5");
                back = action.getYicmInfo(req);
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
        switch (requestCode) {
            case 2:
                YicmInfoResp resp = (YicmInfoResp) result;
                if (resp.getCode() == 1000) {
                    String mContent = resp.getData().getContent();
                    // The content must be a decimal integer, or Integer.valueOf throws. For
                    // example, an installed code of 12 and content "13" show the prompt, while
                    // "12" does not.
                    if (VersionUpdateUtil.getVersionCode(mContext) < Integer.valueOf(mContent)) {
                        mSelectPromptDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSelectIndex(int index) {
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar in step when the page changes from an event rather than a tab tap.
        mMainTabLl.setCurrIndex(position);
        setTitleLl(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置titleLl
     */
    private void setTitleLl(int position) {
        switch (position) {
            case 0:
            // Home and mine pages hide the title bar.
            case 3:
                mTitleLl.setVisibility(View.GONE);
                break;
            case 1:
                mTitleLl.setVisibility(View.VISIBLE);
                // Only the shopping cart tab shows the edit action on the right; the labels follow
                // the mode the cart is still in.
                mTitleLl.setTitleTv(R.string.main_shopping_car);
                mTitleLl.setLeftTv(isShoppCardNormal ? 0 : R.string.app_all_select);
                mTitleLl.setRightTv(isShoppCardNormal ? R.string.app_edit : R.string.app_cancel);
                break;
            case 2:
                mTitleLl.setVisibility(View.VISIBLE);
                mTitleLl.setTitleTv(R.string.main_study);
                // Clears the texts left behind by the shopping cart tab.
                mTitleLl.setLeftTv(0);
                mTitleLl.setRightTv("");
                break;
        }
    }

    public void showRequestPermission() {
        // When both permissions are already held, the scanner opens directly; otherwise it opens
        // only after the user grants them.
        boolean isGranted = PermissionUtils.hasSelfPermissions(mContext, PERMISSIONS);
        if (!isGranted) {//未授予权限时先申请
            CheckPermission.from(mContext).setPermissions(PERMISSIONS).setPermissionListener(new PermissionListener() {
                @Override
                public void permissionGranted() {
                    // Request code 520 links the scanner's result back to onActivityResult.
                    startActForResult(CaptureActivity.class, 520);//跳转到扫描页
                }

                @Override
                public void permissionDenied() {
                    NToast.shortToast(mContext, getResources().getString(R.string.app_refuse_permission));
                }
            }).check();
        } else {
            startActForResult(CaptureActivity.class, 520);//跳转到扫描页
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 520:
                if (data != null) {
                    // The extras carry the scan under "result", which SearchAct reads as its
                    // keyword; a cancelled scan with no data does nothing.
                    startAct(SearchAct.class, data.getExtras());
                }
                break;
        }
    }

    @Override
    public void onLeftClick() {
        // Always passes false with the select-all action.
        mBooleanFun.invokeFun(ShoppingCarFra.ALL_SELECT, false);
    }

    @Override
    public void onRightClick() {
        // Toggling first means the callback receives the new mode: true for normal, false for
        // editing.
        isShoppCardNormal = !isShoppCardNormal;
        if (isShoppCardNormal) {
            mTitleLl.setLeftTv(0);
            mTitleLl.setRightTv(R.string.app_edit);
        } else {
            mTitleLl.setLeftTv(R.string.app_all_select);
            mTitleLl.setRightTv(R.string.app_cancel);
        }
        mBooleanFun.invokeFun(ShoppingCarFra.EDIT, isShoppCardNormal);

    }

    public void setBooleanFun(BooleanFun booleanFun) {
        mBooleanFun = booleanFun;
    }

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Two presses within 2000 ms exit. For example, presses at t and t+1500 ms finish the
            // activity, while a second press at t+2500 ms only shows the hint again.
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                NToast.shortToast(mContext, "再按一次退出程序");
                firstTime = System.currentTimeMillis();
            } else {
                finish();
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
