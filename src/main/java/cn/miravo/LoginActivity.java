/*
 * Shows a phone-number and password login screen with a dropdown of accounts saved on earlier
 * logins. Login runs in two stages: doLogin validates the input and asks LoginPresenter for a TGT.
 * tgtSuccess stores that TGT in preferences and asks UserStatusPresenter for the user status.
 * userStatusSuccess saves the status and login name, records the account through UserHelper, opens
 * MainActivity and finishes. The status failure callbacks, loginInvalid and cancelling the
 * progress dialog clear the stored TGT. The register and retrieve screens are started for a
 * result, and the "mobile" extra they return fills the account field.
 */
package cn.miravo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miravo.adapter.UserAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.LoginPresenter;
import cn.miravo.presenter.UserStatusPresenter;
import cn.miravo.presenter.view.ILoginView;
import cn.miravo.presenter.view.IUserStatusView;
import cn.miravo.protocol.TgtResultProtocol;
import cn.miravo.protocol.UserStatusResultProtocol;
import cn.miravo.utils.PreferenceUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miravo.database.bean.UserBean;
import com.miravo.database.helper.UserHelper;
import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.open.sdk.RetrieveActivity;
import com.zalnolix.open.sdk.utils.CheckUtil;

import java.util.List;

/**
 * Acts as the view for both presenters. ILoginView receives the TGT results, IUserStatusView
 * receives the status results, and OnCancelListener lets a back press on the progress dialog
 * abandon the running login.
 */
public class LoginActivity extends Activity implements ILoginView, DialogInterface.OnCancelListener, IUserStatusView {
    private LoginPresenter loginPresenter;
    private UserStatusPresenter userStatusPresenter;
    /**
     * One dialog covers the whole two-request login. It is shown in doLogin and dismissed only
     * when the status stage ends or a stage fails.
     */
    private ProgressDialog progressDialog;

    private ImageView userHeadImageView;
    private AutoCompleteTextView mobileAutoCompleteTextView;
    private ImageView mobileClearImageView;
    private ImageView showAccountsImageView;
    private ListView mobileListView;
    private EditText passwordEditText;
    private ImageView showPasswordImageView;
    private Button loginButton;

    /**
     * Saved accounts, read once in onCreate. They feed both the dropdown adapter and the text
     * watcher's head-image lookup. The list may be null or empty, in which case no adapter is
     * attached.
     */
    private List<UserBean> userBeans;


    /**
     * Request codes for the register and retrieve screens. onActivityResult handles both in the
     * same way.
     */
    private static final int REQUEST_CODE_REGISTER = 17;

