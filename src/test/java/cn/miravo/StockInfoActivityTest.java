/*
 * Checks the stock detail screen against StubServer: its header, order book and trades while
 * logged out, quote polling driven by the stock_is_trading preference, and the watchlist star.
 * Each check opens StockInfoActivity with a stock_id extra through detail(). rows() reads the list
 * under the active tab back as one string per row, built from each row view's texts. Clicking the
 * trades text switches the tab, after which rows() returns trades instead of the book.
 */
package cn.miravo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.miravo.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: a stock's detail with its order book and trades, polling, the watchlist star, and Buy/Sell when logged out. */
public class StockInfoActivityTest extends AppTest {

    @Test
    public void showsQuoteOrderBookAndTradesAndLoggedOutBuyOrSellAsksForLogin() throws Exception {
        Activity info = detail("124");
        assertEquals("花生糖府(100124)", Screens.text(info, R.id.stock_name_and_code_textView));
        assertTrue(Screens.text(info, R.id.stock_price_textView).matches("0\\.0\\d"));
        // Logged out, the watchlist star is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.stock_collection_imageView).getVisibility());

        // sell ten down to sell one, then buy one to buy ten; this cheap card has fewer than ten bids
        List<String> book = rows(info);
        assertEquals(20, book.size());
        assertTrue(book.get(0), book.get(0).matches("卖十 0\\.\\d\\d \\d+00"));
        assertTrue(book.get(10), book.get(10).matches("买一 0\\.0\\d \\d+00"));
        assertEquals("买十 -- --", book.get(19));

        info.findViewById(R.id.stock_trades_textView).performClick();
        List<String> trades = rows(info);
        assertEquals(12, trades.size());
        assertTrue(trades.get(0), trades.get(0).matches("\\d\\d:\\d\\d:\\d\\d 0\\.0\\d \\d+00"));

        // Logged out, Buy starts LoginActivity and closes the detail, so a fresh detail is opened
        // before trying Sell.
        info.findViewById(R.id.stock_buy_button).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(info.isFinishing());
        info = detail("124");
        info.findViewById(R.id.stock_sell_button).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(info.isFinishing());
    }

    @Test
    public void pollsTheQuoteEveryFiveSecondsOnlyWhileTrading() throws Exception {
        StubServer.setTrading(true);
        login(newUser(), PASSWORD);
        Activity info = detail("111");
        String price = Screens.text(info, R.id.stock_price_textView);

        // The order placed here at 4.90 is what the later poll is expected to show as a new price
        // and a 100-card trade.
        buy(info, "4.90", "100");

        // With the flag off, a full five seconds pass and the price stays as first shown.
        PreferenceUtils.setPrefBoolean(info, "stock_is_trading", false);
        Screens.idleFor(5000);
        Screens.settle();
        assertEquals(price, Screens.text(info, R.id.stock_price_textView));

        // Turned back on, the next five-second tick brings a different price. The newest trade row
        // then ends with that price and the 100 cards ordered.
        PreferenceUtils.setPrefBoolean(info, "stock_is_trading", true);
        Screens.idleFor(5000);
        Screens.settle();
        String now = Screens.text(info, R.id.stock_price_textView);
        assertNotEquals(price, now);
        info.findViewById(R.id.stock_trades_textView).performClick();
        assertTrue(rows(info).get(0), rows(info).get(0).endsWith(" " + now + " 100"));
    }

    @Test
    public void starAddsAndRemovesTheStockFromTheWatchlistAndHidesForAHeldOne() throws Exception {
        login(newUser(), PASSWORD);
        Activity info = detail("104");
        ImageView star = (ImageView) info.findViewById(R.id.stock_collection_imageView);
        assertEquals(View.VISIBLE, star.getVisibility());
        // getCreatedFromResId tells which mipmap the drawable came from, so the icon is checked
        // without comparing bitmaps.
        assertEquals(R.mipmap.icon_more_collection_normal, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        Screens.settle();
        assertEquals("已加入自选", Screens.toast());
        assertEquals(R.mipmap.icon_more_collection_checked, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A new detail for the same stock shows the checked star, so the watchlist change outlives
        // the screen.
        star = (ImageView) detail("104").findViewById(R.id.stock_collection_imageView);
        assertEquals(R.mipmap.icon_more_collection_checked, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        Screens.settle();
        assertEquals("已移出自选", Screens.toast());
        assertEquals(R.mipmap.icon_more_collection_normal, shadowOf(star.getDrawable()).getCreatedFromResId());

        // A new user holds stock 101, so its star is hidden.
        assertEquals(View.GONE, detail("101").findViewById(R.id.stock_collection_imageView).getVisibility());
    }

    private static Activity detail(String id) throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockInfoActivity.class).putExtra("stock_id", id));
    }

    /** The rows of the order book or trades tab as drawn: each row's texts joined by spaces. */
    private static List<String> rows(Activity info) {
        ListView list = (ListView) info.findViewById(R.id.stock_xListView);
        // The list carries header or footer views. The wrapped adapter's count covers only the
        // data rows.
        ListAdapter items = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            // A null convertView makes each row a fresh view, so no view is reused between rows.
            rows.add(String.join(" ", Screens.texts(items.getView(i, null, list))));
        }
        return rows;
    }
}
