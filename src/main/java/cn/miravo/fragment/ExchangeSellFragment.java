/*
 * Sell form: the user types an item code and a buyer nickname, and each one starts a delayed
 * lookup through a presenter. The results fill the labels and cache the unit id, the price bounds
 * and the buyer id that the submit check needs. The fragment creates both presenters in onCreate
 * and acts as their view. Each request shows progress, and the matching success or failure
 * callback dismisses it. validate checks the fields in a fixed order and, once all pass, hands the
 * trimmed strings to the sell presenter; a successful submit resets every field and cached value.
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

import cn.miravo.ExchangeSellRecordActivity;
import cn.miravo.MainActivity;
import cn.miravo.R;
import cn.miravo.adapter.StockRangesAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.ExchangeSellPresenter;
import cn.miravo.presenter.UserNamePresenter;
import cn.miravo.presenter.view.IExchangeView;
import cn.miravo.presenter.view.IUserNameView;
import cn.miravo.protocol.ExchangeInfoProtocol;
import cn.miravo.protocol.StockRangeItemProtocol;
import cn.miravo.protocol.UserNameResultProtocol;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ExchangeSellFragment extends BaseFragment implements IUserNameView, IExchangeView {


    /**
     * Both are created in onCreate with this fragment as their view, so their results come back
     * through the IUserNameView and IExchangeView methods below.
     */
    private UserNamePresenter userNamePresenter;
    private ExchangeSellPresenter exchangeSellPresenter;


    /**
     * The placeholders "--" in stockNameTextView and otherNameTextView and "0" in amountTextView
     * mean that no lookup has succeeded yet; validate reads the labels back to tell this.
     */
    private TextView otherNameTextView, amountTextView, sellLockTermTextView, stockNameTextView;
    private ImageView sellHintImageView;
    private EditText otherNameEditText, codeEditText, amountEditText, priceEditText;

    public ExchangeSellFragment() {
        // Required empty public constructor
    }

    public static ExchangeSellFragment newInstance() {
        return new ExchangeSellFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters are built before onViewCreated installs the listeners, so a posted lookup
        // always finds them set.
        userNamePresenter = new UserNamePresenter(this);
        exchangeSellPresenter = new ExchangeSellPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange_sell, container, false);
    }

    private ListView sellRangesListView;
    private ArrayList<StockRangeItemProtocol> showSellRangeItems = new ArrayList<>();

    private RelativeLayout sellRecordRelativeLayout;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sellRangesListView = (ListView) view.findViewById(R.id.sell_ranges_listView);
        if (sellRangesListView != null) {
            // The adapter is built over this same list instance.
            sellRangesListView.setAdapter(new StockRangesAdapter(getActivity(), showSellRangeItems));
        }

        sellRecordRelativeLayout = (RelativeLayout)view.findViewById(R.id.sell_record_relativeLayout);
        if (sellRecordRelativeLayout != null) {
            sellRecordRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), ExchangeSellRecordActivity.class));
                }
            });
        }

        sellHintImageView = (ImageView)view.findViewById(R.id.sell_hint_imageView);
        if (sellHintImageView != null) {
            sellHintImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createHintDialog();
                }
            });
        }

        sellLockTermLinearLayout = (LinearLayout)view.findViewById(R.id.sell_lock_term_linearLayout);
        if (sellLockTermLinearLayout != null) {
            sellLockTermLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createSellLockTermDialog();
                }
            });
        }
        sellLockTermTextView = (TextView)view.findViewById(R.id.lock_term_textView);
        otherNameTextView = (TextView)view.findViewById(R.id.other_name_textView);

        codeEditText = (EditText)view.findViewById(R.id.code_editText);
        if (codeEditText != null) {
            // Delay per keystroke: the pending lookup is removed and posted again 1500 ms later,
            // so only text left unchanged for 1.5 s is looked up. Blank text cancels the lookup
            // without posting a new one.
            codeEditText.addTextChangedListener(new MiravoTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mainHandler.removeCallbacks(searchCodeRunnable);
                    if (StringUtils.isNotBlank(s)) {
                        mainHandler.postDelayed(searchCodeRunnable, 1500);
                    }
                    // Resetting the name to "--" and the available amount to "0" voids the earlier
                    // lookup: validate rejects "--", and any positive quantity exceeds 0.
                    if (stockNameTextView != null) {
                        stockNameTextView.setText("--");
                    }
                    if (amountTextView != null) {
                        amountTextView.setText("0");
                    }
                }
            });
        }

        otherNameEditText = (EditText)view.findViewById(R.id.other_name_editText);
        if (otherNameEditText != null) {
            otherNameEditText.addTextChangedListener(new MiravoTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (otherNameTextView != null) {
                        otherNameTextView.setText("--");
                    }
                    // Clearing the resolved buyer id means an edited nickname cannot be submitted
                    // with the id of an earlier name, because validate refuses a blank
                    // otherUserId.
                    otherUserId = "";
                    mainHandler.removeCallbacks(searchUserNameRunnable);
                    if (StringUtils.isNotBlank(s)) {
                        mainHandler.postDelayed(searchUserNameRunnable, 1500);
                    }
                }
            });
        }

        Button submitButton = (Button)view.findViewById(R.id.exchange_sell_submit_button);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validate();
                }
            });
        }

        amountEditText = (EditText)getView().findViewById(R.id.amount_editText);
        priceEditText = (EditText)getView().findViewById(R.id.price_editText);
        stockNameTextView = (TextView)view.findViewById(R.id.stock_name_textView);
        amountTextView = (TextView)view.findViewById(R.id.amount_textView);
    }

    /**
     * unitId, highPrice and lowPrice are set by SellInfoSuccess, otherUserId by userNameSuccess,
     * and submitSuccess clears all four.
     */
    private String unitId;
    private double highPrice, lowPrice;
    private String otherUserId;

    /**
     * Checks run in this order: code, looked-up name, price, quantity, nickname, unit id, buyer
     * id. The first failure shows a toast and returns, so a request is sent only when every check
     * passes.
     */
    private void validate() {
        String stockCode = codeEditText.getText().toString();
        if (StringUtils.isBlank(stockCode)) {
            ToastUtils.showLongToast(getActivity(), "请输入糖卡代码...");
            return;
        }

        // The name is "--" after any code edit or a successful submit, so this passes only once
        // SellInfoSuccess has written a name.
        if (StringUtils.isBlank(stockNameTextView.getText()) || "--".contentEquals(stockNameTextView.getText())) {
            ToastUtils.showLongToast(getActivity(), "未查询到此糖卡信息...");
            return;
        }

        String price = priceEditText.getText().toString().trim();
        if (StringUtils.isBlank(price)) {
            ToastUtils.showLongToast(getActivity(), "请输入售出价格...");
            return;
        }
        try {
            // Text such as "abc" lands in the catch below. Both bounds are inclusive: with low 1.0
            // and high 2.0, "1.5" and "2.0" pass, while "2.5" fails at the upper bound.
            double tempPrice = Double.parseDouble(price);
            // The accepted range is lowPrice..highPrice from the last successful code lookup.
            if (tempPrice <= 0) {
                ToastUtils.showLongToast(getActivity(), "请输入售出价格...");
                return;
            }
            if (tempPrice < lowPrice) {
                ToastUtils.showLongToast(getActivity(), "此糖卡最低售价为" + lowPrice + "...");
                return;
            }
            if (tempPrice > highPrice) {
                ToastUtils.showLongToast(getActivity(), "此糖卡最高售价为" + highPrice + "...");
                return;
            }
        } catch (Exception e) {
            ToastUtils.showLongToast(getActivity(), "请输入正确的价格...");
            return;
        }

        String sellNumber = amountEditText.getText().toString().trim();
        if (StringUtils.isBlank(sellNumber)) {
            ToastUtils.showLongToast(getActivity(), "请输入售出数量...");
            return;
        }
        try {
            int tempNumber = Integer.parseInt(sellNumber);
            if (tempNumber <= 0) {
                ToastUtils.showLongToast(getActivity(), "请输入售出数量...");
                return;
            }
            // The available amount is parsed from its label. If that label text is not an integer,
            // the NumberFormatException is reported with the same toast as a bad quantity.
            if (tempNumber > Integer.parseInt(amountTextView.getText().toString())) {
                ToastUtils.showLongToast(getActivity(), "不可超过可卖量...");
                return;
            }
            // Example: 30 fails the minimum; 120 passes it but 120 % 50 = 20, so it fails here;
            // 150 passes if at least 150 are available.
            if (tempNumber < 50) {
                ToastUtils.showLongToast(getActivity(), "最低卖出数量为50...");
                return;
            }
            if (tempNumber % 50 != 0) {
                ToastUtils.showLongToast(getActivity(), "数量必须为50的整倍数...");
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtils.showLongToast(getActivity(), "请输入正确的数量...");
            return;
        }

        String otherName = otherNameEditText.getText().toString().trim();
        if (StringUtils.isBlank(otherName)) {
            ToastUtils.showLongToast(getActivity(), "请输入买方昵称...");
            return;
        }

        if (StringUtils.isBlank(unitId)) {
            ToastUtils.showLongToast(getActivity(), "未获取到糖卡编号...");
            return;
        }

        if (StringUtils.isBlank(otherUserId)) {
            ToastUtils.showLongToast(getActivity(), "未获取到买方信息...");
            return;
        }

        // submitSuccess or submitFailure dismisses this progress. Price and quantity are sent as
        // the trimmed strings rather than the parsed numbers, and stockLockDate is "0" unless a
        // term was picked.
        showProgress();
        // The session value is read from preferences with "" as the fallback, in the same way as
        // in both lookup runnables.
        String resultSt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ST, "");
        exchangeSellPresenter.sellSubmit(getActivity(), resultSt, unitId, price, sellNumber, otherUserId, stockLockDate);
    }

    /**
     * A static Handler is created once per class load and shared by every instance; it posts to
     * the looper of the thread that initialises the class.
     */
    private static Handler mainHandler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private LinearLayout sellLockTermLinearLayout;

    /**
     * The picked item's id goes into stockLockDate for the submit, and its name is shown in the
     * label.
     */
    private void createSellLockTermDialog() {
        LockTermDialogFragment lockTermDialogFragment = new LockTermDialogFragment();
        lockTermDialogFragment.setOptionCallback(new LockTermDialogFragment.OptionCallback() {
            @Override
            public void checkItem(String itemId, String itemName) {
                if (sellLockTermTextView != null) {
                    sellLockTermTextView.setText(itemName);
                }
                stockLockDate = itemId;
            }
        });
        lockTermDialogFragment.show(getFragmentManager(), null);
    }

    private void createHintDialog() {
        HintDialogFragment hintDialogFragment = new HintDialogFragment();
        hintDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * The nickname is read when the runnable runs, not when it was posted, so the latest text is
     * looked up.
     */
    private Runnable searchUserNameRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                showProgress();
                String resultSt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ST, "");
                userNamePresenter.getMobile(getActivity(), resultSt, otherNameEditText.getText().toString().trim());
            }
        }
    };

    @Override
    public void userNameSuccess(UserNameResultProtocol userNameResultProtocol) {
        if (otherNameTextView != null) {
            otherNameTextView.setText(userNameResultProtocol.getAccount());
        }
        otherUserId = userNameResultProtocol.getUser_id();
        dismissProgress();
    }

    /**
     * otherUserId stays blank here because the edit cleared it, so submit remains blocked until a
     * lookup succeeds.
     */
    @Override
    public void userNameFailure(String message) {
        ToastUtils.showLongToast(getActivity(), message);
        dismissProgress();
    }

    /**
     * Same pattern as the nickname lookup, reading the code field at run time.
     */
    private Runnable searchCodeRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                showProgress();
                String resultSt = PreferenceUtils.getPrefString(getActivity(), AppConstant.KEY_BASIC_ST, "");
                exchangeSellPresenter.getSellInfo(getActivity(), resultSt, codeEditText.getText().toString().trim());
            }
        }
    };

    /**
     * Fills the name and available amount, then caches the unit id and the price bounds that
     * validate checks against.
     */
    @Override
    public void SellInfoSuccess(ExchangeInfoProtocol exchangeSellInfoProtocol) {
        if (stockNameTextView != null) {
            stockNameTextView.setText(exchangeSellInfoProtocol.getName());
        }
        if (amountTextView != null) {
            amountTextView.setText(String.valueOf(exchangeSellInfoProtocol.getAvilableSaleAmount()));
        }
        unitId = exchangeSellInfoProtocol.getUnitId();
        highPrice = exchangeSellInfoProtocol.getHighPrice();
        lowPrice = exchangeSellInfoProtocol.getLowPrice();
        dismissProgress();
    }

    @Override
    public void SellInfoFailure(String message) {
        ToastUtils.showLongToast(getActivity(), message);
        dismissProgress();
    }

    /**
     * "0" is both the initial value and the reset value, paired with the label reset in
     * submitSuccess.
     */
    private String stockLockDate = "0";

    @Override
    public void submitSuccess(String message) {
        // Setting "" on the code and nickname fields fires their watchers, which cancel any
        // pending lookup and post none because the text is blank.
        if (codeEditText != null) {
            codeEditText.setText("");
        }
        if (stockNameTextView != null) {
            stockNameTextView.setText("--");
        }
        if (amountTextView != null) {
            amountTextView.setText("0");
        }
        if (priceEditText != null) {
            priceEditText.setText("");
        }
        if (amountEditText != null) {
            amountEditText.setText("");
        }
        if (sellLockTermTextView != null) {
            sellLockTermTextView.setText("不锁定");
        }
        if (otherNameEditText != null) {
            otherNameEditText.setText("");
        }
        if (otherNameTextView != null) {
            otherNameTextView.setText("--");
        }
        unitId = "";
        highPrice = 0;
        lowPrice = 0;
        otherUserId = "";
        stockLockDate = "0";

        ToastUtils.showLongToast(getActivity(), message);
        dismissProgress();
    }

    @Override
    public void submitFailure(String message) {
        ToastUtils.showLongToast(getActivity(), message);
        dismissProgress();
    }

    /**
     * This delegates only when the host is MainActivity.
     */
    @Override
    public void loginInvalid(String message) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity)getActivity()).loginInvalid(message);
        }
    }
}
