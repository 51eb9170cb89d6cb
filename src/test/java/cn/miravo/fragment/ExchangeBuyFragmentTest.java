/*
 * Tests the exchange tab's buy form using the helpers from ExchangeSellFragmentTest: one test
 * publishes a buy intention and checks that the form is reset and that a record appears, and the
 * other walks through the form's validation messages. submit sets one field and presses the
 * button, while the other fields keep their earlier values. The check-order test therefore reaches
 * each message by fixing the previously failing field and breaking the next one.
 */
package cn.miravo.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import cn.miravo.AppTest;
import cn.miravo.R;
import cn.miravo.Screens;

import static cn.miravo.fragment.ExchangeSellFragmentTest.exchangeTab;
import static cn.miravo.fragment.ExchangeSellFragmentTest.form;
import static cn.miravo.fragment.ExchangeSellFragmentTest.submit;
import static cn.miravo.fragment.ExchangeSellFragmentTest.texts;
import static cn.miravo.fragment.ExchangeSellFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExchangeBuyFragmentTest extends AppTest {

    @Test
    public void buyIntentionIsPublishedAndResetsTheForm() throws Exception {
        View form = form(exchangeTab(newUser()), true);
        type(form, R.id.code_editText, "100104");
        assertEquals("方糖府", texts(form, R.id.name_textView).get(0));
        form.findViewById(R.id.buy_lock_term_linearLayout).performClick();
        Screens.settle();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 3, 3);
        assertEquals("3个月", texts(form, R.id.lock_term_textView).get(0));
        ((TextView) form.findViewById(R.id.price_editText)).setText("5.60");
        assertEquals("求购意向已发布", submit(form, R.id.amount_editText, "200"));
        // After publishing, the form is reset: code, amount and price are empty, the name shows
        // "--" and the lock term is "不锁定".
        assertEquals(Arrays.asList("", "--", "", "", "不锁定"), texts(form, R.id.code_editText, R.id.name_textView,
                R.id.amount_editText, R.id.price_editText, R.id.lock_term_textView));
        List<String> shown = Screens.texts(ExchangeSellFragmentTest.records(form).getWindow().getDecorView());
        // The record shows the price as 5.6, although 5.60 was typed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("方糖府(100104)", "成交数量: 200", "成交均价: 5.6", "取消")));
    }

    @Test
    public void buyChecksRunInOrder() throws Exception {
        View form = form(exchangeTab(newUser()), true);
        assertEquals("请输入糖卡代码...", submit(form, R.id.code_editText, ""));
        type(form, R.id.code_editText, "999999");
        assertEquals("糖卡代码不存在", Screens.toast());
        // With an unknown code the lookup found nothing, so a submit with an amount stops at the
        // missing stock info.
        assertEquals("未查询到此糖卡信息...", submit(form, R.id.amount_editText, "100"));
        type(form, R.id.code_editText, "100102");
        assertEquals("请输入买入数量...", submit(form, R.id.amount_editText, ""));
        // The amount must be at least 100, a multiple of 100, and a plain integer; 50, 150 and 1.5
        // each fail exactly one of these rules.
        assertEquals("最低买入数量为100...", submit(form, R.id.amount_editText, "50"));
        assertEquals("数量必须为100的整倍数...", submit(form, R.id.amount_editText, "150"));
        assertEquals("请输入正确的数量...", submit(form, R.id.amount_editText, "1.5"));
        assertEquals("请输入购买价格...", submit(form, R.id.amount_editText, "100"));
        assertEquals("此糖卡最低购买价为7.38...", submit(form, R.id.price_editText, "7"));
        assertEquals("此糖卡最高购买价为9.02...", submit(form, R.id.price_editText, "9.1"));
        assertEquals("请输入正确的价格...", submit(form, R.id.price_editText, "8.2.1"));
        ((TextView) form.findViewById(R.id.price_editText)).setText("9");
        // 20000 at price 9 costs 180,000, more than the 100,000 a new user has available.
        assertEquals("可用资金不足", submit(form, R.id.amount_editText, "20000"));
    }
}
