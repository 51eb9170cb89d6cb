/*
 * Lets the user turn two account locks, trade and withdrawal, on and off, each through its own
 * switch and POST endpoint. Turning a switch on posts at once with empty codes; turning it off
 * opens a dialog where the user loads an image code through VerifyPresenter, which reports back
 * via verifySuccess and verifyFailure, then requests an SMS code and submits both. cacLock and
 * tradeLock hold the confirmed state of each lock, and the switches are reset to them when the
 * dialog is closed or a request fails or is rejected. isLocking tells the shared dialog which
 * endpoint its submit button calls. Every request carries the session token stored in preferences
 * at login.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.miravo.constants.AppConstant;
import cn.miravo.presenter.VerifyPresenter;
import cn.miravo.presenter.view.IVerifyView;
import cn.miravo.protocol.LockingResultProtocol;
import cn.miravo.protocol.SugarCardLockingSendSMSProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.utils.MiravoHttpResponse;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.UUID;

/**
 * 糖卡交易锁定
 */
public class SugarCardLockingActivity extends BaseActivity implements IVerifyView {
    // 提现锁定状态
    private boolean cacLock;
    // 交易锁定状态
    private boolean tradeLock;
    // 是交易锁定还是提现
    private boolean isLocking;

    private ToggleButton tbLocking;
    private ToggleButton tbWithdraw;
    private ImageView verifyImageView;
    private EditText smsCodeEditText;
    private TextView tvSms;
    private Button commitButton;
    private EditText imageCodeEditText;

