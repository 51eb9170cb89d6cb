/*
 * Base fragment that shares a "please wait" ProgressDialog, login detection and request
 * cancelling. Subclasses call showProgress and dismissProgress around work. Cancelling the dialog
 * passes the activity to ZalnolixHttpClient.cancelRequests. isLogin reports whether a non-blank
 * TGT string is saved in preferences.
 */
package cn.miravo.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.miravo.constants.AppConstant;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.StringUtils;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements DialogInterface.OnCancelListener {

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no activity is attached yet, the dialog stays null and showProgress and
        // dismissProgress do nothing for this fragment.
        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("请稍候...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Tapping outside does not close the dialog, but a cancel, such as the back key,
            // reaches onCancel.
            progressDialog.setOnCancelListener(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (getActivity() != null) {
            ZalnolixHttpClient.cancelRequests(getActivity());
        }
    }

    protected void showProgress() {
        // Any exception from showing, for example when the window is already gone, is swallowed,
        // and no dialog appears.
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
        // Login is judged only by whether the stored TGT string is non-blank. Without an attached
        // activity the answer is false.
        if (getActivity() != null) {
            String tgt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_TGT, "");
            return StringUtils.isNotBlank(tgt);
        } else {
            return false;
        }
    }

}
