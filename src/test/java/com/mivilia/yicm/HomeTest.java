/*
 * Exercises the home screen, category browsing, keyword and barcode search, and goods details
 * against the in-process test server started by AppTest. The rows and waitRows helpers read list
 * contents by building each row's view from the adapter, so rows off screen count too, and retry
 * until the expected texts appear. Scanning is driven as a user would: permission grant, album
 * pick, preview confirm, and each result handed back with Robolectric because results are not
 * routed automatically. doubleGoods reaches into the server's state through reflection to create
 * enough goods for a second search page.
 */
package com.mivilia.yicm;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.captain_miao.grantap.PermissionActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivilia.yicm.constant.AppConstant;
import com.mivilia.yicm.modular.common.ViewPicAct;
import com.mivilia.yicm.modular.home.AllClassifyAct;
import com.mivilia.yicm.modular.home.GoodsDetails2Act;
import com.mivilia.yicm.modular.home.SearchAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.zxing.activity.CaptureActivity;
import com.mivilia.zxing.activity.PicturePreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, categories, search, scan to search, goods details and pictures. */
public class HomeTest extends AppTest {

    /**
     * The ten top-list titles in the order the home list shows them, for guests and logged-in
     * users alike.
     */
    private static final String[] TOP10 = {"阿莫西林胶囊", "布洛芬缓释胶囊", "板蓝根颗粒", "复方甘草片", "维生素C片",
            "钙片", "蛋白粉", "鱼油软胶囊", "电子血压计", "电子体温计"};
    /**
     * The two permissions the scan button asks for; the order matches the grant arrays passed to
     * onRequestPermissionsResult.
     */
    private static final String[] PERMS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The text of view id in each row a list shows (its header and footer rows left out). */
    static List<String> rows(AdapterView<?> list, int id) {
        List<String> texts = new ArrayList<>();
        Adapter a = list.getAdapter();
        // A list with no adapter yet gives an empty list instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Header and footer rows have their own view type and no data text, so they are
            // skipped.
            if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                // Building each row with a null convertView works for rows not on screen; each
                // data row must hold a TextView with this id.
                texts.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
            }
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // A fresh holder per position is created and bound, so no layout pass is needed to
            // read every item.
            RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static void waitRows(final AdapterView<?> list, final int id, String... expected) {
        final List<String> want = Arrays.asList(expected);
        // If waitFor gives up with an AssertionError, the comparison is rerun so the failure shows
        // the expected and actual lists.
        try {
            waitFor(() -> rows(list, id).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, rows(list, id));
        }
    }

    static void waitRows(final RecyclerView list, final int id, String... expected) {
        final List<String> want = Arrays.asList(expected);
        try {
            waitFor(() -> rows(list, id).equals(want));
        } catch (AssertionError e) {
            assertEquals(want, rows(list, id));
        }
    }

    /** Taps the index-th row (not counting header rows) as a user does. */
    static void tapRow(AdapterView<?> list, int index) {
        // Only a ListView has header rows to skip; other adapter views such as the category grid
        // are tapped at the index given.
        int pos = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        // The row view passed to the click is freshly built, which the click listeners accept in
        // place of the on-screen view.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        // Runs what the click posted, such as starting the next activity.
        ShadowLooper.idleMainLooper();
    }

