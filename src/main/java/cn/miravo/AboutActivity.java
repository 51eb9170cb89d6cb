/*
 * Shows an about screen in one content container, starting with AboutFragment. When that fragment
 * asks for the introduction, IntroductionFragment replaces it on the back stack, and the top-left
 * arrow steps back through that stack before it closes the screen.
 */
package cn.miravo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.fragment.AboutFragment;
import cn.miravo.fragment.IntroductionFragment;

public class AboutActivity extends BaseActivity implements AboutFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if(topLeftImageView != null){
            topLeftImageView.setVisibility(View.VISIBLE);
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // popBackStackImmediate returns false when the back stack is empty. So the
                    // arrow first goes back from the introduction to AboutFragment, and only then
                    // finishes the activity.
                    boolean popped = getSupportFragmentManager().popBackStackImmediate() ;
                    if(!popped){
                        AboutActivity.this.finish();
                    }

                }
            });
        }

        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        if(titleTextView != null){
            titleTextView.setText("关于我们");
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, AboutFragment.newInstance()).commit();
    }

    @Override
    public void doIntroduction() {
        IntroductionFragment introductionFragment =IntroductionFragment.newInstance();
        // Adding this entry to the back stack lets the arrow restore AboutFragment. The entry is
        // named by the fragment's getText value.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout,introductionFragment).addToBackStack(introductionFragment.getText()).commit();

    }
}
