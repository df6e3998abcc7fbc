/*
 * Drives the account screens end to end against the per-test ShopServer from AppTest. Each test
 * types into real activities, taps, and waits for the toast or screen that a step produces, then
 * checks the result through the same API the app uses: login codes, the phone the server holds,
 * and the stored session. Verification codes are read from the server with lastCode after each
 * send, so a code has to be requested before it can be typed. The helpers follow the order a user
 * goes through, and the mine tab has to finish loading the user's phone before settings can open.
 */
package com.mivilia.yicm;

import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.mivilia.yicm.modular.enter.ForgetPswAct;
import com.mivilia.yicm.modular.enter.LoginAct;
import com.mivilia.yicm.modular.enter.RegisterAct;
import com.mivilia.yicm.modular.main.MainActivity;
import com.mivilia.yicm.modular.mine.ModifyDataAct;
import com.mivilia.yicm.modular.mine.ModifyPhoneNumAct;
import com.mivilia.yicm.modular.mine.SettingAct;
import com.mivilia.yicm.server.request.common.Sessionid;
import com.mivilia.yicm.server.request.enter.LoginReq;
import com.mivilia.yicm.utils.SharePreUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset password, change phone, change password, log out. */
public class AccountTest extends AppTest {

    private static LoginAct loginScreen() {
        // Opened with no intent extras.
        return open(LoginAct.class, null);
    }

    private static int loginCode(String phone, String psw) {
        // Logs in straight through the API, with no screen, and returns only the response code.
        return action().login(new LoginReq(phone, psw)).getCode();
    }

    private static String serverPhone() {
        // Reads the phone that the server holds for the stored session, not the one a screen
        // shows.
        return action().getUserInfo(new Sessionid(session())).getData().getPhone();
    }

