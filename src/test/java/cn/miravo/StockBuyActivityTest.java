package cn.miravo;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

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
        Intent main = signIn();
        StockBuyActivity buy = openBuy("103");
        assertEquals("100103", text(buy, R.id.code_textView));
        assertEquals("冰糖府", text(buy, R.id.name_textView));
        String quoted = String.valueOf(10000000 / Math.round(Double.parseDouble(text(buy, R.id.price_editText)) * 100));
        await(buy, R.id.amount_textView, quoted);
        assertEquals("100", text(buy, R.id.number_editText));

        // the buyable amount follows the price one second after it changes
        set(buy, R.id.price_editText, "13.50");
        Screens.idleFor(900);
        Screens.settle();
        assertEquals(quoted, text(buy, R.id.amount_textView));
        Screens.idleFor(100);
        await(buy, R.id.amount_textView, "7407");
        submit(buy);
        assertEquals("买入委托已提交", Screens.toast());

        buy = openBuy("103");
        set(buy, R.id.price_editText, "13.60");
        Screens.idleFor(1000);
        await(buy, R.id.amount_textView, String.valueOf(9865000 / 1360));
        set(buy, R.id.number_editText, "200");
        submit(buy);

        final Activity pending = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockRevokeActivity.class));
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.texts(pending.getWindow().getDecorView()).contains("撤单");
            }
        });
        String rows = Screens.texts(pending.getWindow().getDecorView()).toString();
        assertTrue(rows, rows.matches(".*冰糖府\\(100103\\), 买入, 状态: , 已报, 时间: , [-0-9: ]+, 委托价: , 13.60, 委托量: , 200, .*"));
        assertTrue(rows, rows.matches(".*冰糖府\\(100103\\), 买入, 状态: , 已报, 时间: , [-0-9: ]+, 委托价: , 13.50, 委托量: , 100, .*"));

        Activity home = Screens.open(main);
        home.findViewById(R.id.account_radioButton).performClick();
        await(home, R.id.frozen_money_textView, "4,070.000");
        assertEquals("95,930.000", text(home, R.id.available_money_textView));
    }

    @Test
    public void checksTheOrderInTurnAndShowsTheServersRefusal() throws Exception {
        signIn();
        StockBuyActivity buy = openBuy("101");

        PreferenceUtils.setPrefBoolean(buy, "stock_is_trading", false);
        click(buy);
        assertEquals("当前非糖市交易时间段, 禁止交易.", Screens.toast());
        PreferenceUtils.setPrefBoolean(buy, "stock_is_trading", true);

        set(buy, R.id.price_editText, "");
        click(buy);
        assertEquals("请输入购买价格.", Screens.toast());
        set(buy, R.id.price_editText, ".");
        click(buy);
        assertEquals("请输入正确的价格.", Screens.toast());
        set(buy, R.id.price_editText, "10.00");
        Screens.idleFor(1000);
        await(buy, R.id.amount_textView, "10000");

        set(buy, R.id.number_editText, "");
        click(buy);
        assertEquals("请输入购买量.", Screens.toast());
        set(buy, R.id.number_editText, "0");
        click(buy);
        assertEquals("请输入购买量.", Screens.toast());
        set(buy, R.id.number_editText, "10001");
        click(buy);
        assertEquals("已超出总可买量, 请重新输入.", Screens.toast());
        set(buy, R.id.number_editText, "99999999999");
        click(buy);
        assertEquals("请输入正确的购买量.", Screens.toast());

        // the server refuses a price outside the day's band: its message shows and the screen stays
        set(buy, R.id.price_editText, "1.00");
        set(buy, R.id.number_editText, "100");
        click(buy);
        awaitToast("价格须在 9.45 至 11.55 之间");
        assertFalse(buy.isFinishing());
    }

    /** A new user logged in; waits for the login to move on, which a settle alone can miss on a busy machine. */
    private static Intent signIn() throws Exception {
        StubServer.setTrading(true);
        final Intent[] main = {login(newUser(), PASSWORD)};
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main[0] != null || (main[0] = Screens.next()) != null;
            }
        });
        return main[0];
    }

    /** Opens the stock's detail as the app does and, once it has loaded, presses its Buy button. */
    private static StockBuyActivity openBuy(String stockId) throws Exception {
        final Activity info = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockInfoActivity.class)
                .putExtra("stock_id", stockId));
        final Intent[] next = {null};
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                info.findViewById(R.id.stock_buy_button).performClick();
                return (next[0] = Screens.next()) != null;
            }
        });
        StockBuyActivity buy = Screens.open(next[0]);
        await(buy, R.id.number_editText, "100");
        return buy;
    }

    private static void click(Activity buy) {
        buy.findViewById(R.id.sotck_buy_submit_button).performClick();
    }

    /** Submits an order the server takes: the screen closes. */
    private static void submit(final Activity buy) throws Exception {
        click(buy);
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buy.isFinishing();
            }
        });
        assertTrue(Screens.toast(), buy.isFinishing());
    }

    private static void awaitToast(final String expected) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(Screens.toast());
            }
        });
        assertEquals(expected, Screens.toast());
    }

    private static void await(final Activity screen, final int id, final String expected) throws Exception {
        Screens.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(screen, id));
            }
        });
        assertEquals(expected, text(screen, id));
    }

    private static void set(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
