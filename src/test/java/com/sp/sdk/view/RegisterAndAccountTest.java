package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.entity.Account;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Registering (SPRegister) and the forgotten account (ForgetAccountDialog). */
public class RegisterAndAccountTest extends AccountFlows {

    @Test
    public void registerSavesTheAccountAndFillsTheLoginDialog() {
        freshGame();
        SPLogin login = openLogin();
        String name = register(login);

        assertFalse(latestDialog() instanceof SPRegister && latestDialog().isShowing());
        assertEquals("*******", text(login, "et_login_password"));
        Account saved = CommonUtil.getLastLoginAccount();
        assertEquals(name, saved.getUserName());
        assertEquals(PASSWORD, saved.getPassword());
        assertEquals("1", saved.getType());
    }

    @Test
    public void takenOrFilteredNamesAreRefused() {
        freshGame();
        SPLogin login = openLogin();
        String name = register(login);

        click(login, "txt_register");
        Dialog register = latestDialog();
        type(register, "et_register_username", name);
        type(register, "et_register_password", PASSWORD);
        click(register, "btn_register_register");
        waitFor("the refusal", () -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.isShowing());

        type(register, "et_register_username", "mysex01");
        click(register, "btn_register_register");
        assertEquals("用户名为4-20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        assertEquals("my***01", text(register, "et_register_username"));
    }

    @Test
    public void agreementLinkOpensTheWebPage() {
        freshGame();
        click(openLogin(), "txt_register");
        click(latestDialog(), "txt_user_agreement");

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MainSDK.getSdkBaseConfig().get("SDK_URL") + "err_page/agreement.html", page.getStringExtra("url"));
    }

    @Test
    public void forgottenAccountListsTheDeletedOnesAndCopies() {
        freshGame();
        CommonUtil.saveLoginAccount(game, "gone0001", "pw1111", "");
        CommonUtil.saveLoginAccount(game, "kept0002", "pw2222", "");
        SPLogin login = openLogin();
        Dialog forgot = openForgetAccount(login);
        assertEquals(View.GONE, view(forgot, "ll_account_content").getVisibility());
        assertEquals("您还没有在本机登录过账号", text(forgot, "tv_history_tip"));
        forgot.dismiss();

        CommonUtil.deleteLoginAccount("gone0001");
        forgot = openForgetAccount(login);
        ListView list = view(forgot, "lv_history_account");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("账号 : gone0001", ((TextView) row.findViewById(XResourceUtil.getId(game, "txt_history_account_username"))).getText().toString());
        assertTrue(row.findViewById(XResourceUtil.getId(game, "tv_copy_account")).performClick());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gone0001", clipboard.getText().toString());
        assertEquals("账号已复制在剪切板中", ShadowToast.getTextOfLatestToast());
    }

    private Dialog openForgetAccount(SPLogin login) {
        click(login, "txt_login_forget_password");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof CanNotLoginPopupWindow && popup.isShowing());
        assertTrue(popup.getContentView().findViewById(XResourceUtil.getId(game, "tv_forget_account")).performClick());
        idle();
        assertTrue(latestDialog() instanceof ForgetAccountDialog && latestDialog().isShowing());
        return latestDialog();
    }
}
