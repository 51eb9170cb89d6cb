/*
 * Tests the login screen against the stub server. A good login stores the tickets, the account
 * state and the name, and opens the main screen. Bad input and closed accounts are refused with a
 * message, and remembered names can be picked or cleared from a drop-down. A retrieved password
 * hands the mobile back to log in, and an expired ticket on a checked screen ends on login with
 * the stored ticket and name cleared.
 */
package cn.miravo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.miravo.utils.PreferenceUtils;

import com.miravo.database.bean.UserBean;
import com.miravo.database.helper.UserHelper;
import com.zalnolix.open.sdk.RetrieveActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    /** Pre-registered on the stand-in with a closed card account (status 3). */
    private static final String CLOSED = "13800000004";

    @Test
    public void logsInThroughTheServiceTicketRepeatAndRemembersTheName() throws Exception {
        // The success toast comes first, and the next screen started is the main one.
        assertEquals("登录成功...", submit(open(), ALICE, PASSWORD));
        assertEquals(MainActivity.class.getName(), Screens.next().getComponent().getClassName());
        // The status call went out with ST-INVALID; the ticket kept is the one fetched with the TGT.
        assertTrue(pref("basic_tgt").startsWith("TGT-"));
        assertTrue(pref("basic_st").startsWith("ST-"));
        assertEquals("1", pref("stock_account_state"));
        assertEquals(ALICE, pref("basic_account_name"));
        // The logged-in name is also saved to the user table.
        assertNotNull(UserHelper.getInstance().select(ALICE));
    }

    @Test
    public void refusesBadInputWrongPasswordAndClosedAccount() throws Exception {
        Activity login = open();
        // Blank spaces count as no mobile and a single space as no password; a three-digit mobile
        // is refused as malformed.
        assertEquals("请填写手机号码！", submit(login, "  ", ""));
        assertEquals("请填写正确的手机号码！", submit(login, "123", PASSWORD));
        assertEquals("请输入密码！", submit(login, ALICE, " "));
        // A wrong password stores no TGT, so the empty default comes back.
        assertEquals("用户名或密码错误", submit(login, ALICE, "wrong-pass"));
        assertEquals("", pref("basic_tgt"));

        // A closed account is refused with no TGT stored, no user saved and no next screen
        // started.
        assertEquals("您的糖卡帐户已经销户.", submit(login, CLOSED, PASSWORD));
        assertEquals("", pref("basic_tgt"));
        assertNull(UserHelper.getInstance().select(CLOSED));
        assertNull(Screens.next());
    }

    @Test
    public void dropDownPicksAndClearsRememberedNames() throws Exception {
        for (String name : new String[]{ALICE, BOB}) {
            // Two names go straight into the user table in the order ALICE, BOB, and the list
            // shows them in that order.
            UserBean user = new UserBean();
            user.setLoginName(name);
            UserHelper.getInstance().insertOrReplace(user);
        }
        Activity login = open();
        ListView list = (ListView) login.findViewById(R.id.mobile_listView);
        View arrow = login.findViewById(R.id.show_accounts_imageView);

        arrow.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Tapping a name fills the mobile field and folds the list away.
        list.getChildAt(1).findViewById(R.id.name_textView).performClick();
        Screens.settle();
        assertEquals(BOB, Screens.text(login, R.id.mobile_autocCompleteTextView));
        assertEquals(View.GONE, list.getVisibility());

        arrow.performClick();
        Screens.settle();
        // Clearing a name removes it from both the list and the table. Clearing the last one hides
        // the list and leaves the table empty.
        list.getChildAt(0).findViewById(R.id.clear_imageView).performClick();
        Screens.settle();
        assertEquals("[" + BOB + "]", Screens.texts(list).toString());
        list.getChildAt(0).findViewById(R.id.clear_imageView).performClick();
        Screens.settle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, UserHelper.getInstance().select().size());
    }

    @Test
    public void retrievedPasswordReturnsTheMobileToLogIn() throws Exception {
        String mobile = newUser();
        Activity login = open();
        login.findViewById(R.id.retrieve_textView).performClick();
        // Retrieve is started for a result, which later carries the mobile back to the login
        // screen.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RetrieveActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity retrieve = Screens.open(started.intent);
        Screens.type(retrieve, R.id.account_editText, mobile);
        retrieve.findViewById(R.id.get_sms_textView).performClick();
        assertTrue(Screens.awaitToast("验证码已发送"));
        // The SMS code is read from the server's record. The new-password step must appear before
        // that password can be typed.
        Screens.type(retrieve, R.id.sms_editText, StubServer.lastSms(mobile));
        retrieve.findViewById(R.id.next_button).performClick();
        assertTrue(Screens.waitFor(() -> retrieve.findViewById(R.id.password_new_editText) != null));
        Screens.type(retrieve, R.id.password_new_editText, "newpass88");
        Screens.type(retrieve, R.id.password_confim_editText, "newpass88");
        retrieve.findViewById(R.id.retrieve_button).performClick();
        // Retrieve finishes with RESULT_OK once the new password is set.
        assertTrue(Screens.waitFor(retrieve::isFinishing));
        assertEquals("密码已修改, 请登录", Screens.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(retrieve).getResultCode());

        // The result is handed to the login screen directly, and login puts the returned mobile
        // into its field.
        shadowOf(login).receiveResult(started.intent, shadowOf(retrieve).getResultCode(), shadowOf(retrieve).getResultIntent());
        assertEquals(mobile, Screens.text(login, R.id.mobile_autocCompleteTextView));
        assertEquals("登录成功...", submit(login, mobile, "newpass88"));
    }

    @Test
    public void checkedCallWithATicketTheServerNoLongerKnowsEndsOnLogin() throws Exception {
        // The preferences are seeded with a TGT the server no longer knows and a remembered name.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "basic_tgt", "TGT-1001-expired");
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "basic_account_name", ALICE);

        // Opening a screen that checks the ticket shows the expiry toast, starts login and clears
        // both preferences.
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockHoldActivity.class));
        assertEquals("您的身份令牌已过期, 为了您的帐号安全, 请重新登录.", Screens.toast());
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertEquals("", pref("basic_tgt"));
        assertEquals("", pref("basic_account_name"));
    }

    private static Activity open() throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    /** Types a phone number and then a password (a phone edit clears the password), logs in and returns the message shown. */
    static String submit(Activity login, String mobile, String password) throws Exception {
        // Toasts are reset first, so toast returns only what this submit showed.
        ShadowToast.reset();
        Screens.type(login, R.id.mobile_autocCompleteTextView, mobile);
        Screens.type(login, R.id.password_editText, password);
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        return Screens.toast();
    }

    private static String pref(String key) {
        // An unset key reads as the empty string, which the tests use to mean that nothing was
        // stored.
        return PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), key, "");
    }
}
