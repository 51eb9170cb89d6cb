/*
 * A progress dialog preset by both constructors, which call init after the platform constructor.
 * Every instance shows the shared loading hint text and cannot be dismissed by the back key or an
 * outside touch.
 */
package com.zalnolix.open.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.zalnolix.open.sdk.R;

/**
 * @类描述：定制进度条
 */
public class LoadingProgress extends ProgressDialog {

    public LoadingProgress(Context context) {
        super(context);
        init();
    }

    public LoadingProgress(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * 初始化定制
     */
    private void init() {
        this.setMessage(getContext().getString(R.string.hint_loading));
        this.setIndeterminate(false);
        // Since the user cannot cancel it, the owner must dismiss it in code.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

}
