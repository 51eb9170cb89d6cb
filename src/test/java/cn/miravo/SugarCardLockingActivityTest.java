/*
 * Tests the card lock switches: SugarCardLockingActivity's two toggles, tb_locking and
 * tb_withdraw, and the lock status that a settings screen reads back from StubServer. Turning a
 * switch on sends a request at once. Turning one off opens a dialog that needs the captcha shown
 * and then an SMS code; StubServer.captcha answers the captcha for the screen's private verifyKey.
 * The status moves between three texts: none on, one on, both on. One test breaks https on the
 * shared static AsyncHttpClient to make a request fail, and restores it afterwards because later
 * requests and tests use the same client.
 */
package cn.miravo;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.AsyncHttpClient;
import com.zalnolix.common.http.AsyncHttpUtils;

import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.KeyStore;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SugarCardLockingActivityTest extends AppTest {

    private static SettingsActivity settings() throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /** The lock status a freshly opened settings screen reads from the server. */
    private static String status() throws Exception {
        // Each call opens a new settings screen, so the status is read afresh after the last
        // change.
        return Screens.text(settings(), R.id.locking_textView);
    }

    /** Opens the lock screen from the settings lock row, as the app does. */
    private static SugarCardLockingActivity locks() throws Exception {
        settings().findViewById(R.id.locking_relativeLayout).performClick();
        return Screens.open(Screens.next());
    }

    private static void click(SugarCardLockingActivity locks, int id) throws Exception {
        locks.findViewById(id).performClick();
        // settle lets the request that the click starts return before the switch is read.
        Screens.settle();
    }

    private static boolean checked(SugarCardLockingActivity locks, int id) {
        return ((ToggleButton) locks.findViewById(id)).isChecked();
    }

    private static String verifyKey(SugarCardLockingActivity locks) throws Exception {
        // verifyKey is private. It holds the key the captcha image was fetched with, and
        // StubServer.captcha returns the answer for that key.
        Field key = SugarCardLockingActivity.class.getDeclaredField("verifyKey");
        key.setAccessible(true);
        return (String) key.get(locks);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void turningTheLocksOn() throws Exception {
        login(newUser(), PASSWORD);
        SugarCardLockingActivity locks = locks();
        // One switch on gives the partial-protection status.
        click(locks, R.id.tb_locking);
        assertTrue(checked(locks, R.id.tb_locking));
        assertEquals("部分保护", status());

        locks = locks();
        // A reopened lock screen still shows the first switch on, so the state outlives the screen
        // that set it.
        assertTrue(checked(locks, R.id.tb_locking));
        click(locks, R.id.tb_withdraw);
        assertTrue(checked(locks, R.id.tb_withdraw));
        assertEquals("已开启保护", status());
    }

    @Test
    public void turningOneOffThroughTheDialogWithCaptchaAndSms() throws Exception {
        String user = newUser();
        login(user, PASSWORD);
        SugarCardLockingActivity locks = locks();
        // The first click turns the switch on. The second click, turning it off, opens the
        // verification dialog with a captcha image.
        click(locks, R.id.tb_locking);
        click(locks, R.id.tb_locking);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(R.id.verify_imageView)).getDrawable());

        type(dialog, R.id.editText_one, StubServer.captcha(verifyKey(locks)));
        dialog.findViewById(R.id.tv_sms).performClick();
        Screens.settle();
        // The phone number is masked as its first three characters, four stars, and everything
        // from index 7 on.
        assertEquals("验证码已发送至 " + user.substring(0, 3) + "****" + user.substring(7), Screens.toast());
        // The SMS button counts down from 60 seconds, one per second, and after 61 seconds in all
        // it offers to fetch again.
        assertEquals("60秒", text(dialog, R.id.tv_sms));
        Screens.idleFor(1000);
        assertEquals("59秒", text(dialog, R.id.tv_sms));
        Screens.idleFor(60000);
        assertEquals("重新获取", text(dialog, R.id.tv_sms));

        // lastSms gives the code StubServer sent to this user. Committing it closes the dialog and
        // turns the switch off.
        type(dialog, R.id.editText_two, StubServer.lastSms(user));
        dialog.findViewById(R.id.bt_commint).performClick();
        Screens.settle();
        assertFalse(dialog.isShowing());
        assertFalse(checked(locks, R.id.tb_locking));
        assertEquals("未开启保护", status());
    }

    /** A refused or failed request puts the switch back; a refused code also brings a new captcha. */
    @Test
    public void wrongCodesAndFailuresRollTheSwitchBack() throws Exception {
        login(newUser(), PASSWORD);
        SugarCardLockingActivity locks = locks();
        AsyncHttpClient client = client();
        SchemeRegistry schemes = client.getHttpClient().getConnectionManager().getSchemeRegistry();
        Scheme https = schemes.getScheme("https");
        // A key store loaded with no entries trusts no certificate, so the next https handshake
        // fails.
        KeyStore trustsNoOne = KeyStore.getInstance(KeyStore.getDefaultType());
        trustsNoOne.load(null, null);
        // setSSLSocketFactory registers a new https scheme in the client's registry. The saved
        // scheme is put back in finally so that later requests, and other tests sharing this
        // static client, reach the server again.
        client.setSSLSocketFactory(new SSLSocketFactory(trustsNoOne));
        try {
            click(locks, R.id.tb_withdraw);
        } finally {
            schemes.register(https);
        }
        // The failed request puts the switch back off and leaves the status as it was.
        assertEquals("数据请求出错, 请稍候再试...", Screens.toast());
        assertFalse(checked(locks, R.id.tb_withdraw));
        assertEquals("未开启保护", status());

        // Turning the switch on and then off brings up the dialog.
        click(locks, R.id.tb_withdraw);
        click(locks, R.id.tb_withdraw);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String key = verifyKey(locks);
        // A wrong captcha makes the screen fetch a new one, which changes verifyKey, and
        // StubServer has an answer for the new key.
        type(dialog, R.id.editText_one, "x" + StubServer.captcha(key));
        dialog.findViewById(R.id.tv_sms).performClick();
        Screens.settle();
        assertEquals("图形验证码错误", Screens.toast());
        // The old key is read before the assignment inside the call, so this compares the old and
        // new keys and keeps the new one.
        assertNotEquals(key, key = verifyKey(locks));
        assertNotNull(StubServer.captcha(key));

        type(dialog, R.id.editText_one, StubServer.captcha(key));
        // With the right captcha but a wrong SMS code, the dialog stays open, the switch stays on
        // and yet another captcha is fetched.
        type(dialog, R.id.editText_two, "000000");
        dialog.findViewById(R.id.bt_commint).performClick();
        Screens.settle();
        assertEquals("短信验证码错误", Screens.toast());
        assertTrue(dialog.isShowing());
        assertTrue(checked(locks, R.id.tb_withdraw));
        assertNotEquals(key, verifyKey(locks));
        assertEquals("部分保护", status());
    }

    /** The dialog's own checks, logged out as well: nothing reaches the server. */
    @Test
    public void dialogChecksItsFieldsAndCloseRollsBack() throws Exception {
        // Opened directly with tradeLock set and logged out, the first switch starts on, so one
        // click opens the dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SugarCardLockingActivity.class);
        SugarCardLockingActivity locks = Screens.open(intent.putExtra("tradeLock", true));
        click(locks, R.id.tb_locking);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sms).performClick();
        assertEquals("请输入图片验证码！", Screens.toast());
        // The commit button stays disabled until a captcha is typed.
        assertFalse(dialog.findViewById(R.id.bt_commint).isEnabled());
        type(dialog, R.id.editText_one, "1234");
        assertTrue(dialog.findViewById(R.id.bt_commint).isEnabled());
        dialog.findViewById(R.id.bt_commint).performClick();
        assertEquals("请输入短信验证码！", Screens.toast());
        // With a captcha typed, asking for an SMS while logged out leads to LoginActivity.
        dialog.findViewById(R.id.tv_sms).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());

        // Closing the dialog leaves the switch on and starts no screen.
        dialog.findViewById(R.id.bt_colos).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(checked(locks, R.id.tb_locking));
        assertNull(Screens.next());
    }

    private static AsyncHttpClient client() throws Exception {
        // The client is a private static field, so get is called with null.
        Field field = AsyncHttpUtils.class.getDeclaredField("asyncHttpClient");
        field.setAccessible(true);
        return (AsyncHttpClient) field.get(null);
    }
}
