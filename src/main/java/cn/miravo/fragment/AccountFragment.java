/*
 * Shows the signed-in user's name, avatar and three money balances, and routes taps on the
 * settings, holdings, favorites, records, revoke, open-account and transfer entries to their
 * screens. Login state comes from BaseFragment.isLogin(). Every guarded entry falls back to
 * clicking the user row, which opens LoginActivity. On each onResume a signed-in user gets
 * visibility from the cached account-state preference, and AccountPresenter.getUserInfo is called
 * with the stored ST string. userInfoSuccess then rewrites that cache, refreshes the views and
 * stores the avatar URL in the user database. A signed-out user gets placeholder values instead.
 */
package cn.miravo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miravo.LoginActivity;
import cn.miravo.OpenAccountActivity;
import cn.miravo.R;
import cn.miravo.SettingsActivity;
import cn.miravo.StockCollectionActivity;
import cn.miravo.StockHoldActivity;
import cn.miravo.StockRevokeActivity;
import cn.miravo.StockWebActivity;
import cn.miravo.constants.AppConstant;
import cn.miravo.presenter.AccountPresenter;
import cn.miravo.presenter.view.IAccountView;
import cn.miravo.protocol.UserInfoResultProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miravo.database.bean.UserBean;
import com.miravo.database.helper.UserHelper;
import com.zalnolix.common.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;

/**
 * 个人账户
 */
public class AccountFragment extends BaseFragment implements IAccountView {

    /**
     * Host activity callback. It is set only when the attaching context implements
     * OnFragmentInteractionListener and is cleared in onDetach, so while it is null loginInvalid
     * messages are dropped.
     */
    private OnFragmentInteractionListener mListener;

    private RoundImageView userHeadImageView;
    private TextView userNameTextView;
    private TextView userMoneyTextView;
    private TextView availableMoneyTextView;
    private TextView frozenMoneyTextView;

    private LinearLayout userMoneyLinearLayout;
    private TextView openAccountHintTextView;
    private Button openAccountButton;
    private Button moneyInButton;
    private Button moneyOutButton;

