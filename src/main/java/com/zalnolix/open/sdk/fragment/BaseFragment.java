/*
 * Generic lookup lets callers assign findViewById results to any View subtype without a cast.
 */
package com.zalnolix.open.sdk.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {

    protected <T extends View> T getView(View baseView, int id) {
        return baseView.findViewById(id);
    }

}