    /**
     * The SMS resend countdown, kept in a field so that closing the dialog, a successful lock
     * request and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cooldown length in seconds; downTimer turns 60 into a 60000 ms timer that ticks every 1000
     * ms.
     */
    private int waitCount = 60;
    /**
     * Built on demand by showDialogView and set to null whenever it is dismissed, so the next
     * opening builds new views with empty input fields.
     */
    private Dialog alertDialog;
    private VerifyPresenter verifyPresenter;
    /**
     * A UUID sent with each image request and echoed as img-key in the SMS and lock requests,
     * pairing the typed image code with the image that was shown; getImageVerify replaces it on
     * every new image.
     */
    private String verifyKey;
    private String accountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sugar_card_locking_layout);

        // Missing extras default to unlocked; these two flags are the states the switches return
        // to on close, failure or rejection.
        if (getIntent() != null) {
            cacLock = getIntent().getBooleanExtra("cacLock", false);
            tradeLock = getIntent().getBooleanExtra("tradeLock", false);
        }
        accountName = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
        initView();
        verifyPresenter = new VerifyPresenter(this);
    }

    private void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.top_left_imageView);
        // The null checks let the title bar views be absent from the layout; the back image
        // finishes the activity.
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText("糖卡交易锁定");
        }
        // 用糖避免买单开关
        tbLocking = (ToggleButton) findViewById(R.id.tb_locking);

        // 提糖避免锁定
        tbWithdraw = (ToggleButton) findViewById(R.id.tb_withdraw);
        // The switches start from the extras; the listeners below read each switch's flipped state
        // to choose between a direct lock and the verification dialog.
        tbWithdraw.setChecked(cacLock);
        tbLocking.setChecked(tradeLock);

        // 交易锁定监听
        tbLocking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which request commitButton sends and which toggle the result handlers
                // update.
                isLocking = true;
                // A ToggleButton flips its checked state before onClick runs, so an unchecked
                // switch here means the user is turning the lock off: tradeLock is set true to
                // record the state to return to, and the dialog opens. A checked switch means
                // turning it on, which posts at once with empty codes.
                if (!tbLocking.isChecked()) {
                    tradeLock = true;
                    showDialogView();
                } else {
                    requestStockLock("", "", "");
                }
            }
        });
        // 提现避免锁定
        tbWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scheme as the trade switch: unchecked after the flip means unlocking
                // withdrawals, which needs the dialog, while checked posts cac-lock at once with
                // empty codes.
                isLocking = false;
                if (!tbWithdraw.isChecked()) {
                    cacLock = true;
                    showDialogView();
                } else {
                    requestCacLock("", "", "");
                }
            }
        });
    }

    /**
     * 显示弹出的对话框
     */
    private void showDialogView() {
        // The dialog and its listeners are built only when none exists; an existing dialog is
        // reshown below and gets a fresh image.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // show() comes before setAttributes and setContentView so that the wrap-content size
            // and the custom layout go onto the window AlertDialog sets up when it is first shown;
            // content set earlier would be replaced by that setup.
            alertDialog.show();
            alertDialog.getWindow().setAttributes(lp);
            // Back presses and outside taps cannot dismiss it; only the close button or a
            // successful lock request closes it.
            alertDialog.setCancelable(false);
            // 允许对话框中的输入框获取焦点并弹出软键盘
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            alertDialog.setContentView(R.layout.sugar_card_dialog);
            Window window = alertDialog.getWindow();
            verifyImageView = (ImageView) window.findViewById(R.id.verify_imageView);
            tvSms = (TextView) window.findViewById(R.id.tv_sms);
            Button closeButton = (Button) window.findViewById(R.id.bt_colos);
            commitButton = (Button) window.findViewById(R.id.bt_commint);
            imageCodeEditText = (EditText) window.findViewById(R.id.editText_one);
            smsCodeEditText = (EditText) window.findViewById(R.id.editText_two);


            // Tapping the image fetches a new one under a new key.
            verifyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getImageVerify();
                }
            });
            tvSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An image code must be typed before an SMS can be requested, and it is sent
                    // together with the current verifyKey. Without a login the login screen opens
                    // instead.
                    String imageCode = imageCodeEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(imageCode)) {
                        ToastUtils.showLongToast(SugarCardLockingActivity.this, "请输入图片验证码！");
                    } else {
                        if (isLogin()) {
                            sendSMS(imageCode, verifyKey);
                        } else {
                            startActivity(new Intent(SugarCardLockingActivity.this, LoginActivity.class));
                        }
                    }
                }
            });
            // 监听图片验证码输入变化
            imageCodeEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    // Only the image field drives the enabled state of commit; an empty SMS field
                    // is caught when commit is tapped.
                    boolean isImageCodeBlank = StringUtils.isBlank(charSequence);
                    if (commitButton != null) {
                        commitButton.setEnabled(!isImageCodeBlank);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Puts both switches back to their confirmed states, undoing the flip that
                    // opened the dialog. Example: trade is on and is tapped off, so tradeLock is
                    // true; closing the dialog sets the switch back to checked.
                    tbWithdraw.setChecked(cacLock);
                    tbLocking.setChecked(tradeLock);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                        alertDialog = null;
                    }
                }
            });
            commitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imageCode = imageCodeEditText.getText().toString().trim();
                    String smsCode = smsCodeEditText.getText().toString().trim();

                    if (TextUtils.isEmpty(imageCode)) {
                        ToastUtils.showLongToast(SugarCardLockingActivity.this, "请输入图片验证码！");
                    } else if (TextUtils.isEmpty(smsCode)) {
                        ToastUtils.showLongToast(SugarCardLockingActivity.this, "请输入短信验证码！");
                    } else {
                        // isLocking, set by whichever switch opened the dialog, picks the
                        // endpoint.
                        if (isLocking) {
                            requestStockLock(smsCode, imageCode, verifyKey);
                        } else {
                            requestCacLock(smsCode, imageCode, verifyKey);
                        }
                    }
                }
            });
        }

        // Only an existing hidden dialog needs this; a newly built one is already showing from the
        // earlier show() call.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
        // Every opening loads a fresh image, which replaces verifyKey.
        getImageVerify();
    }

    /**
     * 获取图片验证码
     */
    public void getImageVerify() {
        // verifyImageView exists only after a dialog has been built. The image stays disabled
        // until verifySuccess or verifyFailure re-enables it, so taps cannot start overlapping
        // requests.
        if (verifyImageView != null) {
            verifyImageView.setEnabled(false);
            verifyKey = UUID.randomUUID().toString();
            verifyPresenter.getImageVerify(this, verifyKey);
        }
    }

    /**
     * 请求短信验证码
     *
     * @param imageCode 图片验证码
     * @param imageKey  图片验证码的key
     */
    private void sendSMS(String imageCode, String imageKey) {
        // 登录成功获取的令票
        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");

        HashMap<String, String> params = new HashMap<>();
        // The key of the image on screen and the code the user read from it.
        params.put("img-key", imageKey);
        params.put("img-code", imageCode);
        // The stored session token goes with the request, and an invalid one is handed to
        // showTgtInvalid.
        ZalnolixHttpClient.post(this, "https://api.lockservice.example/m/safe/send-sms", resultSt, params, new MiravoHttpResponse() {

            @Override
            public void onTgtInvalid(String tgtInvalid) {
                showTgtInvalid(tgtInvalid);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.showLongToast(SugarCardLockingActivity.this, "数据请求出错, 请稍候再试...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // Other statuses and bodies that fail to parse are reported as a failure.
                if (statusCode == 200) {
                    SugarCardLockingSendSMSProtocol sugarCardLockingSendSMSProtocol = null;
                    try {
                        sugarCardLockingSendSMSProtocol = GsonUtils.getGson().fromJson(content, SugarCardLockingSendSMSProtocol.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (sugarCardLockingSendSMSProtocol != null) {
                        // When the server accepts, the SMS link loses its listener and turns grey
                        // until the countdown ends. When it rejects, a new image and key are
                        // fetched so the next try uses a fresh pair. The server message is shown
                        // in both cases.
                        if (sugarCardLockingSendSMSProtocol.success) {
                            tvSms.setOnClickListener(null);
                            tvSms.setTextColor(Color.parseColor("#CCCCCC"));
                            downTimer();
                        } else {
                            getImageVerify();
                        }
                        ToastUtils.showLongToast(SugarCardLockingActivity.this, sugarCardLockingSendSMSProtocol.msg);
                    } else {
                        onFailure(statusCode, headers, content, null);
                    }
                } else {
                    onFailure(statusCode, headers, content, null);
                }
            }
        });
    }

    /**
     * 请求交易锁定
     */
    private void requestStockLock(final String sms, String imageCode, String imageKey) {
        // 登录成功获取的令票
        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");

        HashMap<String, String> params = new HashMap<>();
        // A direct lock from the switch sends all three values empty, while an unlock from the
        // dialog sends the typed SMS code; the result handler tells the two apart by this field.
        params.put("sms", sms);
        params.put("img-key", imageKey);
        params.put("img-code", imageCode);
        // The toggle that sent this request, kept for its result even if the other one is tapped
        // meanwhile.
        final boolean locking = isLocking;
        ZalnolixHttpClient.post(this, "https://api.lockservice.example/m/safe/stock-lock", resultSt, params, new MiravoHttpResponse() {
            @Override
            public void onTgtInvalid(String tgtInvalid) {
                showTgtInvalid(tgtInvalid);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network or HTTP failure the switch returns to tradeLock, undoing the flip.
                tbLocking.setChecked(tradeLock);
                ToastUtils.showLongToast(SugarCardLockingActivity.this, "数据请求出错, 请稍候再试...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (statusCode == 200) {
                    LockingResultProtocol lockingResultProtocol = null;
                    try {
                        lockingResultProtocol = GsonUtils.getGson().fromJson(content, LockingResultProtocol.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (lockingResultProtocol != null) {
                        // 是否请求成功
                        if (lockingResultProtocol.success) {
                            // 交易锁定开关
                            if (locking) {
                                // Reached only with locking true, since this endpoint is called
                                // from the trade toggle or from submit in trade mode. A non-empty
                                // sms means an unlock went through the dialog.
                                if (!TextUtils.isEmpty(sms)) {
                                    // Example: trade is on, the switch is tapped off and the codes
                                    // are submitted with sms 123456, so tradeLock becomes false
                                    // and the switch stays off. A direct lock sends an empty sms,
                                    // so tradeLock becomes true and the switch stays on.
                                    tradeLock = false;
                                    tbLocking.setChecked(false);
                                } else {
                                    tradeLock = true;
                                    tbLocking.setChecked(true);
                                }
                            }
                            // Success closes any open dialog and stops the resend countdown; after
                            // a direct lock with no dialog open, these checks may find nothing to
                            // do.
                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        } else {
                            // On rejection the dialog stays open and the switch returns to its
                            // confirmed state. A new image is requested when dialog views exist,
                            // so the user can retry with fresh codes.
                            if (locking) {
                                tbLocking.setChecked(tradeLock);
                            }
                            getImageVerify();
                            ToastUtils.showLongToast(SugarCardLockingActivity.this, lockingResultProtocol.msg);
                        }
                    } else {
                        // An unparsable body rolls the switch back as a failed request does.
                        onFailure(statusCode, headers, content, null);
                    }
                } else {
                    onFailure(statusCode, headers, content, null);
                }
            }
        });
    }

    /**
     * 请求提现锁定
     */
    private void requestCacLock(final String sms, String imageCode, String imageKey) {
        // 登录成功获取的令票
        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");

        HashMap<String, String> params = new HashMap<>();
        params.put("sms", sms);
        params.put("img-key", imageKey);
        params.put("img-code", imageCode);
        // Captured when the request is sent, as in requestStockLock, so the result updates the
        // switch that made the request.
        final boolean locking = isLocking;
        ZalnolixHttpClient.post(this, "https://api.lockservice.example/m/safe/cac-lock", resultSt, params, new MiravoHttpResponse() {
            @Override
            public void onTgtInvalid(String tgtInvalid) {
                showTgtInvalid(tgtInvalid);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                tbWithdraw.setChecked(cacLock);
                ToastUtils.showLongToast(SugarCardLockingActivity.this, "数据请求出错, 请稍候再试...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                if (statusCode == 200) {
                    LockingResultProtocol lockingResultProtocol = null;
                    try {
                        lockingResultProtocol = GsonUtils.getGson().fromJson(content, LockingResultProtocol.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (lockingResultProtocol != null) {
                        // 是否请求成功
                        if (lockingResultProtocol.success) {
                            // 交易锁定开关
                            if (locking) {
                                // In trade mode only the trade switch is set, by the same
                                // empty-sms rule; tradeLock is not changed here.
                                if (!TextUtils.isEmpty(sms)) {
                                    tbLocking.setChecked(false);
                                } else {
                                    tbLocking.setChecked(true);
                                }
                            } else {
                                // Example: withdrawals are locked, the switch is tapped off and
                                // the codes are submitted, so the sms is non-empty, cacLock
                                // becomes false and the switch stays off. A direct lock has an
                                // empty sms and sets both to true.
                                if (!TextUtils.isEmpty(sms)) {
                                    cacLock = false;
                                    tbWithdraw.setChecked(false);
                                } else {
                                    cacLock = true;
                                    tbWithdraw.setChecked(true);
                                }
                            }

                            if (alertDialog != null) {
                                alertDialog.dismiss();
                                alertDialog = null;
                            }
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        } else {
                            // Rejection resets whichever switch made the request to its confirmed
                            // state, then fetches a new image.
                            if (locking) {
                                tbLocking.setChecked(tradeLock);
                            } else {
                                tbWithdraw.setChecked(cacLock);
                            }
                            getImageVerify();
                            ToastUtils.showLongToast(SugarCardLockingActivity.this, lockingResultProtocol.msg);
                        }
                    } else {
                        // An unparsable body rolls the switch back as a failed request does.
                        onFailure(statusCode, headers, content, null);
                    }
                } else {
                    onFailure(statusCode, headers, content, null);
                }
            }
        });
    }

    /**
     * 倒计时
     */
    private void downTimer() {
        // waitCount * 1000 gives 60000 ms, with one tick per second.
        countDownTimer = new CountDownTimer(waitCount * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvSms != null) {
                    // Integer division shows the whole seconds left, rounded down.
                    tvSms.setText(millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                if (tvSms != null) {
                    tvSms.setText("重新获取");
                    tvSms.setTextColor(Color.parseColor("#666666"));
                    // After the countdown the link is clickable again with a new listener that
                    // sends with the current verifyKey; unlike the first listener, this one makes
                    // no login check.
                    tvSms.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String imageCode = imageCodeEditText.getText().toString().trim();
                            if (TextUtils.isEmpty(imageCode)) {
                                ToastUtils.showLongToast(SugarCardLockingActivity.this, "请输入图片验证码！");
                            } else {
                                sendSMS(imageCode, verifyKey);
                            }
                        }
                    });
                }
            }
        };
        countDownTimer.start();
    }

    @Override
    public void verifySuccess(Bitmap bitmap) {
        // Re-enables the image for taps; a null bitmap leaves the previous image in place.
        if (verifyImageView != null) {
            verifyImageView.setEnabled(true);
            if (bitmap != null) {
                verifyImageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void verifyFailure(String message) {
        // Failure also re-enables the image so the user can tap for another try, and the
        // presenter's message is shown.
        if (verifyImageView != null) {
            verifyImageView.setEnabled(true);
        }
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks and closes the dialog once the activity is gone, so neither outlives
        // its window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

}
