/*
 * Tests registration: from the login screen through the SMS code to a login with the new number,
 * the resend countdown with its image-code dialog, the field checks and server refusals, and the
 * agreement link. Answers come from StubServer, which the tests also ask for the last SMS code
 * sent to a number and for the captcha of a key. tap clears the toasts, clicks and settles, so
 * each call returns the message that click caused, and freshMobile gives a number unlikely to be
 * registered yet.
 */
package cn.miravo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    @Test
    public void registersWithTheSmsCodeAndHandsTheMobileBackToLogin() throws Exception {
        String mobile = freshMobile();
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.register_textView).performClick();
        // Login starts registration for a result; the recorded intent opens the register screen
        // and later carries the result back.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity register = Screens.open(started.intent);
        TextView countdown = (TextView) register.findViewById(R.id.sms_countdown_textView);

        Screens.type(register, R.id.mobile_editText, mobile);
        assertEquals("验证码已发送", tap(register, R.id.sms_countdown_textView));
        // One second on, the count reads 59 in grey and the view takes no clicks while counting.
        Screens.idleFor(1000);
        assertEquals("59秒", countdown.getText().toString());
        assertEquals(Color.parseColor("#CCCCCC"), countdown.getCurrentTextColor());
        assertFalse(countdown.hasOnClickListeners());

        // The code the stub last sent to this number.
        Screens.type(register, R.id.sms_verify_editText, StubServer.lastSms(mobile));
        Screens.type(register, R.id.password_editText, "pass5678");
        Screens.type(register, R.id.cipher_editText, "pass5678");
        assertEquals("注册成功, 请登录", tap(register, R.id.register_submit_button));
        assertTrue(register.isFinishing());

        // Hands the register screen's result code and intent to login as the system would; login
        // then fills its mobile field from them.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(mobile, Screens.text(login, R.id.mobile_autocCompleteTextView));
        // The new account logs in with the password just set.
        assertEquals("登录成功...", LoginActivityTest.submit(login, mobile, "pass5678"));
    }

    @Test
    public void resendAfterTheCountdownAsksForTheCaptchaAndSendsTheTypedCode() throws Exception {
        String mobile = freshMobile();
        Activity register = open();
        TextView countdown = (TextView) register.findViewById(R.id.sms_countdown_textView);
        Screens.type(register, R.id.mobile_editText, mobile);
        tap(register, R.id.sms_countdown_textView);
        // Sixty seconds of looper time end the count, and the view offers a resend.
        Screens.idleFor(60000);
        assertEquals("重新获取验证码", countdown.getText().toString());

        // The server wants an image code for a second SMS to the same number.
        countdown.performClick();
        // The dialog loads its image in the background, so waitFor polls first for the dialog and
        // then for a drawable in its image view.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.waitFor(() -> ((ImageView) dialog.findViewById(R.id.verification_reg_img)).getDrawable() != null));
        // Submitting an empty code only prompts and keeps the dialog open.
        assertEquals("请输入验证码...", tap(dialog, R.id.positiveButton));
        assertTrue(dialog.isShowing());

        // The captcha key is a private field of the activity, read by reflection so the stub can
        // give the code that matches it.
        Field key = RegisterActivity.class.getDeclaredField("smsImageVerifyKey");
        key.setAccessible(true);
        ((TextView) dialog.findViewById(R.id.verification_code_reg_edit)).setText(StubServer.captcha((String) key.get(register)));
        ShadowToast.reset();
        dialog.findViewById(R.id.positiveButton).performClick();
        assertFalse(dialog.isShowing());
        // The confirmation arrives after the dialog closes, so awaitToast polls for it; the new
        // countdown again reads 59 after a second.
        assertTrue(Screens.awaitToast("验证码已发送"));
        Screens.idleFor(1000);
        assertEquals("59秒", countdown.getText().toString());
    }

    @Test
    public void checksPhoneAndPasswordAndShowsTheServersRefusals() throws Exception {
        Activity register = open();
        // Submit stays disabled until the mobile field has text.
        assertFalse(register.findViewById(R.id.register_submit_button).isEnabled());
        assertEquals("请输入手机号码...", tap(register, R.id.sms_countdown_textView));
        Screens.type(register, R.id.mobile_editText, ALICE);
        assertTrue(register.findViewById(R.id.register_submit_button).isEnabled());
        // ALICE is already registered, so the code request is refused.
        assertEquals("该手机号已注册", tap(register, R.id.sms_countdown_textView));

        // A lone space enables submit yet is rejected as empty; each later message then shows the
        // next check once the one before passes: number present, number format, password present,
        // password length.
        Screens.type(register, R.id.mobile_editText, " ");
        assertEquals("请填写手机号码！", tap(register, R.id.register_submit_button));
        Screens.type(register, R.id.mobile_editText, "123");
        assertEquals("请填写正确的手机号码！", tap(register, R.id.register_submit_button));
        Screens.type(register, R.id.mobile_editText, freshMobile());
        assertEquals("请输入密码！", tap(register, R.id.register_submit_button));
        Screens.type(register, R.id.password_editText, "123");
        assertEquals("密码长度为6~18位且不能有汉字或空格！", tap(register, R.id.register_submit_button));

        Screens.type(register, R.id.password_editText, "pass5678");
        Screens.type(register, R.id.cipher_editText, "pass5678");
        // A code the stub never sent: the refusal is shown and the screen stays open.
        Screens.type(register, R.id.sms_verify_editText, "000000x");
        assertEquals("短信验证码错误", tap(register, R.id.register_submit_button));
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        open().findViewById(R.id.agreement_textView).performClick();
        Intent web = Screens.next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("有糖卡服务协议", web.getStringExtra("title"));
        // Only that a URL is passed is checked, not its value.
        assertNotNull(web.getStringExtra("posturl"));
    }

    private static Activity open() throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
    }

    private static String freshMobile() {
        // "137" plus the microsecond clock's last eight digits, zero-padded: nanoTime
        // 5,000,123,456,789 gives 5,000,123,456 µs, mod 100,000,000 is 123,456, so 13700123456.
        return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
    }

    /** Clicks a view and returns the message it leads to. */
    private static String tap(Object window, int id) throws Exception {
        // Resetting first makes toast() return null when the click shows no toast, rather than an
        // older message.
        ShadowToast.reset();
        (window instanceof Dialog ? ((Dialog) window).findViewById(id) : ((Activity) window).findViewById(id)).performClick();
        Screens.settle();
        return Screens.toast();
    }
}
