/*
 * Shows the About page: the build's version name and an introduction entry. A tap on that entry is
 * forwarded to the host activity through OnFragmentInteractionListener. The listener is taken in
 * onAttach only when the host implements the interface and is dropped in onDetach; otherwise the
 * tap does nothing.
 */
package cn.miravo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.miravo.BuildConfig;
import cn.miravo.R;

/**
 * 关于我们: 版本信息与功能介绍入口
 */
public class AboutFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    public AboutFragment() {
        // Required empty public constructor
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView versionTextView = (TextView) view.findViewById(R.id.version_textView);
        // The null checks let fragment_about omit either view without a crash.
        if (versionTextView != null) {
            // For example, VERSION_NAME 1.2.0 shows as "版本 1.2.0".
            versionTextView.setText("版本 " + BuildConfig.VERSION_NAME);
        }

        TextView introductionTextView = (TextView) view.findViewById(R.id.introduction_textView);
        if (introductionTextView != null) {
            introductionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.doIntroduction();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void doIntroduction();
    }
}
