/*
 * Drives Zalnolix end to end inside a Robolectric host activity. Every listener callback is
 * appended to heard and read back in arrival order through next(). Events the SDK posts are read
 * from StubServer.lastEvent, and some requests go to a loopback HttpServer that records their
 * bodies. Before each test the singleton is cleared by reflection, so createInstance must be a
 * test's first call on Zalnolix. Tests that swap the global HttpConstant.httpApi put it back with
 * HttpConstant.changeDev in a finally block, so a failing assertion does not leave later tests on
 * the wrong server.
 */
package com.zalnolix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.loopj.android.http.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;
import com.zalnolix.open.sdk.PaymentActivity;
import com.zalnolix.open.sdk.PaymentActivityTest;
import com.zalnolix.open.sdk.R;
import com.zalnolix.open.sdk.constants.HttpApi;
import com.zalnolix.open.sdk.constants.HttpConstant;
import com.zalnolix.open.sdk.utils.HttpUtil;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import cn.miravo.AppTest;
import cn.miravo.Screens;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class ZalnolixTest extends AppTest {

    /**
     * Holds callbacks in arrival order: JSONObject results, the string cancel, UError failures,
     * pay-info JSON strings and HTTP status codes. next() takes from the front, so each test reads
     * them first in, first out.
     */
    private final List<Object> heard = new ArrayList<>();
    private Activity host;
    private Zalnolix zalnolix;

    /**
     * Each callback only records its argument, so every assertion runs on the test thread after
     * next() returns it.
     */
    private final UListener listener = new UListener() {
        @Override
        public void onComplete(JSONObject values) {
            heard.add(values);
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onError(UError e) {
            heard.add(e);
        }
    };

    /** Zalnolix keeps its first context for good: each test's host app gets a new one. */
    @Before
    public void newHost() throws Exception {
        // mInstance is static, which is why set is given a null receiver.
        Field instance = Zalnolix.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Clears stubs.event so a value set during one test does not carry into the next.
        System.clearProperty("stubs.event");
        // setup() takes the activity through create, start and resume, so each test begins with a
        // resumed host.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Object next() throws Exception {
        // Fails the test when Screens.waitFor gives false, rather than letting remove(0) throw on
        // an empty list.
        assertTrue(Screens.waitFor(() -> !heard.isEmpty()));
        return heard.remove(0);
    }

    private static JSONObject event(final String code) throws Exception {
        // Looks only at StubServer.lastEvent and matches the code as compact text,
        // "event_code":"<code>", with no spaces around the colon.
        assertTrue(Screens.waitFor(() -> StubServer.lastEvent() != null && StubServer.lastEvent().contains("\"event_code\":\"" + code + "\"")));
        return new JSONObject(StubServer.lastEvent());
    }

    /** A server of the test's own on a free loopback port: it answers every request so, and keeps the bodies it was sent. */
    private static HttpServer serve(final int status, final String body, final List<String> sent) throws Exception {
        // Port 0 lets the system pick a free port, which useApiOf and signPost read back through
        // getAddress; a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The body is stored before the reply is sent, so by the time the client sees a
            // response, its request is already in sent.
            sent.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            // A zero length, as with the empty body of the 431 server, makes HttpServer use
            // chunked encoding rather than declare that there is no body.
            ex.sendResponseHeaders(status, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        // With no executor set, requests are handled one at a time on the thread that start()
        // creates.
        server.start();
        return server;
    }

    private static void useApiOf(HttpServer server) {
        // Built from the bound port, so every URL the SDK builds from getPrefixUrl points at this
        // server.
        final String prefix = "http://127.0.0.1:" + server.getAddress().getPort();
        // Replaces a global that every later request reads; the callers restore it with
        // HttpConstant.changeDev in finally.
        HttpConstant.httpApi = new HttpApi() {
            @Override
            public String getPrefixUrl() {
                return prefix;
            }
        };
    }

    private SharedPreferences prefs() {
        // Tests seed and read SDK state in this preferences file, such as access_token, openid,
        // lastlauncheventtime, continueday and activetime.
        return host.getSharedPreferences("utouusdk", Context.MODE_PRIVATE);
    }

    @Test
    public void signedInUserGetsInfoRefreshesTheTokenAndIsRefusedPayInfo() throws Exception {
        zalnolix = Zalnolix.createInstance(host);
        zalnolix.login(host, "all", listener);
        final Activity login = Screens.open(Screens.next());
        // Waits until the view group has at least one child before typing the credentials and
        // pressing login.
        assertTrue(Screens.waitFor(() -> ((ViewGroup) login.findViewById(R.id.authority_linearLayout)).getChildCount() > 0));
        Screens.type(login, R.id.account_editText, ALICE);
        Screens.type(login, R.id.password_editText, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        JSONObject signedIn = (JSONObject) next();
        // Joined into one string, so a failure shows msg and expires_in together.
        assertEquals("success/7200", signedIn.getString("msg") + "/" + signedIn.getString("expires_in"));
        String openid = signedIn.getString("openid"), token = signedIn.getString("access_token");

        zalnolix.getUserInfo(host, listener);
        JSONObject info = (JSONObject) next();
        // The mobile number comes back masked, with its middle four digits as asterisks.
        assertEquals("alice " + openid + " 138****0001", info.getString("nickname") + " " + info.getString("openid") + " " + info.getString("mobile"));

        zalnolix.tokenRefresh(host, listener);
        JSONObject refreshed = (JSONObject) next();
        // The refreshed token must differ from the sign-in token, keep the 7200 lifetime and be
        // written to the access_token preference.
        assertNotEquals(token, refreshed.getString("access_token"));
        assertEquals("7200", refreshed.getString("expires_in"));
        assertEquals(refreshed.getString("access_token"), prefs().getString("access_token", null));

        // Uses the refreshed token and the sign-in openid; the expected 402 error carries the unit
        // and count, gold x3, in its detail.
        zalnolix.payInfoAli(host, "gold", 3, refreshed.getString("access_token"), openid, "c1", new IPayInfoListener() {
            @Override
            public void onComplete(String json) {
                heard.add(json);
            }

            @Override
            public void onError(UError e) {
                heard.add(e);
            }
        });
        // Compared through toString, so the code, message and detail must all match.
        assertEquals(new UError("402", "获取支付信息失败", "订单 gold x3 未支付").toString(), next().toString());
    }

    @Test
    public void userInfoAndTokenRefreshWithoutSignInReportTheStatus() throws Exception {
        zalnolix = Zalnolix.createInstance(host);
        zalnolix.getUserInfo(host, listener);
        // Without sign-in, the HTTP status is put inside the code, as errorcode=401, and the
        // detail is empty.
        assertEquals(new UError("errorcode=401", "get_user_info_fail", "").toString(), next().toString());
        zalnolix.tokenRefresh(host, listener);
        assertEquals(new UError("errorcode=401", "token_refresh_fail", "").toString(), next().toString());
    }

    @Test
    public void eventsPostTheirPayloadAndOnlyFailuresReachTheListener() throws Exception {
        zalnolix = Zalnolix.createInstance(host);
        // A prefix whose requests get a 404, so the book event fails and the listener hears
        // errorcode=404.
        HttpConstant.httpApi = new HttpApi() {
            @Override
            public String getPrefixUrl() {
                return "https://api.open.dev.sdkvendor.example/gone";
            }
        };
        try {
            zalnolix.sendBookEvent("b1", listener);
            assertEquals(new UError("errorcode=404", "event_upload_fail", "").toString(), next().toString());
        } finally {
            HttpConstant.changeDev();
        }

        // Back on the default API, successful posts are checked only from what StubServer
        // received.
        zalnolix.sendDefinedEvent("40001", "level", "7", listener);
        JSONObject sent = event("40001");
        // The posted payload holds the type and value passed in, app_type 1, client_id none and
        // the host package name cn.miravo.
        assertEquals("level 7 1 none cn.miravo", sent.getString("event_type") + " " + sent.getString("value") + " "
                + sent.getInt("app_type") + " " + sent.getString("client_id") + " " + sent.getString("package_name"));
        zalnolix.sendShareEvent("{\"to\":\"friend\"}", listener);
        sent = event("30006");
        // A share event goes out as code 30006 and carries its JSON argument unchanged as the
        // value text.
        assertEquals("share {\"to\":\"friend\"}", sent.getString("event_type") + " " + sent.getString("value"));
        zalnolix.sendDefinedEvent(new JSONObject().put("event_code", "40002"), listener);
        sent = event("40002");
        // The JSONObject form supplies only event_code; time, client_id, package_name and
        // access_token are added before posting.
        assertTrue(sent.has("time") && sent.has("client_id") && sent.has("package_name") && sent.has("access_token"));
        // Successful sends call no listener method, so heard stays empty.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void resumeAndPauseSendTheLaunchStreakAndTheActiveTime() throws Exception {
        // Seeds, for openid open1, a launch event one day old, a three-day streak and 6 minutes
        // (360000 ms) of active time.
        prefs().edit().putString("openid", "open1").putLong("lastlauncheventtime", System.currentTimeMillis() - 24 * 3600000L)
                .putLong("continueday", 3).putLong("activetime", 6 * 60000L).commit();
        zalnolix = Zalnolix.createInstance(host);
        zalnolix.onResume(host);
        JSONObject launch = event("30001");
        // The launch value 4 is the seeded streak of 3 plus one, because the last launch event was
        // 24 hours earlier.
        assertEquals("launch 4 open1", launch.getString("event_type") + " " + launch.getString("value") + " " + launch.getString("open_id"));
        // Kept to show that the second resume below sends no further launch event.
        long launched = prefs().getLong("lastlauncheventtime", 0);

        // A pause followed at once by a resume: after 3 s idle, neither the active time nor the
        // launch time has moved.
        zalnolix.onPause(host);
        zalnolix.onResume(host);
        Screens.idleFor(3000);
        assertEquals(6 * 60000L, prefs().getLong("activetime", 0));
        assertEquals(launched, prefs().getLong("lastlauncheventtime", 0));

        // Pausing again and idling 2 s sends event 30002 with value 6, the seeded 360000 ms
        // divided by 60000, and leaves lastactiveevent equal to activetime.
        zalnolix.onPause(host);
        Screens.idleFor(2000);
        JSONObject active = event("30002");
        assertEquals("active 6", active.getString("event_type") + " " + active.getString("value"));
        assertEquals(prefs().getLong("activetime", 0), prefs().getLong("lastactiveevent", -1));
    }

    @Test
    public void paymentHearsTheUnpaidOrderOrTheCancel() throws Exception {
        zalnolix = Zalnolix.createInstance(host);
        // The overload without c1; the page that PaymentActivityTest.followPage drives ends in the
        // unpaid failure with code -1.
        zalnolix.payment(host, "gold", 3, "AT-1", "open1", listener);
        Activity payment = Screens.open(Screens.next());
        PaymentActivityTest.followPage(payment);
        assertEquals(new UError("-1", "支付失败...", "未支付").toString(), next().toString());

        // The overload with c1; its activity is created, paused, stopped and destroyed without any
        // result, which the listener hears as cancel.
        zalnolix.payment(host, "gold", 3, "AT-1", "open1", "c1", listener);
        Robolectric.buildActivity(PaymentActivity.class, Screens.next()).setup().pause().stop().destroy();
        assertEquals("cancel", next());
    }

    @Test
    public void eventsSentInARowEachPostTheirOwnPayload() throws Exception {
        zalnolix = Zalnolix.createInstance(host);
        // Synchronized because the server thread adds bodies while the test thread reads the size.
        List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = serve(200, "{\"success\":true}", sent);
        useApiOf(server);
        try {
            // Three posts with no wait between them; each must reach the server carrying its own
            // value.
            zalnolix.sendDefinedEvent("40001", "level", "1", listener);
            zalnolix.sendDefinedEvent("40001", "level", "2", listener);
            zalnolix.sendDefinedEvent("40001", "level", "3", listener);
            assertTrue(Screens.waitFor(() -> sent.size() == 3));
            // A set, because the arrival order is not fixed. HashSet prints the one-character
            // strings 1, 2 and 3 in that order, since their hashes 49, 50 and 51 fall in buckets
            // 1, 2 and 3.
            HashSet<String> values = new HashSet<>();
            for (String form : sent) {
                // Each body is the form field utouusdk= followed by the URL-encoded event JSON.
                values.add(new JSONObject(URLDecoder.decode(form.substring("utouusdk=".length()), "UTF-8")).getString("value"));
            }
            assertEquals("[1, 2, 3]", values.toString());
        } finally {
            HttpConstant.changeDev();
            server.stop(0);
        }
    }

    @Test
    public void userInfoThatIsNotJsonAndAResentRequestStill431AreReportedAsErrors() throws Exception {
        zalnolix = Zalnolix.createInstance(host);
        List<String> sent = Collections.synchronizedList(new ArrayList<String>());
        // A 200 reply whose body is not JSON still counts as an error, reported with the status as
        // errorcode=200.
        HttpServer server = serve(200, "<html>busy</html>", sent);
        useApiOf(server);
        try {
            zalnolix.getUserInfo(host, listener);
            assertEquals(new UError("errorcode=200", "get_user_info_fail", "").toString(), next().toString());
        } finally {
            HttpConstant.changeDev();
            server.stop(0);
        }

        // The same list serves the second server, so it is emptied first.
        sent.clear();
        server = serve(431, "", sent);
        try {
            // Calls HttpUtil.signPost directly on the second server's port instead of going
            // through httpApi.
            HttpUtil.signPost(host, "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/pay/order", new HashMap<String, String>(), "ST-1",
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            heard.add(statusCode);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            heard.add(statusCode);
                        }
                    });
            // A single callback arrives with status 431, although two bodies reached the server:
            // the request was sent a second time, and the repeated 431 was what got passed on.
            assertEquals(431, next());
            assertEquals(2, sent.size());
        } finally {
            server.stop(0);
        }
    }
}
