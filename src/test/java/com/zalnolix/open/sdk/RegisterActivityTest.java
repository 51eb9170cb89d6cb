/*
 * Tests the SDK registration screen, reached three ways: from the sign-in screen's register link
 * (started for a result), through ZalnolixApi.toRegister, or by an explicit intent. The first test
 * registers a fresh number with the SMS code the server recorded, hands the result back to the
 * sign-in screen and signs in with the new account. The second walks the field checks one at a
 * time to show which message each wrong input brings. The third follows the agreement link.
 */
package com.zalnolix.open.sdk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.miravo.AppTest;
import cn.miravo.Screens;
import stubs.StubServer;

import static com.zalnolix.open.sdk.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTest {

    @Test
    public void registersFromTheSignInScreenWithTheSmsCodeThenSignsIn() throws Exception {
        // The number is built from microseconds of the clock, kept to eight digits after 137, so
        // runs rarely collide. For example, a nanoTime of 12345678901234 gives 12345678901 µs,
        // whose remainder 45678901 makes 13745678901.
        final String mobile = "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        final List<Object> heard = new ArrayList<>();
        LoginActivity login = LoginActivityTest.open(heard).get();
        // This leftover password must be cleared once the registration result comes back.
        Screens.type(login, R.id.password_editText, "left-over");
        login.findViewById(R.id.to_register_textView).performClick();
        // The request code is checked because receiveResult below routes the result back under it.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_CODE_REGISTER, started.requestCode);
        Activity register = Screens.open(started.intent);

        TextView getSms = (TextView) register.findViewById(R.id.get_sms_textView);
        Screens.type(register, R.id.account_editText, mobile);
        getSms.performClick();
        assertTrue(Screens.awaitToast("验证码已发送"));
        // Right after sending, the button counts down from 60 seconds. 59 is also accepted because
        // a tick may already have passed.
        assertTrue(getSms.getText().toString().matches("(60|59)秒后重新获取"));
        // Advancing 60 seconds of looper time runs the countdown out and re-enables the link text.
        Screens.idleFor(60000);
        assertEquals("重新获取验证码", getSms.getText().toString());
        final String first = StubServer.lastSms(mobile);
        getSms.performClick();
        // A resend must produce a new code. Waiting until lastSms changes makes the later fill-in
        // use the newest code.
        assertTrue(Screens.waitFor(() -> !first.equals(StubServer.lastSms(mobile))));

        Screens.type(register, R.id.sms_editText, StubServer.lastSms(mobile));
        Screens.type(register, R.id.password_editText, PASSWORD);
        register.findViewById(R.id.register_button).performClick();
        assertTrue(Screens.awaitToast("注册成功"));
        assertTrue(register.isFinishing());
        // The register screen's result code and intent are passed to the sign-in screen by hand.
        // The sign-in screen then fills in the new mobile and empties the password.
        shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(mobile, Screens.text(login, R.id.account_editText));
        assertEquals("", Screens.text(login, R.id.password_editText));
        signIn(login, mobile, PASSWORD);
        assertTrue(Screens.waitFor(() -> !heard.isEmpty()));
        // heard is passed as the assertion message so a failure shows what was actually heard.
        assertTrue(heard.toString(), heard.get(0).toString().contains("openid"));
    }

    @Test
    public void registerChecksItsFieldsInOrder() throws Exception {
        ZalnolixApi.getInstance().toRegister(Robolectric.buildActivity(Activity.class).setup().get());
        Activity register = Screens.open(Screens.next());
        register.findViewById(R.id.get_sms_textView).performClick();
        // These toasts are read at once because the checks happen on the screen before any
        // request.
        assertEquals("请输入手机号码...", Screens.toast());
        Screens.type(register, R.id.account_editText, "123");
        register.findViewById(R.id.get_sms_textView).performClick();
        assertEquals("请填写正确的手机号码！", Screens.toast());

        Screens.type(register, R.id.sms_editText, "123456");
        // The button's enabled state follows whether the fields have text, not whether they are
        // valid. The five-character password 12345 enables it.
        assertFalse(register.findViewById(R.id.register_button).isEnabled());
        Screens.type(register, R.id.password_editText, "12345");
        assertTrue(register.findViewById(R.id.register_button).isEnabled());
        register.findViewById(R.id.register_button).performClick();
        // Checks run in order, account before password, so each fix exposes the next message.
        assertEquals("请填写正确的手机号码！", Screens.toast());
        Screens.type(register, R.id.account_editText, ALICE);
        register.findViewById(R.id.register_button).performClick();
        assertEquals("密码长度为6~18位且不能有汉字或空格！", Screens.toast());
        Screens.type(register, R.id.password_editText, PASSWORD);
        register.findViewById(R.id.register_button).performClick();
        // Only this attempt reaches the server, which answers that the number is already
        // registered, and the screen stays open.
        assertTrue(Screens.awaitToast("该手机号已注册"));
        assertFalse(register.isFinishing());
    }

    @Test
    public void agreementLinkOpensTheAgreementPage() throws Exception {
        Activity register = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
        // The agreement link starts AgreementActivity, which titles itself and loads
        // agreement_url.
        register.findViewById(R.id.agreement_textView).performClick();
        Intent next = Screens.next();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        Activity agreement = Screens.open(next);
        assertEquals("用户协议", Screens.text(agreement, R.id.title_textView));
        assertEquals(agreement.getString(R.string.agreement_url),
                shadowOf((WebView) agreement.findViewById(R.id.content_webView)).getLastLoadedUrl());
    }
}
