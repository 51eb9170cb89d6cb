/*
 * Tests the settings screen's lock row, about row and logout under different login states.
 * settings opens and settles a fresh screen, and opened gives the class name of the next started
 * screen or null when none was started. CAROL's login shows the no-card-account path, while a
 * newUser login shows the lock status with both locks off.
 */
package cn.miravo;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.miravo.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class SettingsActivityTest extends AppTest {

    private static SettingsActivity settings() throws Exception {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    private static String opened() {
        Intent next = Screens.next();
        // Returns null when nothing was started, so the negative check below cannot fail on a
        // missing intent.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void lockRowNeedsLoginAndAnOpenAccount() throws Exception {
        // Logged out, the lock status request already sends the user to the login screen.
        SettingsActivity settings = settings();
        // Opening alone already starts login, before any click.
        assertEquals(LoginActivity.class.getName(), opened());
        settings.findViewById(R.id.locking_relativeLayout).performClick();
        assertEquals(LoginActivity.class.getName(), opened());

        login(CAROL, PASSWORD);
        settings().findViewById(R.id.locking_relativeLayout).performClick();
        assertEquals("您尚未开通糖卡账户!", Screens.toast());
        // Besides the toast, no lock screen may be started.
        assertNotEquals(SugarCardLockingActivity.class.getName(), opened());

        login(newUser(), PASSWORD);
        settings = settings();
        assertEquals("未开启保护", Screens.text(settings, R.id.locking_textView));
        settings.findViewById(R.id.locking_relativeLayout).performClick();
        Intent locks = Screens.next();
        assertEquals(SugarCardLockingActivity.class.getName(), locks.getComponent().getClassName());
        // The default is true, so false means the extra was sent as false.
        assertFalse(locks.getBooleanExtra("tradeLock", true));
        assertFalse(locks.getBooleanExtra("cacLock", true));
    }

    @Test
    public void aboutRowAndLogout() throws Exception {
        login(ALICE, PASSWORD);
        SettingsActivity settings = settings();
        // The version is looked for among every visible text of the window.
        assertTrue(Screens.texts(settings.getWindow().getDecorView()).contains("1.0.6.1357"));
        settings.findViewById(R.id.app_about_relativeLayout).performClick();
        Intent about = Screens.next();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("http://cdn.app.example/ui/pc/agreement/app-about.html", about.getStringExtra("posturl"));

        View logout = settings.findViewById(R.id.logout_button);
        logout.performClick();
        assertEquals("退出登录成功...", Screens.toast());
        assertTrue(settings.isFinishing());
        // Each login key must read empty; with an empty default, a removed key and an emptied one
        // both pass.
        for (String key : new String[]{"basic_st", "basic_tgt", "basic_account_name", "stock_account_state"}) {
            assertEquals(key, "", PreferenceUtils.getPrefString(settings, key, ""));
        }
        // The same screen's button, clicked again after logout, reports not logged in, and a newly
        // opened settings screen hides the button.
        logout.performClick();
        assertEquals("尚未登录...", Screens.toast());
        assertEquals(View.GONE, settings().findViewById(R.id.logout_button).getVisibility());
    }
}
