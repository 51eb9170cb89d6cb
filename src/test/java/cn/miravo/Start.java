package cn.miravo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The start command: with the stand-in server up, runs the launcher that the manifest names, lets
 * the splash finish, walks the guide to the main screen and opens each tab, writing a PNG of each
 * screen to target/screens/ and printing the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Before the application starts, so that its https client trusts the stand-in's key. */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = show(Screens.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())), "1-launcher");
        // the splash moves on when its fade ends: run the fade's frames as the renderer would
        Animation fade = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).getAnimation();
        Intent next = null;
        for (int frame = 0; frame < 60 && next == null; frame++) {
            Screens.idleFor(100);
            fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            next = Screens.next();
        }
        screen = show(Screens.open(next), "2-guide");
        ViewPager pager = (ViewPager) screen.findViewById(R.id.guide_viewPager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        Screens.settle();
        screen.findViewById(R.id.guide_button).performClick();
        Activity main = show(Screens.open(Screens.next()), "3-main-home");
        main.findViewById(R.id.platform_radioButton).performClick();
        show(main, "4-main-platform");
        touch(main.findViewById(R.id.exchange_radioButton));
        Intent exchange = Screens.next();
        show(exchange != null ? Screens.open(exchange) : main, "5-exchange");
        main.findViewById(R.id.account_radioButton).performClick();
        show(main, "6-main-account");
    }

    private static void touch(View view) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Screens.settle();
    }

    private static Activity show(Activity screen, String name) throws Exception {
        Screens.settle();
        System.out.println("== " + screen.getClass().getSimpleName() + " -> " + Screens.shot(screen, name));
        System.out.println("   " + Screens.texts(screen.getWindow().getDecorView()));
        return screen;
    }
}
