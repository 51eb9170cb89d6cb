/*
 * Shows the static function-introduction layout, and getText gives the page's title.
 */
package cn.miravo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.miravo.R;

/**
 * 功能介绍
 */
public class IntroductionFragment extends Fragment {

    public IntroductionFragment() {
        // Required empty public constructor
    }

    public static IntroductionFragment newInstance() {
        return new IntroductionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_introduction, container, false);
    }

    /**
     * 页面名称
     */
    public String getText() {
        // A fixed title, not read from string resources.
        return "功能介绍";
    }
}