    private static final int REQUEST_CODE_RETRIEVE = 34;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        loginPresenter = new LoginPresenter(this);
        userStatusPresenter = new UserStatusPresenter(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候...");
        // Touching outside cannot cancel the dialog, but the back key still can. That reaches
        // onCancel and aborts the login.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);

        userHeadImageView = (ImageView) this.findViewById(R.id.user_head_imageView);
        mobileAutoCompleteTextView = (AutoCompleteTextView) this.findViewById(R.id.mobile_autocCompleteTextView);
        mobileClearImageView = (ImageView) this.findViewById(R.id.mobile_clear_imageView);
        showAccountsImageView = (ImageView) this.findViewById(R.id.show_accounts_imageView);
        // The tag holds the dropdown state as "close" or "open". The click handler reads it to
        // decide whether to show the list and then flips it.
        showAccountsImageView.setTag("close");
        showAccountsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, tag "close" means the list is hidden. This click shows the list if
                // its adapter has items, sets the tag to "open" and points the arrow up.
                boolean isClose = String.valueOf(view.getTag()).equals("close");

                if(mobileListView != null){
                    // With no adapter, or an adapter reporting zero items, the list stays hidden
                    // even when the tag changes to "open".
                    if(mobileListView.getAdapter() != null && mobileListView.getAdapter().getCount() != 0){
                        mobileListView.setVisibility(isClose ? View.VISIBLE : View.GONE);
                    }else{
                        mobileListView.setVisibility(View.GONE);
                    }
                }

                // The tag and the arrow flip even when the list had nothing to show, so the next
                // click counts as closing.
                view.setTag(isClose ? "open" : "close");
                showAccountsImageView.setImageResource(isClose ? R.mipmap.icon_arrow_top : R.mipmap.icon_arrow_bottom);
            }
        });
        mobileListView = (ListView) this.findViewById(R.id.mobile_listView);
        // The list starts hidden to match the initial "close" tag.
        mobileListView.setVisibility(View.GONE);

        userBeans = UserHelper.getInstance().select();
        // When no accounts are stored, no adapter is set, so the arrow click keeps the list
        // hidden.
        if(userBeans != null && userBeans.size() > 0){
            UserAdapter userAdapter = new UserAdapter(userBeans);
            userAdapter.setItemCallback(new UserAdapter.ItemCallback() {
                @Override
                public void clickItem(UserBean userBean) {
                    if(mobileAutoCompleteTextView != null){
                        String tempLoginName = userBean.getLoginName();
                        // Filling the field fires the text watcher below, which looks up the head
                        // image and clears the password. The cursor is then moved to the end of
                        // the name.
                        mobileAutoCompleteTextView.setText(tempLoginName);
                        mobileAutoCompleteTextView.setSelection(tempLoginName.length());
                    }

                    if(showAccountsImageView != null){
                        // Simulates an arrow click while the list is open, so the list closes and
                        // the tag and arrow return to "close".
                        showAccountsImageView.performClick();
                    }
                }

                @Override
                public void clearItem(UserBean userBean) {
                    // Called by the adapter for a cleared item. Once the adapter reports zero
                    // items, the list is hidden, but the tag and arrow are left as they are.
                    if(mobileListView != null && mobileListView.getAdapter().getCount() == 0){
                        mobileListView.setVisibility(View.GONE);
                    }
                }
            });
            mobileListView.setAdapter(userAdapter);
        }

        passwordEditText = (EditText) this.findViewById(R.id.password_editText);
        showPasswordImageView = (ImageView) this.findViewById(R.id.show_password_imageView);




        mobileAutoCompleteTextView.addTextChangedListener(new MiravoTextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // Empty text means there is no account. The clear icon is hidden, the default head
                // is shown and login is disabled.
                boolean isMobileNull = TextUtils.isEmpty(charSequence);

                if(!isMobileNull){
                    if(mobileClearImageView != null && mobileClearImageView.getVisibility() != View.VISIBLE){
                        mobileClearImageView.setVisibility(View.VISIBLE);
                    }

                    if(userBeans != null){

                        String headUrl = "";

                        // Linear scan for an exact login-name match. If several entries match, the
                        // last one's head URL wins. With no match, headUrl stays empty and the
                        // default image is shown; for example, the partial name "138" shows the
                        // default.
                        for(int j = 0; j < userBeans.size(); j ++){

                            if(userBeans.get(j).getLoginName().equals(charSequence.toString())){
                                headUrl = userBeans.get(j).getHeadUrl();
                            }
                        }

                        if(userHeadImageView != null){
                            if(StringUtils.isNotBlank(headUrl)){
                                ImageLoader.getInstance().displayImage(headUrl, userHeadImageView);
                            }else{
                                userHeadImageView.setImageResource(R.mipmap.user_head_default1);
                            }
                        }
                    }
                }else{
                    if(mobileClearImageView != null && mobileClearImageView.getVisibility() != View.GONE){
                        mobileClearImageView.setVisibility(View.GONE);
                    }

                    if(userHeadImageView != null){
                        userHeadImageView.setImageResource(R.mipmap.user_head_default1);
                    }
                }

                if(loginButton != null){
                    // Login is enabled only while the field is non-empty. Until loginButton is
                    // assigned later in onCreate, this step is skipped.
                    loginButton.setEnabled(!isMobileNull);
                }

                if(passwordEditText != null){
                    // Every change to the account field empties the password, including a
                    // programmatic setText. A password typed for one name is therefore not kept
                    // for another.
                    passwordEditText.setText("");
                }
            }
        });

        mobileClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearMobile();
            }
        });

        // Sets the eye icon to match the transformation the field starts with. Masked text shows
        // the normal icon and plain text shows the checked one.
        TransformationMethod transformationMethod = passwordEditText.getTransformationMethod();
        if (transformationMethod instanceof PasswordTransformationMethod) {
            showPasswordImageView.setImageResource(R.mipmap.iconfont_show_pass_normal);
        } else if (transformationMethod instanceof HideReturnsTransformationMethod) {
            showPasswordImageView.setImageResource(R.mipmap.iconfont_show_pass_checked);
        }

        showPasswordImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cursor position is saved before switching the transformation and restored
                // after it, so the caret stays where it was.
                int index = passwordEditText.getSelectionEnd();
                TransformationMethod transformationMethod = passwordEditText.getTransformationMethod();
                // Toggles between masked and plain text. Any other transformation method is left
                // unchanged, and so is the icon.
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

        TextView registerTextView = (TextView) this.findViewById(R.id.register_textView);
        // The register and retrieve links are null-checked, so a layout without them still works.
        if(registerTextView != null){
            registerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doRegister();
                }
            });
        }

        TextView retrieveTextView = (TextView) this.findViewById(R.id.retrieve_textView);
        if(retrieveTextView != null){
            retrieveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doRetrieve();
                }
            });
        }

        // The button is looked up last, so the text watcher above sees null until this point.
        loginButton = (Button) this.findViewById(R.id.login_button);
        if(loginButton != null){
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doLogin();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            case REQUEST_CODE_REGISTER:
            // Register and retrieve share this branch. A RESULT_OK with a non-blank "mobile" extra
            // fills the account field; anything else changes nothing.
            case REQUEST_CODE_RETRIEVE: {

                if (resultCode == RESULT_OK && data != null) {
                    String tempMobile = data.getStringExtra("mobile");

                    if (mobileAutoCompleteTextView != null && StringUtils.isNotBlank(tempMobile)) {
                        // This setText triggers the text watcher, which updates the head image and
                        // enables login. Focus then moves to the emptied password field.
                        mobileAutoCompleteTextView.setText(tempMobile);

                        if (passwordEditText != null) {
                            passwordEditText.setText("");
                            passwordEditText.setFocusable(true);
                            passwordEditText.requestFocus();
                        }

                    }
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Empties both fields and focuses the account field. The empty text makes the watcher disable
     * login and reset the head image.
     */
    private void clearMobile() {

        if (mobileAutoCompleteTextView != null) {
            mobileAutoCompleteTextView.setText("");

            mobileAutoCompleteTextView.setFocusable(true);
            mobileAutoCompleteTextView.requestFocus();
        }

        if (passwordEditText != null) {
            passwordEditText.setText("");
        }
    }

    private void doRegister() {

        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    private void doRetrieve() {

        Intent intent = new Intent(this, RetrieveActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RETRIEVE);
    }

    /**
     * Checks run in order: a non-blank trimmed account, then a number accepted by
     * CheckUtil.checkMobile, then a non-blank password. The first failed check shows a toast and
     * stops. Only valid input shows the progress dialog and starts the TGT request.
     */
    private void doLogin() {

        String account = mobileAutoCompleteTextView.getText().toString().trim();

        if (StringUtils.isBlank(account)) {

            ToastUtils.showShortToast(this, "请填写手机号码！");
        } else if (!CheckUtil.checkMobile(account)) {

            ToastUtils.showShortToast(this, "请填写正确的手机号码！");
        } else {

            String password = passwordEditText.getText().toString();

            if (StringUtils.isBlank(password)) {

                ToastUtils.showShortToast(this, "请输入密码！");
            } else {

                showProgress();

                // The result returns through the ILoginView callbacks below.
                loginPresenter.getTGT(this, account, password);
            }
        }
    }

    @Override
    public void tgtSuccess(String account, String password, TgtResultProtocol tgtResultProtocol) {

        if(tgtResultProtocol != null){

            String tgt = tgtResultProtocol.tgt;

            // A non-blank TGT is stored under KEY_BASIC_TGT before the status request starts. A
            // blank one ends the login with a toast.
            if(StringUtils.isNotBlank(tgt)){

                PreferenceUtils.setPrefString(this, AppConstant.KEY_BASIC_TGT, tgt);

                // The second stage passes the fixed string "ST-INVALID". Its result arrives in
                // userStatusSuccess, userStatusFailure or loginInvalid.
                userStatusPresenter.getUserStatus(this, "ST-INVALID");
            }else{

                dismissProgress();

                ToastUtils.showLongToast(this, "登录失败, 请稍候重试...");
            }
        }
    }

    @Override
    public void tgtFailure(String message) {
        dismissProgress();

        if (StringUtils.isNotBlank(message)) {

            ToastUtils.showShortToast(this, message);
        }
    }

    /**
     * The isShowing check makes repeated calls from different callbacks harmless. dismissProgress
     * uses the same guard.
     */
    protected void showProgress() {

        if (progressDialog != null && !progressDialog.isShowing()) {

            progressDialog.show();
        }
    }

    protected void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        PreferenceUtils.setPrefString(this, AppConstant.KEY_BASIC_TGT, "");

        ZalnolixHttpClient.cancelRequests(this);
    }

    @Override
    public void userStatusSuccess(UserStatusResultProtocol userStatusResultProtocol) {

        // The dialog is dismissed first, whatever the status, since this is the last request of
        // the login.
        dismissProgress();

        if(userStatusResultProtocol != null){

            String status = userStatusResultProtocol.status;
            // Status "3" clears the stored TGT and stays on this screen with a toast. Any other
            // status, including null, completes the login.
            if("3".equals(status)){

                PreferenceUtils.setPrefString(this, AppConstant.KEY_BASIC_TGT, "");

                ToastUtils.showLongToast(this, "您的糖卡帐户已经销户.");
            }else{

                // The login name is read again from the field and trimmed the same way as in
                // doLogin.
                String loginName = mobileAutoCompleteTextView.getText().toString().trim();

                // 保存用户状态, 便于后期判断是否开户
                PreferenceUtils.setPrefString(LoginActivity.this, AppConstant.KEY_STOCK_ACCOUNT_STATE, status);
                // 保存登录名
                PreferenceUtils.setPrefString(LoginActivity.this, AppConstant.KEY_BASIC_ACCOUNT_NAME, loginName);

                // 插入到数据库
                UserBean userBean = new UserBean();
                // The account is saved with the current time so the dropdown can offer it next
                // time. No head URL is set here.
                userBean.setLastTime(System.currentTimeMillis());
                userBean.setLoginName(loginName);
                UserHelper.getInstance().insertOrReplace(userBean);

                ToastUtils.showShortToast(this, "登录成功...");

                // MainActivity is started and this screen finished, so back from MainActivity does
                // not return to the login screen.
                startActivity(new Intent(this, MainActivity.class));

                finish();
            }
        }
    }

    @Override
    public void userStatusFailure(String message) {
        dismissProgress();

        PreferenceUtils.setPrefString(this, AppConstant.KEY_BASIC_TGT, "");

        if (StringUtils.isNotBlank(message)) {

            ToastUtils.showShortToast(this, message);
        }
    }

    @Override
    public void loginInvalid(String message) {
        dismissProgress();

        PreferenceUtils.setPrefString(this, AppConstant.KEY_BASIC_TGT, "");

        ToastUtils.showLongToast(this, "登录失败, 请稍候重试...");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always opens MainActivity and finishes this screen instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(this, MainActivity.class));
            finish();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
