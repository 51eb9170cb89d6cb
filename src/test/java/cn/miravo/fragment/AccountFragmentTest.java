/*
 * Tests the account tab of the main screen in three states: logged out, a freshly created user,
 * and CAROL, who has no card account. accountTab logs in when given a mobile number, opens
 * MainActivity, taps the account radio button, drains the intents started so far, and returns
 * every text on the screen. tap then clicks one view and reports the activity it started, so each
 * assertion sees only that click's intent.
 */
package cn.miravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miravo.database.helper.UserHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.miravo.AppTest;
import cn.miravo.LoginActivity;
import cn.miravo.MainActivity;
import cn.miravo.OpenAccountActivity;
import cn.miravo.R;
import cn.miravo.Screens;
import cn.miravo.SettingsActivity;
import cn.miravo.StockCollectionActivity;
import cn.miravo.StockHoldActivity;
import cn.miravo.StockRevokeActivity;
import cn.miravo.StockWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Account tab (J12), on the main screen. */
public class AccountFragmentTest extends AppTest {

    /**
     * This is set by accountTab and read by tap, so tap works only after accountTab.
     */
    private Activity main;

    private List<String> accountTab(String mobile) throws Exception {
        if (mobile != null) {
            login(mobile, PASSWORD);
        }
        main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.account_radioButton).performClick();
        Screens.settle();
        while (Screens.next() != null) {
            // drops what was started before
        }
        return Screens.texts(main.getWindow().getDecorView());
    }

    /** Taps a row; returns the screen it started, and its posturl if it has one. */
    private String tap(int id) {
        main.findViewById(id).performClick();
        Intent next = Screens.next();
        return next.getComponent().getClassName() + (next.hasExtra("posturl") ? " " + next.getStringExtra("posturl") : "");
    }

    @Test
    public void loggedOutItShowsLoginAndNoMoneyAndEveryRowAsksToLogIn() throws Exception {
        List<String> texts = accountTab(null);
        assertEquals("登录", texts.get(0));
        // Among the first seven texts, the three money amounts all read "0.000" when nobody is
        // logged in.
        assertEquals(3, Collections.frequency(texts.subList(0, 7), "0.000"));
        for (int row : new int[]{R.id.settings_imageView, R.id.hold_linearLayout, R.id.collection_linearLayout,
                R.id.record_linearLayout, R.id.revoke_linearLayout, R.id.user_linearLayout}) {
            // When logged out, every one of these rows leads to LoginActivity instead of its own
            // screen.
            assertEquals(LoginActivity.class.getName(), tap(row));
        }
    }

    @Test
    public void loggedInItShowsTheProfileAndMoneyAndEachRowOpensItsScreen() throws Exception {
        String mobile = newUser();
        List<String> texts = accountTab(mobile);
        // name; total, available and locked money (a new user has 100000 and three holdings)
        assertTrue(texts.toString(), texts.get(0).startsWith("糖友") && texts.get(1).matches("1\\d\\d,\\d{3}\\.\\d{3}"));
        assertEquals("100,000.000", texts.get(3));
        assertEquals("0.000", texts.get(5));
        assertFalse(texts.contains("开通账户"));
        // the avatar: the photo id made into a URL, shown and kept for the login name
        assertTrue(UserHelper.getInstance().select(mobile).getHeadUrl().matches("http://cdn\\.app\\.example/picture/userphoto/\\d+_B\\.jpg"));
        // The avatar loads asynchronously, so the test polls until the ImageView holds a
        // BitmapDrawable.
        assertTrue(Screens.waitFor(() -> ((ImageView) main.findViewById(R.id.user_head_imageView)).getDrawable() instanceof BitmapDrawable));

        assertEquals(SettingsActivity.class.getName(), tap(R.id.settings_imageView));
        assertEquals(StockHoldActivity.class.getName(), tap(R.id.hold_linearLayout));
        assertEquals(StockCollectionActivity.class.getName(), tap(R.id.collection_linearLayout));
        assertEquals(StockRevokeActivity.class.getName(), tap(R.id.revoke_linearLayout));
        // This prefix is shared by the records row and the two transfer buttons, which differ only
        // in path and query.
        String web = StockWebActivity.class.getName() + " https://m.app.example/m/mobile/";
        assertEquals(web + "records", tap(R.id.record_linearLayout));
        assertEquals(web + "transfer?t=in", tap(R.id.money_in_button));
        assertEquals(web + "transfer?t=out", tap(R.id.money_out_button));
    }

    @Test
    public void withoutACardAccountItShowsTheHintAndTheOpenAccountButton() throws Exception {
        List<String> texts = accountTab(CAROL);
        assertTrue(texts.toString(), texts.contains("您尚未开通糖卡账户"));
        // Without a card account, the transfer button and the money amounts are absent.
        assertFalse(texts.contains("转入") || texts.contains("0.000"));
        assertEquals(OpenAccountActivity.class.getName(), tap(R.id.open_account_button));
    }
}
