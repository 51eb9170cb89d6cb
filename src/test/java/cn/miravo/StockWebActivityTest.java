/*
 * Checks the web screens. StockWebActivity, opened with posturl and title extras, loads its
 * address with a service ticket appended. It ends the session when the stored basic_tgt value is
 * unknown, and it reacts to the address that reports an opened account. The open-account flow
 * starts from OpenAccountActivity's button and leads either to WebActivity's download page or to
 * the other app, if the package manager can resolve it. The WebView's shadow gives the last loaded
 * address and its client, so links are fed to shouldOverrideUrlLoading directly instead of being
 * clicked.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import cn.miravo.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: records and transfer pages with a service ticket (StockWebActivity); open account; plain pages (WebActivity). */
public class StockWebActivityTest extends AppTest {

    private static StockWebActivity page(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockWebActivity.class);
        intent.putExtra("posturl", url);
        intent.putExtra("title", "转账");
        return Screens.open(intent);
    }

    private static WebView web(android.app.Activity page) {
        return (WebView) page.findViewById(R.id.webView1);
    }

    @Test
    public void pagesLoadWithAServiceTicket() throws Exception {
        login(ALICE, PASSWORD);
        // The ticket is appended with ? when the address has no query and with & when it already
        // has one, as the two patterns show.
        assertTrue(shadowOf(web(page("https://m.app.example/m/mobile/records"))).getLastLoadedUrl()
                .matches("https://m\\.app\\.example/m/mobile/records\\?ticket=ST-\\S+"));
        assertTrue(shadowOf(web(page("https://m.app.example/m/mobile/transfer?t=in"))).getLastLoadedUrl()
                .matches("https://m\\.app\\.example/m/mobile/transfer\\?t=in&ticket=ST-\\S+"));
    }

    @Test
    public void anUnknownTicketEndsTheSession() throws Exception {
        login(ALICE, PASSWORD);
        // Replacing the stored basic_tgt with a value the server does not know makes the ticket
        // request fail as soon as the page opens.
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "basic_tgt", "TGT-expired");
        StockWebActivity page = page("https://m.app.example/m/mobile/records");
        assertEquals("您的身份令牌已过期, 为了您的帐号安全, 请重新登录.", Screens.toast());
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        // The stored value is cleared and no address is loaded, so the page is not shown without a
        // ticket.
        assertEquals("", PreferenceUtils.getPrefString(page, "basic_tgt", ""));
        assertNull(shadowOf(web(page)).getLastLoadedUrl());
    }

    @Test
    public void theAccountOpenedAddressMarksTheAccountOpen() throws Exception {
        login(CAROL, PASSWORD);
        StockWebActivity page = page("https://m.app.example/m/mobile/transfer?t=in");
        // The account-opened address is fed to the page's client as if the page had navigated to
        // it, and a dialog shows.
        shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page), "zalnolix://open.account.success");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(dialog.getWindow().getDecorView()).contains("开户成功."));
        // Confirming stores "1" as the account state and closes the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertEquals("1", PreferenceUtils.getPrefString(page, "stock_account_state", ""));
        assertTrue(page.isFinishing());
    }

    /**
     * Logs in as CAROL, presses the open-account button and returns the intent that the press
     * starts, for the tests to open or inspect.
     */
    private static Intent openAccount() throws Exception {
        login(CAROL, PASSWORD);
        Screens.open(new Intent(RuntimeEnvironment.getApplication(), OpenAccountActivity.class))
                .findViewById(R.id.open_zalnolix_button).performClick();
        return Screens.next();
    }

    @Test
    public void openAccountWithoutTheAppShowsTheDownloadPage() throws Exception {
        WebActivity page = Screens.open(openAccount());
        assertEquals("下载", Screens.text(page, R.id.title_textView));
        WebView view = web(page);
        // With no app to launch, the button leads to WebActivity showing the download page.
        assertEquals("http://m.download-portal.example/app.html", shadowOf(view).getLastLoadedUrl());
        // a link to the app market goes to another app; any other link loads in place
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tmast://appdetails?pname=com.zalnolix");
        // The market link starts an intent whose data is the link itself.
        assertEquals("tmast://appdetails?pname=com.zalnolix", Screens.next().getDataString());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.download-portal.example/b.html");
        assertEquals("http://m.download-portal.example/b.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void openAccountLaunchesTheAppWhenInstalled() throws Exception {
        ComponentName app = new ComponentName("com.zalnolix", "com.zalnolix.MainActivity");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registering an activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for that package, so the button starts that activity instead of the
        // download page.
        packages.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(app, launcher);
        assertEquals(app, openAccount().getComponent());
    }
}
