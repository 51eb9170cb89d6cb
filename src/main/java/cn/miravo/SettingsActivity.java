/*
 * Runs the settings screen. onCreate wires the header and each row to navigation or an action.
 * onResume posts the stored session token to fetch the card-lock state, which sets cacLock and
 * tradeLock and redraws the lock label; those flags are then passed on when the locking screen
 * opens. A version check starts in checkVersion, which disables its row and asks VersionPresenter.
 * The result comes back through checkSuccess, checkFailure or loginInvalid, and the update dialog
 * is built once and cached in versionDialog.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miravo.constants.AppConstant;
import cn.miravo.constants.ClearDataUtils;
import cn.miravo.presenter.VersionPresenter;
import cn.miravo.presenter.view.IVersionView;
import cn.miravo.protocol.SugarCardLockingStataProtocol;
import cn.miravo.protocol.VersionResultProtocol;
import cn.miravo.task.DownloadApkTask;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.utils.MiravoHttpResponse;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements IVersionView {
    /**
     * Both lock flags stay false until a lock-state response arrives after onResume, so opening
     * the locking screen before then passes false for both.
     */
    private boolean cacLock;
    private RelativeLayout lockingRelativeLayout;
    private TextView lockingTextView;
    private boolean tradeLock;
    private RelativeLayout versionCheckRelativeLayout;
    private Dialog versionDialog;
    private VersionPresenter versionPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The presenter gets this activity as its IVersionView, so it reports results through
        // checkSuccess, checkFailure and loginInvalid.
        this.versionPresenter = new VersionPresenter(this);
        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if (topLeftImageView != null) {
            topLeftImageView.setVisibility(View.VISIBLE);
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.this.finish();
                }
            });
        }
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText("设置");
        }
        this.lockingRelativeLayout = (RelativeLayout) findViewById(R.id.locking_relativeLayout);
        this.lockingTextView = (TextView) findViewById(R.id.locking_textView);
        if (this.lockingRelativeLayout != null) {
            this.lockingRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There are three outcomes. A logged-out user goes to the login screen. A
                    // logged-in user whose stored stock-account state equals "1" opens the locking
                    // screen with the current flags. Anyone else gets a toast, including when the
                    // preference is absent and defaults to "".
                    if (SettingsActivity.this.isLogin()) {
                        boolean stockAccountState = StringUtils.equals(PreferenceUtils.getPrefString(SettingsActivity.this, AppConstant.KEY_STOCK_ACCOUNT_STATE, ""), "1");
                        if (stockAccountState) {
                            Intent intent = new Intent(SettingsActivity.this, SugarCardLockingActivity.class);
                            intent.putExtra("cacLock", SettingsActivity.this.cacLock);
                            intent.putExtra("tradeLock", SettingsActivity.this.tradeLock);
                            SettingsActivity.this.startActivity(intent);
                            return;
                        }
                        ToastUtils.showLongToast(SettingsActivity.this, "您尚未开通糖卡账户!");
                        return;
                    }
                    SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
                }
            });
        }
        this.versionCheckRelativeLayout = (RelativeLayout) findViewById(R.id.version_check_relativeLayout);
        if (this.versionCheckRelativeLayout != null) {
            this.versionCheckRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsActivity.this.checkVersion();
                }
            });
        }
        Button logoutButton = (Button) findViewById(R.id.logout_button);
        if (logoutButton != null) {
            // The logout button's visibility is decided only here, when the activity is created.
            logoutButton.setVisibility(isLogin() ? View.VISIBLE : View.GONE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, stored data is cleared through ClearDataUtils before the
                    // toast and finish. Otherwise only a toast appears.
                    if (SettingsActivity.this.isLogin()) {
                        ClearDataUtils.clear(SettingsActivity.this);
                        ToastUtils.showLongToast(SettingsActivity.this, "退出登录成功...");
                        SettingsActivity.this.finish();
                        return;
                    }
                    ToastUtils.showLongToast(SettingsActivity.this, "尚未登录...");
                }
            });
        }
        RelativeLayout telRelativeLayout = (RelativeLayout) findViewById(R.id.tel_relativeLayout);
        if (telRelativeLayout != null) {
            // The phone row is hidden here, so its dial listener runs only if the row becomes
            // visible again.
            telRelativeLayout.setVisibility(View.GONE);
            telRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtils.startDIAL(SettingsActivity.this, SettingsActivity.this.getString(R.string.app_phone_number));
                }
            });
        }
        RelativeLayout aboutRelativeLayout = (RelativeLayout) findViewById(R.id.app_about_relativeLayout);
        if (aboutRelativeLayout != null) {
            aboutRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // WebActivity receives the page title and address as the "title" and "posturl"
                    // extras.
                    Intent aboutIntent = new Intent(SettingsActivity.this, WebActivity.class);
                    aboutIntent.putExtra("title", "关于我们");
                    aboutIntent.putExtra("posturl", "http://cdn.app.example/ui/pc/agreement/app-about.html");
                    SettingsActivity.this.startActivity(aboutIntent);
                }
            });
        }
        TextView versionTextView = (TextView) findViewById(R.id.version_textView);
        if (versionTextView != null) {
            // This is the same version name that checkVersion sends to the server for comparison.
            versionTextView.setText(BuildConfig.VERSION_NAME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the flags and label refresh after returning from the
        // locking screen. A missing token defaults to "".
        String basicSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        requestSugarCardLockingState(this, basicSt);
    }

    private void checkVersion() {
        showProgress();
        // The row stays disabled while a check is pending, so repeated taps cannot start parallel
        // checks. checkSuccess, checkFailure and onCancel re-enable it.
        this.versionCheckRelativeLayout.setEnabled(false);
        String basicSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        this.versionPresenter.checkVersion(this, basicSt, BuildConfig.VERSION_NAME);
    }

    @Override
    public void checkSuccess(VersionResultProtocol versionResultProtocol) {
        dismissProgress();
        if (this.versionCheckRelativeLayout != null) {
            this.versionCheckRelativeLayout.setEnabled(true);
        }
        VersionResultProtocol.UpdateEntityItem updateEntityItem = versionResultProtocol.data;
        // A response without data only ends the progress and re-enables the row, with no dialog.
        if (updateEntityItem != null) {
            showCheckDialog(updateEntityItem.versionDesc, updateEntityItem.mustUpdate, updateEntityItem.versionName, updateEntityItem.downloadLink);
        }
    }

    private void showCheckDialog(String content, boolean mustUpdate, final String versionName, final String url) {
        try {
            // The dialog is built on the first call only. Later calls reuse it, so their content,
            // version name and URL do not change what is shown.
            if (this.versionDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A forced update makes the dialog non-cancelable and leaves out the 取消 button.
                // Otherwise that button has a null listener, so clicking it just dismisses the
                // dialog.
                builder.setCancelable(!mustUpdate).setTitle("发现新版本" + versionName + ",请更新!").setMessage(Html.fromHtml(content));
                if (!mustUpdate) {
                    builder.setPositiveButton("取消", null);
                }
                final DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download starts only when the network is connected. The task gets
                        // the URL and version name as parameters and hands the downloaded file
                        // path to the install intent.
                        if (NetWorkUtils.isConnected(SettingsActivity.this)) {
                            new DownloadApkTask(SettingsActivity.this) {
                                @Override
                                public void downloadSuccess(String filePath) {
                                    IntentUtils.startInstallAPK(SettingsActivity.this, filePath);
                                }
                            }.execute(url, versionName);
                        }
                    }
                };
                builder.setNegativeButton("确定", confirm);
                this.versionDialog = builder.create();
                if (mustUpdate) {
                    // A forced update keeps its dialog: "确定" starts the download without dismissing it.
                    keepOpenOnClick(this.versionDialog, DialogInterface.BUTTON_NEGATIVE, confirm);
                }
            }
            // The isShowing check keeps the cached dialog from being shown twice when a second
            // check returns while it is still open.
            if (this.versionDialog != null && !this.versionDialog.isShowing()) {
                this.versionDialog.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void checkFailure(String error) {
        // On failure the server's error text is shown as-is, after the progress is closed and the
        // row is re-enabled.
        dismissProgress();
        if (this.versionCheckRelativeLayout != null) {
            this.versionCheckRelativeLayout.setEnabled(true);
        }
        ToastUtils.showLongToast(this, error);
    }

    @Override
    public void loginInvalid(String error) {
        showTgtInvalid(error);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // After the base class handles the cancel, the version row is re-enabled so the check can
        // be retried.
        super.onCancel(dialog);
        if (this.versionCheckRelativeLayout != null) {
            this.versionCheckRelativeLayout.setEnabled(true);
        }
    }

    public void requestSugarCardLockingState(Context context, String st) {
        // The token is posted with an empty parameter map. The response is handled on the activity
        // through the three callbacks below.
        ZalnolixHttpClient.post(context, "https://api.app.example/m/safe/state", st, new HashMap<String, String>(), new MiravoHttpResponse() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Only a 200 response is parsed. A parse error leaves the protocol null, so the
                // flags and label keep their previous values.
                if (statusCode == 200) {
                    SugarCardLockingStataProtocol sugarCardLockingStataProtocol = null;
                    try {
                        sugarCardLockingStataProtocol = GsonUtils.getGson().fromJson(content, SugarCardLockingStataProtocol.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The lock flags are updated only when the label view exists, so a missing
                    // view leaves both flags unchanged too.
                    if (sugarCardLockingStataProtocol != null && sugarCardLockingStataProtocol.data != null && SettingsActivity.this.lockingTextView != null) {
                        SettingsActivity.this.cacLock = sugarCardLockingStataProtocol.data.cac_lock;
                        SettingsActivity.this.tradeLock = sugarCardLockingStataProtocol.data.trade_lock;
                        // Both locks on shows locking_one with the fully-protected text, and both
                        // off shows locking_two. Exactly one on falls to the else branch: for
                        // example, cac_lock true with trade_lock false shows locking_three and the
                        // partial text.
                        if (SettingsActivity.this.cacLock && SettingsActivity.this.tradeLock) {
                            Drawable drawable = SettingsActivity.this.getResources().getDrawable(R.mipmap.locking_one);
                            // setCompoundDrawables draws only drawables whose bounds are already
                            // set, so each branch sets them to the drawable's minimum size first.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            SettingsActivity.this.lockingTextView.setCompoundDrawables(drawable, null, null, null);
                            SettingsActivity.this.lockingTextView.setText("已开启保护");
                        } else if (!SettingsActivity.this.cacLock && !SettingsActivity.this.tradeLock) {
                            Drawable drawable = SettingsActivity.this.getResources().getDrawable(R.mipmap.locking_two);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            SettingsActivity.this.lockingTextView.setCompoundDrawables(drawable, null, null, null);
                            SettingsActivity.this.lockingTextView.setText("未开启保护");
                        } else {
                            Drawable drawable = SettingsActivity.this.getResources().getDrawable(R.mipmap.locking_three);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            SettingsActivity.this.lockingTextView.setCompoundDrawables(drawable, null, null, null);
                            SettingsActivity.this.lockingTextView.setText("部分保护");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                // A failed request only shows a generic toast, and the previous flags and label
                // remain.
                ToastUtils.showLongToast(SettingsActivity.this, "数据请求出错, 请稍候再试...");
            }

            @Override
            public void onTgtInvalid(String message) {
                // An expired token is handed to the base class's showTgtInvalid, like loginInvalid
                // in the version flow.
                SettingsActivity.this.showTgtInvalid(message);
            }
        });
    }
}
