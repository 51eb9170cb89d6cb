/*
 * Runs a buy-order screen for the stock whose unit, code, name and price arrive as intent extras.
 * Edits to the price field trigger a delayed buy-info request through StockBuyPresenter, and its
 * result fills the maximum buyable amount and a default quantity. Submitting checks the price and
 * quantity against that displayed maximum before calling buySubmit. Results return through the
 * IStockBuyView callbacks, and a static handler with one runnable carries the delayed refresh
 * until onDestroy removes it.
 */
package cn.miravo;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.constants.AppConstant;
import cn.miravo.listener.MiravoTextWatcher;
import cn.miravo.presenter.StockBuyPresenter;
import cn.miravo.presenter.view.IStockBuyView;
import cn.miravo.protocol.BuyInfoResultProtocol;
import cn.miravo.utils.PreferenceUtils;

import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

public class StockBuyActivity extends BaseActivity implements IStockBuyView {
    /**
     * The handler is static, so every instance shares it. Each instance removes only its own
     * runnable in onDestroy.
     */
    private static Handler mainHandler = new Handler();
    private TextView amountTextView;
    private Button buySubmitButton;
    private EditText numberEditText;
    private EditText priceEditText;
    private StockBuyPresenter stockBuyPresenter;
    private String stockCode;
    private String stockName;
    private String stockPrice;
    private String unitId;
    /**
     * This is the delayed target posted by the price watcher, so a burst of edits leads to one
     * buy-info request.
     */
    private Runnable buyInfoRunnable = new Runnable() {
        @Override
        public void run() {
            StockBuyActivity.this.getBuyInfo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_buy);
        this.stockBuyPresenter = new StockBuyPresenter(this);
        // Any missing extra stays null. A null price leaves the price field empty, so no buy info
        // is fetched until a number is typed.
        if (getIntent() != null) {
            this.unitId = getIntent().getStringExtra("unit_id");
            this.stockCode = getIntent().getStringExtra("stock_code");
            this.stockName = getIntent().getStringExtra("stock_name");
            this.stockPrice = getIntent().getStringExtra("stock_price");
        }
        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if (topLeftImageView != null) {
            topLeftImageView.setVisibility(View.VISIBLE);
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockBuyActivity.this.finish();
                }
            });
        }
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText("买入");
        }
        TextView stockCodeTextView = (TextView) findViewById(R.id.code_textView);
        if (stockCodeTextView != null) {
            stockCodeTextView.setText(this.stockCode);
        }
        TextView stockNameTextView = (TextView) findViewById(R.id.name_textView);
        if (stockNameTextView != null) {
            stockNameTextView.setText(this.stockName);
        }
        this.amountTextView = (TextView) findViewById(R.id.amount_textView);
        this.priceEditText = (EditText) findViewById(R.id.price_editText);
        this.priceEditText.setText(this.stockPrice);
        // The selection puts the cursor after the prefilled price so the user can edit it
        // directly.
        this.priceEditText.setSelection(this.priceEditText.getText().length());
        // Refresh the buy info one second after the price stops changing
        this.priceEditText.addTextChangedListener(new MiravoTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change cancels the pending refresh and schedules a new one. For example,
                // typing "1", "1.", "1.5" within a second sends a single request for "1.5" one
                // second after the last keystroke.
                mainHandler.removeCallbacks(buyInfoRunnable);
                mainHandler.postDelayed(buyInfoRunnable, 1000L);
            }
        });
        this.numberEditText = (EditText) findViewById(R.id.number_editText);
        this.buySubmitButton = (Button) findViewById(R.id.sotck_buy_submit_button);
        this.buySubmitButton.setEnabled(false);
        if (this.buySubmitButton != null) {
            this.buySubmitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockBuyActivity.this.validateParams();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The submit button is enabled only when the user is logged in at resume.
        if (isLogin() && this.buySubmitButton != null) {
            this.buySubmitButton.setEnabled(true);
        }
        // Buy info is also fetched right away on resume, not only after price edits.
        getBuyInfo();
    }

    @Override
    protected void onDestroy() {
        mainHandler.removeCallbacks(buyInfoRunnable);
        super.onDestroy();
    }

    private void validateParams() {
        if (isLogin()) {
            // The trading flag defaults to true when it was never stored, so trading is allowed
            // unless it was saved as false.
            boolean stockIsTrading = PreferenceUtils.getPrefBoolean(this, AppConstant.KEY_STOCK_TRADING, true);
            if (!stockIsTrading) {
                ToastUtils.showShortToast(this, "当前非糖市交易时间段, 禁止交易.");
                return;
            }
            String buyPrice = this.priceEditText.getText().toString().trim();
            if (StringUtils.isBlank(buyPrice)) {
                ToastUtils.showShortToast(this, "请输入购买价格.");
                return;
            }
            try {
                // Parsing here only validates the price. The trimmed string is what goes to
                // buySubmit.
                Double.parseDouble(buyPrice);
            } catch (Exception e) {
                ToastUtils.showShortToast(this, "请输入正确的价格.");
                return;
            }
            String buyAmount = this.numberEditText.getText().toString().trim();
            if (StringUtils.isBlank(buyAmount)) {
                ToastUtils.showShortToast(this, "请输入购买量.");
                return;
            }
            try {
                int amount = Integer.parseInt(buyAmount);
                // A zero quantity gets the same message as a blank one.
                if (amount == 0) {
                    ToastUtils.showShortToast(this, "请输入购买量.");
                    return;
                }
                // The limit is read back from the amount text that getBuyInfoSuccess fills. For
                // example, 300 against a shown maximum of 200 is rejected. If that text is not a
                // number, the parse fails and the invalid-quantity message appears.
                int sumCount = Integer.parseInt(this.amountTextView.getText().toString());
                if (amount > sumCount) {
                    ToastUtils.showShortToast(this, "已超出总可买量, 请重新输入.");
                    return;
                }
            } catch (NumberFormatException e) {
                ToastUtils.showShortToast(this, "请输入正确的购买量.");
                return;
            }
            // The progress shown here is closed by buySuccess or buyFailure.
            showProgress();
            String basicSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
            this.stockBuyPresenter.buySubmit(this, basicSt, this.unitId, this.stockCode, buyPrice, buyAmount);
        }
    }

    private void getBuyInfo() {
        if (isLogin()) {
            String basicSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
            // The untrimmed text is checked. Empty or unparsable input, such as "1.2.3", is
            // skipped with no progress and no request.
            String inputPrice = this.priceEditText.getText().toString();
            try {
                Double.parseDouble(inputPrice);
                showProgress();
                this.stockBuyPresenter.getBuyInfo(this, basicSt, this.unitId, inputPrice);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void buySuccess(String success) {
        dismissProgress();
        ToastUtils.showShortToast(this, success);
        // A successful buy closes the screen after the toast.
        finish();
    }

    @Override
    public void buyFailure(String message) {
        dismissProgress();
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void getBuyInfoSuccess(BuyInfoResultProtocol buyInfoResultProtocol) {
        dismissProgress();
        if (this.amountTextView != null) {
            // The maximum shown here is the limit validateParams checks quantities against.
            this.amountTextView.setText(String.valueOf(buyInfoResultProtocol.buyAmount));
        }
        // The default quantity fills only an empty field, so a number the user already typed is
        // not overwritten. For example, a defaultBuyCount of 100 sets "100" and places the cursor
        // after its three characters.
        if (this.numberEditText != null && StringUtils.isBlank(this.numberEditText.getText())) {
            String buyCount = String.valueOf(buyInfoResultProtocol.defaultBuyCount);
            this.numberEditText.setText(buyCount);
            this.numberEditText.setSelection(buyCount.length());
        }
    }

    @Override
    public void getBuyInfoFailure(String message) {
        // On failure the progress closes and the amount text keeps its previous value.
        dismissProgress();
        ToastUtils.showShortToast(this, message);
    }

    @Override
    public void loginInvalid(String message) {
        // An expired login is handed to the base class's showTgtInvalid.
        showTgtInvalid(message);
    }
}
