/*
 * Hosts the four-tab main screen, where a RadioGroup swaps one fragment at a time into
 * content_frameLayout, starting on the home tab. On creation it fetches a trading flag into
 * preferences, retrying on failure. It also asks VersionPresenter for an update check, whose
 * result can open a dialog that downloads and installs an APK. A touch listener guards the
 * exchange tab and sends users who are not logged in, or whose stored account state is not "1", to
 * other screens. Pressing back twice within two seconds posts a finish event and exits the
 * process.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.miravo.constants.AppConstant;
import cn.miravo.eventbus.ActionReceiver;
import cn.miravo.fragment.AccountFragment;
import cn.miravo.fragment.ExchangeFragment;
import cn.miravo.fragment.HomeFragment;
import cn.miravo.fragment.PlatformFragment;
import cn.miravo.presenter.VersionPresenter;
import cn.miravo.presenter.view.IVersionView;
import cn.miravo.protocol.ConfigResultProtocol;
import cn.miravo.protocol.VersionResultProtocol;
import cn.miravo.task.DownloadApkTask;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.http.BaseResponseListener;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.NetWorkUtils;
import com.zalnolix.common.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.simple.eventbus.EventBus;

/**
 * 首页展示,包括:有糖卡，平台，换汇，账户
 *
 */
