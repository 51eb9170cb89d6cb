/*
 * Shows the first-run guide as swipeable pages, one GuideFragment per entry of
 * GuideFragment.resId, supplied by a FragmentPagerAdapter on the support fragment manager.
 */
package cn.miravo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.miravo.fragment.GuideFragment;

/**
 * 首次启动的引导页, 每页一个GuideFragment
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager guideViewPager = (ViewPager) findViewById(R.id.guide_viewPager);
        guideViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GuideFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                // The page count follows the length of resId, so positions passed to getItem run
                // from 0 to length - 1.
                return GuideFragment.resId.length;
            }
        });
    }
}