    /**
     * Created in onCreate, so it exists before onResume calls getUserInfo on it.
     */
    private AccountPresenter accountPresenter;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments and puts nothing in a Bundle, so the fragment needs no saved state to be
     * rebuilt.
     */
    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is given this fragment as its IAccountView, which is how userInfoSuccess,
        // userInfoFailure and loginInvalid below are reached.
        accountPresenter = new AccountPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view field stays null if the layout lacks its id, which is why every later use
        // checks for null first.
        userHeadImageView = (RoundImageView)view.findViewById(R.id.user_head_imageView);
        userNameTextView = (TextView)view.findViewById(R.id.user_name_textView);
        userMoneyTextView = (TextView)view.findViewById(R.id.user_money_textView);
        userMoneyLinearLayout = (LinearLayout)view.findViewById(R.id.user_money_linearLayout);
        // These starting visibilities only hold until onResume, which sets them again from the
        // login and account state.
        if (userMoneyLinearLayout != null) {
            // 未开户，显示；开户，显示
            userMoneyLinearLayout.setVisibility(View.VISIBLE);//VISIBLE、INVISIBLE、GONE
        }
        openAccountHintTextView = (TextView)view.findViewById(R.id.open_account_hint_textView);
        if (openAccountHintTextView != null) {
            openAccountHintTextView.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
        }
        availableMoneyTextView = (TextView)view.findViewById(R.id.available_money_textView);
        frozenMoneyTextView = (TextView)view.findViewById(R.id.frozen_money_textView);
        final LinearLayout userLinearLayout = (LinearLayout)view.findViewById(R.id.user_linearLayout);
        // The user row is the single login entry point. Every other handler calls performClick on
        // it when signed out, and while signed in a tap on it does nothing.
        if (userLinearLayout != null) {
            userLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isLogin()) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            });
        }

        ImageView settingsImageView = (ImageView)view.findViewById(R.id.settings_imageView);
        if (settingsImageView != null) {
            settingsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 密码、服务设置
                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                    } else {
                        // isLogin() is false on this branch, so the delegated click opens
                        // LoginActivity. If the layout has no user row, the tap is ignored.
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }

        LinearLayout holdLinearLayout = (LinearLayout)view.findViewById(R.id.hold_linearLayout);
        if (holdLinearLayout != null) {
            holdLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 持仓
                        startActivity(new Intent(getActivity(), StockHoldActivity.class));
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }

        LinearLayout collectionLinearLayout = (LinearLayout)view.findViewById(R.id.collection_linearLayout);
        if (collectionLinearLayout != null) {
            collectionLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 收藏
                        startActivity(new Intent(getActivity(), StockCollectionActivity.class));
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }

        LinearLayout recordLinearLayout = (LinearLayout)view.findViewById(R.id.record_linearLayout);
        if (recordLinearLayout != null) {
            recordLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 记录
                        Intent intent = new Intent(getActivity(), StockWebActivity.class);
                        // The web screen gets the page URL and its title as the extras "posturl"
                        // and "title".
                        intent.putExtra("posturl", "https://m.app.example/m/mobile/records");
                        intent.putExtra("title", "记录");
                        startActivity(intent);
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }

        LinearLayout revokeLinearLayout = (LinearLayout)view.findViewById(R.id.revoke_linearLayout);
        if (revokeLinearLayout != null) {
            revokeLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 撤单
                        startActivity(new Intent(getActivity(), StockRevokeActivity.class));
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }
        // Hidden at first because the account state is not known yet; onResume or userInfoSuccess
        // shows it once the account is known not to be open.
        openAccountButton = (Button)view.findViewById(R.id.open_account_button);
        if (openAccountButton != null) {
            openAccountButton.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            openAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 开启账户
                        startActivity(new Intent(getActivity(), OpenAccountActivity.class));
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }
        // Like the withdraw button, it starts hidden and is shown only for an opened account. Its
        // URL differs from withdraw's only in the t=in query value.
        moneyInButton = (Button)view.findViewById(R.id.money_in_button);
        if (moneyInButton != null) {
            moneyInButton.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            moneyInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 转入
                        Intent intent = new Intent(getActivity(), StockWebActivity.class);
                        intent.putExtra("posturl", "https://m.app.example/m/mobile/transfer?t=in");
                        intent.putExtra("title", "转账");
                        startActivity(intent);
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }
        moneyOutButton = (Button)view.findViewById(R.id.money_out_button);
        if (moneyOutButton != null) {
            moneyOutButton.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            moneyOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogin()) {
                        // 转出
                        Intent intent = new Intent(getActivity(), StockWebActivity.class);
                        intent.putExtra("posturl", "https://m.app.example/m/mobile/transfer?t=out");
                        intent.putExtra("title", "转账");
                        startActivity(intent);
                    } else {
                        if (userLinearLayout != null) {
                            userLinearLayout.performClick();
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs every time the fragment returns to the foreground, so the screen catches up after the
     * user logs in, logs out or opens an account elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 初始化
        if (isLogin()) {
            // The cache holds "1" for an opened account and "2" otherwise, both written by
            // userInfoSuccess. With the empty default (no profile fetched yet) the account counts
            // as not opened. The hint and open button are then shown and the balance row is hidden
            // until the fetch succeeds.
            String accountState = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_STOCK_ACCOUNT_STATE, "");
            boolean isOpenAccount = StringUtils.equals(accountState, "1");
            if (userMoneyLinearLayout != null) {
                // 开户，显示；未开户，隐藏
                userMoneyLinearLayout.setVisibility(isOpenAccount ? View.VISIBLE : View.INVISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (openAccountHintTextView != null) {
                // 开户，隐藏；未开户，显示
                openAccountHintTextView.setVisibility(isOpenAccount ? View.GONE : View.VISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (openAccountButton != null) {
                // 开户，隐藏；未开户，显示
                openAccountButton.setVisibility(isOpenAccount ? View.GONE : View.VISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (moneyInButton != null) {
                // 开户，显示；未开户，隐藏
                moneyInButton.setVisibility(isOpenAccount ? View.VISIBLE : View.GONE);//VISIBLE、INVISIBLE、GONE
            }
            if (moneyOutButton != null) {
                // 开户，显示；未开户，隐藏
                moneyOutButton.setVisibility(isOpenAccount ? View.VISIBLE : View.GONE);//VISIBLE、INVISIBLE、GONE
            }

            // 请求用户信息
            String resultSt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ST, "");
            // The ST value is passed even when it is the empty default. This refresh happens on
            // every resume while signed in.
            accountPresenter.getUserInfo(getActivity(), resultSt);
        } else {
            // Signed out: shows the login prompt, the default avatar and zero balances in the same
            // "0.000" shape the DecimalFormat below produces. All account actions are hidden and
            // the balance row stays visible.
            if (userNameTextView != null) {
                userNameTextView.setText("登录");
            }
            if (userHeadImageView != null) {
                // 设置用户头像
                userHeadImageView.setImageResource(R.mipmap.user_head_default2);
            }
            if (userMoneyTextView != null) {
                userMoneyTextView.setText("0.000");
            }
            if (availableMoneyTextView != null) {
                availableMoneyTextView.setText("0.000");
            }
            if (frozenMoneyTextView != null) {
                frozenMoneyTextView.setText("0.000");
            }
            if (openAccountButton != null) {
                // 隐藏
                openAccountButton.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            }
            if (userMoneyLinearLayout != null) {
                // 显示
                userMoneyLinearLayout.setVisibility(View.VISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (openAccountHintTextView != null) {
                openAccountHintTextView.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            }
            if (moneyInButton != null) {
                // 隐藏
                moneyInButton.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            }
            if (moneyOutButton != null) {
                // 隐藏
                moneyOutButton.setVisibility(View.GONE);//VISIBLE、INVISIBLE、GONE
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, which only turns off
        // the loginInvalid forwarding.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void userInfoSuccess(UserInfoResultProtocol userInfoResultProtocol) {
        // The response can arrive after the fragment has left its activity. Checking isAdded()
        // keeps getActivity() non-null for the preference and view work below.
        if (isAdded()) {
            // The server's state and the cache use different codes. Server 0 is stored as "1"
            // (opened), and any other value is stored as "2". For example, state 0 caches "1" and
            // the next onResume shows the balances, while state 3 caches "2" and shows the
            // open-account button.
            String accountState = String.valueOf(userInfoResultProtocol.state);
            // 状态为0时保存"1"（已开户），否则保存"2"
            PreferenceUtils.setPrefString(getActivity(), AppConstant.KEY_STOCK_ACCOUNT_STATE, StringUtils.equals("0", accountState) ? "1" : "2");

            // 用户信息
            if (userNameTextView != null) {
                // Whatever the response carries is shown directly, including null or an empty
                // name.
                String userName = userInfoResultProtocol.userName;
                userNameTextView.setText(userName);
            }

            if (userHeadImageView != null) {
                String userPhoto = userInfoResultProtocol.userPhoto;
                if (StringUtils.isNotBlank(userPhoto)) {
                    // 设置用户头像
                    if (!userPhoto.startsWith("http://") && !userPhoto.startsWith("https://")) {
                        userPhoto = MessageFormat.format("http://cdn.app.example/picture/userphoto/{0}_B.jpg", userPhoto);
                    }
                    ImageLoader.getInstance().displayImage(userPhoto, userHeadImageView);
                    // 缓存用户登录信息到数据库
                    String loginName = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ACCOUNT_NAME, "");
                    if (StringUtils.isNotBlank(loginName)) {
                        UserBean userBean = new UserBean();
                        userBean.setLoginName(loginName);
                        userBean.setHeadUrl(userPhoto);
                        userBean.setLastTime(System.currentTimeMillis());
                        UserHelper.getInstance().insertOrReplace(userBean);
                    }
                } else {
                    // 设置默认头像
                    userHeadImageView.setImageResource(R.mipmap.user_head_default2);
                }
            }
            // 开户
            boolean isOpenAccount = StringUtils.equals(accountState, "0");
            if (userMoneyLinearLayout != null) {
                // 开户，显示；未开户，隐藏
                userMoneyLinearLayout.setVisibility(isOpenAccount ? View.VISIBLE : View.INVISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (openAccountHintTextView != null) {
                // 开户，隐藏；未开户，显示
                openAccountHintTextView.setVisibility(isOpenAccount ? View.GONE : View.VISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (openAccountButton != null) {
                // 开户，隐藏；未开户，显示
                openAccountButton.setVisibility(isOpenAccount ? View.GONE : View.VISIBLE);//VISIBLE、INVISIBLE、GONE
            }
            if (moneyInButton != null) {
                // 开户，显示；未开户，隐藏
                moneyInButton.setVisibility(isOpenAccount ? View.VISIBLE : View.GONE);//VISIBLE、INVISIBLE、GONE
            }
            if (moneyOutButton != null) {
                // 开户，显示；未开户，隐藏
                moneyOutButton.setVisibility(isOpenAccount ? View.VISIBLE : View.GONE);//VISIBLE、INVISIBLE、GONE
            }
            // Grouping separators with exactly three decimals: 1234567.5 becomes "1,234,567.500"
            // and 0 becomes "0.000".
            DecimalFormat decimalFormat = new DecimalFormat("#,##0.000");
            if (userMoneyTextView != null) {
                userMoneyTextView.setText(decimalFormat.format(userInfoResultProtocol.totalMoney));
            }
            if (availableMoneyTextView != null) {
                availableMoneyTextView.setText(decimalFormat.format(userInfoResultProtocol.available));
            }
            if (frozenMoneyTextView != null) {
                frozenMoneyTextView.setText(decimalFormat.format(userInfoResultProtocol.lockMoney));
            }
        }
    }

    /**
     * A failed fetch changes nothing, so the views keep whatever onResume set from the cached
     * state.
     */
    @Override
    public void userInfoFailure(String message) {
    }

    /**
     * Hands the expired-login message to the host activity. Without a host listener it is ignored.
     */
    @Override
    public void loginInvalid(String message) {
        if (mListener != null) {
            mListener.loginInvalid(message);
        }
    }

    /**
     * Contract the hosting activity implements to learn that the login is no longer valid.
     */
    public interface OnFragmentInteractionListener {

        void loginInvalid(String message);

    }
}
