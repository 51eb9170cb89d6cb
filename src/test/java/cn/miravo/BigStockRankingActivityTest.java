/*
 * Checks a stock's big-holder ranking through the app's own screens against the stub server. The
 * first test has two new users buy 300 and 100 cards of stock 112. It opens the ranking from the
 * stock detail's top-right button and checks each row's rank, badge and bar width. The second test
 * opens a unit's ranking online and then offline, and expects the same rows with no toast.
 */
package cn.miravo;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6: the big holders of a stock, opened from its detail, with bars by their share of the biggest holding. */
public class BigStockRankingActivityTest extends AppTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void detailsTopRightButtonListsTheHoldersBiggestFirstWithTheirBars() throws Exception {
        // Trading is switched on so that the two buy orders below are taken.
        StubServer.setTrading(true);
        buy(newUser(), "300");
        buy(newUser(), "100");

        Activity info = Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockInfoActivity.class)
                .putExtra("stock_id", "112"));
        info.findViewById(R.id.top_right_imageView).performClick();
        Activity ranking = Screens.open(Screens.next());
        assertEquals("大糖块排行", Screens.text(ranking, R.id.title_textView));
        ListView holders = (ListView) ranking.findViewById(R.id.lv_stock_ranking);
        assertEquals(2, holders.getChildCount());
        // Each row's bar width is kept so it can be compared, after the loop, with the full width
        // of the layout's own bar.
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            TextView rank = (TextView) holders.getChildAt(i).findViewById(R.id.iv_uers_count);
            assertEquals(String.valueOf(i + 1), rank.getText().toString());
            assertEquals(R.mipmap.redround, shadowOf(rank.getBackground()).getCreatedFromResId());
            widths[i] = holders.getChildAt(i).findViewById(R.id.pb_ratio).getLayoutParams().width;
        }
        // on a dense screen too the leader's bar is the full bar and 100 of 300 cards a third of it
        View bar = LayoutInflater.from(ranking).inflate(R.layout.big_sugar, null).findViewById(R.id.pb_ratio);
        // Passing 0 for both specs measures the bar with no constraint, so its measured width is
        // the layout's natural full width.
        bar.measure(0, 0);
        assertEquals(bar.getMeasuredWidth(), widths[0]);
        // The second holder's bar is the leader's width times 0.33, cut to an int. A 300-pixel
        // leader bar gives 99.
        assertEquals((int) (widths[0] * 0.33f), widths[1]);
    }

    @Test
    public void offlineItShowsTheKeptRanking() throws Exception {
        login(newUser(), PASSWORD);
        Intent ranking = new Intent(RuntimeEnvironment.getApplication(), BigStockRankingActivity.class)
                .putExtra("unit_id", "101");
        int online = ((ListView) Screens.open(ranking).findViewById(R.id.lv_stock_ranking)).getChildCount();
        Screens.offline();
        // Toasts from the online visit are cleared, so the null check below sees only what the
        // offline visit showed.
        ShadowToast.reset();
        assertEquals(online, ((ListView) Screens.open(ranking).findViewById(R.id.lv_stock_ranking)).getChildCount());
        assertNull(Screens.toast());
    }

    /** A user buys cards of stock 112 through its detail's Buy screen. */
    private static void buy(String mobile, String amount) throws Exception {
        // Each buyer logs in first so that the order is placed under that user's session.
        login(mobile, PASSWORD);
        buy(Screens.open(new Intent(RuntimeEnvironment.getApplication(), StockInfoActivity.class)
                .putExtra("stock_id", "112")), "14.50", amount);
    }
}
