package cn.miravo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import cn.miravo.utils.PreferenceUtils;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Account tab's lists (J14-J16, J23) for a new user, who holds 1000 白糖府 (101), 500 红糖府 (102)
 * and 200 冰糖府 (103).
 */
public class AccountListsTest extends AppTest {

    /**
     * Set by open(); every list helper reads them, so a test opens its screen before calling those
     * helpers.
     */
    private Activity screen;
    private ListView list;

    private void open(Class<? extends Activity> type, int listId) throws Exception {
        screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), type));
        list = (ListView) screen.findViewById(listId);
    }

    /** Waits for the list (between XListView's header and footer) to hold this many rows; returns their texts. */
    private List<String> rows(int count) throws Exception {
        // Example: rows(3) passes once getCount() reaches 5, then idles 20 ms before the texts are
        // read.
        assertTrue(Screens.waitFor(() -> list.getCount() - 2 == count));
        Screens.idleFor(20);
        return Screens.texts(list);
    }

    private View row(int position) throws Exception {
        Screens.idleFor(20);
        // Adapter position p is child p + 1 because the header takes position 0, shifted by the
        // first visible position since getChildAt counts only views on screen; position 0 with
        // nothing scrolled is child 1.
        return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
    }

    private void type(String text, int debounce) throws Exception {
        ((EditText) screen.findViewById(R.id.search_editText)).setText(text);
        // The debounce time is idled away before settling, so the search the new text starts has
        // run; holdings tests pass 1000 ms, the watchlist 400.
        Screens.idleFor(debounce);
        Screens.settle();
    }

    /** Does this with the device off the network, then puts it back on. */
    private static void whileOffline(Runnable action) throws Exception {
        // offline returns the network it took down, and online puts that one back; settling in
        // between lets the action's failed request finish while still offline.
        NetworkInfo network = Screens.offline();
        action.run();
        Screens.settle();
        Screens.online(network);
    }

    /** Picks an option of the filter popup that a tap on the view opens. */
    private void pick(int filter, int option) throws Exception {
        // The popup is taken as the application's latest PopupWindow, so it must be the one this
        // click opened; the option serves as both position and id.
        screen.findViewById(filter).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.option_listView)).performItemClick(null, option, option);
        Screens.settle();
    }

    @Test
    public void holdingsSearchFilterRefreshAndOpenTheDetail() throws Exception {
        newUserLoggedIn();
        open(StockHoldActivity.class, R.id.hold_xListView);
        assertEquals(Arrays.asList("白糖府", "100101", "1000"), rows(3).subList(1, 4));
        type("红", 1000);
        assertTrue(rows(1).containsAll(Arrays.asList("红糖府", "500")));
        type("无此糖卡", 1000);
        // Waits for the list to empty before the empty-state text is checked.
        rows(0);
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("暂无持仓"));
        type("", 1000);
        pick(R.id.screen_textView, 2); // 大糖块: 1000 or more, not the largest holder (older users hold as many)
        assertTrue(rows(1).contains("白糖府"));
        pick(R.id.screen_textView, 3); // 其它
        assertTrue(rows(2).containsAll(Arrays.asList("红糖府", "冰糖府")));
        pick(R.id.screen_textView, 1); // 知府: the largest holder
        rows(0);
        pick(R.id.screen_textView, 0);
        rows(3);
        // sell 100 白糖府 at the bottom of its band (it fills), then pull the list down
        order("sell", "101", "9.45");
        // A pull-down: down at y 10, then move and up at y 400, all stamped with the same time t.
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
        }
        Screens.settle();
        // 1000 less the filled sell of 100 is 900, shown only once the pull reloads the list.
        assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("900")));
        // Position 1 is the first data row, just after the header.
        list.performItemClick(row(0), 1, 1);
        // The detail receives the bare unit id, not the 100-prefixed code.
        assertEquals("101", Screens.next().getStringExtra("stock_id"));
    }

    @Test
    public void watchlistSearchesPollsQuotesAndOpensTheDetail() throws Exception {
        watchlist();
        assertTrue(rows(3).containsAll(Arrays.asList("白糖府", "红糖府", "冰糖府")));
        String before = firstPrice();
        // With stock_is_trading false the screen must not poll quotes, so the price stays put even
        // after a fill moves it.
        PreferenceUtils.setPrefBoolean(screen, "stock_is_trading", false);
        order("buy", "101", "11.55"); // at the top of its band: it fills and moves the price
        // 5 s of idle, so a poll would have come due if polling were on.
        Screens.idleFor(5000);
        Screens.settle();
        assertEquals(before, firstPrice());
        PreferenceUtils.setPrefBoolean(screen, "stock_is_trading", true);
        Screens.idleFor(5000);
        Screens.settle();
        String polled = firstPrice();
        // Trading on again: the next poll shows the price the fill moved.
        assertNotEquals(before, polled);
        screen.findViewById(R.id.collection_edit_textView).performClick(); // no polling while editing
        order("buy", "101", "11.55");
        Screens.idleFor(5000);
        Screens.settle();
        assertEquals(polled, firstPrice());
        screen.findViewById(R.id.collection_edit_textView).performClick();
        type("冰", 400);
        rows(1);
        // The search leaves only unit 103, so its detail opens with id 103.
        row(0).performClick();
        assertEquals("103", Screens.next().getStringExtra("stock_id"));
    }

    private String firstPrice() throws Exception {
        return ((TextView) row(0).findViewById(R.id.price_textView)).getText().toString();
    }

    @Test
    public void watchlistDeletesTheCheckedCardsAndNeedsOneChecked() throws Exception {
        watchlist();
        rows(3);
        TextView edit = (TextView) screen.findViewById(R.id.collection_edit_textView);
        edit.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom_relativeLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkbox_linearLayout).getVisibility()); // the header's column
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.checkbox_linearLayout).getVisibility());
        screen.findViewById(R.id.collection_delete_button).performClick();
        // With nothing checked, delete only shows this toast.
        assertEquals("未选择要删除的自选糖卡", Screens.toast());
        CheckBox all = (CheckBox) screen.findViewById(R.id.select_all_checkBox);
        // Tapping one row checks only that row, so select-all stays off; tapping select-all then
        // checks all three.
        row(0).performClick();
        assertFalse(all.isChecked());
        all.performClick();
        // The next batch delete is answered with an HTML page instead of JSON, so the app reports
        // a parse error and keeps the cards; setting null afterwards lets the retry get the normal
        // reply.
        StubServer.setGatewayPage("/m/attention/batch-del", "<html><body>502 Bad Gateway</body></html>");
        screen.findViewById(R.id.collection_delete_button).performClick();
        Screens.settle();
        StubServer.setGatewayPage("/m/attention/batch-del", null);
        assertEquals("数据解析出错, 请稍候再试...", Screens.toast());
        screen.findViewById(R.id.collection_delete_button).performClick();
        Screens.settle();
        // The retry deletes all three: the list empties, edit mode ends, and the server's own
        // listpage reports a total of 0.
        rows(0);
        assertEquals("已删除 3 个自选", Screens.toast());
        assertEquals("编辑", edit.getText().toString());
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("暂无自选糖卡"));
        assertTrue(api("/m/attention/listpage", "pageno=1&pagesize=20&stock=").contains("\"total\":0"));
    }

    @Test
    public void watchlistLoadsTheSamePageAgainAfterAFailedLoadMore() throws Exception {
        newUserLoggedIn();
        // 21 units, one more than a page of 20, so the second page holds exactly one row.
        for (int unit = 101; unit <= 121; unit++) {
            api("/m/attention/add", "unitId=" + unit);
        }
        open(StockCollectionActivity.class, R.id.collection_xListView);
        rows(20);
        View more = Screens.footer(list);
        // The first load-more fails offline; the next click must ask for that same page again,
        // giving 21 rows.
        whileOffline(more::performClick);
        more.performClick();
        Screens.settle();
        rows(21);
    }

    private void watchlist() throws Exception {
        newUserLoggedIn();
        for (String unit : new String[]{"101", "102", "103"}) {
            api("/m/attention/add", "unitId=" + unit);
        }
        open(StockCollectionActivity.class, R.id.collection_xListView);
    }

    @Test
    public void pendingOrderIsRevokedAfterConfirmingAndTheListReloads() throws Exception {
        newUserLoggedIn();
        order("buy", "101", "9.45"); // both rest: at the bottom and top of their bands
        order("sell", "102", "9.02");
        open(StockRevokeActivity.class, R.id.revoke_xListView);
        // The newest order comes first, so row 0 is the sell of 102.
        assertTrue(rows(2).containsAll(Arrays.asList("红糖府(100102)", "卖出", "9.02", "白糖府(100101)", "买入", "9.45")));
        row(0).findViewById(R.id.revoke_button).performClick(); // the newest, the sell
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains("确定要撤单吗?"));
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        // Splitting on delegate_id gives n + 1 pieces for n orders: 3 means both orders still rest
        // after the cancel button.
        assertEquals(3, api("/m/myAccount/info", "").split("delegate_id").length);
        row(0).findViewById(R.id.revoke_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertFalse(rows(1).contains("红糖府(100102)"));
        assertEquals("撤单成功", Screens.toast());
        // One order left, so 2 pieces.
        assertEquals(2, api("/m/myAccount/info", "").split("delegate_id").length);
    }

    /** Today the user bought 白糖府 and 冰糖府 and sold 红糖府 (all filled), and a buy of 白糖府 rests. */
    private void records() throws Exception {
        newUserLoggedIn();
        order("buy", "101", "11.55");
        order("buy", "103", "16.50");
        order("sell", "102", "7.38");
        // 9.45 is the bottom of 101's band, so this buy rests and shows only among orders, not
        // trades.
        order("buy", "101", "9.45");
        open(StockRecordActivity.class, R.id.record_xListView);
    }

    @Test
    public void recordTypesDirectionsAndFundChangeTypes() throws Exception {
        records();
        assertTrue(rows(2).containsAll(Arrays.asList("冰糖府(100103)", "白糖府(100101)"))); // today's trades, buy
        pick(R.id.entrust_derection_linearLayout, 1);
        assertTrue(rows(1).contains("红糖府(100102)"));
        pick(R.id.type_linearLayout, 1); // today's orders, sell
        rows(1);
        // Direction 0 is buy: today's orders list all three buys, the resting one included, where
        // today's trades showed two.
        pick(R.id.entrust_derection_linearLayout, 0);
        rows(3);
        pick(R.id.type_linearLayout, 2); // trade history, with a date range
        rows(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_start_linearLayout).getVisibility());
        pick(R.id.type_linearLayout, 4); // fund details: a change type instead of the direction
        assertEquals(View.GONE, screen.findViewById(R.id.entrust_derection_linearLayout).getVisibility());
        // Only more than four fund rows are awaited, not an exact count.
        assertTrue(Screens.waitFor(() -> list.getCount() - 2 > 4));
        // Change type 9 leaves one row, the credit of +100000.00.
        pick(R.id.change_type_linearLayout, 9);
        assertTrue(rows(1).containsAll(Arrays.asList("系统增加", "+100000.00")));
        pick(R.id.type_linearLayout, 0);
        pick(R.id.type_linearLayout, 4); // the change type is back to all, and so is its label
        assertTrue(Screens.waitFor(() -> list.getCount() - 2 > 4));
        assertEquals("全部", Screens.text(screen, R.id.change_type_textView));
    }

    @Test
    public void recordDateRangeIsCheckedBeforeLoading() throws Exception {
        records();
        pick(R.id.type_linearLayout, 3); // order history
        rows(3);
        // Tapping the end date before a start date is set only shows a toast.
        screen.findViewById(R.id.time_end_linearLayout).performClick();
        assertEquals("请先选择起始日期...", Screens.toast());
        // Start tomorrow and end today is a reversed range, refused with a toast.
        date(R.id.time_start_linearLayout, 1);
        date(R.id.time_end_linearLayout, 0);
        assertEquals("时间范围选择出错...", Screens.toast());
        date(R.id.time_start_linearLayout, -1); // clears the end date
        // A start date without an end date makes the direction change ask for the end date, and
        // the 3 rows stay.
        pick(R.id.entrust_derection_linearLayout, 1);
        assertEquals("请选择结束日期...", Screens.toast());
        rows(3);
        // Yesterday to today, sells only: just the sell of 102.
        date(R.id.time_end_linearLayout, 0);
        assertTrue(rows(1).contains("红糖府(100102)"));
        // Two days ago to yesterday holds none of today's orders, so no rows.
        date(R.id.time_start_linearLayout, -2);
        date(R.id.time_end_linearLayout, -1);
        rows(0);
    }

    @Test
    public void fundDetailsLoadTheNextPageAfterAFullOne() throws Exception {
        newUserLoggedIn();
        for (int i = 0; i < 20; i++) {
            order("buy", "101", "9.45"); // each freezes its money: 20 fund entries, and the opening gift
        }
        open(StockRecordActivity.class, R.id.record_xListView);
        pick(R.id.type_linearLayout, 4);
        // 20 freezes plus the opening gift are 21 entries: a full page of 20 and one more on the
        // next page.
        rows(20);
        View more = Screens.footer(list);
        assertEquals(Arrays.asList("查看更多"), Screens.texts(more)); // the footer shows after a full page
        whileOffline(more::performClick); // a failed load-more stops loading and keeps the page
        more.performClick();
        Screens.settle();
        rows(21);
    }

    @Test
    public void holdingsAskAFailedPageAgain() throws Exception {
        newUserLoggedIn();
        for (int unit = 104; unit <= 122; unit++) { // buys at the top of each band fill: 21 holdings
            if (unit != 112) { // the big-holder ranking test counts 112's holders
                // 104 to 122 without 112 is 18 units, which with the user's 101 to 103 makes 21
                // holdings; the buy price is the highPrice the regex pulls out of the unit's
                // hold-stock-info reply.
                order("buy", String.valueOf(unit), api("/m/big-trade/hold-stock-info", "code=100" + unit).replaceAll(".*\"highPrice\":([0-9.]+).*", "$1"));
            }
        }
        open(StockHoldActivity.class, R.id.hold_xListView);
        rows(20);
        View more = Screens.footer(list);
        whileOffline(more::performClick);
        assertEquals("未连接到网络, 请稍候再试...", Screens.toast());
        more.performClick();
        Screens.settle();
        // The retry after the failed page yields the 21st holding.
        rows(21);
    }

    /** Picks a date, days from today, in the start or end date picker. */
    private void date(int field, int days) throws Exception {
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        // Calendar.add carries across months and years; for example -1 on the first of a month
        // gives the previous month's last day. MONTH is 0-based, as updateDate expects.
        day.add(Calendar.DATE, days);
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
    }

    private static void newUserLoggedIn() throws Exception {
        login(newUser(), PASSWORD);
        // The login counts as done once the basic_account_name preference is non-empty.
        assertTrue(Screens.waitFor(() -> !PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "basic_account_name", "").isEmpty()));
        StubServer.setTrading(true);
    }

    /** Places an order of 100 as the buy and sell screens do. */
    private static void order(String side, String unit, String price) throws Exception {
        // Each order first needs a request id for its unit; the regex keeps just the request_id
        // value from the JSON reply.
        String id = api("/m/request/id", "unitId=" + unit).replaceAll(".*\"request_id\":\"([^\"]+)\".*", "$1");
        // Example: order("buy", "101", "9.45") posts
        // buyStockCode=100101&buyPrice=9.45&buyAmount=100&requestId=<id> to /m/trade/buy.
        api("/m/trade/" + side, side + "StockCode=100" + unit + "&" + side + "Price=" + price + "&" + side + "Amount=100&requestId=" + id);
    }

    /** Posts to the stand-in as the logged-in user, with the ST the app holds. */
    private static String api(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://localhost" + path).openConnection();
        c.setDoOutput(true);
        // The cas-client-st header carries the ticket the app saved under basic_st, so these
        // requests act as the same user as the app.
        c.setRequestProperty("cas-client-st", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "basic_st", ""));
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole reply body as one string; an empty body
        // makes it throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