public class MainActivity extends BaseActivity implements AccountFragment.OnFragmentInteractionListener, IVersionView {
    private FrameLayout contentFrameLayout;
    private RadioGroup menuRadioGroup;
    private RadioButton homeRadioButton;
    private RadioButton platformRadioButton;
    private RadioButton exchangeRadioButton;
    private RadioButton accountRadioButton;
    private VersionPresenter versionPresenter;
    private Dialog versionDialog;
    /**
     * Time of the last back press that showed the exit toast. It starts at zero, so the first
     * press always shows the toast.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        versionPresenter = new VersionPresenter(this);

        //初始化view
        contentFrameLayout = (FrameLayout) findViewById(R.id.content_frameLayout);

        menuRadioGroup = (RadioGroup) findViewById(R.id.menu_radioGroup);
        homeRadioButton = (RadioButton) findViewById(R.id.home_radioButton);
        platformRadioButton = (RadioButton) findViewById(R.id.platform_radioButton);
        exchangeRadioButton = (RadioButton) findViewById(R.id.exchange_radioButton);
        accountRadioButton = (RadioButton) findViewById(R.id.account_radioButton);
        //换汇界面如果没有登录或者没有开户则跳转到相应界面, 并消费此次触摸
        exchangeRadioButton.setOnTouchListener(new View.OnTouchListener() {
            // Returning true on ACTION_DOWN consumes the touch, so the button is not checked and
            // the tab does not change. Returning false lets the normal check and fragment swap
            // happen.
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //判断是否登录
                        if (!isLogin()) {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            return true;
                        }
                        //判断是否开户
                        String accountState = PreferenceUtils.getPrefString(MainActivity.this, AppConstant.KEY_STOCK_ACCOUNT_STATE, "");
                        // Only the exact stored state "1" counts as open. An unset preference
                        // defaults to empty and fails this check.
                        boolean isOpen = StringUtils.equals(accountState, "1");
                        if (!isOpen) {
                            startActivity(new Intent(MainActivity.this, OpenAccountActivity.class));
                            return true;
                        }
                        return false;
                    }
                    default:
                        return false;
                }
            }
        });

        // Home is checked before the change listener is attached, so no callback fires. The first
        // fragment is therefore added explicitly below.
        homeRadioButton.setChecked(true);

        //显示第一个界面
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, HomeFragment.newInstance("有糖卡")).commit();

        menuRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each tab builds a new fragment instance and replaces the container's content.
                switch (checkedId) {

                    case R.id.home_radioButton: {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, HomeFragment.newInstance("有糖卡")).commit();
                    }
                    break;

                    case R.id.platform_radioButton: {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, PlatformFragment.newInstance("竞价平台")).commit();
                    }
                    break;

                    case R.id.exchange_radioButton: {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, ExchangeFragment.newInstance()).commit();
                    }
                    break;

                    case R.id.account_radioButton: {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frameLayout, AccountFragment.newInstance()).commit();
                    }
                    break;

                    default:
                        break;
                }
            }
        });

        // Starts at attempt 1, and getStockConfig retries up to attempt 5.
        getStockConfig(1);

        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        // Sends the saved ST, or empty if there is none, together with this build's version name.
        // The answer comes back through checkSuccess or checkFailure.
        versionPresenter.checkVersion(this, resultSt, BuildConfig.VERSION_NAME);
    }

    /**
     * Retries by calling itself. Each failure, non-200 status or parse exception calls again with
     * count + 1, so at most five requests are sent; for example, a failure at count 5 calls count
     * 6, which sends nothing. A response that parses to null stops without storing anything.
     */
    private void getStockConfig(final int count) {

        if (count <= 5) {
            ZalnolixHttpClient.post(this, "http://api.service.example/getStsConfig", null, new BaseResponseListener() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                    getStockConfig(count + 1);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {

                    if (statusCode == 200) {

                        try {
                            ConfigResultProtocol configResultProtocol = GsonUtils.getGson().fromJson(response, ConfigResultProtocol.class);

                            if (configResultProtocol != null) {
                                // Only the isTrading flag is kept, as a boolean preference.
                                PreferenceUtils.setPrefBoolean(MainActivity.this, AppConstant.KEY_STOCK_TRADING, configResultProtocol.isTrading);
                            }
                        } catch (Exception e) {
                            getStockConfig(count + 1);
                        }
                    } else {

                        getStockConfig(count + 1);
                    }
                }
            });
        }
    }

    @Override
    public void loginInvalid(String message) {

        showTgtInvalid(message);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the second press
            // exits. A press more than 2000 ms after the last toast only shows the toast again and
            // restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // The "ALL" event is posted under the FINISH_ACTIVITY tag before System.exit ends
                // the process.
                EventBus.getDefault().post("ALL", ActionReceiver.FINISH_ACTIVITY);
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void checkSuccess(VersionResultProtocol versionResultProtocol) {
        // Only a non-null data item opens the dialog. A null result or null data does nothing, as
        // does checkFailure.
        if (versionResultProtocol != null) {

            VersionResultProtocol.UpdateEntityItem updateEntityItem = versionResultProtocol.data;
            if (updateEntityItem != null) {

                showCheckDialog(updateEntityItem.versionDesc,
                        updateEntityItem.mustUpdate, updateEntityItem.versionName,
                        updateEntityItem.downloadLink);
            }
        }
    }

    @Override
    public void checkFailure(String message) {
    }

    private void showCheckDialog(String msg, boolean force, final String version, final String url) {
        try {
            // The dialog is built once and reused. Later checks only show it again, keeping the
            // first result's text, version and link.
            if (versionDialog == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // A forced update cannot be cancelled and gets no "取消" button. The message is
                // rendered as HTML.
                builder.setCancelable(!force).setTitle("发现新版本" + version + ",请更新!").setMessage(Html.fromHtml(msg));

                if (!force) {
                    // "取消" uses the positive slot with no listener, so it only dismisses the
                    // dialog.
                    builder.setPositiveButton("取消", null);
                }

                final DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The download starts only while a network is connected. Otherwise the
                        // click starts nothing.
                        if (NetWorkUtils.isConnected(MainActivity.this)) {

                            DownloadApkTask downloadApkTask = new DownloadApkTask(MainActivity.this) {
                                @Override
                                public void downloadSuccess(String filePath) {

                                    IntentUtils.startInstallAPK(MainActivity.this, filePath);
                                }
                            };
                            // The task receives the link and the version. On success, the APK at
                            // the returned path is handed to the installer.
                            downloadApkTask.execute(url, version);
                        }
                    }
                };
                builder.setNegativeButton("确定", confirm);

                versionDialog = builder.create();
                if (force) {
                    // A forced update keeps its dialog: "确定" starts the download without dismissing it.
                    keepOpenOnClick(versionDialog, DialogInterface.BUTTON_NEGATIVE, confirm);
                }
            }

            // The dialog is shown only if it is not already visible, so repeated checks do not
            // show it again.
            if (versionDialog != null && !versionDialog.isShowing()) {
                versionDialog.show();
            }
        } catch (Exception e) {
        }
    }
}
