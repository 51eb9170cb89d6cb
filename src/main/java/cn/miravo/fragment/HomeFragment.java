/*
 * Shows a home screen with an auto-advancing ViewPager of top stocks, a row of indicator dots
 * under it and four stock ranking lists, all fed by a HomePresenter that calls back into this
 * fragment through IHomeView. onViewCreated binds each adapter to a list owned by the fragment.
 * onResume asks the presenter for the carousel and each ranking, and the success callbacks refill
 * those same lists in place and then notify the adapters. A static Handler drives the carousel by
 * reposting topRunnable every LOOP_TIME ms; touches pause it and onDestroyView removes it.
 * Failures are shown as long toasts.
 */
package cn.miravo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.adapter.StockItemAdapter;
import cn.miravo.adapter.StockRanksAdapter;
import cn.miravo.entity.HomeDataType;
import cn.miravo.listener.MiravoOnPageChangeListener;
import cn.miravo.presenter.HomePresenter;
import cn.miravo.presenter.view.IHomeView;
import cn.miravo.protocol.CollectionItemProtocol;
import cn.miravo.protocol.CollectionResultProtocol;
import cn.miravo.protocol.HomeResultProtocol;
import cn.miravo.utils.IntentUtils;
import cn.miravo.view.FillListView;

import com.zalnolix.common.utils.DisplayUtil;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页实现
 *
 */
public class HomeFragment extends Fragment implements IHomeView {
    private static final String ARG_TITLE = "title";

    /**
     * Static, so one Handler is shared by every HomeFragment instance;
     * removeCallbacks(topRunnable) still only removes this instance's runnable, because each
     * instance has its own topRunnable.
     */
    private static Handler mainHandler = new Handler();
    private String title;

    private HomePresenter homePresenter;

    private FillListView topDealListView;
    private ListView topPriceListView;
    private FillListView topRangeListView;
    private FillListView topAmountListView;

    private StockItemAdapter topDelItemAdapter;
    private StockItemAdapter topPriceItemAdapter;
    private StockItemAdapter topRangeItemAdapter;
    private StockItemAdapter topAmountItemAdapter;

    // 轮播图相关变量
    private ViewPager topStockViewPager;
    private LinearLayout topStockLinearLayout;
    private StockRanksAdapter topStockAdapter;
    /**
     * StockRanksAdapter is handed this exact list, so it is always cleared and refilled rather
     * than reassigned; a new instance would leave the adapter showing old data.
     */
    private List<HomeResultProtocol> showHomeResultProtocols = new ArrayList<>();
    private List<HomeResultProtocol> resultHomeResultProtocols = new ArrayList<>();

    // 股列表数据
    private ArrayList<CollectionItemProtocol> showTopPriceProtocols = new ArrayList<>();
    /**
     * Like showTopPriceProtocols above, each of these lists is bound to one StockItemAdapter in
     * onViewCreated and must be refilled in place by stocksSuccess for the same reason.
     */
    private ArrayList<CollectionItemProtocol> showTopRangeProtocols = new ArrayList<>();
    private ArrayList<CollectionItemProtocol> showTopAmountProtocols = new ArrayList<>();
    private ArrayList<CollectionItemProtocol> showTopDelProtocols = new ArrayList<>();

    /**
     * In milliseconds, as postDelayed expects: 3000 ms between automatic page turns, and also the
     * pause before auto-advance restarts after a touch ends.
     */
    private static final int LOOP_TIME = 3000;

    /**
     * 创建带标题参数的实例
     *
     * @param title 标题
     * @return 新的HomeFragment
     */
    public static HomeFragment newInstance(String title) {
        // The title travels in the arguments Bundle, not a field, so it is still there when the
        // system recreates the fragment; onCreate reads it back.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
        }

