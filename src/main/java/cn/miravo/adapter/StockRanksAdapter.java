/*
 * Shows ranked stock entries in a ViewPager, one freshly inflated page per entry. With two or more
 * entries the pager loops without end: getCount reports Integer.MAX_VALUE and each pager position
 * is folded back onto the list with a modulo. instantiateItem fills a page from the entry's info,
 * picks the rise or fall colour and arrow by the sign of the change ratio, sets a rank badge from
 * the entry's tag, and attaches the page to the container. destroyItem takes the page out again,
 * and the two colours are read once in the constructor and shared by every page.
 */
package cn.miravo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miravo.R;
import cn.miravo.protocol.HomeResultProtocol;
import cn.miravo.utils.IntentUtils;
import cn.miravo.utils.NumberUtils;

import java.util.List;

/**
 * 股票排行适配器
 */
public class StockRanksAdapter extends PagerAdapter {
    /**
     * Used to fill format strings and to start IntentUtils.startStockInfo when a page is clicked.
     */
    private Context context;
    /**
     * Backing list, held by reference; null is treated as zero pages.
     */
    private List<HomeResultProtocol> homeResultProtocols;
    /**
     * Colour for a change ratio of zero or more, resolved once from R.color.textColor4; downColor
     * below covers negative ratios.
     */
    private int upColor;
    private int downColor;

    public StockRanksAdapter(Context context, List<HomeResultProtocol> homeResultProtocols) {
        this.context = context;
        this.homeResultProtocols = homeResultProtocols;
        upColor = context.getResources().getColor(R.color.textColor4);
        downColor = context.getResources().getColor(R.color.textColor5);
    }

