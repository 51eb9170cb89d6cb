/*
 * Tests the SDK's two-step password retrieval screen. Step one takes a mobile number and an SMS
 * code; once the server accepts them, the screen swaps to step two, detected by retrieve_button
 * appearing. Step two sends the new password twice. The tests cover four cases: the whole flow
 * from the sign-in screen's link back to signing in with the new password; the message each wrong
 * input or server answer brings; a host manifest without meta-data plus recreation mid-flow; and
 * destroying the screen while a server answer is pending.
 */
package com.zalnolix.open.sdk;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.miravo.AppTest;
import cn.miravo.Screens;
import stubs.StubServer;

import static com.zalnolix.open.sdk.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RetrieveActivityTest extends AppTest {

    @Test
    public void retrievesThePasswordFromTheSignInScreenThenSignsInWithTheNewOne() throws Exception {
        String mobile = newUser();
        final List<Object> heard = new ArrayList<>();
        LoginActivity login = LoginActivityTest.open(heard).get();
        login.findViewById(R.id.to_retrieve_textView).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        // Checked because the result is later handed back to the sign-in screen under this code.
        assertEquals(LoginActivity.REQUEST_CODE_RETRIEVE, started.requestCode);
        final Activity retrieve = Screens.open(started.intent);

        Screens.type(retrieve, R.id.account_editText, mobile);
        retrieve.findViewById(R.id.get_sms_textView).performClick();
        assertTrue(Screens.awaitToast("验证码已发送"));
        Screens.type(retrieve, R.id.sms_editText, StubServer.lastSms(mobile));
        retrieve.findViewById(R.id.next_button).performClick();
        // Step two replaces step one inside the same activity, so its button appearing marks the
        // switch.
        assertTrue(Screens.waitFor(() -> retrieve.findViewById(R.id.retrieve_button) != null));
        Screens.type(retrieve, R.id.password_new_editText, "newpass1");
        Screens.type(retrieve, R.id.password_confim_editText, "newpass1");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        assertTrue(Screens.awaitToast("密码已修改, 请登录"));
        assertTrue(retrieve.isFinishing());

        // Handing the result back fills the account field with the mobile, so only the new
        // password is typed for sign-in.
        shadowOf(login).receiveResult(started.intent, shadowOf(retrieve).getResultCode(), shadowOf(retrieve).getResultIntent());
        assertEquals(mobile, Screens.text(login, R.id.account_editText));
        signIn(login, mobile, "newpass1");
        assertTrue(Screens.waitFor(() -> !heard.isEmpty()));
        assertTrue(heard.toString(), heard.get(0).toString().contains("openid"));
    }

    @Test
    public void eachStepChecksItsInputAndTheServersAnswer() throws Exception {
        final RetrieveActivity retrieve = Screens.open(new Intent(RuntimeEnvironment.getApplication(), RetrieveActivity.class));
        Screens.type(retrieve, R.id.sms_editText, "123456");
        // With only the code typed, Next stays disabled; typing an account enables it.
        assertFalse(retrieve.findViewById(R.id.next_button).isEnabled());
        Screens.type(retrieve, R.id.account_editText, "123");
        retrieve.findViewById(R.id.next_button).performClick();
        // The malformed number is refused on the screen before any request, so the toast is read
        // at once.
        assertEquals("请填写正确的手机号码！", Screens.toast());
        Screens.type(retrieve, R.id.account_editText, "13700000000");
        retrieve.findViewById(R.id.next_button).performClick();
        // 13700000000 is well formed, but the server reports it unregistered.
        assertTrue(Screens.awaitToast("该手机号未注册"));
        Screens.type(retrieve, R.id.account_editText, CAROL);
        retrieve.findViewById(R.id.next_button).performClick();
        // CAROL passes the registration check, but 123456 is not the code that was sent, so the
        // server now refuses the code.
        assertTrue(Screens.awaitToast("短信验证码错误"));

        // the second step, as the first one hands over to it, with a forget id the server never gave
        retrieve.doNextPage1(CAROL, "unknown");
        assertTrue(Screens.waitFor(() -> retrieve.findViewById(R.id.retrieve_button) != null));
        // Length is checked before the two fields are compared: 12345 is refused even though both
        // fields match.
        Screens.type(retrieve, R.id.password_new_editText, "12345");
        Screens.type(retrieve, R.id.password_confim_editText, "12345");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        assertEquals("密码长度为6~18位且不能有汉字或空格！", Screens.toast());
        Screens.type(retrieve, R.id.password_new_editText, "newpass1");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        // Only the first field is fixed, so the mismatch message comes next.
        assertEquals("两次输入的密码不一致！", Screens.toast());
        Screens.type(retrieve, R.id.password_confim_editText, "newpass1");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        // With valid matching passwords, the server rejects the unknown forget id and asks for the
        // phone to be verified again. The screen stays open.
        assertTrue(Screens.awaitToast("请重新验证手机号"));
        assertFalse(retrieve.isFinishing());
    }

    @Test
    public void opensWithoutMetaDataAndKeepsTheSecondStepAndTheAccountWhenRecreated() throws Exception {
        String mobile = newUser();
        // a host app whose manifest declares no meta-data
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = null;
        // With meta-data null, the screen still opens and completes step one.
        ActivityController<RetrieveActivity> controller = Robolectric.buildActivity(RetrieveActivity.class).setup();
        Screens.settle();
        final RetrieveActivity first = controller.get();
        Screens.type(first, R.id.account_editText, mobile);
        first.findViewById(R.id.get_sms_textView).performClick();
        assertTrue(Screens.awaitToast("验证码已发送"));
        Screens.type(first, R.id.sms_editText, StubServer.lastSms(mobile));
        first.findViewById(R.id.next_button).performClick();
        assertTrue(Screens.waitFor(() -> first.findViewById(R.id.retrieve_button) != null));

        // turned, say: the screen is made anew from its saved state
        RetrieveActivity retrieve = controller.recreate().get();
        Screens.settle();
        assertNotNull(retrieve.findViewById(R.id.retrieve_button));
        Screens.type(retrieve, R.id.password_new_editText, "newpass1");
        Screens.type(retrieve, R.id.password_confim_editText, "newpass1");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        assertTrue(Screens.awaitToast("密码已修改, 请登录"));
        // The mobile extra in the result matches the number typed before recreation, proving the
        // account survived.
        assertEquals(mobile, shadowOf(retrieve).getResultIntent().getStringExtra("mobile"));
    }

    @Test
    public void leavingEitherStepWhileItsAnswerIsOnTheWayIsQuiet() throws Exception {
        // This test makes no assertions at its end and passes if nothing throws. awaitAnswers sits
        // between the click and the destroy, and settle afterwards lets the remaining work run
        // against the destroyed screen.
        ActivityController<RetrieveActivity> controller = Robolectric.buildActivity(RetrieveActivity.class).setup();
        Screens.settle();
        RetrieveActivity retrieve = controller.get();
        Screens.type(retrieve, R.id.account_editText, CAROL);
        retrieve.findViewById(R.id.get_sms_textView).performClick();
        assertTrue(Screens.awaitToast("验证码已发送"));
        Screens.type(retrieve, R.id.sms_editText, StubServer.lastSms(CAROL));
        retrieve.findViewById(R.id.next_button).performClick();
        Screens.awaitAnswers();
        controller.pause().stop().destroy();
        Screens.settle();

        // Second round: a fresh screen jumps straight to step two with an unknown forget id and is
        // destroyed while the password answer is pending.
        controller = Robolectric.buildActivity(RetrieveActivity.class).setup();
        retrieve = controller.get();
        retrieve.doNextPage1(CAROL, "unknown");
        Screens.settle();
        Screens.type(retrieve, R.id.password_new_editText, "newpass1");
        Screens.type(retrieve, R.id.password_confim_editText, "newpass1");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        Screens.awaitAnswers();
        controller.pause().stop().destroy();
        Screens.settle();
    }
}
