/*
 * Empty scroll callbacks leave onPageSelected as the only method a subclass has to write.
 */
package cn.miravo.listener;

import android.support.v4.view.ViewPager;

/**
 * A ViewPager.OnPageChangeListener for listeners that only need onPageSelected.
 */
public abstract class MiravoOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
