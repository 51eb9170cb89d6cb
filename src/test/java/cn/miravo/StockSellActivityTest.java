/*
 * Drives the sell screen through its UI against StubServer with trading on, reusing fromDetail and
 * submit from the buy test. A new user holds 500 cards of 102 and 1000 of 101, which the screen
 * shows as the sellable amount once it loads. openSell returns only after the count field holds
 * its default 100. The first test sells twice and then reads the pending list and the remaining
 * sellable amount. The second steps through the screen's local checks in turn and ends with the
 * server refusing the price.
 */
package cn.miravo;

import android.app.Activity;
import android.content.Intent;

import cn.miravo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J8: selling a held stock from the detail screen's Sell button; the orders then show as pending. */
public class StockSellActivityTest extends AppTest {

    @Test
    public void sellsAHeldStockTwiceAndTheOrdersShowPendingWithTheirCardsHeld() throws Exception {
        StubServer.setTrading(true);
        login(newUser(), PASSWORD);
        StockSellActivity sell = openSell("102");
        assertEquals("100102", Screens.text(sell, R.id.code_textView));
        assertEquals("红糖府", Screens.text(sell, R.id.name_textView));
        assertEquals("500", Screens.text(sell, R.id.amount_textView));
        Screens.type(sell, R.id.price_editText, "9.00");
        // submit waits for the screen to finish after the server takes the order. The default
        // count of 100 is what gets sold.
        StockBuyActivityTest.submit(sell, R.id.sotck_sell_submit_button);
        assertEquals("卖出委托已提交", Screens.toast());

        // the first order holds its 100 cards back
        sell = openSell("102");
        // The 500 held, less the 100 in the pending order, leaves 400.
        assertEquals("400", Screens.text(sell, R.id.amount_textView));
        Screens.type(sell, R.id.price_editText, "8.90");
        Screens.type(sell, R.id.number_editText, "150");
        StockBuyActivityTest.submit(sell, R.id.sotck_sell_submit_button);

        // The pending list is ready once its revoke text appears. Its texts are joined with ", "
        // and matched with one pattern per order.
        final Activity pending = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockRevokeActivity.class));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(pending.getWindow().getDecorView()).contains("撤单");
            }
        });
        String rows = Screens.texts(pending.getWindow().getDecorView()).toString();
        assertTrue(rows, rows.matches(".*红糖府\\(100102\\), 卖出, 状态: , 已报, 时间: , [-0-9: ]+, 委托价: , 8.90, 委托量: , 150, .*"));
        assertTrue(rows, rows.matches(".*红糖府\\(100102\\), 卖出, 状态: , 已报, 时间: , [-0-9: ]+, 委托价: , 9.00, 委托量: , 100, .*"));
        // The 400, less the second order's 150, leaves 250 sellable.
        assertEquals("250", Screens.text(openSell("102"), R.id.amount_textView));
    }

    @Test
    public void checksTheOrderInTurnAndShowsTheServersRefusal() throws Exception {
        StubServer.setTrading(true);
        login(newUser(), PASSWORD);
        StockSellActivity sell = openSell("101");
        // This sellable 1000 is what makes 1001 one too many further down.
        assertEquals("1000", Screens.text(sell, R.id.amount_textView));

        // The trading flag is checked before any field, so the price and count are left as they
        // are.
        PreferenceUtils.setPrefBoolean(sell, "stock_is_trading", false);
        click(sell);
        assertEquals("当前非糖市交易时间段, 禁止交易.", Screens.toast());
        PreferenceUtils.setPrefBoolean(sell, "stock_is_trading", true);

        Screens.type(sell, R.id.price_editText, "");
        click(sell);
        assertEquals("请输入售出价格.", Screens.toast());
        Screens.type(sell, R.id.price_editText, ".");
        click(sell);
        assertEquals("请输入正确的价格.", Screens.toast());
        // 20.00 is kept for the rest of the test, and it is this price that the server refuses at
        // the end.
        Screens.type(sell, R.id.price_editText, "20.00");

        Screens.type(sell, R.id.number_editText, "");
        click(sell);
        assertEquals("请输入售出数量.", Screens.toast());
        Screens.type(sell, R.id.number_editText, "0");
        click(sell);
        assertEquals("请输入售出数量.", Screens.toast());
        Screens.type(sell, R.id.number_editText, "1001");
        click(sell);
        assertEquals("已超出总可卖量, 请重新输入.", Screens.toast());
        // The eleven-digit count draws the format message rather than the over-limit one.
        Screens.type(sell, R.id.number_editText, "99999999999");
        click(sell);
        assertEquals("请输入正确的售出数量.", Screens.toast());

        // the server refuses a price outside the day's band: its message shows and the screen stays
        Screens.type(sell, R.id.number_editText, "100");
        // Every local check passes now, so the order goes to the server. awaitToast holds until
        // the server's message shows, and the screen stays open.
        click(sell);
        Screens.awaitToast("价格须在 9.45 至 11.55 之间");
        assertEquals("价格须在 9.45 至 11.55 之间", Screens.toast());
        assertFalse(sell.isFinishing());
    }

    /** Opens the stock's detail as the app does, presses its Sell button once it has loaded, waits for the amounts. */
    private static StockSellActivity openSell(String stockId) throws Exception {
        final StockSellActivity sell = StockBuyActivityTest.fromDetail(stockId, R.id.stock_sell_button);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.text(sell, R.id.number_editText).equals("100");
            }
        });
        return sell;
    }

    private static void click(Activity sell) {
        sell.findViewById(R.id.sotck_sell_submit_button).performClick();
    }
}
