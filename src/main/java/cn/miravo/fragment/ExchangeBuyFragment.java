/*
 * Runs a buy-order form. Typing a code schedules a delayed lookup through the presenter. The
 * buyInfoSuccess callback fills in the name, unit id and allowed price range. The submit button
 * runs validate, which checks the fields in order and then calls buySubmit. The lookup result and
 * the lock-term dialog write the shared fields unitId, highPrice, lowPrice and stockLockDate,
 * which validate reads. Each presenter call shows progress first; the success and failure
 * callbacks dismiss it, and submitSuccess also resets the form and those fields.
 */
package cn.miravo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miravo.ExchangeBuyRecordActivity;
import cn.miravo.MainActivity;
import cn.miravo.R;
import cn.miravo.adapter.StockRangesAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.ExchangeBuyPresenter;
import cn.miravo.presenter.view.IExchangeBuyView;
import cn.miravo.protocol.ExchangeInfoProtocol;
import cn.miravo.protocol.StockRangeItemProtocol;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;

public class ExchangeBuyFragment extends BaseFragment implements IExchangeBuyView {

    /**
     * Static, so one handler is shared by all instances; the posted runnable is a per-instance
     * field, so removeCallbacks only cancels this fragment's own pending lookup.
     */
    private static Handler mainHandler = new Handler();

    private ListView buyRangesListView;
    private RelativeLayout buyRecordRelativeLayout;
    private ImageView buyHintImageView;
    private LinearLayout buyLockTermLinearLayout;

    /**
     * The adapter in onViewCreated is built over this list, so the list view shows whatever it
     * holds.
     */
    private ArrayList<StockRangeItemProtocol> showBuyRangeItems = new ArrayList<>();

    private EditText codeEditText;
    private TextView nameTextView;
    private EditText amountEditText;
    private EditText priceEditText;
    private TextView buyLockTermTextView;

    // 保存锁定期
    private String stockLockDate = "0";
    private String otherUserId;
    // 保存查询的price
    private double highPrice;
    /**
     * Both bounds stay 0 until a lookup succeeds. After a lookup returning low 1.2 and high 1.8,
     * validate rejects a price of 1.9 with the maximum-price message and 1.1 with the
     * minimum-price one.
     */
    private double lowPrice;
    // 保存查询的unitId
    private String unitId;

    /**
     * Receives requests from validate and searchCodeRunnable and answers through the
     * IExchangeBuyView callbacks below.
     */
    private ExchangeBuyPresenter exchangeBuyPresenter;

