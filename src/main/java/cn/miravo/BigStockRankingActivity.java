/*
 * Shows a ranked list of holdings for one unit, whose id comes from the launching intent's
 * "unit_id" extra. onCreate wraps the list area with a LoadDataView, builds the list and its
 * adapter, and then asks BigStockRankingPresenter for data. The presenter answers through the
 * IBigStockRankingView callbacks. onSuccess parses the JSON text into StockRankingProtocol,
 * replaces mHolds and refreshes the adapter. The adapter draws each row as a rank badge, a name
 * and a progress bar whose width is scaled by the row's ratio.
 */
package cn.miravo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miravo.presenter.BigStockRankingPresenter;
import cn.miravo.presenter.view.IBigStockRankingView;
import cn.miravo.protocol.StockRankingProtocol;
import cn.miravo.view.LoadDataView;

import com.zalnolix.common.utils.GsonUtils;
import com.zalnolix.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BigStockRankingActivity extends BaseActivity implements IBigStockRankingView {

    private ListView mLvStockRanking;
    private String unitId;
    private BigStockRankingPresenter bigStockRankingPresenter;
    /**
     * Rows the adapter reads. The list object stays the same, and its contents are replaced as a
     * whole on each successful load.
     */
    private List<StockRankingProtocol.HoldsEntity> mHolds = new ArrayList<>();
    private BaseAdapter adapter;
    private LoadDataView loadDataView;
    /**
     * Decides whether the LoadDataView start and success states are shown around a request.
     */
    private boolean isLoadDataView = false;
    /**
     * Measured full width of the ratio bar in pixels, taken once from the first inflated row. The
     * value 0 means it has not been measured yet.
     */
    private int maxWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_stock_ranking);
        // initData runs last. Its presenter callbacks fill the adapter that initViews creates, and
        // onSuccess skips the update while adapter is null.
        initViewGroup(R.id.lv_stock_ranking);
        initViews();
        initData();
    }

    private void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.title_textView);
        if (titleTextView != null) {
            titleTextView.setText("大糖块排行");
        }
        ImageView topLeftImageView = (ImageView) findViewById(R.id.top_left_imageView);
        if (topLeftImageView != null) {
            topLeftImageView.setVisibility(View.VISIBLE);
            topLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BigStockRankingActivity.this.finish();
                }
            });
        }
        mLvStockRanking = (ListView) findViewById(R.id.lv_stock_ranking);
        mLvStockRanking.setAdapter(adapter = new RankingAdapter());
    }

    /**
     * Takes the view with this id out of its parent and adds a LoadDataView, built around it, back
     * into the same parent. A click on the error state asks the presenter for the same unit again.
     * When the view has no parent, nothing is changed and loadDataView stays null.
     */
    private void initViewGroup(int layoutId) {
        ViewGroup viewGroup = (ViewGroup) findViewById(layoutId);
        ViewGroup groupParent = (ViewGroup) viewGroup.getParent();
        if (groupParent != null) {
            groupParent.removeView(viewGroup);
            loadDataView = new LoadDataView(this, viewGroup);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.lv_stock_ranking);
            layoutParams.setMargins(0, 0, 0, 0);
            groupParent.addView(loadDataView, layoutParams);
            loadDataView.setErrorListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the presenter that initData creates. A click can only come after
                    // onCreate has run, so the field is set by then.
                    bigStockRankingPresenter.getData(BigStockRankingActivity.this, unitId);
                }
            });
        }
    }

    private void initData() {
        bigStockRankingPresenter = new BigStockRankingPresenter(this);
        if (getIntent() != null) {
            unitId = getIntent().getStringExtra("unit_id");
        }
        // Without a "unit_id" extra, no request is sent and the list stays empty.
        if (unitId != null) {
            if (isLoadDataView) {
                loadDataView.loadStart();
            }
            bigStockRankingPresenter.getData(this, unitId);
        }
    }

    @Override
    public void onSuccess(String stock) {
        if (isLoadDataView) {
            loadDataView.loadSuccess();
        }
        if (adapter != null) {
            StockRankingProtocol stockRankingProtocol = null;
            // Text that fails to parse leaves stockRankingProtocol null. The list is then cleared
            // rather than keeping the previous rows.
            try {
                stockRankingProtocol = GsonUtils.getGson().fromJson(stock, StockRankingProtocol.class);
            } catch (Exception e) {
            }
            mHolds.clear();
            if (stockRankingProtocol != null) {
                List<StockRankingProtocol.HoldsEntity> holds = stockRankingProtocol.getHolds();
                // A null or empty holds list also ends with an empty mHolds, so the list shows no
                // rows.
                if (holds != null && holds.size() > 0) {
                    mHolds.addAll(holds);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // Only a toast is shown; rows already on screen stay as they were.
        ToastUtils.showShortToast(this, errorMessage);
    }

    @Override
    public void onTgtInvalid(String errorMessage) {
        showTgtInvalid(errorMessage);
    }

    /**
     * The rank number comes from the row position, so the order of holds as received is the
     * ranking order.
     */
    class RankingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHolds != null ? mHolds.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.big_sugar, null);
                viewHolder = new ViewHolder();
                viewHolder.rankTextView = (TextView) convertView.findViewById(R.id.iv_uers_count);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.tv_uest_name);
                viewHolder.pbRatio = (ProgressBar) convertView.findViewById(R.id.pb_ratio);
                if(maxWidth == 0) {
                    // measure(0, 0) passes UNSPECIFIED for both sides. The bar therefore reports
                    // the width its layout asks for before any ratio width is applied. That one
                    // value serves as the full-bar width for every later row.
                    viewHolder.pbRatio.measure(0, 0);
                    maxWidth = viewHolder.pbRatio.getMeasuredWidth();
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // position is below getCount, so it is within mHolds. A null entry leaves a recycled
            // row's bar and name exactly as the earlier row set them.
            StockRankingProtocol.HoldsEntity holdsEntity = mHolds.get(position);
            if (holdsEntity != null) {
                String ratio = holdsEntity.getRatio();
                // An empty ratio or name shows as on a new row: the bar's own width, no name.
                if (!TextUtils.isEmpty(ratio)) {
                    float fraction = Float.parseFloat(ratio);
                    ViewGroup.LayoutParams layoutParams = viewHolder.pbRatio.getLayoutParams();
                    // The ratio is a fraction of the full width in pixels. For example, maxWidth 200
                    // and ratio "0.25" give 50.
                    layoutParams.width = (int) (maxWidth * fraction);
                    viewHolder.pbRatio.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = viewHolder.pbRatio.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    viewHolder.pbRatio.setLayoutParams(layoutParams);
                }
                if (!TextUtils.isEmpty(holdsEntity.getName())) {
                    viewHolder.nameTextView.setText(holdsEntity.getName());
                } else {
                    viewHolder.nameTextView.setText("");
                }
            }
            // the first three ranks get a red badge, the rest a gray one
            if (position < 3) {
                viewHolder.rankTextView.setBackgroundResource(R.mipmap.redround);
            } else {
                viewHolder.rankTextView.setBackgroundResource(R.mipmap.grayround);
            }
            // Ranks are one-based: position 0 shows "1".
            viewHolder.rankTextView.setText(String.valueOf(position + 1));
            return convertView;
        }
    }

    /**
     * Kept in each row's tag, so a recycled row reuses these views without calling findViewById
     * again.
     */
    class ViewHolder {
        TextView rankTextView;
        TextView nameTextView;
        ProgressBar pbRatio;
    }
}
