/*
 * Tests the sale record list when a seller names a buyer. Each sale waits for the buyer to agree
 * or refuse, and an agreed sale then waits for the seller to confirm or cancel. The buy-record
 * helpers are reused to filter rows, answer confirm dialogs and check that a failed pull or
 * load-more keeps the first page.
 */
package cn.miravo;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;

import cn.miravo.utils.PreferenceUtils;

import static cn.miravo.ExchangeBuyRecordActivityTest.action;
import static cn.miravo.ExchangeBuyRecordActivityTest.pick;
import static cn.miravo.ExchangeBuyRecordActivityTest.failedPullAndLoadMoreLoseNoPage;
import static cn.miravo.ExchangeBuyRecordActivityTest.row;
import static cn.miravo.ExchangeBuyRecordActivityTest.rows;
import static cn.miravo.fragment.ExchangeSellFragmentTest.apply;
import static cn.miravo.fragment.ExchangeSellFragmentTest.exchangeTab;
import static cn.miravo.fragment.ExchangeSellFragmentTest.form;
import static cn.miravo.fragment.ExchangeSellFragmentTest.records;
import static cn.miravo.fragment.ExchangeSellFragmentTest.texts;
import static cn.miravo.fragment.ExchangeSellFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExchangeSellRecordActivityTest extends AppTest {

    @Test
    public void theBuyerChosenAndThenTheSellerAgreeOrCancel() throws Exception {
        String seller = newUser();
        View form = form(exchangeTab(seller), false);
        // Three sales of different units are each named to bob, so every one starts out waiting on
        // the buyer.
        for (String[] sale : new String[][]{{"100101", "10.50", "350"}, {"100102", "8.20", "450"}, {"100103", "15.00", "150"}}) {
            assertEquals("已提交, 等待 bob 确认", apply(form, sale[0], sale[1], sale[2], "bob"));
        }
        // BOB is the pre-registered user that the sales above name.
        Activity records = records(form(exchangeTab(BOB), false));
        ListView list = (ListView) records.findViewById(R.id.record_xListView);
        pick(records, R.id.change_type_linearLayout, 1);
        // Bob agrees to 100101 and 100103 and refuses 100102, which then reads as cancelled at
        // once.
        assertEquals("一旦确认不可退回, 请谨慎操作?", action(row(list, "白糖府(100101)", "成交数量: 350", "状态: 待您确认"), R.id.ok_button));
        assertEquals("已同意, 等待卖方确认", Screens.toast());
        action(row(list, "冰糖府(100103)", "成交数量: 150", "状态: 待您确认"), R.id.ok_button);
        assertEquals("确定要取消吗?", action(row(list, "红糖府(100102)", "成交数量: 450", "状态: 待您确认"), R.id.cancel_button));
        assertEquals("已拒绝该交易", Screens.toast());
        assertTrue(Screens.texts(row(list, "红糖府(100102)", "成交数量: 450")).contains("状态: 已取消"));

        form = form(exchangeTab(seller), false);
        records = records(form);
        list = (ListView) records.findViewById(R.id.record_xListView);
        // Back with the seller, all three sales are listed. 100101 is confirmed and completes, and
        // 100103, though agreed by bob, can still be cancelled by the seller.
        assertEquals(3, rows(list).size());
        assertEquals("一旦确认不可退回, 请谨慎操作?", action(row(list, "白糖府(100101)", "状态: 待您确认", "买方: bob"), R.id.ok_button));
        assertEquals("交易完成", Screens.toast());
        assertEquals("确定要取消吗?", action(row(list, "冰糖府(100103)", "状态: 待您确认"), R.id.cancel_button));
        assertEquals("已取消该交易", Screens.toast());
        assertTrue(Screens.texts(row(list, "白糖府(100101)")).contains("状态: 已完成"));
        // Status option 3 lists two of the three rows. Type option 1 then lists none and shows the
        // empty-list hint instead.
        pick(records, R.id.change_status_linearLayout, 3);
        assertEquals(2, rows(list).size());
        pick(records, R.id.change_type_linearLayout, 1);
        assertEquals(Arrays.asList(0, View.VISIBLE), Arrays.asList(rows(list).size(), records.findViewById(R.id.record_xListView_hint_textView).getVisibility()));
        // After the completed 350-card sale of 100101, the sell form shows 650 as that unit's
        // amount.
        type(form, R.id.code_editText, "100101");
        assertEquals("650", texts(form, R.id.amount_textView).get(0));
    }

    @Test
    public void aFailedPullOrLoadMoreLosesNoPage() throws Exception {
        View form = form(exchangeTab(newUser()), false);
        // Twenty sales of unit 101 and one of unit 103 make 21 rows, one more than a page.
        for (int i = 0; i < 21; i++) {
            sale(i < 20 ? "101" : "103", i < 20 ? "10.50" : "15.00");
        }
        Activity records = records(form);
        failedPullAndLoadMoreLoseNoPage((ListView) records.findViewById(R.id.record_xListView));
    }

    /** Applies to sell 50 of the card to bob (1002 on the stand-in) under the session's ticket (bulk data). */
    private static void sale(String unit, String price) throws Exception {
        // Each bulk sale is for 50 cards to buyer 1002. It is sent with the ticket saved at login,
        // in the cas-client-st header.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost/m/big-trade/sale").openConnection();
        connection.setRequestProperty("cas-client-st", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "basic_st", ""));
        connection.setDoOutput(true);
        connection.getOutputStream().write(("unitId=" + unit + "&num=50&stockLockDate=0&buyer=1002&price=" + price).getBytes("UTF-8"));
        assertTrue(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"success\":true"));
    }
}