    static ListView ptr(Activity activity, int id) {
        // The pull-to-refresh wrapper holds the real ListView inside, which is what adapters and
        // clicks need.
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    private static MainActivity main() {
        // Opens the main screen with no intent extras and no login.
        return open(MainActivity.class, null);
    }

    @Test
    public void home_showsCategoriesHotGoodsPerTabTop10AndUnreadDot() {
        MainActivity guest = main();
        ListView guestTop = guest.findViewById(R.id.top_10_lv);
        waitRows(guestTop, R.id.title_tv, TOP10);
        // Guests see a placeholder instead of member prices.
        assertEquals("认证后可见", rows(guestTop, R.id.member_price_tv).get(0));
        // The unread-messages dot stays hidden for a guest.
        assertEquals(View.GONE, guest.findViewById(R.id.prompt_img).getVisibility());

        // Logging in opens a second main screen while the guest one stays alive, which the dot
        // checks below rely on.
        MainActivity main = login(PHONE, PSW);
        waitRows((AdapterView<?>) main.findViewById(R.id.goods_classify_gv), R.id.name_tv,
                "中西成药", "保健食品", "医疗器械", "个人护理");
        RecyclerView hot = main.findViewById(R.id.hot_goods_rv);
        waitRows(hot, R.id.title_tv, "阿莫西林胶囊", "布洛芬缓释胶囊", "维生素C片", "电子血压计", "医用外科口罩", "医用酒精");
        LinearLayout tabs = main.findViewById(R.id.type_ll);
        assertEquals(5, tabs.getChildCount());
        // Five tab views, the fourth being the medical-device tab.
        assertEquals("医疗器械", ((TextView) tabs.getChildAt(3)).getText().toString());
        // Switching tabs reloads the hot goods for that category only.
        tabs.getChildAt(3).performClick();
        waitRows(hot, R.id.title_tv, "电子血压计", "医用外科口罩");
        tabs.getChildAt(1).performClick();
        waitRows(hot, R.id.title_tv, "阿莫西林胶囊", "布洛芬缓释胶囊");

        ListView top = main.findViewById(R.id.top_10_lv);
        waitRows(top, R.id.title_tv, TOP10);
        assertEquals(Arrays.asList("15", "18"), rows(top, R.id.member_price_tv).subList(0, 2));
        assertEquals("19.8", rows(top, R.id.retail_price_tv).get(0));
        waitFor(() -> main.findViewById(R.id.prompt_img).getVisibility() == View.VISIBLE);
        // the home shown before the login asks for the messages with the new session too
        waitFor(() -> guest.findViewById(R.id.prompt_img).getVisibility() == View.VISIBLE);

        // the server gone: a failed load is not sent again at once, but when the page shows again
        mServer.stop();
        // With the server stopped, the tab switch fails and shows the network toast.
        tabs.getChildAt(3).performClick();
        waitForToast("网络连接失败");
        // After settling no toast has been shown, so the failed load was not retried on its own.
        settle();
        assertEquals(0, ShadowToast.shownToastCount());
        mServer.start();
        // A restarted server may listen on another port, so the base address is rebuilt.
        AppConstant.BASE_URL = "http://localhost:" + mServer.getPort() + "/";
        // Switching to another bottom tab and back shows the home page again, which repeats the
        // failed load.
        tap(main, R.id.item_3_ll);
        tap(main, R.id.item_1_ll);
        waitRows(hot, R.id.title_tv, "电子血压计", "医用外科口罩");
    }

    @Test
    public void categories_allOrGridItemChoosesCatalogue_anotherCatalogueListsItsGoods() {
        MainActivity main = main();
        AdapterView<?> grid = main.findViewById(R.id.goods_classify_gv);
        waitRows(grid, R.id.name_tv, "中西成药", "保健食品", "医疗器械", "个人护理");

        // Opening from view-all selects the first catalogue, whose four goods load.
        tap(main, R.id.view_all_classify_ll);
        AllClassifyAct all = next(main, AllClassifyAct.class);
        ListView types = all.findViewById(R.id.type_lv);
        waitRows(ptr(all, R.id.goods_lv), R.id.title_tv, "阿莫西林胶囊", "布洛芬缓释胶囊", "板蓝根颗粒", "复方甘草片");
        assertEquals(Arrays.asList("中西成药", "保健食品", "医疗器械", "个人护理"), rows(types, R.id.content_tv));
        // Tapping the fourth catalogue swaps the goods list to that catalogue's items.
        tapRow(types, 3);
        waitRows(ptr(all, R.id.goods_lv), R.id.title_tv, "医用酒精", "护手霜", "药物牙膏", "创可贴");

        // Opening from the third grid item opens the category screen with that catalogue chosen.
        tapRow(grid, 2);
        AllClassifyAct byGrid = next(main, AllClassifyAct.class);
        ListView goods = ptr(byGrid, R.id.goods_lv);
        waitRows(goods, R.id.title_tv, "电子血压计", "电子体温计", "医用外科口罩", "血糖试纸");
        ListView gridTypes = byGrid.findViewById(R.id.type_lv);
        // The chosen catalogue is marked by white text, checked on the third row.
        int white = RuntimeEnvironment.getApplication().getResources().getColor(R.color.app_white);
        assertEquals(white, ((TextView) gridTypes.getAdapter().getView(2, null, gridTypes)
                .findViewById(R.id.content_tv)).getCurrentTextColor());
        tapRow(gridTypes, 1);
        waitRows(goods, R.id.title_tv, "维生素C片", "钙片", "蛋白粉", "鱼油软胶囊");
        // A goods row opens its details screen.
        tapRow(goods, 2);
        GoodsDetails2Act details = next(byGrid, GoodsDetails2Act.class);
        waitFor(() -> "蛋白粉".equals(text(details, R.id.name_tv)));
    }

    @Test
    public void search_keywordsGiveTheirGoods_emptyKeywordAsks_pullUpAtEndSaysNoMore() throws Exception {
        MainActivity main = main();
        tap(main, R.id.search_ll);
        SearchAct search = next(main, SearchAct.class);
        // An empty keyword is answered with a toast and no request.
        tap(search, R.id.search_tv);
        waitForToast("请输入关键字");

        type(search, R.id.search_et, "胶囊");
        tap(search, R.id.search_tv);
        ListView lv = ptr(search, R.id.lv);
        waitRows(lv, R.id.title_tv, "阿莫西林胶囊", "布洛芬缓释胶囊", "鱼油软胶囊");
        search.onPullUpToRefresh((PullToRefreshListView) search.findViewById(R.id.lv));
        // Half a second of looper time lets the pull-up's posted work run before the toast is
        // awaited.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitForToast("没有更多数据");
        // The pull-up past the last page leaves the three rows as they were.
        waitRows(lv, R.id.title_tv, "阿莫西林胶囊", "布洛芬缓释胶囊", "鱼油软胶囊");
        tapRow(lv, 2);
        GoodsDetails2Act details = next(search, GoodsDetails2Act.class);
        waitFor(() -> "鱼油软胶囊".equals(text(details, R.id.name_tv)));

        type(search, R.id.search_et, "感冒灵");
        tap(search, R.id.search_tv);
        // No expected texts means the list must become empty.
        waitRows(lv, R.id.title_tv);

        // each goods listed twice: 32 by their barcodes, and a pull-up adds page 2 below page 1
        doubleGoods();
        type(search, R.id.search_et, "690123456");
        tap(search, R.id.search_tv);
        // Page 1 holds 20 of the 32 matches.
        waitFor(() -> rows(lv, R.id.title_tv).size() == 20);
        String server = AppConstant.BASE_URL;
        // Points requests at a port with nothing listening, so the pull-up fails.
        AppConstant.BASE_URL = "http://localhost:1/";                       // the network is down
        search.onPullUpToRefresh((PullToRefreshListView) search.findViewById(R.id.lv));
        waitForToast("网络连接失败");
        AppConstant.BASE_URL = server;                                       // page 2 is asked for again
        search.onPullUpToRefresh((PullToRefreshListView) search.findViewById(R.id.lv));
        // A failed page is asked for again on the next pull-up and added below page 1: 20 + 12 =
        // 32.
        waitFor(() -> rows(lv, R.id.title_tv).size() == 32);
    }

    /** Lists every goods twice in the in-process server's state (the server offers no call to add goods). */
    @SuppressWarnings("unchecked")
    private void doubleGoods() throws Exception {
        // Reads the server's private fields by name, so renaming them in the server breaks this
        // helper.
        Object shop = field(mServer, "mShop");
        // Locks the shop object so the server does not read the list while it grows.
        synchronized (shop) {
            List<Object> goods = (List<Object>) field(field(shop, "mState"), "goods");
            // A copy is appended so the list is not read and extended at the same time.
            goods.addAll(new ArrayList<>(goods));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at inherited fields.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A PNG with this code drawn as EAN-13 (or a blank picture when code is null). */
    private static File picture(String code) throws Exception {
        int w = 400, h = 200;
        // With no code the matrix stays null and every pixel is white.
        BitMatrix m = code == null ? null : new MultiFormatWriter().encode(code, BarcodeFormat.EAN_13, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Set matrix cells become black pixels and the rest white, giving a scannable
                // barcode image.
                img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // A temp file is used because the album answer must carry a file URI.
        File file = File.createTempFile("scan", ".png");
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The next activity started, past the system's permission request. */
    private static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Permission-request intents are skipped; null comes back when nothing else was started.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** Picks the picture in the album and confirms it in the preview, as the user does. */
    private static void pick(CaptureActivity capture, File file) {
        tap(capture, R.id.album_tv);
        // The album button must start a pick intent, which is answered with the picture's URI.
        Intent album = started(capture);
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(capture).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The capture screen then opens a preview for the picked picture.
        Intent previewIntent = started(capture);
        assertEquals(PicturePreviewActivity.class.getName(), previewIntent.getComponent().getClassName());
        // The preview is built from the very intent the capture screen started.
        PicturePreviewActivity preview = open(PicturePreviewActivity.class, previewIntent);
        tap(preview, R.id.finish_tv);
        assertTrue(preview.isFinishing());
        // The preview's result is delivered back so the capture screen can decode the picture.
        shadowOf(capture).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    /** Hands the scanner's answer back to the main screen and returns the search it opens. */
    private static SearchAct answer(MainActivity main, Intent captureIntent, CaptureActivity capture) {
        // A decoded barcode finishes the capture screen, whose result the main screen turns into a
        // search.
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return next(main, SearchAct.class);
    }

    @Test
    public void scan_barcodePictureSearchesItsGoods_blankPictureSaysSoAndStays() throws Exception {
        MainActivity main = main();
        tap(main, R.id.scan_img);
        // The scan tap first opens the permission screen.
        Intent ask = started(main);
        PermissionActivity permission = open(PermissionActivity.class, ask);
        // Robolectric's permission state is granted as well, so later permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        permission.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent captureIntent = started(main);
        assertEquals(CaptureActivity.class.getName(), captureIntent.getComponent().getClassName());
        CaptureActivity capture = open(CaptureActivity.class, captureIntent);

        // A blank picture yields a toast and the capture screen stays open for another try.
        pick(capture, picture(null));
        waitForToast("未识别到条码");
        assertFalse(capture.isFinishing());

        // The same capture screen takes the next picture, which carries a barcode.
        pick(capture, picture("6901234560091"));
        SearchAct search = answer(main, captureIntent, capture);
        // The decoded digits reach the search screen in the "result" extra and match one goods.
        assertEquals("6901234560091", search.getIntent().getStringExtra("result"));
        waitRows(ptr(search, R.id.lv), R.id.title_tv, "电子血压计");
    }

    @Test
    public void scan_deniedPermissionToastsAndOpensNoScanner() {
        MainActivity main = main();
        tap(main, R.id.scan_img);
        // One of the two permissions is denied.
        PermissionActivity permission = open(PermissionActivity.class, started(main));
        permission.onRequestPermissionsResult(PermissionActivity.REQUEST_CODE, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitForToast("权限被拒绝，无法使用该功能");
        // A denial starts no scanner.
        assertNull(started(main));
    }

    @Test
    public void goodsDetails_showsGoodsTextsAndPictures_pictureOpensViewer_notSoldHereMarked() {
        MainActivity main = login(PHONE, PSW);
        ListView top = main.findViewById(R.id.top_10_lv);
        waitRows(top, R.id.title_tv, TOP10);
        tapRow(top, 0);
        GoodsDetails2Act details = next(main, GoodsDetails2Act.class);
        waitFor(() -> "阿莫西林胶囊".equals(text(details, R.id.name_tv)));
        // Member, trade and retail prices all show for this approved user.
        assertEquals("15", text(details, R.id.mprice_tv));
        assertEquals("13", text(details, R.id.tprice_tv));
        assertEquals("19.8", text(details, R.id.rprice_tv));
        assertEquals("功能主治：用于敏感菌所致的呼吸道、泌尿道感染。", text(details, R.id.drug_tv));
        assertEquals("国药准字H44021351", text(details, R.id.licensor_tv));
        assertEquals("广州白云山制药有限公司", text(details, R.id.manufacturer_tv));
        assertEquals("24个月", text(details, R.id.fexp_tv));
        assertEquals("阿莫西林胶囊：正品保障，用于敏感菌所致的呼吸道、泌尿道感染。", text(details, R.id.desc_tv).trim());
        assertEquals(View.GONE, details.findViewById(R.id.nonsupport_tv).getVisibility());
        // The barcode appears in the HTML loaded into the third web view.
        assertTrue(shadowOf((android.webkit.WebView) details.findViewById(R.id.wv_3))
                .getLastLoadDataWithBaseURL().data.contains("6901234560015"));

        ViewPager pics = details.findViewById(R.id.viewpager);
        // This goods has two pictures, and the viewer receives both URLs in the same order.
        assertEquals(2, pics.getAdapter().getCount());
        pics.getChildAt(0).performClick();
        ViewPicAct viewer = next(details, ViewPicAct.class);
        // Picture URLs point at the in-process server's image path on its current port.
        String img = "http://localhost:" + mServer.getPort() + "/img/";
        assertEquals(Arrays.asList(img + "goods1.png", img + "goods1_2.png"),
                viewer.getIntent().getStringArrayListExtra("pics"));
        ViewPager pages = viewer.findViewById(R.id.vp);
        assertEquals(2, pages.getAdapter().getCount());
        ImageView page = (ImageView) pages.getChildAt(0);
        // Waits until the viewer's first page has loaded its picture with this width.
        waitFor(() -> page.getDrawable() != null && page.getDrawable().getIntrinsicWidth() == 160);

        // 布洛芬 is not sold in 广东省, this user's province
        tapRow(top, 1);
        GoodsDetails2Act other = next(main, GoodsDetails2Act.class);
        waitFor(() -> "布洛芬缓释胶囊".equals(text(other, R.id.name_tv)));
        assertEquals(View.VISIBLE, other.findViewById(R.id.nonsupport_tv).getVisibility());
    }

    @Test
    public void goodsDetails_pricesHiddenUntilApproved_noGoodsIdCloses() {
        // A user who is not yet approved sees member and trade prices hidden but the retail price
        // shown.
        MainActivity main = login(PHONE_NEW, PSW);
        ListView top = main.findViewById(R.id.top_10_lv);
        waitRows(top, R.id.title_tv, TOP10);
        tapRow(top, 8);
        GoodsDetails2Act details = next(main, GoodsDetails2Act.class);
        waitFor(() -> "电子血压计".equals(text(details, R.id.name_tv)));
        assertEquals("认证后可见", text(details, R.id.mprice_tv));
        assertEquals("认证后可见", text(details, R.id.tprice_tv));
        assertEquals("259", text(details, R.id.rprice_tv));

        // With no intent and so no goods id, the details screen toasts and closes itself.
        GoodsDetails2Act none = open(GoodsDetails2Act.class, null);
        waitForToast("商品id错误");
        assertTrue(none.isFinishing());
    }
}
