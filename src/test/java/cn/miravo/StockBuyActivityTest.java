/*
 * Drives the buy screen through its UI against StubServer with trading switched on. Each test logs
 * a new user in, opens a stock's detail screen and presses its Buy button, then types into the
 * fields and waits for the screen's texts. Each wait polls a condition through Screens.waitFor and
 * is followed by an assert, so a mismatch shows the actual text. The first test checks the buyable
 * amount, places two orders, and checks the money they lock. The second walks the screen's local
 * checks in turn and ends with a server refusal. fromDetail and submit are also used by the sell
 * test.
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

/** J7: buying from the detail screen's Buy button; the orders then show as pending and lock money. */
public class StockBuyActivityTest extends AppTest {

    @Test
    public void buysTwiceFromTheDetailAndTheOrdersShowPendingWithTheirMoneyLocked() throws Exception {
        StubServer.setTrading(true);
        Intent main = login(newUser(), PASSWORD);
        StockBuyActivity buy = openBuy("103");
        assertEquals("100103", Screens.text(buy, R.id.code_textView));
        assertEquals("冰糖府", Screens.text(buy, R.id.name_textView));
        // The default price in cents divides the 10000000 cents a new user holds. At 10.00 that is
        // 10000000 / 1000 = 10000 buyable.
        String quoted = String.valueOf(10000000 / Math.round(Double.parseDouble(Screens.text(buy, R.id.price_editText)) * 100));
        await(buy, R.id.amount_textView, quoted);
        assertEquals("100", Screens.text(buy, R.id.number_editText));

        // the buyable amount follows the price one second after it changes
        Screens.type(buy, R.id.price_editText, "13.50");
        // After 900 ms the amount still shows the old price's figure. The next 100 ms completes
        // the second, and 10000000 / 1350 gives 7407.
        Screens.idleFor(900);
        Screens.settle();
        assertEquals(quoted, Screens.text(buy, R.id.amount_textView));
        Screens.idleFor(100);
        await(buy, R.id.amount_textView, "7407");
        submit(buy, R.id.sotck_buy_submit_button);
        assertEquals("买入委托已提交", Screens.toast());

        // The first order of 100 at 13.50 locks 135000 cents and leaves 9865000. At 13.60 the
        // buyable amount is therefore 9865000 / 1360 = 7253 by integer division.
        buy = openBuy("103");
        Screens.type(buy, R.id.price_editText, "13.60");
        Screens.idleFor(1000);
        await(buy, R.id.amount_textView, String.valueOf(9865000 / 1360));
        Screens.type(buy, R.id.number_editText, "200");
        submit(buy, R.id.sotck_buy_submit_button);

        // The pending list fills after the screen opens, so the test waits until the revoke text
        // is among the drawn texts.
        final Activity pending = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockRevokeActivity.class));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(pending.getWindow().getDecorView()).contains("撤单");
            }
        });
        // The list's toString joins every text with ", ". Each pattern is checked against the
        // whole string, so the two orders may appear in either order.
        String rows = Screens.texts(pending.getWindow().getDecorView()).toString();
        assertTrue(rows, rows.matches(".*冰糖府\\(100103\\), 买入, 状态: , 已报, 时间: , [-0-9: ]+, 委托价: , 13.60, 委托量: , 200, .*"));
        assertTrue(rows, rows.matches(".*冰糖府\\(100103\\), 买入, 状态: , 已报, 时间: , [-0-9: ]+, 委托价: , 13.50, 委托量: , 100, .*"));

        // Frozen money is 13.50 × 100 + 13.60 × 200 = 1350 + 2720 = 4070, and the available money
        // is 100000 − 4070 = 95930.
        Activity home = Screens.open(main);
        home.findViewById(R.id.account_radioButton).performClick();
        await(home, R.id.frozen_money_textView, "4,070.000");
        assertEquals("95,930.000", Screens.text(home, R.id.available_money_textView));
    }

    @Test
    public void checksTheOrderInTurnAndShowsTheServersRefusal() throws Exception {
        StubServer.setTrading(true);
        login(newUser(), PASSWORD);
        StockBuyActivity buy = openBuy("101");

        // The trading flag is read when submit is pressed, so clearing it makes the first check
        // fail before any field is looked at.
        PreferenceUtils.setPrefBoolean(buy, "stock_is_trading", false);
        click(buy);
        assertEquals("当前非糖市交易时间段, 禁止交易.", Screens.toast());
        PreferenceUtils.setPrefBoolean(buy, "stock_is_trading", true);

        Screens.type(buy, R.id.price_editText, "");
        click(buy);
        assertEquals("请输入购买价格.", Screens.toast());
        Screens.type(buy, R.id.price_editText, ".");
        click(buy);
        assertEquals("请输入正确的价格.", Screens.toast());
        Screens.type(buy, R.id.price_editText, "10.00");
        Screens.idleFor(1000);
        await(buy, R.id.amount_textView, "10000");

        Screens.type(buy, R.id.number_editText, "");
        click(buy);
        assertEquals("请输入购买量.", Screens.toast());
        Screens.type(buy, R.id.number_editText, "0");
        click(buy);
        assertEquals("请输入购买量.", Screens.toast());
        // 10001 is one over the 10000 buyable at 10.00. The eleven-digit count that follows draws
        // the format message rather than the over-limit one.
        Screens.type(buy, R.id.number_editText, "10001");
        click(buy);
        assertEquals("已超出总可买量, 请重新输入.", Screens.toast());
        Screens.type(buy, R.id.number_editText, "99999999999");
        click(buy);
        assertEquals("请输入正确的购买量.", Screens.toast());

        // the server refuses a price outside the day's band: its message shows and the screen stays
        Screens.type(buy, R.id.price_editText, "1.00");
        Screens.type(buy, R.id.number_editText, "100");
        click(buy);
        Screens.awaitToast("价格须在 9.45 至 11.55 之间");
        assertEquals("价格须在 9.45 至 11.55 之间", Screens.toast());
        assertFalse(buy.isFinishing());
    }

    private static StockBuyActivity openBuy(String stockId) throws Exception {
        StockBuyActivity buy = fromDetail(stockId, R.id.stock_buy_button);
        await(buy, R.id.number_editText, "100");
        return buy;
    }

    /** Opens the stock's detail as the app does and, once it has loaded, presses its Buy or Sell button; opens that screen. */
    static <T extends Activity> T fromDetail(String stockId, final int button) throws Exception {
        final Activity info = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockInfoActivity.class)
                .putExtra("stock_id", stockId));
        final Intent[] next = {null};
        // The press is repeated inside the poll until one press starts a screen. A press made
        // before the detail has loaded therefore does not end the test.
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                info.findViewById(button).performClick();
                return (next[0] = Screens.next()) != null;
            }
        });
        return Screens.open(next[0]);
    }

    private static void click(Activity buy) {
        buy.findViewById(R.id.sotck_buy_submit_button).performClick();
    }

    /** Submits an order the server takes with the screen's submit button: the screen closes. */
    static void submit(final Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // The toast is the failure message, so a refused order shows why the screen stayed open.
        assertTrue(Screens.toast(), screen.isFinishing());
    }

    /**
     * Used for texts that server responses fill in. It returns once the field reads the expected
     * text, and the assert after the wait reports the actual text if the wait ends without a
     * match.
     */
    private static void await(final Activity screen, final int id, final String expected) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(Screens.text(screen, id));
            }
        });
        assertEquals(expected, Screens.text(screen, id));
    }
}
