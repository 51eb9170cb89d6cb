/*
 * Checks what the home tab, the platform tab and the stock detail screen show after
 * Screens.offline removes the active network. Where a kept answer is wanted, the screen is first
 * opened online, then opened again offline and its texts compared; the toast count or text tells
 * whether the no-network path ran.
 */
package cn.miravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The presenters keep the last answer of each list and detail and show it when the device is offline. */
public class OfflinePagesTest extends AppTest {

    /**
     * Toast text shown when a page has nothing kept to show offline.
     */
    private static final String NO_NETWORK = "未连接到网络, 请稍候再试...";

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsTheKeptRankingsOffline() throws Exception {
        List<String> online = Screens.texts(Screens.open(new Intent(app, MainActivity.class)).findViewById(R.id.content_frameLayout));
        assertTrue(online.contains("涨幅榜"));
        Screens.offline();
        // Drops the online visit's toasts so the count below covers only the offline open.
        ShadowToast.reset();
        Activity main = Screens.open(new Intent(app, MainActivity.class));
        // The offline texts must match the online ones in full and in the same order.
        assertEquals(online, Screens.texts(main.findViewById(R.id.content_frameLayout)));
        // No toast at all: the kept answers were shown without any network message.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void offlineWithNothingKeptShowsNoNetwork() throws Exception {
        Screens.offline();
        Activity main = Screens.open(new Intent(app, MainActivity.class));
        // the carousel and the four rankings each tell of it
        assertEquals(5, ShadowToast.shownToastCount());
        assertEquals(NO_NETWORK, Screens.toast());
        main.findViewById(R.id.platform_radioButton).performClick();
        Screens.settle();
        // The platform tab, with nothing kept, shows a retry text in place of its list.
        assertTrue(Screens.texts(main.findViewById(R.id.content_frameLayout)).contains("未连接到网络, 点击重试"));
    }

    @Test
    public void stockDetailShowsTheKeptDetailOfThatStockOffline() throws Exception {
        List<String> online = Screens.texts(detail("101").getWindow().getDecorView());
        assertTrue(online.contains("白糖府(100101)"));
        Screens.offline();
        List<String> kept = Screens.texts(detail("101").getWindow().getDecorView());
        assertTrue(kept.contains("白糖府(100101)"));
        // No retry text, so the detail came from what was kept.
        assertFalse(kept.contains("未连接到网络, 点击重试"));

        // Stock 102 was never opened online, so nothing is kept for it: what is kept belongs to
        // each stock id, not to the screen as a whole.
        List<String> other = Screens.texts(detail("102").getWindow().getDecorView());
        assertTrue(other.contains("未连接到网络, 点击重试"));
        assertEquals(NO_NETWORK, Screens.toast());
    }

    private Activity detail(String stockId) throws Exception {
        return Screens.open(new Intent(app, StockInfoActivity.class).putExtra("stock_id", stockId));
    }
}
