/*
 * Tests the purchase-intention record list. Intentions are published from the exchange tab's buy
 * form, then listed, filtered and cancelled, and one is sold to by a second user. The shared
 * helpers drive the list as a user would (pull to refresh, filter drop-downs, confirm dialogs) and
 * read its rows straight from the adapter; the sell-record test reuses them. Bulk rows are posted
 * straight to the server under the ticket kept in preferences, so the list holds more than one
 * page of twenty.
 */
package cn.miravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import cn.miravo.utils.PreferenceUtils;

import static cn.miravo.fragment.ExchangeSellFragmentTest.apply;
import static cn.miravo.fragment.ExchangeSellFragmentTest.exchangeTab;
import static cn.miravo.fragment.ExchangeSellFragmentTest.form;
import static cn.miravo.fragment.ExchangeSellFragmentTest.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeBuyRecordActivityTest extends AppTest {

    @Test
    public void ownIntentionsFilterAndCancelAndASecondUserSellsToOne() throws Exception {
        View form = form(exchangeTab(newUser()), true);
        assertEquals("求购意向已发布", apply(form, "100102", "8.20", "100", null));
        assertEquals("求购意向已发布", apply(form, "100103", "16.49", "200", null));
        Activity records = records(form);
        ListView list = (ListView) records.findViewById(R.id.record_xListView);
        // Type option 1 narrows the list to this user's own two intentions.
        pick(records, R.id.change_type_linearLayout, 1);
        assertEquals(2, rows(list).size());
        // action answers the confirm dialog with OK and hands back its question; the row then
        // reads as cancelled.
        assertEquals("确定要取消吗?", action(row(list, "红糖府(100102)"), R.id.cancel_button));
        assertEquals("求购已取消", Screens.toast());
        assertTrue(Screens.texts(row(list, "红糖府(100102)")).contains("状态: 已取消"));
        // Status option 1 leaves only the intention still open, the one for 100103.
        pick(records, R.id.change_status_linearLayout, 1);
        assertEquals(1, rows(list).size());
        assertTrue(Screens.texts(rows(list).get(0)).contains("冰糖府(100103)"));

        // A second new user opens the records. Type option 2 lists other users' intentions,
        // including the first user's open one, which this user sells to with the row's OK button.
        records = records(form(exchangeTab(newUser()), true));
        list = (ListView) records.findViewById(R.id.record_xListView);
        pick(records, R.id.change_type_linearLayout, 2);
        assertEquals("是否确定出售糖卡?", action(row(list, "冰糖府(100103)", "成交均价: 16.49", "发起卖出"), R.id.ok_button));
        assertEquals("出售成功", Screens.toast());
        assertTrue(Screens.texts(row(list, "冰糖府(100103)", "成交均价: 16.49")).contains("状态: 已完成"));
        // Unit option 2 keeps the 100103 row and unit option 1 drops it, so this filter narrows
        // rows by unit.
        pick(records, R.id.unit_type_linearLayout, 2);
        assertEquals(1, rows(list).size());
        pick(records, R.id.unit_type_linearLayout, 1);
        assertNull(row(list, "冰糖府(100103)", "成交均价: 16.49"));
    }

    @Test
    public void listPagesByTwentyAsksAFailedPageAgainAndPullingRefreshesFromTheTop() throws Exception {
        View form = form(exchangeTab(newUser()), true);
        assertEquals("求购意向已发布", apply(form, "100101", "10.00", "100", null));
        // One intention from the form plus twenty posted here makes 21, one more than a page.
        for (int i = 0; i < 20; i++) {
            intention("10.00");
        }
        Activity records = records(form);
        ListView list = (ListView) records.findViewById(R.id.record_xListView);
        pick(records, R.id.change_type_linearLayout, 1);
        failedPullAndLoadMoreLoseNoPage(list);
        intention("10.01");
        // After the pull the list holds a single page of 20 again, not the 21 loaded before, and
        // the newest intention, at 10.01, comes first.
        pull(list);
        assertEquals(20, rows(list).size());
        assertTrue(Screens.texts(rows(list).get(0)).contains("成交均价: 10.01"));
    }

    /** Posts a purchase intention straight to the stand-in under the session's ticket (bulk data). */
    private static void intention(String price) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.app-service.example/m/big-trade/intention").openConnection();
        connection.setRequestProperty("cas-client-st", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "basic_st", ""));
        connection.setDoOutput(true);
        connection.getOutputStream().write(("unitId_buy=101&num_buy=100&lock_date=0&price_buy=" + price).getBytes("UTF-8"));
        // The start-of-input delimiter reads the whole body as one token, which must report
        // success.
        assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"success\":true"));
    }

    /**
     * With 21 rows to show: offline, a pull and then a load-more fail; page 1 stays and the next
     * load-more brings page 2.
     */
    public static void failedPullAndLoadMoreLoseNoPage(ListView list) throws Exception {
        // Before the network is cut, the list must show exactly the first page of 20 with its
        // load-more footer visible.
        View more = Screens.footer(list);
        assertEquals(Arrays.asList(20, View.VISIBLE), Arrays.asList(rows(list).size(), more.getVisibility()));
        // The network info is kept so that online can restore the same connection afterwards.
        NetworkInfo network = Screens.offline();
        pull(list);
        assertEquals("未连接到网络, 请稍候再试...", Screens.toast());
        // A load-more tried while offline must neither drop the 20 rows nor hide the footer.
        more.performClick();
        assertEquals(Arrays.asList(20, View.VISIBLE), Arrays.asList(rows(list).size(), more.getVisibility()));
        Screens.online(network);
        more.performClick();
        Screens.settle();
        // With the network back, the next load-more brings the 21st row and the footer is gone.
        assertEquals(Arrays.asList(21, View.GONE), Arrays.asList(rows(list).size(), more.getVisibility()));
    }

    /** Pulls the list down from the top as a finger would and lets the refresh run. */
    public static void pull(ListView list) throws Exception {
        long now = SystemClock.uptimeMillis();
        // The press starts at y=1, at the list's top, and moves 599 pixels down within 100 ms.
        // This reads as a downward drag, not a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 25, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        Screens.settle();
    }

    /** Opens a filter's drop-down and taps the option at the position. */
    public static void pick(Activity screen, int filter, int position) throws Exception {
        screen.findViewById(filter).performClick();
        Screens.settle();
        // The drop-down opens as a popup window, so its option list is looked up on the latest
        // popup, not in the screen.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.option_listView);
        options.performItemClick(null, position, position);
        Screens.settle();
    }

    /** Taps a row's button, answers the confirm dialog with OK and returns the dialog's question. */
    public static String action(View row, int button) throws Exception {
        row.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        // The question is read after OK is pressed; the dialog object still holds its message.
        return shadowOf(dialog).getMessage().toString();
    }

    public static List<View> rows(ListView list) {
        // Unwrapping the HeaderViewListAdapter skips the header and the footer, so the list must
        // be wrapped in one. Asking for a fresh view of each item builds every loaded row, not
        // just the ones on screen.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** The first row that shows all the texts, or null. */
    public static View row(ListView list, String... texts) {
        // With no texts given, the first row matches.
        for (View row : rows(list)) {
            if (Screens.texts(row).containsAll(Arrays.asList(texts))) {
                return row;
            }
        }
        return null;
    }
}
