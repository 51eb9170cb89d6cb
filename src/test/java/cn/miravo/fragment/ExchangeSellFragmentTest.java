/*
 * Tests the exchange tab's sell form and provides the form helpers that ExchangeBuyFragmentTest
 * imports. exchangeTab logs in, drains the pending intents, opens MainActivity and taps the tab
 * with raw touch events. form finds the child fragment currently in the exchange frame. type sets
 * a field and advances the clock 1.5 s so the field's lookup fires. submit sets a field, presses
 * whichever submit button the form has, and returns the toast. Values stay in the form between
 * calls, so the check-order test changes one field per submit.
 */
package cn.miravo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.miravo.AppTest;
import cn.miravo.LoginActivity;
import cn.miravo.MainActivity;
import cn.miravo.OpenAccountActivity;
import cn.miravo.R;
import cn.miravo.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ExchangeSellFragmentTest extends AppTest {

    @Test
    public void exchangeTabOpensLoginOrOpenAccountOrTheTwoForms() throws Exception {
        exchangeTab(null);
        // Logged out, the tab starts LoginActivity; for CAROL it starts OpenAccountActivity; for
        // ALICE it starts nothing and shows the sell form first.
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        exchangeTab(CAROL);
        assertEquals(OpenAccountActivity.class.getName(), Screens.next().getComponent().getClassName());
        MainActivity main = exchangeTab(ALICE);
        assertNull(Screens.next());
        assertTrue(form(main) instanceof ExchangeSellFragment);
        main.findViewById(R.id.buy_radioButton).performClick();
        Screens.settle();
        assertTrue(form(main) instanceof ExchangeBuyFragment);
    }

    @Test
    public void sellApplicationGoesToTheBuyerAndResetsTheForm() throws Exception {
        View form = form(exchangeTab(newUser()), false);
        type(form, R.id.code_editText, "100101");
        type(form, R.id.other_name_editText, "bob");
        // For a new user, the stock lookup fills the name and a sellable amount of 1000, and the
        // buyer lookup echoes the name.
        assertEquals(Arrays.asList("白糖府", "1000", "bob"), texts(form, R.id.stock_name_textView, R.id.amount_textView, R.id.other_name_textView));
        form.findViewById(R.id.sell_hint_imageView).performClick();
        Screens.settle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        hint.findViewById(R.id.cancel_imageView).performClick();
        assertFalse(hint.isShowing());
        form.findViewById(R.id.sell_lock_term_linearLayout).performClick();
        Screens.settle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 2, 2);
        ((TextView) form.findViewById(R.id.price_editText)).setText("10.50");
        ((TextView) form.findViewById(R.id.amount_editText)).setText("100");
        assertEquals("2个月", texts(form, R.id.lock_term_textView).get(0));
        form.findViewById(R.id.exchange_sell_submit_button).performClick();
        Screens.settle();
        assertEquals("已提交, 等待 bob 确认", Screens.toast());
        // A successful submit clears every field, sets both names back to "--", resets the amount
        // to "0" and the lock term to "不锁定".
        assertEquals(Arrays.asList("", "--", "0", "", "", "不锁定", "", "--"), texts(form, R.id.code_editText, R.id.stock_name_textView,
                R.id.amount_textView, R.id.price_editText, R.id.amount_editText, R.id.lock_term_textView, R.id.other_name_editText, R.id.other_name_textView));
        type(form, R.id.code_editText, "100101");
        // The 100 just offered is already deducted from the 1000, before the buyer confirms.
        assertEquals("900", texts(form, R.id.amount_textView).get(0));
        List<String> shown = Screens.texts(records(form).getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("白糖府(100101)", "状态: 等待对方确认", "买方: bob", "成交数量: 100")));
    }

    @Test
    public void sellChecksRunInOrder() throws Exception {
        View form = form(exchangeTab(newUser()), false);
        assertEquals("请输入糖卡代码...", submit(form, R.id.code_editText, ""));
        type(form, R.id.code_editText, "999999");
        assertEquals("糖卡代码不存在", Screens.toast());
        assertEquals("未查询到此糖卡信息...", submit(form, R.id.price_editText, "10.5"));
        type(form, R.id.code_editText, "100102");
        assertEquals("请输入售出价格...", submit(form, R.id.price_editText, ""));
        assertEquals("此糖卡最低售价为7.38...", submit(form, R.id.price_editText, "7"));
        assertEquals("此糖卡最高售价为9.02...", submit(form, R.id.price_editText, "9.1"));
        assertEquals("请输入正确的价格...", submit(form, R.id.price_editText, "8.2.1"));
        ((TextView) form.findViewById(R.id.price_editText)).setText("8.2");
        assertEquals("请输入售出数量...", submit(form, R.id.amount_editText, "0"));
        // The quantity rules apply in this order: not above the sellable amount, at least 50, a
        // multiple of 50, and a plain integer; "1e2" is rejected even though it denotes 100.
        assertEquals("不可超过可卖量...", submit(form, R.id.amount_editText, "550"));
        assertEquals("最低卖出数量为50...", submit(form, R.id.amount_editText, "40"));
        assertEquals("数量必须为50的整倍数...", submit(form, R.id.amount_editText, "60"));
        assertEquals("请输入正确的数量...", submit(form, R.id.amount_editText, "1e2"));
        assertEquals("请输入买方昵称...", submit(form, R.id.amount_editText, "100"));
        type(form, R.id.other_name_editText, "carol");
        // The name "carol" is found by the lookup, yet the submit still refuses that buyer.
        assertEquals("买方不存在或不能交易", submit(form, R.id.amount_editText, "100"));
        // a buyer name edited after a lookup drops the buyer found before
        type(form, R.id.other_name_editText, "nobody");
        assertEquals("用户不存在", Screens.toast());
        assertEquals("未获取到买方信息...", submit(form, R.id.amount_editText, "100"));
        // Failed submits leave the code field as it was typed.
        assertEquals("100102", texts(form, R.id.code_editText).get(0));
    }

    /** Logs in (unless null), opens the main screen and taps the exchange tab as a finger would. */
    public static MainActivity exchangeTab(String mobile) throws Exception {
        if (mobile != null) {
            login(mobile, PASSWORD);
        }
        // Drains earlier intents so the caller's Screens.next sees only what opening the tab
        // starts.
        while (Screens.next() != null) {
        }
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        View tab = main.findViewById(R.id.exchange_radioButton);
        long now = SystemClock.uptimeMillis();
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; (1, 1) lies
        // inside the tab.
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.settle();
        return main;
    }

    /**
     * Looks up the fragment in the main content frame, then the child shown in its exchange frame,
     * which is the sell or buy fragment.
     */
    static Fragment form(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frameLayout)
                .getChildFragmentManager().findFragmentById(R.id.exchange_frameLayout);
    }

    /** The sell form, or the buy form after tapping its tab. */
    public static View form(MainActivity main, boolean buy) throws Exception {
        if (buy) {
            main.findViewById(R.id.buy_radioButton).performClick();
            Screens.settle();
        }
        return form(main).getView();
    }

    /** Fills a form as a user would (the buyer only on the sell form), submits it and returns the toast. */
    public static String apply(View form, String code, String price, String amount, String buyer) throws Exception {
        // The code and buyer go through type so that their lookups finish before the price is set
        // and the amount is submitted.
        type(form, R.id.code_editText, code);
        if (buyer != null) {
            type(form, R.id.other_name_editText, buyer);
        }
        ((TextView) form.findViewById(R.id.price_editText)).setText(price);
        return submit(form, R.id.amount_editText, amount);
    }

    /** Opens the form's record screen through its link. */
    public static Activity records(View form) throws Exception {
        View link = form.findViewById(R.id.sell_record_relativeLayout);
        (link != null ? link : form.findViewById(R.id.buy_record_relativeLayout)).performClick();
        return Screens.open(Screens.next());
    }

    /** Types into a field and lets its 1.5 s lookup run. */
    public static void type(View form, int field, String text) throws Exception {
        ((TextView) form.findViewById(field)).setText(text);
        // Advancing the clock by 1500 ms fires the delayed lookup, and settle then runs the work
        // it posted.
        Screens.idleFor(1500);
        Screens.settle();
    }

    static String submit(View form, int field, String text) throws Exception {
        ((TextView) form.findViewById(field)).setText(text);
        View button = form.findViewById(R.id.exchange_sell_submit_button);
        (button != null ? button : form.findViewById(R.id.exchange_buy_submit_button)).performClick();
        Screens.settle();
        return Screens.toast();
    }

    /**
     * Returns the texts in the order of the given ids; each id must name a TextView in the form.
     */
    public static List<String> texts(View form, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) form.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
