/*
 * Tests the platform tab's stock list and the trading flag. The list loads 20 rows per page and
 * covers pull-to-refresh with a time stamp, a load-more that fails offline and is retried, a
 * debounced search, the retry view when starting offline, and quote refreshes every 5 s that run
 * only while the stock_is_trading preference is true. The flag is first written from the start
 * config and later from the platform status. The @Before/@After method turns trading on at the
 * stub so that a test setting it false affects no other test. rows renders every adapter item
 * fresh, so rows scrolled off screen are counted too.
 */
package cn.miravo.fragment;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.miravo.AppTest;
import cn.miravo.MainActivity;
import cn.miravo.R;
import cn.miravo.Screens;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.XListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** J4 and B2: the platform's stock list, its paging, search, retry and live quotes, and the trading flag. */
public class PlatformFragmentTest extends AppTest {

    /**
     * Running both before and after each test restores trading even when a test fails midway.
     */
    @Before
    @After
    public void trading() {
        StubServer.setTrading(true);
    }

    @Test
    public void listRefreshesOnAPullPagesInTwentiesAsksAFailedPageAgainAndOpensADetail() throws Exception {
        MainActivity main = platform();
        XListView list = (XListView) main.findViewById(R.id.stock_list_xListView);
        List<String> page1 = rows(list);
        assertEquals(20, page1.size());
        assertTrue(page1.get(0), page1.get(0).startsWith("白糖府 100101 "));
        assertEquals(View.VISIBLE, Screens.footer(list).getVisibility());

        // pulling the list down stamps the refresh time in its header and reloads page 1
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN at y 0, then moves to 200 and 400, drag the list down far enough to trigger
        // a refresh on release.
        for (int y : new int[]{0, 200, 400}) {
            list.onTouchEvent(MotionEvent.obtain(t, t, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
        Screens.settle();
        // The refresh time is stored under "listview_refresh1" as HH:mm:ss, and the header text
        // ends with it.
        String stamp = PreferenceUtils.getPrefString(main, "listview_refresh1", "");
        assertTrue(stamp, stamp.matches("\\d\\d:\\d\\d:\\d\\d"));
        // Position 0 of the wrapping adapter is the header view, whose first child holds the
        // refresh label.
        assertTrue(((TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString()
                .endsWith("最后更新: " + stamp));
        assertEquals(page1, rows(list));

        // a load-more that fails offline is asked again for the same page
        NetworkInfo network = Screens.offline();
        Screens.footer(list).performClick();
        assertEquals("未连接到网络, 请稍候再试...", Screens.toast());
        assertEquals(page1, rows(list));
        Screens.online(network);
        Screens.footer(list).performClick();
        Screens.settle();
        List<String> all = rows(list);
        // Page 2 adds the last 4 rows, 24 in all; with nothing more to load, the footer is hidden.
        assertEquals(24, all.size());
        assertEquals(page1, all.subList(0, 20));
        assertTrue(all.get(23), all.get(23).startsWith("花生糖府 100124 "));
        assertEquals(View.GONE, Screens.footer(list).getVisibility());

        // Adapter position header count + 1 is the second stock; subtracting the first visible
        // position turns it into a child index.
        list.getChildAt(list.getHeaderViewsCount() + 1 - list.getFirstVisiblePosition()).performClick();
        Intent detail = Screens.next();
        assertEquals("cn.miravo.StockInfoActivity", detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("stock_id"));
    }

    @Test
    public void searchWaitsForTypingToStopAndAMissClearsTheList() throws Exception {
        MainActivity main = platform();
        XListView list = (XListView) main.findViewById(R.id.stock_list_xListView);
        TextView search = (TextView) main.findViewById(R.id.search_editText);
        View clear = main.findViewById(R.id.clear_imageView);

        search.setText("蔗");
        Screens.idleFor(300);
        search.setText("蔗糖");
        // Each keystroke restarts the search delay: 300 ms after "蔗糖" the list is still the
        // unfiltered 20 rows.
        Screens.idleFor(300);
        Screens.settle();
        assertEquals(20, rows(list).size());
        Screens.idleFor(200);
        Screens.settle();
        // 200 ms later, 500 ms after the last keystroke, the search has run and only the one
        // matching stock remains.
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("蔗糖府 100106 "));

        search.setText("没有这张卡");
        Screens.idleFor(500);
        Screens.settle();
        assertEquals(0, rows(list).size());
        // With no match, the list is empty and the footer is hidden, so no load-more can be asked
        // for.
        assertEquals(View.GONE, Screens.footer(list).getVisibility());

        clear.performClick();
        Screens.idleFor(500);
        Screens.settle();
        assertEquals("", search.getText().toString());
        // Clearing the search reloads the unfiltered first page and shows the footer again.
        assertEquals(20, rows(list).size());
        assertEquals(View.VISIBLE, Screens.footer(list).getVisibility());
    }

    @Test
    public void retryInTheNoNetworkViewLoadsTheList() throws Exception {
        NetworkInfo network = Screens.offline();
        MainActivity main = platform();
        assertEquals("未连接到网络, 请稍候再试...", Screens.toast());
        View content = main.findViewById(R.id.content_layout);
        ViewGroup states = (ViewGroup) content.getParent();
        // The retry view is the last sibling of the content layout, inside the same state
        // container.
        TextView retry = (TextView) states.getChildAt(states.getChildCount() - 1);
        assertEquals(View.GONE, content.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("未连接到网络, 点击重试", retry.getText().toString());

        Screens.online(network);
        retry.performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(20, rows((XListView) main.findViewById(R.id.stock_list_xListView)).size());
    }

    @Test
    public void quotesFollowTheMarketEveryFiveSecondsOnlyWhileTrading() throws Exception {
        MainActivity main = platform();
        XListView list = (XListView) main.findViewById(R.id.stock_list_xListView);
        // Row index 9, the tenth row, is stock 100110, whose quote the buy below is to change.
        String before = rows(list).get(9);
        assertTrue(before, before.startsWith("椰糖府 100110 "));

        login(newUser(), PASSWORD);
        IntentUtils.startStockInfo(main, "110");
        // A new user buys 100 of stock 110 at 19.00 through its detail screen, so the next quote
        // differs from before.
        buy(Screens.open(Screens.next()), "19.00", "100");

        PreferenceUtils.setPrefBoolean(main, "stock_is_trading", false);
        Screens.idleFor(5000);
        Screens.settle();
        // With the flag off, 5 s pass without a refresh, and the row keeps its old quote.
        assertEquals(before, rows(list).get(9));

        PreferenceUtils.setPrefBoolean(main, "stock_is_trading", true);
        Screens.idleFor(5000);
        Screens.settle();
        assertNotEquals(before, rows(list).get(9));
        assertTrue(rows(list).get(9).startsWith("椰糖府 100110 "));
    }

    @Test
    public void tradingFlagComesFromTheStartConfigThenFromThePlatformStatus() throws Exception {
        StubServer.setTrading(false);
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The default true means that reading false proves the start config wrote false.
        assertFalse(PreferenceUtils.getPrefBoolean(main, "stock_is_trading", true));

        StubServer.setTrading(true);
        main.findViewById(R.id.platform_radioButton).performClick();
        Screens.settle();
        assertEquals("当前状态: 交易中", Screens.text(main, R.id.status_name_textView));
        // Here the default is false, so true proves that the platform status wrote it.
        assertTrue(PreferenceUtils.getPrefBoolean(main, "stock_is_trading", false));
    }

    /** Opens the platform tab as a finger does: in touch mode, where the list keeps no selection that hides its header. */
    private static MainActivity platform() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.platform_radioButton).performClick();
        Screens.settle();
        return main;
    }

    private static ListAdapter items(XListView list) {
        // Unwraps the header/footer adapter, so counts and positions cover stock rows only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Each row as the list draws it: its texts joined by spaces. */
    private static List<String> rows(XListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items(list).getCount(); i++) {
            // getView with a null convertView inflates a fresh row, for example "白糖府 100101 …".
            rows.add(String.join(" ", Screens.texts(items(list).getView(i, null, list))));
        }
        return rows;
    }
}
