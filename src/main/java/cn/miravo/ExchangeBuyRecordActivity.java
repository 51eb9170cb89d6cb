/*
 * Lists the user's buy and sell records, with three drop-down filters, pull-to-refresh, paged
 * load-more, and sell or cancel actions on a row after a confirmation dialog. Every filter change,
 * refresh and resume goes through getBuyRecord. It works out the page, cancels pending requests
 * for this activity and asks BuyRecordPresenter for one page, using the value stored under
 * AppConstant.KEY_BASIC_ST. The presenter replies through the IBuyRecordView callbacks.
 * recordSuccess merges the page into resultBuyRecordItemProtocols and copies that into
 * showBuyRecordItemProtocols, the list the adapter holds. A successful sell or cancel reloads from
 * page 1.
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

import cn.miravo.adapter.ExchangeBuyRecordAdapter;
import cn.miravo.adapter.PopWindowAdapter;
import cn.miravo.constants.AppConstant;
import cn.miravo.entity.OptionItem;
import cn.miravo.presenter.BuyRecordPresenter;
import cn.miravo.presenter.view.IBuyRecordView;
import cn.miravo.protocol.BuyRecordItemProtocol;
import cn.miravo.protocol.ExchangeBuyRecordProtocol;
import cn.miravo.utils.PreferenceUtils;
import cn.miravo.view.XListView;

import com.zalnolix.common.http.ZalnolixHttpClient;
import com.zalnolix.common.utils.DateUtils;
import com.zalnolix.common.utils.StringUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeBuyRecordActivity extends BaseActivity implements IBuyRecordView {

    /**
     * The option lists are static, so every instance of this screen shares them. The chosen item's
     * id becomes the filter value passed to the presenter. The first entry in each list has id
     * "0", which matches the starting value of the select fields.
     */
    static final ArrayList<OptionItem> changeStatusOptionItems = new ArrayList<OptionItem>() {{
        add(new OptionItem("0", "全部", false));
        add(new OptionItem("2", "进行中", false));
        add(new OptionItem("1", "已完成", false));
        add(new OptionItem("3", "已取消", false));
    }};

    private static final ArrayList<OptionItem> changeTypeOptionItems = new ArrayList<OptionItem>() {{
        add(new OptionItem("0", "全部", false));
        add(new OptionItem("1", "买入", false));
        add(new OptionItem("2", "卖出", false));
        add(new OptionItem("3", "其他", false));
    }};

    private static final ArrayList<OptionItem> unitTypeOptionItems = new ArrayList<OptionItem>() {{
        add(new OptionItem("0", "全部", false));
        add(new OptionItem("1", "持卡府", false));
        add(new OptionItem("2", "其他府", false));
    }};

    private ImageView changeTypeImageView;
    private TextView changeTypeTextView;
    private LinearLayout changeTypeLinearLayout;

    private ImageView changeStatusImageView;
    private TextView changeStatusTextView;
    private LinearLayout changeStatusLinearLayout;

    private ImageView unitTypeImageView;
    private TextView unitTypeTextView;
    private LinearLayout unitTypeLinearLayout;

    /**
     * Current filter values. Each is changed only by an item click in popWindow, and only when the
     * chosen id differs from the current one.
     */
    private String selectType = "0";
    private String selectStatus = "0";
    private String selectUnitType = "0";

    private XListView recordXListView;
    /**
     * One-based number of the page last requested. recordSuccess reads it to decide whether to
     * drop the rows already gathered.
     */
    private int page = 1;

    private ExchangeBuyRecordAdapter buyRecordAdapter;
    private BuyRecordPresenter buyRecordPresenter;

    /**
     * The list object given to the adapter. After each successful load it is refilled in place
     * from resultBuyRecordItemProtocols, so the adapter keeps the same reference.
     */
    private ArrayList<BuyRecordItemProtocol> showBuyRecordItemProtocols = new ArrayList<>();
    /**
     * Every row received since the last page-1 load, in the order they arrived. Its size sets the
     * page number for the next load-more.
     */
    private ArrayList<BuyRecordItemProtocol> resultBuyRecordItemProtocols = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_buy_record);

        buyRecordPresenter = new BuyRecordPresenter(this);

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
                popWindow(changeStatusLinearLayout, changeStatusTextView, changeStatusImageView, changeStatusOptionItems, 2);
            }
        });

        unitTypeLinearLayout = (LinearLayout) findViewById(R.id.unit_type_linearLayout);
        unitTypeTextView = (TextView) findViewById(R.id.unit_type_textView);
        unitTypeImageView = (ImageView) findViewById(R.id.unit_type_imageView);

        unitTypeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow(unitTypeLinearLayout, unitTypeTextView, unitTypeImageView, unitTypeOptionItems, 3);
            }
        });

        recordXListView = (XListView) findViewById(R.id.record_xListView);

        // Shows the last refresh time saved under KEY_REFRESHTIME3, or "" when none was saved.
        // Load-more starts off; recordSuccess turns it on only after a full page arrives.
        recordXListView.setRefreshTime(PreferenceUtils.getPrefString(ExchangeBuyRecordActivity.this, AppConstant.KEY_REFRESHTIME3, ""));
        recordXListView.setPullLoadEnable(false);
        recordXListView.setPullRefreshEnable(true);
        // A pull refresh stamps a new time and reloads page 1 without the progress dialog. A
        // load-more asks for the next page, also without progress.
        recordXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                changeRefreshTime();
                getBuyRecord(true, false);
            }

            @Override
            public void onLoadMore() {
                getBuyRecord(false, false);
            }
        });

        buyRecordAdapter = new ExchangeBuyRecordAdapter(this, showBuyRecordItemProtocols);
        buyRecordAdapter.setBuyRecordCallback(new ExchangeBuyRecordAdapter.BuyRecordCallback() {
            // Both row actions ask for confirmation first. Only the positive button shows progress
            // and sends the request with the row's purchaseRequestId and the stored KEY_BASIC_ST
            // value. The reply arrives in sellSuccess or sellFailure, or in cancelSuccess or
            // cancelFailure, and each of these dismisses the progress.
            @Override
            public void operationSell(final String purchaseRequestId) {
                AlertDialog alertDialog = new AlertDialog.Builder(ExchangeBuyRecordActivity.this).setMessage("是否确定出售糖卡?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        String resultSt = PreferenceUtils.getPrefString(ExchangeBuyRecordActivity.this, AppConstant.KEY_BASIC_ST, "");
                        buyRecordPresenter.submitSell(ExchangeBuyRecordActivity.this, resultSt, purchaseRequestId);
                    }
                }).create();
                alertDialog.show();
            }

            @Override
            public void operationCancel(final String purchaseRequestId) {
                AlertDialog alertDialog = new AlertDialog.Builder(ExchangeBuyRecordActivity.this).setMessage("确定要取消吗?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        String resultSt = PreferenceUtils.getPrefString(ExchangeBuyRecordActivity.this, AppConstant.KEY_BASIC_ST, "");
                        buyRecordPresenter.submitCancel(ExchangeBuyRecordActivity.this, resultSt, purchaseRequestId);
                    }
                }).create();
                alertDialog.show();
            }
        });
        recordXListView.setAdapter(buyRecordAdapter);
    }

    /**
     * Stamps the current time as HH:mm:ss on the list and saves it in preferences, so the next
     * launch starts by showing it. Does nothing before the list is set up.
     */
    private void changeRefreshTime() {
        if (recordXListView != null) {
            String currentTimeStr = DateUtils.getCurrentTime("HH:mm:ss");
            recordXListView.setRefreshTime(currentTimeStr);
            PreferenceUtils.setPrefString(ExchangeBuyRecordActivity.this, AppConstant.KEY_REFRESHTIME3, currentTimeStr);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        changeRefreshTime();
        getBuyRecord(true, true);
    }

    /**
     * isRefresh chooses page 1 or the next page, and isShowProgress adds the progress dialog,
     * which recordSuccess and recordFailure dismiss. For example, with 20 rows held and a
     * DATA_LIMIT of 10, load-more asks for page 3.
     */
    private void getBuyRecord(boolean isRefresh, boolean isShowProgress) {
        if (isRefresh) {
            page = 1;
        } else {
            // The page after the rows held (load-more is offered only after full pages), so a page
            // whose request failed or was cancelled is asked for again.
            page = resultBuyRecordItemProtocols.size() / AppConstant.DATA_LIMIT + 1;
        }
        // Requests still pending for this activity are cancelled before the new one is sent. This
        // keeps a reply to an earlier page or filter from being merged under the new page number.
        ZalnolixHttpClient.cancelRequests(this);
        if (isShowProgress) {
            showProgress();
        }
        String resultSt = PreferenceUtils.getPrefString(this, AppConstant.KEY_BASIC_ST, "");
        buyRecordPresenter.getRecords(this, resultSt, selectType, selectStatus, AppConstant.DATA_LIMIT, page, selectUnitType);
    }

    /**
     * Builds a new full-screen popup under dropDownView that lists optionItems. type 1, 2 or 3
     * says whether it reads and writes selectType, selectStatus or selectUnitType. While the popup
     * is open, the arrow and label show the checked look, and the dismiss listener restores them
     * however the popup closes.
     */
    private void popWindow(final ViewGroup dropDownView, final TextView nameTextView, final ImageView arrowImageView, final ArrayList<OptionItem> optionItems, final int type) {
        View view = getLayoutInflater().inflate(R.layout.popwindow_style1, null);
        ListView listView = (ListView) view.findViewById(R.id.option_listView);
        // The popup is focusable and outside-touchable, and it has a background set, so a touch
        // outside it closes it. The 0x88000000 background is a partly transparent black over the
        // area it covers.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x88000000));
        popupWindow.setAnimationStyle(0);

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

        final PopWindowAdapter adapter = new PopWindowAdapter(ExchangeBuyRecordActivity.this, optionItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the value that is already chosen sends no request, but it still closes
                // the popup and rewrites the label. A new value reloads from page 1 with progress
                // through getBuyRecord.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof OptionItem) {
                    OptionItem optionItem = (OptionItem) item;
                    switch (type) {
                        case 1:
                            if (!StringUtils.equals(selectType, optionItem.id)) {
                                selectType = optionItem.id;
                                getBuyRecord(true, true);
                            }
                            break;
                        case 2:
                            if (!StringUtils.equals(selectStatus, optionItem.id)) {
                                selectStatus = optionItem.id;
                                getBuyRecord(true, true);
                            }
                            break;
                        case 3:
                            if (!StringUtils.equals(selectUnitType, optionItem.id)) {
                                selectUnitType = optionItem.id;
                                getBuyRecord(true, true);
                            }
                            break;
                        default:
                            break;
                    }
                    adapter.notifyDataSetChanged();
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (nameTextView != null) {
                        nameTextView.setText(optionItem.name);
                    }
                }
            }
        });

        if (!popupWindow.isShowing()) {
            if (arrowImageView != null) {
                arrowImageView.setImageResource(R.mipmap.image_option_checked);
            }
            if (nameTextView != null) {
                nameTextView.setTextColor(getResources().getColor(R.color.textColor4));
            }

            // Tells the adapter the filter's current value before the list is shown.
            switch (type) {
                case 1:
                    adapter.setSelectId(selectType);
                    break;
                case 2:
                    adapter.setSelectId(selectStatus);
                    break;
                case 3:
                    adapter.setSelectId(selectUnitType);
                    break;
                default:
                    break;
            }

            popupWindow.showAsDropDown(dropDownView);
        }
    }

    @Override
    public void recordSuccess(ExchangeBuyRecordProtocol exchangeBuyRecordProtocol) {

        List<BuyRecordItemProtocol> buyRecordItemProtocols = exchangeBuyRecordProtocol.getRows();
        // Accumulated rows are dropped only when page 1 arrives, so after a failed refresh they
        // still match the rows shown.
        if (page == 1) {
            resultBuyRecordItemProtocols.clear();
        }
        // A null rows list adds nothing, but it still refreshes the view and turns load-more off.
        if (buyRecordItemProtocols != null) {
            resultBuyRecordItemProtocols.addAll(buyRecordItemProtocols);
        }

        showBuyRecordItemProtocols.clear();
        showBuyRecordItemProtocols.addAll(resultBuyRecordItemProtocols);

        buyRecordAdapter.notifyDataSetChanged();

        if (recordXListView != null) {
            // Load-more stays on only when this page came back full. Exactly DATA_LIMIT rows means
            // another page may exist, while fewer rows, or none, means the end was reached.
            recordXListView.setPullLoadEnable(buyRecordItemProtocols != null && buyRecordItemProtocols.size() == AppConstant.DATA_LIMIT);
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
            // The hint view is attached only after a successful load, so it is not shown for an
            // empty list while the first request is still pending.
            recordXListView.setEmptyView(findViewById(R.id.record_xListView_hint_textView));
        }
        dismissProgress();
    }

    @Override
    public void recordFailure(String errorMessage) {
        ToastUtils.showLongToast(ExchangeBuyRecordActivity.this, errorMessage);
        if (recordXListView != null) {
            recordXListView.stopRefresh();
            recordXListView.stopLoadMore();
        }
        dismissProgress();
    }

    @Override
    public void sellSuccess(String data) {
        dismissProgress();
        ToastUtils.showLongToast(ExchangeBuyRecordActivity.this, data);
        getBuyRecord(true, false);
    }

    @Override
    public void sellFailure(String errorMessage) {
        dismissProgress();
        ToastUtils.showLongToast(ExchangeBuyRecordActivity.this, errorMessage);
    }

    @Override
    public void cancelSuccess(String data) {
        dismissProgress();
        ToastUtils.showLongToast(ExchangeBuyRecordActivity.this, data);
        getBuyRecord(true, false);
    }

    @Override
    public void cancelFailure(String errorMessage) {
        dismissProgress();
        ToastUtils.showLongToast(ExchangeBuyRecordActivity.this, errorMessage);
    }

    @Override
    public void loginInvalid(String errorMessage) {
        dismissProgress();
        showTgtInvalid(errorMessage);
    }
}
