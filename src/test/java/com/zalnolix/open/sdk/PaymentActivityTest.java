/*
 * Tests the SDK's payment, charge and cash screens. Each test calls a ZalnolixApi method from a
 * fresh host activity, passing one Heard listener that records callbacks as strings. open() builds
 * the activity the SDK started from its intent and returns the URL its WebView loaded, and the
 * test compares that URL to the expected endpoint and query. followPage() fetches that page over
 * HTTP and hands its first link to the screen's WebViewClient. The heard list then shows which
 * callback fired.
 */
package com.zalnolix.open.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.webkit.WebView;

import com.zalnolix.open.sdk.listener.CashListener;
import com.zalnolix.open.sdk.listener.ChargeListener;
import com.zalnolix.open.sdk.listener.PaymentListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.miravo.AppTest;
import cn.miravo.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentActivityTest extends AppTest {

    /**
     * Base of every expected URL; each test appends the endpoint and its query string.
     */
    private static final String PAY = "https://api.open.dev.sdkvendor.example/v1/pay/";

    private final List<String> heard = new ArrayList<>();
    /**
     * Heard implements all three listener interfaces with the same three callbacks, so one
     * instance serves every API call in this class.
     */
    private final Heard listener = new Heard();
    private Activity host;
    private ActivityController<? extends Activity> controller;

    private class Heard implements PaymentListener, ChargeListener, CashListener {
        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onFailure(String msg) {
            heard.add("failure " + msg);
        }
    }

    /** Builds the screen the SDK started, its intent (and order) passed through a Parcel as Android does, and returns the page it loads. */
    @SuppressWarnings("unchecked")
    private String open(Class<? extends Activity> screen) throws Exception {
        Parcel parcel = Parcel.obtain();
        Screens.next().writeToParcel(parcel, 0);
        // Rewinding to position 0 makes createFromParcel read from the start of what writeToParcel
        // wrote.
        parcel.setDataPosition(0);
        Intent next = Intent.CREATOR.createFromParcel(parcel);
        // Also asserts which screen class the API chose to start.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity((Class<Activity>) screen, next).setup();
        return shadowOf((WebView) controller.get().findViewById(R.id.content_webView)).getLastLoadedUrl();
    }

    private String title() {
        return Screens.text(controller.get(), R.id.title_textView);
    }

    /** Fetches the page a screen loaded from the stand-in and follows its link, as the user would. */
    public static void followPage(Activity screen) throws Exception {
        WebView web = (WebView) screen.findViewById(R.id.content_webView);
        // The \A delimiter makes next() return the whole stream as a single token.
        Scanner page = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A");
        // Only the first single-quoted href is followed, and assertTrue fails the test if the page
        // has none.
        Matcher link = Pattern.compile("href='([^']*)'").matcher(page.next());
        assertTrue(link.find());
        // Calling shouldOverrideUrlLoading directly performs the navigation decision without
        // loading anything.
        web.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
    }

    @Before
    public void newHost() {
        // Each test gets its own host activity to call the API from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void paymentOpensTheOrderPageAndHearsItUnpaid() throws Exception {
        ZalnolixApi.getInstance().toPayment(host, "AT-1", "open1", "gold", 3, "c1", listener);
        // The amount 3 appears as amount=3, and the configured app id appears as
        // oauth_consumer_key.
        assertEquals(PAY + "order?pay_item_code=gold&amount=3&oauth_consumer_key=miravo_appid&access_token=AT-1&openid=open1&code=c1",
                open(PaymentActivity.class));
        assertEquals("支付", title());
        followPage(controller.get());
        // Following the order page's link ends in onFailure with 未支付, and the screen finishes.
        assertEquals("[failure 未支付]", heard.toString());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // Destroying the finished screen adds no cancel.
        assertEquals(1, heard.size());
    }

    @Test
    public void nonPropsAndAlipayOrdersLoadTheirPages() throws Exception {
        ZalnolixApi.getInstance().toPaymentNonProps(host, "AT-1", "open1", "月卡", 10, "", listener);
        // The non-props order sends its amount as a decimal, so 10 becomes order_amount=10.0, and
        // the empty code is left out of the query entirely.
        assertEquals(PAY + "un-item-order?pay_name=月卡&order_amount=10.0&oauth_consumer_key=miravo_appid&access_token=AT-1&openid=open1",
                open(PaymentActivity.class));

        // Alipay orders open PaymentAliActivity and the ali-pay-order endpoint, but with the same
        // query shape as toPayment.
        ZalnolixApi.getInstance().toAliPayment(host, "AT-1", "open1", "gold", 2, "c2", listener);
        assertEquals(PAY + "ali-pay-order?pay_item_code=gold&amount=2&oauth_consumer_key=miravo_appid&access_token=AT-1&openid=open1&code=c2",
                open(PaymentAliActivity.class));
        followPage(controller.get());
        // Only one failure is heard because the non-props page was never followed.
        assertEquals("[failure 未支付]", heard.toString());
    }

    @Test
    public void blankTokenOrOpenIdReportsFailure() throws Exception {
        // An empty token here, and an open id of a single space below, both make the screen finish
        // at once with 支付失败, so whitespace counts as blank.
        ZalnolixApi.getInstance().toPayment(host, "", "open1", "gold", 3, "c1", listener);
        open(PaymentActivity.class);
        assertTrue(controller.get().isFinishing());
        ZalnolixApi.getInstance().toAliPayment(host, "AT-1", " ", "gold", 2, "c2", listener);
        open(PaymentAliActivity.class);
        assertTrue(controller.get().isFinishing());
        // Only the second controller is destroyed; heard holds exactly the two failures and no
        // cancel.
        controller.pause().stop().destroy();
        assertEquals("[failure 支付失败, failure 支付失败]", heard.toString());
    }

    @Test
    public void chargeAndCashLoadTheirPagesAndLeavingReportsCancel() throws Exception {
        ZalnolixApi.getInstance().toCharge(host, "AT-1", "open1", (ChargeListener) listener);
        // Charge and cash pass the app id as client_id rather than oauth_consumer_key.
        assertEquals(PAY + "to-charge?client_id=miravo_appid&access_token=AT-1&openid=open1", open(WebActivity.class));
        assertEquals("充值", title());
        followPage(controller.get());
        assertEquals("[failure 未支付]", heard.toString());

        // Cleared so that only the cash screen's callbacks are checked.
        heard.clear();
        ZalnolixApi.getInstance().toCash(host, "AT-1", "open1", (CashListener) listener);
        assertEquals(PAY + "to-cash?client_id=miravo_appid&access_token=AT-1&openid=open1", open(WebActivity.class));
        assertEquals("提现", title());
        WebView web = (WebView) controller.get().findViewById(R.id.content_webView);
        // Navigating to the recharge detail URL closes the cash screen, and leaving that way is
        // reported as cancel rather than failure.
        web.getWebViewClient().shouldOverrideUrlLoading(web, PAY + "recharge/detail");
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[cancel]", heard.toString());
    }
}
