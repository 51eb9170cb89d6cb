/*
 * Drives the app's screens under Robolectric through the Screens helper: the launcher's first and
 * second runs, tab switching in MainActivity with a login gate on the exchange tab, and the
 * double-back exit. Each test opens activities with Screens.open, lets pending requests and looper
 * work finish with Screens.settle or Screens.waitFor, and reads the screens the app started from
 * the application's queue with Screens.next. The helpers at the end are shared: splash runs the
 * launcher, tab reads the selected fragment, and touch sends a real touch.
 */
package cn.miravo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import cn.miravo.fragment.AccountFragment;
import cn.miravo.fragment.ExchangeFragment;
import cn.miravo.fragment.HomeFragment;
import cn.miravo.fragment.PlatformFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherOpensTheGuideOnAFirstRunAndTheMainScreenAfterIt() throws Exception {
        // The first launch in a test lands on the guide; the splash call at the end expects
        // MainActivity, so the test depends on the guide's button changing what the launcher
        // picks.
        Intent guide = splash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        Activity guideScreen = Screens.open(guide);
        ViewPager pager = (ViewPager) guideScreen.findViewById(R.id.guide_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, pager.findViewById(R.id.guide_button).getVisibility());
        // Jumps to the fourth and last page with no smooth scroll, so no scroll animation has to
        // run; settle then lets the pager lay out that page.
        pager.setCurrentItem(3, false);
        Screens.settle();
        // The pager holds several pages as children, each with its own guide_button, so only the
        // visible button is clicked rather than guessing which child index holds the last page.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_button);
            if (button.getVisibility() == View.VISIBLE) {
                button.performClick();
            }
        }
        assertEquals(MainActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(guideScreen.isFinishing());

        // Second launch: with the guide done, the launcher goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }

    @Test
    public void eachTabOpensAndTheExchangeTabNeedsALogin() throws Exception {
        // Opened directly while logged out; the home fragment is the default content of
        // content_frameLayout.
        final MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(tab(main) instanceof HomeFragment);
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("价格榜"));
        // Tabs switch on performClick; settle lets the new fragment's requests answer before its
        // texts are read.
        main.findViewById(R.id.platform_radioButton).performClick();
        Screens.settle();
        assertTrue(tab(main) instanceof PlatformFragment);
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("竞价平台"));
        main.findViewById(R.id.account_radioButton).performClick();
        Screens.settle();
        assertTrue(tab(main) instanceof AccountFragment);

        // logged out: the login screen opens and the tab does not switch
        touch(main.findViewById(R.id.exchange_radioButton));
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(tab(main) instanceof AccountFragment);

        // logged in with an open card account: the exchange forms
        login(ALICE, PASSWORD);
        // Sent as a down/up touch like the logged-out try; the switch may wait on server answers,
        // so waitFor polls the looper for up to 15 s before settle.
        touch(main.findViewById(R.id.exchange_radioButton));
        assertTrue(Screens.waitFor(() -> tab(main) instanceof ExchangeFragment));
        Screens.settle();
        // The exchange tab keeps its form as a child fragment in exchange_frameLayout, and that
        // fragment must be visible, not just attached.
        assertTrue(tab(main).getChildFragmentManager().findFragmentById(R.id.exchange_frameLayout).isVisible());
    }

    @Test
    public void backTwiceFinishesEveryOpenScreenAndExits() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Screens.open(new Intent(app, MainActivity.class));
        // About is opened after main, so two activities are alive and the exit must finish one
        // that is not the one receiving the key.
        Activity about = Screens.open(new Intent(app, AboutActivity.class));

        // The first back is consumed (dispatchKeyEvent returns true) and only shows a toast; no
        // screen finishes yet.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", Screens.toast());
        assertFalse(main.isFinishing() || about.isFinishing());

        // System.exit would end the test JVM: a security manager (JDK 17) turns it into an exception
        final int[] status = {-1};
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overrides allow everything, so this manager blocks only the exit
        // and nothing else the test does.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit before the JVM ends; the exception surfaces out of
                // dispatchKeyEvent into the catch below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the second back did not exit");
        } catch (SecurityException expected) {
            assertEquals(0, status[0]);
        } finally {
            // Restored even when an assertion fails, so later tests do not run with exit blocked.
            System.setSecurityManager(previous);
        }
        // Both screens are already marked finishing although exit threw, so the app finishes them
        // before it calls System.exit.
        assertTrue(main.isFinishing());
        assertTrue(about.isFinishing());
    }

    /** Runs the launcher that the manifest names past its fade; returns the screen it opened. */
    private static Intent splash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launch intent the package manager resolves for the package rather than naming
        // the splash activity.
        Activity welcome = Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // The fade is set on the root view of the activity's layout, the first child of the
        // content frame.
        View content = ((ViewGroup) welcome.findViewById(android.R.id.content)).getChildAt(0);
        // Advances looper time 3.1 s past the fade; getTransformation at the current animation
        // time then lets the animation reach its end, which the finishing check below depends on.
        Screens.idleFor(3100);
        content.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        assertTrue(welcome.isFinishing());
        return Screens.next();
    }

    private static Fragment tab(MainActivity main) {
        // The fragment now in content_frameLayout, that is, the selected tab.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frameLayout);
    }

    private static void touch(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1,1) with one timestamp go through the view's touch handling,
        // unlike performClick; settle then lets the result land.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.settle();
    }
}
