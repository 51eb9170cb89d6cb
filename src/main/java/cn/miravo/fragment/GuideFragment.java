/*
 * Shows one page of a four-page guide, where the page index from the arguments picks both the
 * image and the background colour. Only the last page shows its button, which marks first start as
 * done, opens MainActivity and finishes the host activity.
 */
package cn.miravo.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import cn.miravo.MainActivity;
import cn.miravo.R;
import cn.miravo.constants.AppConstant;
import cn.miravo.utils.PreferenceUtils;

public class GuideFragment extends Fragment implements View.OnClickListener {

    /**
     * The two arrays are indexed by the same page value, so they must stay the same length and
     * order.
     */
    public static int[] resId = {R.mipmap.guide_one, R.mipmap.guide_two, R.mipmap.guide_three, R.mipmap.guide_four};
    public static int[] backgroundColor = {Color.parseColor("#4CC1D1"), Color.parseColor("#E37A76"), Color.parseColor("#A8C75F"), Color.parseColor("#F7C75E")};

    private int pageSelected;

    public static GuideFragment newInstance(int page) {
        GuideFragment guideFragment = new GuideFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        guideFragment.setArguments(bundle);
        return guideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page is used directly as an array index, so valid values are 0 to 3; without
        // arguments the default is 1.
        pageSelected = getArguments() != null ? getArguments().getInt("page") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_guide, null);
        ImageView guideImageView = (ImageView) mainView.findViewById(R.id.guide_imageView);
        guideImageView.setImageResource(resId[pageSelected]);
        guideImageView.setBackgroundColor(backgroundColor[pageSelected]);

        Button guideButton = (Button) mainView.findViewById(R.id.guide_button);
        // With four images the button shows only for index resId.length - 1 = 3.
        guideButton.setVisibility(pageSelected == resId.length - 1 ? View.VISIBLE : View.GONE);
        guideButton.setOnClickListener(this);

        return mainView;
    }

    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            // The preference is written first; finishing the host afterwards keeps the guide off
            // the back stack.
            PreferenceUtils.setPrefBoolean(getActivity(), AppConstant.KEY_START_FIRST, false);
            startActivity(new Intent(getActivity(), MainActivity.class));
            getActivity().finish();
        }
    }
}
