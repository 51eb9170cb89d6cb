/*
 * Base screen that sets the subclass layout, reads the app id and key from manifest meta-data,
 * makes a back button call finish and fills in a title view. Subclasses supply getLayoutResId and
 * getTopTitle, and both are called during this onCreate. They therefore run before any code a
 * subclass places after super.onCreate.
 */
package com.zalnolix.open.sdk;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseActivity extends FragmentActivity {

    protected String appId;
    protected String appKey;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any getView call, because findViewById only finds views once the content
        // view is set.
        setContentView(getLayoutResId());

        // appId and appKey come from the manifest meta-data keys and stay null if the package
        // lookup fails or the manifest declares no meta-data.
        try {
            // 读取Application信息 获取MetaData的值
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo && null != applicationInfo.metaData) {
                Bundle metaData = applicationInfo.metaData;
                appId = metaData.getString("ZALNOLIX_APPID");
                appKey = metaData.getString("ZALNOLIX_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The back button and title are optional. A layout lacking either id skips that step.
        ImageView backView = getView(R.id.back_imageView);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        titleView = getView(R.id.title_textView);
        if (titleView != null) {
            titleView.setText(getTopTitle());
        }

    }

    protected abstract int getLayoutResId();

    /**
     * The cast is unchecked, so a wrong view type shows up as a ClassCastException where the
     * result is assigned. An id that is not found returns null.
     */
    protected <T extends View> T getView(int viewId) {
        return (T) findViewById(viewId);
    }

    protected abstract CharSequence getTopTitle();

    /**
     * 设置顶部标题
     * @param title  顶部标题内容
     */
    protected void setTopTitle(CharSequence title) {
        // Does nothing before onCreate has found the title view, or when the layout has no title
        // view.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