    public static ExchangeBuyFragment newInstance() {

        return new ExchangeBuyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance, before onViewCreated attaches the listeners that call
        // into it.
        exchangeBuyPresenter = new ExchangeBuyPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_exchange_buy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 买入档位列表
        buyRangesListView = (ListView) view.findViewById(R.id.buy_ranges_listView);
        if (buyRangesListView != null) {

            buyRangesListView.setAdapter(new StockRangesAdapter(getActivity(), showBuyRangeItems));
        }
        // 买入交易记录
        buyRecordRelativeLayout = (RelativeLayout) getView().findViewById(R.id.buy_record_relativeLayout);
        if (buyRecordRelativeLayout != null) {

            buyRecordRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getActivity(), ExchangeBuyRecordActivity.class));
                }
            });
        }

        // 说明
        buyHintImageView = (ImageView) view.findViewById(R.id.buy_hint_imageView);
        if (buyHintImageView != null) {

            buyHintImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    createHintDialog();
                }
            });
        }

        // 买入锁定期
        buyLockTermLinearLayout = (LinearLayout) view.findViewById(R.id.buy_lock_term_linearLayout);
        if (buyLockTermLinearLayout != null) {

            buyLockTermLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    createBuyLockTermDialog();
                }
            });
        }

        // 买入
        Button submitButton = (Button) view.findViewById(R.id.exchange_buy_submit_button);
        if (submitButton != null) {

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    validate();
                }
            });
        }

        // 糖卡名称
        nameTextView = (TextView) view.findViewById(R.id.name_textView);

        // 买入锁定期
        buyLockTermTextView = (TextView) view.findViewById(R.id.lock_term_textView);

        // getView() here returns the same view passed to onViewCreated, since the framework stores
        // it before calling this method.
        priceEditText = (EditText) getView().findViewById(R.id.price_editText);
        amountEditText = (EditText) getView().findViewById(R.id.amount_editText);
        codeEditText = (EditText) getView().findViewById(R.id.code_editText);

        // 添加糖卡代码变化监听器，延迟查询糖卡信息
        if (codeEditText != null) {

            codeEditText.addTextChangedListener(new MiravoTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Each keystroke cancels the pending lookup and, if the text is not blank,
                    // schedules a new one. Typing "6005" quickly therefore sends one lookup 1500
                    // ms after the last key, for the final text.
                    mainHandler.removeCallbacks(searchCodeRunnable);

                    if (StringUtils.isNotBlank(s)) {

                        mainHandler.postDelayed(searchCodeRunnable, 1500);
                    }

                    // 清空糖卡名称
                    if (nameTextView != null) {

                        // Resetting the name makes validate refuse submission until a new lookup
                        // succeeds. The previous unitId and price bounds are kept until then, but
                        // they cannot be used while the name shows "--".
                        nameTextView.setText("--");
                    }
                }
            });
        }
    }

    /**
     * 验证
     */
    private void validate() {

        // Checks run in this order: code, looked-up name, amount, price, unit id. The first
        // failure shows a toast and stops, so no request is sent.
        String stockCode = codeEditText.getText().toString();
        if (StringUtils.isBlank(stockCode)) {

            ToastUtils.showLongToast(getActivity(), "请输入糖卡代码...");
        } else if (StringUtils.isBlank(nameTextView.getText()) || "--".contentEquals(nameTextView.getText())) {

            ToastUtils.showLongToast(getActivity(), "未查询到此糖卡信息...");
        } else {

            String buyNumber = amountEditText.getText().toString().trim();
            // 数量不能为空
            if (StringUtils.isBlank(buyNumber)) {

                ToastUtils.showLongToast(getActivity(), "请输入买入数量...");
            } else {

                // 数量必须符合要求
                try {
                    // The amount must be a whole multiple of 100, at least 100. For example, "250"
                    // fails the modulo check and "300" passes. Text such as "1e2", or a value too
                    // large for an int, throws NumberFormatException and gets the generic amount
                    // message.
                    int tempNumber = Integer.parseInt(buyNumber);
                    if (tempNumber <= 0) {

                        ToastUtils.showLongToast(getActivity(), "请输入买入数量...");
                        return;
                    }
                    if (tempNumber < 100) {

                        ToastUtils.showLongToast(getActivity(), "最低买入数量为100...");
                        return;
                    }
                    if (tempNumber % 100 != 0) {

                        ToastUtils.showLongToast(getActivity(), "数量必须为100的整倍数...");
                        return;
                    }
                } catch (NumberFormatException e) {

                    ToastUtils.showLongToast(getActivity(), "请输入正确的数量...");
                    return;
                }
                // 购买价格不能为空
                String price = priceEditText.getText().toString().trim();
                if (StringUtils.isBlank(price)) {

                    ToastUtils.showLongToast(getActivity(), "请输入购买价格...");
                } else {

                    try {
                        // Parses only for range checking; the trimmed text itself, not the parsed
                        // double, is what gets submitted.
                        double tempPrice = Double.parseDouble(price);
                        if (tempPrice <= 0) {

                            ToastUtils.showLongToast(getActivity(), "请输入购买价格...");
                            return;
                        }
                        if (tempPrice < lowPrice) {

                            ToastUtils.showLongToast(getActivity(), "此糖卡最低购买价为" + lowPrice + "...");
                            return;
                        }
                        if (tempPrice > highPrice) {

                            ToastUtils.showLongToast(getActivity(), "此糖卡最高购买价为" + highPrice + "...");
                            return;
                        }
                    } catch (Exception e) {

                        ToastUtils.showLongToast(getActivity(), "请输入正确的价格...");
                        return;
                    }

                    // unitId is set only by buyInfoSuccess and cleared by submitSuccess. A name
                    // filled in without a matching unit id is still blocked here.
                    if (StringUtils.isBlank(unitId)) {

                        ToastUtils.showLongToast(getActivity(), "未获取到糖卡编号...");
                    } else {

                        // Progress is dismissed by submitSuccess or submitFailure. The amount and
                        // price go as the validated trimmed strings, and stockLockDate is "0"
                        // unless a lock term was picked.
                        showProgress();
                        // Reads the stored value under KEY_BASIC_ST, or "" if none is saved, and
                        // passes it with the request.
                        String resultSt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ST, "");
                        exchangeBuyPresenter.buySubmit(getActivity(), resultSt, unitId, price, buyNumber, stockLockDate);
                    }
                }
            }
        }
    }

    /**
     * 买入锁定期dialog
     */
    private void createBuyLockTermDialog() {

        LockTermDialogFragment lockTermDialogFragment = new LockTermDialogFragment();
        lockTermDialogFragment.setOptionCallback(new LockTermDialogFragment.OptionCallback() {
            @Override
            public void checkItem(String itemId, String itemName) {

                if (buyLockTermTextView != null) {

                    buyLockTermTextView.setText(itemName);
                }
                // Only the item id is kept for submission; the item name is used just for display.
                stockLockDate = itemId;
            }
        });
        lockTermDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * 说明dialog
     */
    private void createHintDialog() {

        HintDialogFragment hintDialogFragment = new HintDialogFragment();
        hintDialogFragment.show(getFragmentManager(), null);
    }

    @Override
    public void buyInfoSuccess(ExchangeInfoProtocol exchangeInfoProtocol) {

        if (nameTextView != null) {

            // These values are the ones validate later checks against: a non-"--" name, the unit
            // id and the price bounds.
            nameTextView.setText(exchangeInfoProtocol.getName());
        }
        unitId = exchangeInfoProtocol.getUnitId();
        highPrice = exchangeInfoProtocol.getHighPrice();
        lowPrice = exchangeInfoProtocol.getLowPrice();

        // Closes the progress opened in searchCodeRunnable.
        dismissProgress();
    }

    @Override
    public void buyInfoFailure(String message) {

        ToastUtils.showLongToast(getActivity(), message);

        dismissProgress();
    }

    @Override
    public void submitSuccess(String message) {

        if (codeEditText != null) {

            // Clearing the code fires the text watcher. It cancels any pending lookup, schedules
            // none because the text is blank, and sets the name back to "--".
            codeEditText.setText("");
        }
        if (nameTextView != null) {

            nameTextView.setText("--");
        }
        if (amountEditText != null) {

            amountEditText.setText("");
        }
        if (priceEditText != null) {

            priceEditText.setText("");
        }
        if (buyLockTermTextView != null) {

            // The label is reset together with stockLockDate, which goes back to "0" a few lines
            // below.
            buyLockTermTextView.setText("不锁定");
        }
        // Clearing these means the next order needs a fresh lookup before validate can pass.
        unitId = "";
        highPrice = 0D;
        lowPrice = 0D;
        stockLockDate = "0";
        ToastUtils.showLongToast(getActivity(), message);

        dismissProgress();
    }

    @Override
    public void submitFailure(String message) {

        ToastUtils.showLongToast(getActivity(), message);

        dismissProgress();
    }

    @Override
    public void loginInvalid(String message) {

        // Passes the message on only when the host is MainActivity; with any other host, or once
        // detached, the call does nothing here.
        if (getActivity() != null && getActivity() instanceof MainActivity) {

            ((MainActivity) getActivity()).loginInvalid(message);
        }
    }

    /**
     * The code is read when the runnable fires, not when it was scheduled, so it uses the latest
     * text. The call is skipped if the fragment is no longer attached to an activity.
     */
    private Runnable searchCodeRunnable = new Runnable() {
        @Override
        public void run() {

            if (getActivity() != null) {

                showProgress();
                String resultSt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ST, "");
                exchangeBuyPresenter.getBuyInfo(getActivity(), resultSt, codeEditText.getText().toString().trim());
            }
        }
    };
}
