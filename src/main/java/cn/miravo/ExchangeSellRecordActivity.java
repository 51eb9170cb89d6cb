/*
 * Shows the user's exchange sell records in a pull-to-refresh list that can be filtered by trade
 * type and status, and lets the user agree to or cancel a record. Filter choices, pull gestures,
 * resuming and finished actions all funnel into getSellRecord, which asks SellRecordPresenter for
 * a page. The presenter answers through the ISellRecordView callbacks at the end of the class. The
 * page field set before a request tells recordSuccess whether to replace or append rows, and each
 * successful agree or cancel triggers a fresh load of page 1.
 */
package cn.miravo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.miravo.adapter.ExchangeSellRecordAdapter;
import cn.miravo.adapter.PopWindowAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.entity.OptionItem;
import cn.miravo.presenter.SellRecordPresenter;
import cn.miravo.presenter.view.ISellRecordView;
import cn.miravo.protocol.ExchangeSellRecordProtocol;
import cn.miravo.protocol.SellRecordItemProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.XListView;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.DateUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeSellRecordActivity extends BaseActivity implements ISellRecordView {

    /**
     * Created in onCreate with this activity as its view, so every result comes back through the
     * callbacks below.
     */
    private SellRecordPresenter sellRecordPresenter;

    private LinearLayout changeTypeLinearLayout;
    private TextView changeTypeTextView;
    private ImageView changeTypeImageView;

    private LinearLayout changeStatusLinearLayout;
    private TextView changeStatusTextView;
    private ImageView changeStatusImageView;

    private ExchangeSellRecordAdapter sellRecordAdapter;
    private XListView recordXListView;
    /**
     * Backing list handed to the adapter; recordSuccess clears and refills it from
     * resultSellRecordItemProtocols, so the adapter only sees complete updates.
     */
    private ArrayList<SellRecordItemProtocol> showSellRecordItemProtocols = new ArrayList<>();
    /**
     * All rows received so far for the current filters; its size decides which page load-more asks
     * for next.
     */
    private ArrayList<SellRecordItemProtocol> resultSellRecordItemProtocols = new ArrayList<>();

    /**
     * Options for the type filter, which popWindow shows when called with type 1; the ids are the
     * values sent as selectType.
     */
    private static final ArrayList<OptionItem> changeTypeOptionItems = new ArrayList<OptionItem>() {{
        add(new OptionItem("-1", "全部", false));
        add(new OptionItem("0", "买入", false));
        add(new OptionItem("1", "卖出", false));
    }};

    /**
     * Starts as "-1", the id of the first type option, so the first load uses that option.
     */
    private String selectType = "-1";
    private String selectStatus = "0";

    /**
     * Written by getSellRecord and read in recordSuccess; 1 means the response replaces the
     * accumulated rows.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exchange_sell_record);

        // Must exist before onResume, which sends the first request through it.
        sellRecordPresenter = new SellRecordPresenter(this);

        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if (topLeftImageView != null) {
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        changeTypeLinearLayout = (LinearLayout) findViewById(R.id.change_type_linearLayout);
        changeTypeTextView = (TextView) findViewById(R.id.change_type_textView);
        changeTypeImageView = (ImageView) findViewById(R.id.change_type_imageView);
        changeTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(changeTypeLinearLayout, changeTypeTextView, changeTypeImageView, changeTypeOptionItems, 1);
            }
        });

        changeStatusLinearLayout = (LinearLayout) findViewById(R.id.change_status_linearLayout);
        changeStatusTextView = (TextView) findViewById(R.id.change_status_textView);
        changeStatusImageView = (ImageView) findViewById(R.id.change_status_imageView);
        changeStatusLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(changeStatusLinearLayout, changeStatusTextView, changeStatusImageView, ExchangeBuyRecordActivity.changeStatusOptionItems, 2);
            }
        });

        recordXListView = (XListView) findViewById(R.id.record_xListView);
        // Restores the last refresh time that changeRefreshTime saved, defaulting to an empty
        // string when none has been stored.
        recordXListView.setRefreshTime(PreferenceUtils.getPrefString(this, AppConstant.KEY_REFRESHTIME4, ""));
        // Load-more stays off until recordSuccess sees a full page.
        recordXListView.setPullLoadEnable(false);
        recordXListView.setPullRefreshEnable(true);
        recordXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                changeRefreshTime();
                // A pull refresh reloads page 1 without the progress dialog, since the list's own
                // refresh header is already showing.
                getSellRecord(true, false);
            }

            @Override
            public void onLoadMore() {
                // Asks for the page after the accumulated rows; recordSuccess then appends instead
                // of replacing.
                getSellRecord(false, false);
            }
        });
        sellRecordAdapter = new ExchangeSellRecordAdapter(this, showSellRecordItemProtocols);
        // Each of the four row actions first asks for confirmation; only the positive button shows
        // progress and calls the presenter with the stored KEY_BASIC_ST value and the row id. The
        // negative button has no listener, so it only closes the dialog.
        sellRecordAdapter.setSellRecordCallback(new ExchangeSellRecordAdapter.SellRecordCallback() {
            @Override
            public void otherPartyAgree(final String id) {
                // The first two actions ask the presenter for the other-party calls, and their
                // results arrive in otherPartySellSuccess/Failure and
                // otherPartyCancelSuccess/Failure.
                new AlertDialog.Builder(ExchangeSellRecordActivity.this).setMessage("一旦确认不可退回, 请谨慎操作?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        String resultSt = PreferenceUtils.getPrefString(ExchangeSellRecordActivity.this, AppConstant.KEY_BASIC_ST, "");
                        sellRecordPresenter.submitOtherPartySell(ExchangeSellRecordActivity.this, resultSt, id);
                    }
                }).create().show();
            }

            @Override
            public void otherPartyCancel(final String id) {
                new AlertDialog.Builder(ExchangeSellRecordActivity.this).setMessage("确定要取消吗?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        String resultSt = PreferenceUtils.getPrefString(ExchangeSellRecordActivity.this, AppConstant.KEY_BASIC_ST, "");
                        sellRecordPresenter.submitOtherPartyCancel(ExchangeSellRecordActivity.this, resultSt, id);
                    }
                }).create().show();
            }

            @Override
            public void agree(final String id) {
                new AlertDialog.Builder(ExchangeSellRecordActivity.this).setMessage("一旦确认不可退回, 请谨慎操作?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        String resultSt = PreferenceUtils.getPrefString(ExchangeSellRecordActivity.this, AppConstant.KEY_BASIC_ST, "");
                        // Completes in sellSuccess or sellFailure, which dismiss the progress
                        // shown just above.
                        sellRecordPresenter.submitSell(ExchangeSellRecordActivity.this, resultSt, id);
                    }
                }).create().show();
            }

            @Override
            public void cancel(final String id) {
                new AlertDialog.Builder(ExchangeSellRecordActivity.this).setMessage("确定要取消吗?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        String resultSt = PreferenceUtils.getPrefString(ExchangeSellRecordActivity.this, AppConstant.KEY_BASIC_ST, "");
                        // Completes in cancelSuccess or cancelFailure.
                        sellRecordPresenter.submitCancel(ExchangeSellRecordActivity.this, resultSt, id);
                    }
                }).create().show();
            }
        });
        recordXListView.setAdapter(sellRecordAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        changeRefreshTime();
        // Reloads from page 1 with the progress dialog every time the activity returns to the
        // foreground, including right after onCreate.
        getSellRecord(true, true);
    }

    private void changeRefreshTime() {
        if (recordXListView != null) {
            // Saved under the same key that onCreate reads, so the next visit starts with this
            // time on the list header.
            String currentTime = DateUtils.getCurrentTime("HH:mm:ss");
            recordXListView.setRefreshTime(currentTime);
            PreferenceUtils.setPrefString(this, AppConstant.KEY_REFRESHTIME4, currentTime);
        }
    }

    /**
     * A refresh restarts at page 1, whose rows replace the accumulated ones in recordSuccess;
     * otherwise the page after the accumulated rows is requested and its rows are appended.
     * Load-more is offered only after full pages, so a page whose request failed or was cancelled
     * is asked for again. The page number is set before the request is sent.
     */
    private void getSellRecord(boolean isRefresh, boolean showProgress) {
        if (isRefresh) {
            page = 1;
        } else {
            // Integer division counts the full pages already held: with a limit of 10 and 20 rows
            // held, 20 / 10 + 1 = 3.
            page = resultSellRecordItemProtocols.size() / AppConstant.DATA_LIMIT + 1;
        }

        // Called before every list request, with this activity as the argument.
        ZalnolixHttpClient.cancelRequests(this);

        if (showProgress) {
            showProgress();
        }

        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        sellRecordPresenter.getRecords(this, resultSt, selectType, selectStatus, AppConstant.DATA_LIMIT, page);
    }

    /**
     * Builds a new drop-down each time it is called. The type argument picks which filter field
     * the choice updates: 1 for selectType, 2 for selectStatus. Other values still show the list
     * and relabel the header but change no filter.
     */
    private void popWindow(ViewGroup dropDownView, final TextView nameTextView, final ImageView arrowImageView, ArrayList<OptionItem> optionItems, final int type) {
        View popView = getLayoutInflater().inflate(R.layout.popwindow_style1, null);
        ListView listView = (ListView) popView.findViewById(R.id.option_listView);
        // Sized to match its parent and focusable, so the translucent background covers the screen
        // below the anchor, and a touch outside closes the popup.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow.setAnimationStyle(0);
        // Dismissing by any route, whether by a tap outside or after a choice, restores the
        // header's normal arrow and text colour.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrowImageView != null) {
                    arrowImageView.setImageResource(R.mipmap.image_option_normal);
                }
                if (nameTextView != null) {
                    nameTextView.setTextColor(getResources().getColor(R.color.textColor2));
                }
            }
        });
        final PopWindowAdapter adapter = new PopWindowAdapter(this, optionItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof OptionItem) {
                    OptionItem optionItem = (OptionItem) item;

                    switch (type) {
                        case 1:
                            // Re-picking the current option only closes the popup; a different id
                            // resets to page 1 and reloads with progress.
                            if (!StringUtils.equals(selectType, optionItem.id)) {
                                selectType = optionItem.id;
                                getSellRecord(true, true);
                            }
                            break;
                        case 2:
                            if (!StringUtils.equals(selectStatus, optionItem.id)) {
                                selectStatus = optionItem.id;
                                getSellRecord(true, true);
                            }
                            break;
                    }

                    adapter.notifyDataSetChanged();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (nameTextView != null) {
                        // The header shows the chosen option's name even when the selection did
                        // not change.
                        nameTextView.setText(optionItem.name);
                    }
                }
            }
        });
        // While the popup is open the header uses the checked arrow and highlight colour, and the
        // adapter is told the current id so the active option is marked.
        if (!popupWindow.isShowing()) {
            if (arrowImageView != null) {
                arrowImageView.setImageResource(R.mipmap.image_option_checked);
            }
            if (nameTextView != null) {
                nameTextView.setTextColor(getResources().getColor(R.color.textColor4));
            }

            switch (type) {
                case 1:
                    adapter.setSelectId(selectType);
                    break;
                case 2:
                    adapter.setSelectId(selectStatus);
                    break;
            }

            popupWindow.showAsDropDown(dropDownView);
        }
    }

    @Override
    public void recordSuccess(ExchangeSellRecordProtocol exchangeSellRecordProtocol) {
        List<SellRecordItemProtocol> sellRecordItemProtocols = exchangeSellRecordProtocol.getRows();
        // Checks the page last requested, so a page 1 response replaces the accumulated rows while
        // any later page is added to them.
        if (page == 1) {
            resultSellRecordItemProtocols.clear();
        }
        // A response without rows leaves the accumulated rows as they were; with page 1 that means
        // an empty list.
        if (sellRecordItemProtocols != null) {
            resultSellRecordItemProtocols.addAll(sellRecordItemProtocols);
        }
        showSellRecordItemProtocols.clear();
        showSellRecordItemProtocols.addAll(resultSellRecordItemProtocols);
        sellRecordAdapter.notifyDataSetChanged();
        if (recordXListView != null) {
            // Load-more is enabled only when this page came back exactly full: with a limit of 10,
            // a page of 10 offers more, but 7 rows or null rows do not.
            recordXListView.setPullLoadEnable(sellRecordItemProtocols != null && (sellRecordItemProtocols.size() == AppConstant.DATA_LIMIT));
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
            // The hint view becomes the empty view only after a successful response, so it is not
            // shown before any data has arrived.
            recordXListView.setEmptyView(findViewById(R.id.record_xListView_hint_textView));
        }

        dismissProgress();
    }

    @Override
    public void recordFailure(String message) {
        // On failure the accumulated rows and the load-more state stay unchanged; only the pull
        // indicators are stopped.
        ToastUtils.showLongToast(this, message);
        if (recordXListView != null) {
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
        }

        dismissProgress();
    }

    @Override
    public void sellSuccess(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
        // After the change succeeds, page 1 is reloaded without the dialog so the row shows its
        // new state; the existing rows are replaced when the reload arrives.
        getSellRecord(true, false);
    }

    @Override
    public void sellFailure(String message) {
        dismissProgress();
        // On a failed action no reload happens and the list keeps its current rows.
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void cancelSuccess(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
        // Same silent page 1 reload as sellSuccess.
        getSellRecord(true, false);
    }

    @Override
    public void cancelFailure(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void otherPartySellSuccess(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
        // Same silent page 1 reload after the other-party agree succeeds.
        getSellRecord(true, false);
    }

    @Override
    public void otherPartySellFailure(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void otherPartyCancelSuccess(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
        // Same silent page 1 reload after the other-party cancel succeeds.
        getSellRecord(true, false);
    }

    @Override
    public void otherPartyCancelFailure(String message) {
        dismissProgress();
        ToastUtils.showLongToast(this, message);
    }

    @Override
    public void loginInvalid(String message) {
        // Dismisses progress first, then passes the message to showTgtInvalid.
        dismissProgress();
        showTgtInvalid(message);
    }

}
