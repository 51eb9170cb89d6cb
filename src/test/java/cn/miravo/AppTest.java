package cn.miravo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miravo.database.helper.CacheHelper;
import com.miravo.database.helper.PageCacheHelper;
import com.miravo.database.helper.UserHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Base of the app's tests: the stand-in server runs in the test JVM, and the database helpers,
 * singletons kept across tests, are built again on each test's fresh application and database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Pre-registered on the stand-in server: card accounts open (ALICE, BOB) and not open (CAROL). */
    public static final String ALICE = "13800000001", BOB = "13800000002", CAROL = "13800000003", PASSWORD = "pass1234";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void freshHelpers() throws Exception {
        for (Class<?> helper : new Class<?>[]{CacheHelper.class, PageCacheHelper.class, UserHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** No request sent a session ticket over plain http (the server keeps the path of one that did). */
    @After
    public void noTicketInCleartext() {
        assertNull(System.clearProperty("stubs.cleartextTicket"));
    }

    /** Logs in through the login screen as a user would; returns the screen it opened next. */
    public static Intent login(String mobile, String password) throws Exception {
        Activity login = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.mobile_autocCompleteTextView)).setText(mobile);
        ((TextView) login.findViewById(R.id.password_editText)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Screens.settle();
        return Screens.next();
    }

    /** Places a buy order from a stock's detail through its Buy screen, as a user would; the order is taken. */
    public static void buy(Activity detail, String price, String amount) throws Exception {
        detail.findViewById(R.id.stock_buy_button).performClick();
        Activity buy = Screens.open(Screens.next());
        Screens.type(buy, R.id.price_editText, price);
        Screens.type(buy, R.id.number_editText, amount);
        buy.findViewById(R.id.sotck_buy_submit_button).performClick();
        Screens.settle();
        assertEquals("买入委托已提交", Screens.toast());
    }

    /** Registers a new user (open card account, starting money and holdings) straight on the server. */
    public static String newUser() throws Exception {
        String mobile = "139" + String.format("%08d", System.nanoTime() / 1000 % 100000000);
        post("/api/v3/account/send-sms", "mobile=" + mobile);
        post("/api/v3/account/register", "username=" + mobile + "&password=" + PASSWORD + "&cipher=" + PASSWORD
                + "&smsVCode=" + StubServer.lastSms(mobile));
        return mobile;
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException(path + " answered " + connection.getResponseCode());
        }
        connection.getInputStream().close();
    }
}