    /** The mine tab, once its user info has loaded (it stores the phone). */
    private static void mineTab(MainActivity main, final String phone) {
        tap(main, R.id.item_4_ll);
        // Tapping the tab only starts the load; the load counts as done once the stored phone
        // equals the expected one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return phone.equals(SharePreUtils.getInstance().getString("phone"));
            }
        });
    }

    private static SettingAct settings(MainActivity main, String phone) {
        mineTab(main, phone);
        tap(main, R.id.setting_img);
        // next waits for the started intent and builds SettingAct from it.
        return next(main, SettingAct.class);
    }

    private static void click(Dialog dialog, int id) {
        // Dialog views are clicked directly because AppTest's tap takes an Activity; the callers
        // wait on a toast afterwards, and the wait idles the looper.
        dialog.findViewById(id).performClick();
    }

    @Test
    public void logIn_andItsMistakes() {
        LoginAct login = loginScreen();
        tap(login, R.id.login_tv);
        waitForToast("请输入账号和密码");
        type(login, R.id.phone_et, PHONE);
        type(login, R.id.psw_et, "654321");
        tap(login, R.id.login_tv);
        waitForToast("密码错误");
        // A wrong password opens no screen and stores no session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", session());

        login(PHONE, PSW);
        // The seeded approved account stores status "1" after it logs in.
        assertEquals("1", SharePreUtils.getInstance().getString("status"));
        assertEquals(PHONE, serverPhone());
    }

    private void register(LoginAct login, String phone, String psw, String reco) {
        tap(login, R.id.regi_account_tv);
        RegisterAct reg = next(login, RegisterAct.class);
        type(reg, R.id.phone_et, phone);
        tap(reg, R.id.get_veri_code_tv);
        waitForToast("验证码已发送");
        // The code typed is the last one the server issued for this phone, so the send above has
        // to succeed first.
        type(reg, R.id.veri_code_et, mServer.lastCode(phone));
        type(reg, R.id.psw_1_et, psw);
        type(reg, R.id.psw_2_et, psw);
        type(reg, R.id.reco_code_et, reco);
        tap(reg, R.id.register_tv);
        waitForToast("注册成功！");
        // A successful registration closes the register screen.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void register_thenTheNewAccountLogsIn() {
        LoginAct login = loginScreen();
        tap(login, R.id.regi_account_tv);
        RegisterAct reg = next(login, RegisterAct.class);
        type(reg, R.id.phone_et, "1390000000");
        tap(reg, R.id.get_veri_code_tv);
        // The 10-digit number is refused, and the server records no code for it.
        waitForToast("请输入正确的手机");
        assertNull(mServer.lastCode("1390000000"));
        type(reg, R.id.phone_et, PHONE);                 // already registered: refused, no countdown
        tap(reg, R.id.get_veri_code_tv);
        // settle gives any reply time to arrive, because this check is about something that must
        // not happen.
        settle();
        assertNull(mServer.lastCode(PHONE));
        assertEquals("获取验证码", text(reg, R.id.get_veri_code_tv));
        type(reg, R.id.phone_et, "13900000001");
        tap(reg, R.id.get_veri_code_tv);
        waitForToast("验证码已发送");
        // After a code is sent, the button text switches to a 重新获取 prefix.
        assertTrue(text(reg, R.id.get_veri_code_tv).startsWith("重新获取"));
        type(reg, R.id.veri_code_et, mServer.lastCode("13900000001"));
        type(reg, R.id.psw_1_et, "abc123");
        type(reg, R.id.psw_2_et, "abc124");
        tap(reg, R.id.register_tv);
        waitForToast("两次输入的密码不一致");
        // An emptied second password gets a different refusal, and the screen stays open through
        // every refusal.
        type(reg, R.id.psw_2_et, "");
        tap(reg, R.id.register_tv);
        waitForToast("请填写完整");
        assertTrue(!reg.isFinishing());

        register(login, "13900000002", "abc123", "TJ0001");
        type(login, R.id.phone_et, "13900000002");
        type(login, R.id.psw_et, "abc123");
        tap(login, R.id.login_tv);
        // The new account must reach the main screen, and the server must know it by its new
        // phone.
        next(login, MainActivity.class);
        assertEquals("13900000002", serverPhone());
    }

    @Test
    public void forgottenPasswordIsReset() {
        LoginAct login = loginScreen();
        tap(login, R.id.forget_psw_tv);
        ForgetPswAct forget = next(login, ForgetPswAct.class);
        type(forget, R.id.phone_et, PHONE);
        tap(forget, R.id.get_veri_code_et);
        waitForToast("验证码已发送");
        type(forget, R.id.veri_code_et, mServer.lastCode(PHONE));
        type(forget, R.id.psw_1_et, "654321");
        type(forget, R.id.psw_2_et, "654320");
        tap(forget, R.id.confirm_tv);
        waitForToast("两次输入的密码不一致");
        type(forget, R.id.psw_2_et, "654321");
        String code = mServer.lastCode(PHONE);
        // Swaps only the first digit for 0 or 9, whichever differs, so the code is surely wrong:
        // 482913 becomes 982913.
        type(forget, R.id.veri_code_et, (code.startsWith("9") ? "0" : "9") + code.substring(1));   // a wrong code
        tap(forget, R.id.confirm_tv);
        waitForToast("验证码错误或已过期");
        // The refused code leaves the screen open, and the right code is typed again next.
        assertTrue(!forget.isFinishing());
        type(forget, R.id.veri_code_et, code);
        tap(forget, R.id.confirm_tv);
        waitForToast("修改密码成功！");
        assertTrue(forget.isFinishing());

        // The old password now answers with code 1003, and login() must reach the main screen with
        // the new one.
        assertEquals(1003, loginCode(PHONE, PSW));
        login(PHONE, "654321");
    }

    @Test
    public void changePasswordInSettings() {
        SettingAct settings = settings(login(PHONE, PSW), PHONE);
        tap(settings, R.id.modify_psw_rl);
        // The password change runs in a dialog, so its views are reached through the latest dialog
        // and not through the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PHONE, ((android.widget.TextView) dialog.findViewById(R.id.phone_num_tv)).getText().toString());
        click(dialog, R.id.ok_tv);
        // Each missing field gets its own toast, in order: code, then password, then a mismatch.
        waitForToast("请输入验证码");
        click(dialog, R.id.get_veri_code_tv);
        waitForToast("验证码已发送");
        ((android.widget.EditText) dialog.findViewById(R.id.veri_code_et)).setText(mServer.lastCode(PHONE));
        click(dialog, R.id.ok_tv);
        waitForToast("请输入密码");
        ((android.widget.EditText) dialog.findViewById(R.id.psw_1_et)).setText("a1b2c3");
        ((android.widget.EditText) dialog.findViewById(R.id.psw_2_et)).setText("a1b2c4");
        click(dialog, R.id.ok_tv);
        waitForToast("两次输入的密码不一致");
        ((android.widget.EditText) dialog.findViewById(R.id.psw_2_et)).setText("a1b2c3");
        click(dialog, R.id.ok_tv);
        waitForToast("修改成功");
        assertTrue(!dialog.isShowing());

        assertEquals(1003, loginCode(PHONE, PSW));
        // The change is on the server: the old password answers 1003 and the new one 1000.
        assertEquals(1000, loginCode(PHONE, "a1b2c3"));
    }

    @Test
    public void changePhoneInProfile() {
        MainActivity main = login(PHONE, PSW);
        mineTab(main, PHONE);
        tap(main, R.id.modify_data_ll);
        ModifyDataAct data = next(main, ModifyDataAct.class);
        tap(data, R.id.bing_phone_rl);
        ModifyPhoneNumAct modify = next(data, ModifyPhoneNumAct.class);
        assertEquals(PHONE, text(modify, R.id.phone_num_tv));
        tap(modify, R.id.modify_data_btn);
        // OK on the first dialog opens a second one that takes the new number.
        click(ShadowDialog.getLatestDialog(), R.id.ok_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, R.id.ok_tv);
        waitForToast("请输入手机号码和验证码");
        android.widget.EditText phone = dialog.findViewById(R.id.phone_et);
        phone.setText("1390000000");
        click(dialog, R.id.get_veri_code_tv);
        waitForToast("请输入正确的手机");
        phone.setText("13900000005");
        click(dialog, R.id.get_veri_code_tv);
        waitForToast("验证码已发送");
        android.widget.EditText code = dialog.findViewById(R.id.veri_code_et);
        code.setText("12345");                                        // a wrong code: refused, nothing changes
        click(dialog, R.id.ok_tv);
        waitForToast("验证码错误或已过期");
        // After the refusal the stored phone is still the old one.
        assertEquals(PHONE, SharePreUtils.getInstance().getString("phone"));
        assertTrue(dialog.isShowing());
        code.setText(mServer.lastCode("13900000005"));
        click(dialog, R.id.ok_tv);
        // The wait is for the stored phone to become the new number; only after that is the
        // success dialog checked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "13900000005".equals(SharePreUtils.getInstance().getString("phone"));
            }
        });
        // The latest dialog is now the success message, a different dialog from the form, which
        // has closed.
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("修改成功！", ((android.widget.TextView) success.findViewById(R.id.content_tv)).getText().toString());
        assertTrue(!dialog.isShowing());
        click(success, R.id.ok_tv);
        // Confirming the success message closes the phone screen.
        assertTrue(modify.isFinishing());

        assertEquals("13900000005", serverPhone());
        // The old number no longer logs in (code 1003), and the new number logs in with the same
        // password.
        assertEquals(1003, loginCode(PHONE, PSW));
        login("13900000005", PSW);
    }

    @Test
    public void logOut() {
        MainActivity main = login(PHONE, PSW);
        SettingAct settings = settings(main, PHONE);
        // Logging out opens the login screen, finishes settings and clears the stored session.
        tap(settings, R.id.logout_tv);
        next(settings, LoginAct.class);
        assertTrue(settings.isFinishing());
        assertEquals("", session());
        // The main screen is back on its first page.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        // Without a session the cart tab opens the login screen and the pager stays on page 0.
        tap(main, R.id.item_2_ll);
        next(main, LoginAct.class);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
    }
}
