package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainController;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The forgotten password and customer service, reached from SPLogin's "can't log in" popup. */
public class PasswordAndServiceTest extends AccountSteps {

    /** Opens the login dialog, its "can't log in" popup, and one of the popup's entries. */
    private Dialog openFromLoginPopup(String entry) {
        MainController.getInstance().login(r -> { });
        idle();
        click(latestDialog(), "txt_login_forget_password");
        clickInPopup(entry);
        return latestDialog();
    }

    private Dialog openForgetPassword() {
        Dialog forget = openFromLoginPopup("tv_forget_password");
        assertTrue(forget instanceof ForgetPasswordDialog);
        waitFor("the captcha image", () -> view(forget, "img_answer").getVisibility() == View.VISIBLE);
        return forget;
    }

    /** Types the account and the captcha and asks for the SMS code; returns the toast it answers with. */
    private String askCode(Dialog forget, String name, String captcha) {
        type(forget, "et_account", name);
        type(forget, "et_answer", captcha);
        int toasts = ShadowToast.shownToastCount();
        click(forget, "btn_code");
        waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forgottenPasswordIsResetWithCaptchaAndSmsCode() {
        start();
        String name = registerAndLogin("oldpass1");
        Dialog bind = new BindMobileDialog(game);
        bind.show();
        bindPhone(bind, newPhone());
        MainController.getInstance().logout();

        Dialog forget = openForgetPassword();
        assertEquals("验证码发送成功，请注意查收", askCode(forget, name, server.lastCode()));
        type(forget, "et_code", server.lastCode());
        type(forget, "et_password", "newpass2");
        type(forget, "et_password_again", "newpass2");
        click(forget, "btn_forget_password");
        waitFor("the reset", () -> !forget.isShowing());
        assertTrue(ShadowToast.showedToast("密码修改成功"));
        assertEquals("", CommonUtil.getLoginAccount(name).getPassword());

        assertNull(login(name, "oldpass1"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        LoginResult result = login(name, "newpass2");
        assertEquals(1, result.getStatus());
        assertEquals(name, result.getUsername());
    }

    @Test
    public void forgottenPasswordRefusesWrongCaptchaUnboundAccountAndMismatch() {
        start();
        String name = registerAndLogin("oldpass1");
        MainController.getInstance().logout();
        Dialog forget = openForgetPassword();

        Object image = ((ImageView) view(forget, "img_answer")).getDrawable();
        assertEquals("图片验证码错误", askCode(forget, name, server.lastCode().equals("0000") ? "1111" : "0000"));
        waitFor("a new captcha", () -> ((ImageView) view(forget, "img_answer")).getDrawable() != image);
        // with the new captcha the account passes, but it has no phone to send the code to
        assertEquals("该账号未绑定手机,请联系客服", askCode(forget, name, server.lastCode()));
        assertTrue(view(forget, "btn_code").isEnabled());

        type(forget, "et_code", "123456");
        type(forget, "et_password", "newpass2");
        type(forget, "et_password_again", "newpass3");
        click(forget, "btn_forget_password");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isShowing());
        assertEquals(1, login(name, "oldpass1").getStatus());
    }

    @Test
    public void customerServiceStartsPhoneQqGroupFormAndAppeal() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Dialog service = openFromLoginPopup("tv_contact_us");
        assertTrue(service instanceof CustomerDialog);
        assertTrue(text(service, "txt_callPhone").endsWith("400-000-0000"));
        assertTrue(text(service, "txt_customer_service_qq").endsWith("800000000"));
        assertTrue(text(service, "txt_customer_service_qq_group").endsWith("100000000"));

        assertEquals("tel:400-000-0000", started(service, "txt_callPhone", Intent.ACTION_CALL));
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", started(service, "rlayout_qq", Intent.ACTION_VIEW));
        assertTrue(started(service, "rlayout_qq_group", null).matches("mqqopensdkapi://bizAgent/qm/qr\\?url=.*k%3Dspsdkqqgroupkey"));
        assertEquals("http://m.gamesdk.example/form/###", started(service, "txt_web_url", Intent.ACTION_VIEW));
        click(service, "btn_contact");
        Intent appeal = shadowOf(game).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), appeal.getComponent().getClassName());
        assertTrue(appeal.getStringExtra("url").endsWith("/kefu/kefu.html"));
    }

    @Test
    public void customerServiceWithoutQqOrCallPermissionStartsNothing() throws Exception {
        byte[] config = Files.readAllBytes(serverConfig.toPath());
        try {
            Files.write(serverConfig.toPath(), new String(config, "UTF-8")
                    .replace("\"800000000\"", "\"\"").replace("\"spsdkqqgroupkey\"", "\"\"").getBytes("UTF-8"));
            start();
            Dialog service = openFromLoginPopup("tv_contact_us");
            assertTrue(text(service, "txt_customer_service_qq").endsWith("暂无"));
            assertTrue(!view(service, "rlayout_qq").isEnabled());

            click(service, "rlayout_qq_group");
            assertEquals("暂时无法打开QQ群,请点击'联系客服'", ShadowToast.getTextOfLatestToast());
            click(service, "txt_callPhone");
            assertEquals(103, shadowOf(game).getLastRequestedPermission().requestCode);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
            assertNull(shadowOf(game).getNextStartedActivity());
        } finally {
            Files.write(serverConfig.toPath(), config);
        }
    }

    /** Clicks the view and returns the data of the activity intent it starts (checking its action when given). */
    private String started(Dialog dialog, String idName, String action) {
        click(dialog, idName);
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (action != null) {
            assertEquals(action, intent.getAction());
        }
        return intent.getDataString();
    }
}