    /**
     * One entry gives a single fixed page and none gives no pages. Three entries report
     * Integer.MAX_VALUE, so position 7 later reads entry 7 % 3 = 1.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (null != homeResultProtocols) {
            count = homeResultProtocols.size();
        }

        // 多于 1 项, 允许无限滚动
        if (count > 1) {
            return Integer.MAX_VALUE;
        }

        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is identified by its own root view, because instantiateItem returns the same view
        // it adds to the container.
        return view == object;
    }

    /**
     * Inflates a new page on every call, with no reuse. The views are filled only when a non-null
     * entry exists for the position; otherwise the page keeps its layout defaults and gets no
     * click handler.
     */
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View mainView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_stock_rank, null);
        ImageView stockRankImageView = (ImageView) mainView.findViewById(R.id.stock_rank_imageView);
        TextView stockNameAndCodeTextView = (TextView) mainView.findViewById(R.id.stock_name_and_code_textView);
        ImageView stockCollectionImageView = (ImageView) mainView.findViewById(R.id.stock_collection_imageView);
        TextView stockPriceTextView = (TextView) mainView.findViewById(R.id.stock_price_textView);
        TextView stockRangeTextView = (TextView) mainView.findViewById(R.id.stock_range_textView);
        ImageView stockRangeImageView = (ImageView) mainView.findViewById(R.id.stock_range_imageView);
        TextView stockPriceOpenTextView = (TextView) mainView.findViewById(R.id.stock_price_open_textView);
        TextView stockPriceCloseTextView = (TextView) mainView.findViewById(R.id.stock_price_close_textView);
        TextView stockTradePriceTextView = (TextView) mainView.findViewById(R.id.stock_trade_price_textView);
        TextView stockPriceHighestTextView = (TextView) mainView.findViewById(R.id.stock_price_highest_textView);
        TextView stockPriceLowestTextView = (TextView) mainView.findViewById(R.id.stock_price_lowest_textView);
        TextView stockTradeAmountTextView = (TextView) mainView.findViewById(R.id.stock_trade_amount_textView);

        if (position < getCount()) {
            // The modulo maps the huge pager position into range, e.g. position 10 with four
            // entries reads entry 2.
            HomeResultProtocol homeResultProtocol = homeResultProtocols.get(position % homeResultProtocols.size());
            if (null != homeResultProtocol) {
                double changeRatio = homeResultProtocol.getInfo().getChange_ratio();
                // Zero counts as a rise: a ratio of 0.0 gets the up colour, a '+' prefix and the
                // up arrow, the same as any positive ratio.
                int color = changeRatio >= 0 ? upColor : downColor;
                // Only non-negative values get an explicit '+'; negative ones are left as the
                // formatter renders them.
                String ratioFlag = changeRatio >= 0 ? "+" : "";

                stockNameAndCodeTextView.setText(context.getString(R.string.stock_name_and_code, homeResultProtocol.getInfo().getName(),
                        homeResultProtocol.getInfo().getCode()));
                stockPriceTextView.setTextColor(color);
                // Every price is passed to NumberUtils.formatPrice with 2 as its second argument,
                // while the trade amount below goes raw into its format string.
                stockPriceTextView.setText(NumberUtils.formatPrice(homeResultProtocol.getInfo().getPrice(), 2));
                stockPriceOpenTextView.setText(context.getString(R.string.stock_price_open, NumberUtils.formatPrice(homeResultProtocol.getInfo().getOpen(), 2)));
                stockPriceCloseTextView.setText(context.getString(R.string.stock_price_close, NumberUtils.formatPrice(homeResultProtocol.getInfo().getClose(), 2)));
                stockTradePriceTextView.setText(context.getString(R.string.stock_trade_price, NumberUtils.formatPrice(homeResultProtocol.getInfo().getTrade_price(), 2)));
                stockPriceHighestTextView.setText(context.getString(R.string.stock_price_highest, NumberUtils.formatPrice(homeResultProtocol.getInfo().getHighest(), 2)));
                stockPriceLowestTextView.setText(context.getString(R.string.stock_price_lowest, NumberUtils.formatPrice(homeResultProtocol.getInfo().getLowest(), 2)));
                stockTradeAmountTextView.setText(context.getString(R.string.stock_trade_amount, homeResultProtocol.getInfo().getTrade_amount()));

                stockRangeTextView.setTextColor(color);
                // The change and the ratio share one prefix, and that prefix is decided by the
                // ratio alone, not by the change value.
                stockRangeTextView.setText(context.getString(R.string.stock_range, ratioFlag + NumberUtils.formatPrice(homeResultProtocol.getInfo().getChange(), 2), ratioFlag + NumberUtils.formatRatio(changeRatio)));

                stockRangeImageView.setImageResource(changeRatio >= 0 ? R.mipmap.icon_stock_price_up : R.mipmap.icon_stock_price_down);

                // Each of the four known tags selects a badge image; any other tag sets resource
                // id 0, so no badge shows.
                String tag = homeResultProtocol.getTag();
                if(tag.equals("trade_price_max")){
                    stockRankImageView.setImageResource(R.mipmap.image_other_highest_price);
                } else if(tag.equals("trade_amount_max")){
                    stockRankImageView.setImageResource(R.mipmap.image_other_highest_amount);
                } else if(tag.equals("trade_pop_max")){
                    stockRankImageView.setImageResource(R.mipmap.image_other_highest_pop);
                } else if(tag.equals("trade_gain_max")){
                    stockRankImageView.setImageResource(R.mipmap.image_other_highest_swing);
                } else {
                    stockRankImageView.setImageResource(0);
                }

                // The unit id rides on the view's tag, and the listener reads it back from the
                // clicked view, turning it into a string with String.valueOf.
                mainView.setTag(homeResultProtocol.getUnit().getId());
                mainView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.startStockInfo(context, String.valueOf(v.getTag()));
                    }
                });
            } else {
                // Clearing the listener keeps a page without data from reacting to taps.
                mainView.setOnClickListener(null);
            }
        } else {
            mainView.setOnClickListener(null);
        }

        // PagerAdapter expects instantiateItem to attach its page to the container; destroyItem
        // removes it again.
        container.addView(mainView);
        return mainView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only View objects are removed, matching what instantiateItem returns.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }
}
