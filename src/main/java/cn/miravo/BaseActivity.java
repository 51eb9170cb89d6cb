/*
 * Base for the app's activities, which sets up three things. In onCreate it builds one progress
 * dialog that a touch outside cannot cancel, and it registers with the default EventBus; onDestroy
 * unregisters, so subclasses must call through to both. Cancelling the dialog, for example with
 * the back key, cancels this activity's pending ZalnolixHttpClient requests. Subclasses bracket
 * work with showProgress and dismissProgress, test for a stored TGT with isLogin, and call
 * showTgtInvalid when the login is rejected, which clears stored data and opens the login screen.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.support.v4.app.FragmentActivity;

import cn.miravo.constants.AppConstant;
import cn.miravo.constants.ClearDataUtils;
import cn.miravo.eventbus.ActionReceiver;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity implements DialogInterface.OnCancelListener {

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);

        // Without this registration onFinishActivity never receives the FINISH_ACTIVITY event;
        // each registered activity closes when that event is posted.
        EventBus.getDefault().register(this);
    }

    /** A tap on the dialog's button runs the listener and leaves the dialog showing. */
    protected static void keepOpenOnClick(Dialog dialog, final int button, final DialogInterface.OnClickListener listener) {
        // The button only exists once the dialog is shown, so the listener is replaced in onShow;
        // a listener set directly on the button skips AlertDialog's own dismiss-on-click. The
        // dialog must be an AlertDialog for the cast.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(dialog, button);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering events to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 退出程序时关闭页面
     */
    @Subscriber(tag = ActionReceiver.FINISH_ACTIVITY)
    public void onFinishActivity(String action) {
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the progress dialog is cancelled, so backing out of the wait also abandons
        // this activity's pending HTTP requests.
        ZalnolixHttpClient.cancelRequests(this);
    }

    protected void showProgress() {
        // Showing or dismissing can throw once the activity's window is gone; those failures are
        // swallowed so a late callback does not crash.
        try {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
        }
    }

    protected void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 判断是否已登录
     */
    protected boolean isLogin() {
        // The empty default means a missing key counts as logged out, and a TGT of only spaces
        // counts as logged out too.
        String tgt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_TGT, "");
        return StringUtils.isNotBlank(tgt);
    }

    /**
     * 登录失效: 提示, 清除登录信息, 跳转到登录页面
     */
    protected void showTgtInvalid(String message) {
        dismissProgress();

        if (StringUtils.isNotBlank(message)) {
            ToastUtils.showLongToast(this, message);
        }

        ClearDataUtils.clear(this);

        // This activity is not finished and stays beneath the login screen.
        startActivity(new Intent(this, LoginActivity.class));
    }
}