        // Created once per fragment instance with this fragment as its IHomeView, so results come
        // back through the stocksSuccess/stocksTopSuccess/failure methods below.
        homePresenter = new HomePresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = (TextView) view.findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }

        topStockViewPager = (ViewPager) view.findViewById(R.id.top_stock_viewPager);
        // 添加 滑动 调整小白点的界面改变
        topStockViewPager.addOnPageChangeListener(new MiravoOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (topStockLinearLayout != null) {
                    int childCount = topStockLinearLayout.getChildCount();
                    if (childCount != 0) {
                        // The modulo keeps the index inside the dot row even when the page
                        // position is larger than the dot count, e.g. position 7 with 3 dots
                        // lights dot 1.
                        int index = position % childCount;
                        for (int i = 0; i < childCount; i++) {
                            View view = topStockLinearLayout.getChildAt(i);
                            if (i == index) {
                                view.setBackgroundResource(R.drawable.block_solid_red);
                            } else {
                                view.setBackgroundResource(R.drawable.block_hollow_red);
                            }
                        }
                    }
                }
            }
        });

        // 重启轮播图计时器
        topStockViewPager.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE cancel the pending auto-advance so it cannot flip the page
                // mid-swipe; any other action, such as UP or CANCEL, schedules it again after
                // LOOP_TIME.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:  //按下
                    case MotionEvent.ACTION_MOVE:  //移动
                        mainHandler.removeCallbacks(topRunnable);// 取消轮播
                        break;
                    default:
                        mainHandler.postDelayed(topRunnable, LOOP_TIME);// 开启轮播
                        break;
                }
                // Returning false leaves the event unconsumed, so the ViewPager still handles the
                // swipe itself.
                return false;
            }
        });

        topStockViewPager.setFocusable(true);
        topStockViewPager.setFocusableInTouchMode(true);
        topStockViewPager.requestFocus();

        // The list is empty until stocksTopSuccess fills it, so the carousel starts with no pages.
        topStockAdapter = new StockRanksAdapter(getActivity(), showHomeResultProtocols);
        topStockViewPager.setAdapter(topStockAdapter);

        topStockLinearLayout = (LinearLayout) view.findViewById(R.id.top_stock_linearLayout);
        // Draws one dot per item already in showHomeResultProtocols: none on first creation, but
        // the previous items if the view is recreated while the fragment keeps its lists.
        changeTopPoint();
        // 开启轮播
        mainHandler.postDelayed(topRunnable, LOOP_TIME);

        // One callback is shared by all four ranking adapters: tapping a row opens the stock
        // detail screen for its stockId, and check changes are ignored here.
        StockItemAdapter.IClickCallback clickCallback = new StockItemAdapter.IClickCallback() {
            @Override
            public void itemClick(String stockId) {
                IntentUtils.startStockInfo(getActivity(), stockId);
            }

            @Override
            public void changeCheck(boolean isCheck) {
            }
        };

        // Only this list is cast to a plain ListView; the other three are FillListView, but all
        // four are wired the same way.
        topPriceListView = (ListView) view.findViewById(R.id.top_price_listView);
        topPriceItemAdapter = new StockItemAdapter(getActivity(), showTopPriceProtocols);
        topPriceItemAdapter.setClickCallback(clickCallback);
        topPriceListView.setAdapter(topPriceItemAdapter);

        topRangeListView = (FillListView) view.findViewById(R.id.top_range_listView);
        topRangeItemAdapter = new StockItemAdapter(getActivity(), showTopRangeProtocols);
        topRangeItemAdapter.setClickCallback(clickCallback);
        topRangeListView.setAdapter(topRangeItemAdapter);

        topAmountListView = (FillListView) view.findViewById(R.id.top_amount_listView);
        topAmountItemAdapter = new StockItemAdapter(getActivity(), showTopAmountProtocols);
        topAmountItemAdapter.setClickCallback(clickCallback);
        topAmountListView.setAdapter(topAmountItemAdapter);

        topDealListView = (FillListView) view.findViewById(R.id.top_deal_listView);
        topDelItemAdapter = new StockItemAdapter(getActivity(), showTopDelProtocols);
        topDelItemAdapter.setClickCallback(clickCallback);
        topDealListView.setAdapter(topDelItemAdapter);

    }

    /**
     * 根据轮播刷新小白点
     */
    private void changeTopPoint() {
        // Guarded because stocksTopSuccess also calls this; it needs the layout and an Activity
        // for both the dp conversion and the new dot views.
        if (topStockLinearLayout != null && getActivity() != null) {
            topStockLinearLayout.removeAllViews();
            // Dots are 5 dp squares converted to pixels for the current screen density.
            int dotSize = (int) DisplayUtil.dp2px(getActivity(), 5.0F);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            // One dot per carousel item, with the first drawn solid to match page 0 and the rest
            // hollow; e.g. 4 items give 1 solid and 3 hollow dots.
            for (int i = 0; i < showHomeResultProtocols.size(); i++) {
                View view = new View(getActivity());
                // The first dot uses the initial params, which have no left margin.
                if (i == 0) {
                    view.setBackgroundResource(R.drawable.block_solid_red);
                } else {
                    // The margin is 10 pixels, not dp. Only dots after the first set it, each on
                    // its own params.
                    params = new LinearLayout.LayoutParams(dotSize, dotSize);
                    params.leftMargin = 10;
                    view.setBackgroundResource(R.drawable.block_hollow_red);
                }
                topStockLinearLayout.addView(view, params);
            }
        }
    }

    @Override
    public void onResume() {
        // Every resume re-requests the carousel and all four rankings (arguments 1 and 10 each),
        // so returning to this screen refreshes them; answers arrive through the IHomeView
        // callbacks below.
        super.onResume();

        // 获取轮播股票
        homePresenter.getTopStocks(getActivity());
        // 获取各榜单前10条
        homePresenter.getStocks(getActivity(), 1, 10, HomeDataType.TOP_PRICE, true);
        homePresenter.getStocks(getActivity(), 1, 10, HomeDataType.TOP_RANGE, true);
        homePresenter.getStocks(getActivity(), 1, 10, HomeDataType.TOP_AMOUNT, true);
        homePresenter.getStocks(getActivity(), 1, 10, HomeDataType.TOP_DEL, true);
    }

    @Override
    public void onDestroyView() {
        // 停止轮播; onViewCreated starts it again for a new view
        mainHandler.removeCallbacks(topRunnable);
        super.onDestroyView();
    }

    @Override
    public void stocksSuccess(CollectionResultProtocol collectionResultProtocol) {
        // isAdded() skips the update once the fragment is detached, when getActivity() and the
        // views may be gone. This overload only ever updates the price ranking.
        if (isAdded()) {
            showTopPriceProtocols.clear();
            if (collectionResultProtocol.getList() != null) {
                showTopPriceProtocols.addAll(collectionResultProtocol.getList());
            }
            topPriceItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void stocksSuccess(CollectionResultProtocol collectionResultProtocol, HomeDataType dataType) {
        // A null result is ignored and leaves the ranking unchanged, whereas a result whose list
        // is null empties that ranking.
        if (!isAdded() || collectionResultProtocol == null) {
            return;
        }

        List<CollectionItemProtocol> collectionItemProtocols = collectionResultProtocol.getList();
        // dataType picks which of the four list/adapter pairs is replaced; the adapter null checks
        // skip results that arrive before onViewCreated has built the adapters.
        switch (dataType) {
            case TOP_PRICE:
                if (topPriceItemAdapter != null) {
                    showTopPriceProtocols.clear();
                    if (collectionItemProtocols != null) {
                        showTopPriceProtocols.addAll(collectionItemProtocols);
                    }
                    topPriceItemAdapter.notifyDataSetChanged();
                }
                break;
            case TOP_RANGE:
                if (topRangeItemAdapter != null) {
                    showTopRangeProtocols.clear();
                    if (collectionItemProtocols != null) {
                        showTopRangeProtocols.addAll(collectionItemProtocols);
                    }
                    topRangeItemAdapter.notifyDataSetChanged();
                }
                break;
            case TOP_AMOUNT:
                if (topAmountItemAdapter != null) {
                    showTopAmountProtocols.clear();
                    if (collectionItemProtocols != null) {
                        showTopAmountProtocols.addAll(collectionItemProtocols);
                    }
                    topAmountItemAdapter.notifyDataSetChanged();
                }
                break;
            case TOP_DEL:
                if (topDelItemAdapter != null) {
                    showTopDelProtocols.clear();
                    if (collectionItemProtocols != null) {
                        showTopDelProtocols.addAll(collectionItemProtocols);
                    }
                    topDelItemAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void stocksFailure(String errMsg) {
        if (isAdded()) {
            // The toast needs an attached Activity, hence the isAdded() guard.
            ToastUtils.showLongToast(getActivity(), errMsg);
        }
    }

    @Override
    public void stocksTopSuccess(List<HomeResultProtocol> topResultProtocols) {
        // After refilling, changeTopPoint rebuilds the dots so their count matches the new items,
        // resetting the solid dot to the first one.
        if (isAdded()) {
            showHomeResultProtocols.clear();
            if (topResultProtocols != null) {
                showHomeResultProtocols.addAll(topResultProtocols);
            }
            topStockAdapter.notifyDataSetChanged();
            changeTopPoint();
        }
    }

    @Override
    public void stocksTopFailure(String errMsg) {
        // Same guard as stocksFailure: no toast once the fragment is detached.
        if (isAdded()) {
            ToastUtils.showLongToast(getActivity(), errMsg);
        }
    }

    //==============================================================================================
    private Runnable topRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances only when the adapter has more than one page; with 0 or 1 pages it just
            // reschedules itself. The page after the last one depends on the adapter's count.
            if (topStockViewPager != null && topStockViewPager.getAdapter() != null &&
                    topStockViewPager.getAdapter().getCount() > 1) {
                int index = topStockViewPager.getCurrentItem();
                index++;
                topStockViewPager.setCurrentItem(index);
            }
            // Removing before reposting collapses any extra pending copies (the touch handler
            // posts without removing) into a single one, so the loop runs once per LOOP_TIME until
            // removed.
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, LOOP_TIME);
        }
    };
}
