/*
 * Runs phone-number registration. The user enters a mobile number, a password, an extra field and
 * an SMS code, and registration goes through RegisterPresenter, whose success or failure callback
 * returns here. SMS codes are requested through SmsPresenter. A success callback greys the
 * countdown label and starts a 60-second CountDownTimer that makes it tappable again when it
 * finishes, while error code -212401 opens a lazily built dialog asking for an image code. Each
 * image is fetched by VerifyPresenter under a fresh random key, and that same key is later sent
 * with the typed code.
 */
package cn.miravo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.RegisterPresenter;
import cn.miravo.presenter.SmsPresenter;
import cn.miravo.presenter.VerifyPresenter;
import cn.miravo.presenter.view.IRegisterView;
import cn.miravo.presenter.view.ISmsView;
import cn.miravo.presenter.view.IVerifyView;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.open.sdk.utils.CheckUtil;

import java.util.UUID;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements IVerifyView, IRegisterView, ISmsView {

    private EditText mobileEditText;
    private EditText passwordEditText;
    private EditText cipherEditText;
    private Button registerButton;
    private ImageView showPasswordImageView;
    private VerifyPresenter verifyPresenter;
    private RegisterPresenter registerPresenter;
    /**
     * Built on the first image-code request and reused after that, keeping its listeners and
     * views.
     */
    private Dialog _smsVerifyCodeDialog;
    private TextView _smsCountdownTextView;
    private EditText _dialogEditText;
    private ImageView _dialogVerifyImageView;
    private String smsImageVerifyKey;//短信图片验证码的key
    private SmsPresenter smsPresenter;
    private EditText _smsVerifyEditText;
    /**
     * Stays empty when the device id can't be read; it is passed along with every SMS request.
     */
    private String imei = "";
    private CountDownTimer _countDownTimer;
    /**
     * Countdown length of 60,000 ms, ticking once per second.
     */
    private static int waitTime = 1000 * 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        verifyPresenter = new VerifyPresenter(this);
        registerPresenter = new RegisterPresenter(this);
        smsPresenter = new SmsPresenter(this);
        // Reading the device id can throw, for example without phone-state permission; the
        // exception is swallowed and imei keeps its empty default.
        try {
            TelephonyManager _telephonyManager = (TelephonyManager)
                    getSystemService(Context.TELEPHONY_SERVICE);
            if (_telephonyManager != null) {
                imei = StringUtils.defaultString(_telephonyManager.getDeviceId());
            }
        } catch (Exception e) {
        }
        _countDownTimer = new CountDownTimer(waitTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (_smsCountdownTextView != null) {
                    // Integer division drops the remainder, so 45,500 ms left shows as 45秒.
                    _smsCountdownTextView.setText(millisUntilFinished / 1000 + "秒");
                }
            }

            @Override
            public void onFinish() {
                // When the minute ends, the label turns blue again and a new listener restores
                // tapping it to request another code, since getSmsSuccess removed the listener.
                if (_smsCountdownTextView != null) {
                    _smsCountdownTextView.setText("重新获取验证码");
                    _smsCountdownTextView.setTextColor(Color.parseColor("#4C9BFF"));
                    _smsCountdownTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getSms();
                        }
                    });
                }
            }
        };
        ImageView backImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if (backImageView != null) {
            backImageView.setVisibility(View.VISIBLE);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterActivity.this.finish();
                }
            });
        }
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText("手机快速注册");
        }
        showPasswordImageView = (ImageView) findViewById(R.id.show_password_imageView);
        passwordEditText = (EditText) findViewById(R.id.password_editText);
        // The field starts with its text visible, so the icon check below picks the checked icon.
        passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        TransformationMethod transformationMethod = passwordEditText.getTransformationMethod();
        if (transformationMethod instanceof PasswordTransformationMethod) {
            showPasswordImageView.setImageResource(R.mipmap.iconfont_show_pass_normal);
        } else if (transformationMethod instanceof HideReturnsTransformationMethod) {
            showPasswordImageView.setImageResource(R.mipmap.iconfont_show_pass_checked);
        }
        showPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the transformation method can move the cursor, so its position is saved
                // here and restored after the swap.
                int index = passwordEditText.getSelectionEnd();
                TransformationMethod transformationMethod = passwordEditText.getTransformationMethod();
                if (transformationMethod instanceof PasswordTransformationMethod) {
                    showPasswordImageView.setImageResource(R.mipmap.iconfont_show_pass_checked);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else if (transformationMethod instanceof HideReturnsTransformationMethod) {
                    showPasswordImageView.setImageResource(R.mipmap.iconfont_show_pass_normal);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEditText.setSelection(index);
            }
        });
        mobileEditText = (EditText) findViewById(R.id.mobile_editText);
        if (mobileEditText != null) {
            // registerButton is assigned further down, but the watcher only runs on later edits,
            // after onCreate has set it; empty input disables the button.
            mobileEditText.addTextChangedListener(new MiravoTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (registerButton != null) {
                        registerButton.setEnabled(!TextUtils.isEmpty(s));
                    }
                }
            });
        }
        registerButton = (Button) findViewById(R.id.register_submit_button);
        if (registerButton != null) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRegister();
                }
            });
        }
        cipherEditText = (EditText) findViewById(R.id.cipher_editText);
        _smsVerifyEditText = (EditText) findViewById(R.id.sms_verify_editText);
        _smsCountdownTextView = (TextView) findViewById(R.id.sms_countdown_textView);
        // The label starts blue and tappable; getSmsSuccess greys it and removes this listener
        // until the timer finishes.
        _smsCountdownTextView.setTextColor(Color.parseColor("#4C9BFF"));
        _smsCountdownTextView.setText("点击获取验证码");
        _smsCountdownTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSms();
            }
        });
        TextView agreementTextView = (TextView) findViewById(R.id.agreement_textView);
        if (agreementTextView != null) {
            agreementTextView.setText(Html.fromHtml(getString(R.string.register_agreement)));
            agreementTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(RegisterActivity.this, WebActivity.class);
                    intent.putExtra("title", "有糖卡服务协议");
                    intent.putExtra("posturl", "http://cdn.card-service.example/ui/pc/agreement/agreement.html");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSms() {
        // Only blankness is checked here, not the number format. This first request sends empty
        // strings for the image key and image code.
        String mobile = mobileEditText.getText().toString().trim();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShortToast(this, "请输入手机号码...");
            return;
        }
        smsPresenter.getSms(this, mobile, BuildConfig.DEVICE_CODE, "", "", StringUtils.defaultString(imei));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new image key and picture are requested on every resume, replacing any key fetched
        // earlier.
        getSmsImageVerify();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the label after the activity is destroyed.
        if (_countDownTimer != null) {
            _countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 注册操作
     */
    private void sendRegister() {
        // Checks run in the order mobile blank, mobile format, password blank, password rule. The
        // first failure shows a toast and returns before any progress dialog or request.
        String mobile = mobileEditText.getText().toString().trim();
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showShortToast(this, "请填写手机号码！");
            return;
        } else if (!CheckUtil.checkMobile(mobile)) {
            ToastUtils.showShortToast(this, "请填写正确的手机号码！");
            return;
        }
        String password = passwordEditText.getText().toString().trim();
        if (StringUtils.isBlank(password)) {
            ToastUtils.showShortToast(this, "请输入密码！");
            return;
        } else if (!CheckUtil.checkPass(password)) {
            ToastUtils.showShortToast(this, "密码长度为6~18位且不能有汉字或空格！");
            return;
        }
        // The extra field is sent untrimmed, while the trimmed text of the SMS code field is
        // passed as imgCode; neither is validated here.
        String cipher = cipherEditText.getText().toString();
        String imgCode = _smsVerifyEditText.getText().toString().trim();
        // The progress shown here is dismissed by registerSuccess or registerFailure.
        showProgress();
        registerPresenter.register(this, mobile, password, cipher, imgCode);
    }


    @Override
    public void verifySuccess(Bitmap bitmap) {
        // The dialog's image view is null until the dialog is first built, so an image fetched on
        // resume before then is dropped.
        if (_dialogVerifyImageView != null && bitmap != null) {
            _dialogVerifyImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 获取图片验证码失败回调
     */
    @Override
    public void verifyFailure(String message) {
        // Blank messages are skipped, so a failure without text shows nothing.
        if (StringUtils.isNotBlank(message)) {
            ToastUtils.showShortToast(this, message);
        }
    }

    /**
     * 注册成功响应回调
     */
    @Override
    public void registerSuccess(String message) {
        dismissProgress();
        if (StringUtils.isNotBlank(message)) {
            ToastUtils.showShortToast(this, message);
        }
        Intent intent = new Intent();
        // The raw, untrimmed mobile text goes back to the caller under "mobile" with RESULT_OK.
        intent.putExtra("mobile", mobileEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 注册失败响应回调
     */
    @Override
    public void registerFailure(String message) {
        dismissProgress();
        if (StringUtils.isNotBlank(message)) {
            ToastUtils.showShortToast(this, message);
        }
    }

    /**
     * 获取短信验证码成功回调
     */
    @Override
    public void getSmsSuccess(String content) {
        ToastUtils.showShortToast(this, content);
        if (_smsCountdownTextView != null) {
            _smsCountdownTextView.setTextColor(Color.parseColor("#CCCCCC"));
            _smsCountdownTextView.setOnClickListener(null);
        }
        // Starting the timer drives the per-second label updates until onFinish makes the label
        // tappable again.
        if (_countDownTimer != null) {
            _countDownTimer.start();
        }
    }

    /**
     * 获取短信验证码失败回调
     */
    @Override
    public void getSmsFailure(String errorCode, String message) {
        // Error code -212401 leads to the image-code dialog instead of a toast; any other failure
        // shows the message.
        if ("-212401".equals(errorCode)) {
            getSmsImgCode();
        } else {
            ToastUtils.showShortToast(this, message);
        }
        // The label is made clickable again on every failure, undoing the setClickable(false) done
        // when the dialog submits a code.
        _smsCountdownTextView.setClickable(true);
    }

    /**
     * 短信图片验证码Dialog
     */
    private void getSmsImgCode() {
        // The dialog and its views are created only once, so the listeners below are attached a
        // single time and later calls just reshow it.
        if (_smsVerifyCodeDialog == null) {
            _smsVerifyCodeDialog = new Dialog(this, R.style.dialogTheme);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
            Button dialogNegativeButton = (Button) contentView.findViewById(R.id.negativeButton);
            Button dialogPositiveButton = (Button) contentView.findViewById(R.id.positiveButton);
            _dialogEditText = (EditText) contentView.findViewById(R.id.verification_code_reg_edit);
            _dialogVerifyImageView = (ImageView) contentView.findViewById(R.id.verification_reg_img);
            _dialogVerifyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsImageVerify();
                }
            });
            _smsVerifyCodeDialog.setContentView(contentView);
            _smsVerifyCodeDialog.setCanceledOnTouchOutside(false);

            //设置回调，重新加载验证码
            _smsVerifyCodeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Each showing fetches a new image and key, so the code the user types belongs
                    // to the key that will be sent.
                    getSmsImageVerify();
                }
            });

            _smsVerifyCodeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Outside touches don't cancel the dialog, so this runs on a back press and
                    // asks the HTTP client to drop pending requests for this activity.
                    ZalnolixHttpClient.cancelRequests(RegisterActivity.this);
                }
            });
            dialogNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZalnolixHttpClient.cancelRequests(RegisterActivity.this);
                    _smsVerifyCodeDialog.dismiss();
                }
            });
            dialogPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty code sends a second SMS request with the current image key and
                    // the typed code. The dialog closes before the result arrives.
                    String content = _dialogEditText.getText().toString();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShortToast(RegisterActivity.this, "请输入验证码...");
                    } else {
                        _smsCountdownTextView.setClickable(false);
                        ToastUtils.showShortToast(RegisterActivity.this, "短信验证码获取中...");
                        String mobile = mobileEditText.getText().toString().trim();
                        smsPresenter.getSms(RegisterActivity.this, mobile, BuildConfig.DEVICE_CODE,
                                smsImageVerifyKey, content, imei);
                        _smsVerifyCodeDialog.dismiss();
                    }
                }
            });
        }
        // The input is cleared and the dialog shown only when it isn't already visible, so a
        // repeated failure while it is open neither wipes nor reopens it.
        if (!_smsVerifyCodeDialog.isShowing()) {
            _dialogEditText.setText("");
            _smsVerifyCodeDialog.show();
        }
    }

    /**
     * 获取图片验证码
     */
    public void getSmsImageVerify() {
        // A random UUID names each image request. The field keeps only the latest one, which the
        // dialog later sends with the typed code.
        smsImageVerifyKey = UUID.randomUUID().toString();
        verifyPresenter.getImageVerify(this, smsImageVerifyKey);
    }
}
