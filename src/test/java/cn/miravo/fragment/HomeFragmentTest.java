/*
 * Tests the home tab: a carousel of four leading stocks whose dots mark the current page and which
 * advances every 3 s while the tab is shown, and four rankings of ten rows each. The carousel test
 * compares each page with the first row of the matching ranking, and the ranking test checks the
 * sort direction of each list. page finds the shown page by its left offset, and column reads one
 * numeric cell from every visible row.
 */
package cn.miravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miravo.AppTest;
import cn.miravo.MainActivity;
import cn.miravo.R;
import cn.miravo.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the home tab's carousel of leaders and its four top-10 rankings. */
public class HomeFragmentTest extends AppTest {

    @Test
    public void carouselShowsEachLeaderWithItsBadgeAdvancesWithTheDotsAndOpensTheStock() throws Exception {
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = (ViewPager) main.findViewById(R.id.top_stock_viewPager);
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.top_stock_linearLayout);
        assertEquals(4, dots.getChildCount());
        // price, amount, popularity and gain leaders; three of them lead a ranking below
        int[] badges = {R.mipmap.image_other_highest_price, R.mipmap.image_other_highest_amount,
                R.mipmap.image_other_highest_pop, R.mipmap.image_other_highest_swing};
        // 0 marks the popularity leader, which has no ranking to compare against.
        int[] lists = {R.id.top_price_listView, R.id.top_amount_listView, 0, R.id.top_range_listView};
        // i reaches 4 because the pager index keeps growing while the dots and badges repeat
        // modulo 4, so page 4 shows the first leader again.
        for (int i = 0; i <= 4; i++) {
            assertEquals(i, pager.getCurrentItem());
            for (int d = 0; d < 4; d++) {
                assertEquals(d == i % 4 ? R.drawable.block_solid_red : R.drawable.block_hollow_red,
                        shadowOf(dots.getChildAt(d).getBackground()).getCreatedFromResId());
            }
            View page = page(pager);
            assertEquals(badges[i % 4], shadowOf(((ImageView) page.findViewById(R.id.stock_rank_imageView))
                    .getDrawable()).getCreatedFromResId());
            if (lists[i % 4] != 0) {
                // A ranking row's texts begin with name, code and price, which the page shows as
                // "name(code)" and price.
                List<String> top = Screens.texts(((ListView) main.findViewById(lists[i % 4])).getChildAt(0));
                assertEquals(top.get(0) + "(" + top.get(1) + ")", text(page, R.id.stock_name_and_code_textView));
                assertEquals(top.get(2), text(page, R.id.stock_price_textView));
            }
            // One 3 s step moves the carousel to the next page.
            Screens.idleFor(3000);
            Screens.settle();
        }

        View page = page(pager);
        page.performClick();
        Activity detail = Screens.open(Screens.next());
        assertEquals(text(page, R.id.stock_name_and_code_textView), Screens.text(detail, R.id.stock_name_and_code_textView));
    }

    @Test
    public void carouselStopsWhenTheHomeTabIsLeft() throws Exception {
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ViewPager pager = (ViewPager) main.findViewById(R.id.top_stock_viewPager);
        main.findViewById(R.id.platform_radioButton).performClick();
        Screens.settle();
        // 6 s would advance the carousel twice on the home tab, so an index still at 0 shows it
        // stopped.
        Screens.idleFor(6000);
        Screens.settle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void rankingsHoldTheTopTenInTheirOrderAndARowOpensTheStock() throws Exception {
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        List<Double> prices = column(main, R.id.top_price_listView, 2);
        List<Double> rises = column(main, R.id.top_range_listView, 3);
        List<Double> falls = column(main, R.id.top_deal_listView, 3);
        assertEquals(10, prices.size());
        assertEquals(10, rises.size());
        assertEquals(10, falls.size());
        assertEquals(10, column(main, R.id.top_amount_listView, 2).size());
        for (int i = 1; i < 10; i++) {
            assertTrue(prices.toString(), prices.get(i - 1) >= prices.get(i));
            assertTrue(rises.toString(), rises.get(i - 1) >= rises.get(i));
            // The deal list is the falls ranking, so its changes rise from row to row.
            assertTrue(falls.toString(), falls.get(i - 1) <= falls.get(i));
        }

        // The third visible row of the falls ranking is used.
        View row = ((ListView) main.findViewById(R.id.top_deal_listView)).getChildAt(2);
        row.performClick();
        Activity detail = Screens.open(Screens.next());
        List<String> shown = Screens.texts(row);
        assertEquals(shown.get(0) + "(" + shown.get(1) + ")", Screens.text(detail, R.id.stock_name_and_code_textView));
    }

    /** The page the pager shows: pages sit side by side, one pager width each. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // For example, with current item 2 and a width of 480, the page sought is the child
            // whose left is 960.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getCurrentItem());
    }

    /** One number of each row of a ranking: its price (2) or its change in percent (3). */
    private static List<Double> column(Activity main, int list, int column) {
        ListView rows = (ListView) main.findViewById(list);
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The percent sign is dropped before parsing, so "-3.25%" becomes -3.25.
            values.add(Double.parseDouble(Screens.texts(rows.getChildAt(i)).get(column).replace("%", "")));
        }
        return values;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
