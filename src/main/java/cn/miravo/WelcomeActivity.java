/*
 * Splash screen that fades its whole layout in over 3000 ms. When the animation ends, it opens
 * GuideActivity if the KEY_START_FIRST preference is true or unset (the default is true),
 * otherwise MainActivity, and then finishes itself.
 */
package cn.miravo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.miravo.constants.AppConstant;
import cn.miravo.utils.PreferenceUtils;

public class WelcomeActivity extends Activity implements Animation.AnimationListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = LayoutInflater.from(this).inflate(R.layout.activity_welcome, null);
		setContentView(mainView);
		AlphaAnimation fadeIn=new AlphaAnimation(0,1);
		fadeIn.setDuration(3000);
		fadeIn.setFillAfter(true);
		mainView.setAnimation(fadeIn);
		fadeIn.startNow();
		fadeIn.setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		boolean isFirst = PreferenceUtils.getPrefBoolean(this, AppConstant.KEY_START_FIRST, true);
		if(isFirst){
			startActivity(new Intent(this,GuideActivity.class));
		}else{
			startActivity(new Intent(this,MainActivity.class));
		}
		// finish removes the splash screen, so a back press on the next screen does not return
		// here.
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped and every key is reported as unhandled, so the default back
		// handling never runs while the splash is fading in.
		return false;
	}
}
