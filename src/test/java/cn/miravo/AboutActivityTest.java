/*
 * Robolectric test of AboutActivity's page swapping. From the about page, the introduction link
 * puts IntroductionFragment in content_layout, and both the top-left image and the back key return
 * to AboutFragment. Once the about page shows again, the same image closes the screen.
 */
package cn.miravo;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.miravo.fragment.AboutFragment;
import cn.miravo.fragment.IntroductionFragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AboutActivityTest extends AppTest {

    /**
     * The page currently shown in content_layout, where the screen swaps its fragments.
     */
    private static Fragment shown(AboutActivity about) {
        return about.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /** Nothing in the app starts it; an intent opens it. The introduction link swaps in its page, back returns. */
    @Test
    public void introductionLinkSwapsInItsPageAndBackReturns() throws Exception {
        AboutActivity about = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        assertTrue(Screens.texts(about.getWindow().getDecorView()).containsAll(Arrays.asList("关于我们", "版本 1.0.6.1357", "功能介绍")));

        about.findViewById(R.id.introduction_textView).performClick();
        // The swap is checked only after Screens.settle, not straight after the click.
        Screens.settle();
        assertTrue(shown(about) instanceof IntroductionFragment);
        about.findViewById(R.id.top_left_imageView).performClick();
        assertTrue(shown(about) instanceof AboutFragment);
        // On the introduction page the top-left image goes back one page instead of closing the
        // activity.
        assertFalse(about.isFinishing());

        about.findViewById(R.id.introduction_textView).performClick();
        Screens.settle();
        about.onBackPressed();
        Screens.settle();
        assertTrue(shown(about) instanceof AboutFragment);
        about.findViewById(R.id.top_left_imageView).performClick();
        assertTrue(about.isFinishing());
    }
}
