/*
 * Tests the SDK sign-in screen as a host app reaches it through ZalnolixApi.toAuth. open() starts
 * authorization with a listener that records every callback into a list, builds LoginActivity from
 * the intent Screens.next() returns, and waits until the authority list shows two rows. signIn()
 * fills both fields and presses login. The tests check four things: the screen's texts and stored
 * app credentials, a successful sign-in reported to the listener exactly once, bad input refused
 * with a toast, and a cancel reported when the screen is destroyed.
 */
package com.zalnolix.open.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.zalnolix.open.sdk.listener.AuthListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.miravo.AppTest;
import cn.miravo.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    /**
     * Callbacks in arrival order: the result map on success, "failure ..." strings, or "cancel".
     */
    private final List<Object> heard = new ArrayList<>();
    private ActivityController<LoginActivity> controller;

    /** Opens the sign-in screen as ZalnolixApi.toAuth does, once the authority list has come; heard gets what the listener hears. */
    static ActivityController<LoginActivity> open(final List<Object> heard) throws Exception {
        // A plain Activity acts as the caller that toAuth is started from.
        ZalnolixApi.getInstance().toAuth(Robolectric.buildActivity(Activity.class).setup().get(), new AuthListener() {
            @Override
            public void onSuccess(Map<String, String> resultData) {
                heard.add(resultData);
            }

            @Override
            public void onFailure(String errorMsg) {
                heard.add("failure " + errorMsg);
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        final ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, Screens.next()).setup();
        // The authority rows arrive after the screen is built, hence the wait. The texts check in
        // the first test depends on both rows being present.
        assertTrue(Screens.waitFor(() -> ((ViewGroup) controller.get().findViewById(R.id.authority_linearLayout)).getChildCount() == 2));
        return controller;
    }

    static void signIn(LoginActivity login, String account, String password) {
        Screens.type(login, R.id.account_editText, account);
        Screens.type(login, R.id.password_editText, password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void signInHandsCodeTokenAndOpenIdToTheListener() throws Exception {
        controller = open(heard);
        LoginActivity login = controller.get();
        assertEquals("[授权登录, 应用 miravo_appid 将获得以下权限:, 获得你的公开信息(昵称、头像), 获得你的手机号码, 登录, 注册账号, 忘记密码]",
                Screens.texts(login.findViewById(android.R.id.content)).toString());
        SharedPreferences prefs = login.getSharedPreferences("utouusdk", Context.MODE_PRIVATE);
        // The configured app id and key are stored in the utouusdk preferences and read back here
        // as one appid/appkey string.
        assertEquals("miravo_appid/miravo_appkey", prefs.getString("appid", null) + "/" + prefs.getString("appkey", null));

        signIn(login, ALICE, PASSWORD);
        // The sign-in answer comes back asynchronously, so the test polls until the listener has
        // heard something.
        assertTrue(Screens.waitFor(() -> !heard.isEmpty()));
        Map<?, ?> result = (Map<?, ?>) heard.get(0);
        assertTrue(result.get("access_token").toString().startsWith("AT-"));
        assertEquals("7200", result.get("expires_in"));
        assertTrue(result.get("openid").toString().matches("[0-9a-f]{32}"));
        assertTrue(login.isFinishing());
        // Destroying the already finished screen must not add a cancel, which keeps heard at a
        // single entry.
        controller.pause().stop().destroy();
        assertEquals(1, heard.size());
    }

    @Test
    public void signInChecksTheAccountAndThePassword() throws Exception {
        LoginActivity login = open(heard).get();
        Screens.type(login, R.id.account_editText, ALICE);
        // With only the account typed and the password empty, the login button stays disabled.
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        // A three-digit account is refused on the screen itself, so its toast is read at once. The
        // wrong password needs the server's answer and is awaited.
        signIn(login, "123", PASSWORD);
        assertEquals("请填写正确的账号！", Screens.toast());
        signIn(login, ALICE, "wrong-pass");
        assertTrue(Screens.awaitToast("帐号或密码错误"));
        assertFalse(login.isFinishing());
        // Neither refusal reaches the listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void leavingTheScreenReportsCancel() throws Exception {
        // Closing the screen before any sign-in makes onCancel the only callback.
        open(heard).pause().stop().destroy();
        assertEquals("[cancel]", heard.toString());
    }
}
