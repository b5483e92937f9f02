/*
 * Binds spot trading pairs for one asset into fixed-width, rounded cards in a horizontal list. The
 * constructor works out the card background, the name and price text color, and the card width
 * once, and every ViewHolder applies them when it is created. setItemData then only fills in the
 * text of each row. The card background follows App.getApp().getIsLight(), while the name and
 * price color follow the isLight argument passed in.
 */
package com.dravera.ex.person_center.others.wallet.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.base.recycler.BaseViewHolder;
import com.dravera.ex.tools.bean.HomeCoin;
import com.ice.work.lib.utils.ScreenUtil;
import com.valdanix.meet.util.NumberFormatUtil;
import com.valdanix.meet.util.ShapeUtil;
import com.valdanix.meet.util.StringUtil;

import java.util.List;

/**
 * HomeCoin rows come from the list handed to the base adapter. The activity clears and refills
 * that list, then calls notifyDataSetChanged.
 */
public class SpotTradeAdapter extends BaseRecyclerViewAdapter<HomeCoin, SpotTradeAdapter.ViewHolder> {
    private final Context spotContext;
    private final int itemWidth;
    private final Drawable fillViewRadio;
    private final int textColor;

    public SpotTradeAdapter(Context context, List<HomeCoin> data, int itemWidth, boolean isLight, OnItemClickListener<HomeCoin> listener) {
        super(context, data, isLight, listener);
        this.spotContext = context;
        // One drawable with a 10dp corner radius is built here and set as the background of every
        // card.
        this.fillViewRadio = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), App.getApp().getIsLight() ? com.dravera.ex.R.color.bic_input_bg_color_light : com.dravera.ex.R.color.bic_input_bg_color_dark, ScreenUtil.dip2px(App.getContext(), 10f));

        int textColorLight = ContextCompat.getColor(context, com.dravera.ex.R.color.bic_text_color_light);
        int textColorDark = ContextCompat.getColor(context, com.dravera.ex.R.color.bic_text_color_dark);
        // Applied to the name and price views in the ViewHolder. The percent view is recolored on
        // each bind instead.
        this.textColor = isLight ? textColorLight : textColorDark;

        // Width in pixels for each card, worked out by the caller from the list width.
        this.itemWidth = itemWidth;
    }

    @Override
    protected int setItemLayout(int type) {
        return com.dravera.ex.R.layout.item_wallet_detail_spot_trade;
    }

    @Override
    protected void setItemData(ViewHolder holder, HomeCoin item, int position) {
        holder.tvName.setText(item.getBase_asset());
        // Shows the quote asset with a leading slash, so a quote of USDT reads "/USDT".
        holder.tvQuote.setText(StringUtil.getInstance().plus("/", item.getQuote_asset()));
        // detail.last is parsed as a string, so it must hold a number. It is formatted with the
        // pair's quote precision.
        holder.tvPrice.setText(NumberFormatUtil.priceFormat(Double.valueOf(item.detail.last), item.quote_asset_precision));
        // The rise or fall color comes from the coin itself, for the theme the base adapter
        // reports as current.
        holder.tvPercent.setTextColor(item.getTextRiseDownColor(spotContext, getCurThemeIsLight()));
        holder.tvPercent.setText(item.getChangePercentStr());
    }

    @Override
    protected ViewHolder onSetViewHolder(View itemView, int type) {
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends BaseViewHolder {
        private final TextView tvName;
        private final TextView tvQuote;
        private final TextView tvPrice;
        private final TextView tvPercent;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(com.dravera.ex.R.id.tv_name);
            tvQuote = itemView.findViewById(com.dravera.ex.R.id.tv_quote);
            tvPrice = itemView.findViewById(com.dravera.ex.R.id.tv_price);
            tvPercent = itemView.findViewById(com.dravera.ex.R.id.tv_percent);
            ConstraintLayout llLayout = itemView.findViewById(com.dravera.ex.R.id.ll_layout);

            // Each card is itemWidth wide with wrap-content height. The 12dp right margin matches
            // the 12dp the activity subtracts from the list width before halving it, so two cards
            // and the gap between them fill the visible row.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(itemWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, ScreenUtil.dip2px(spotContext, 12f), 0);

            llLayout.setLayoutParams(params);
            llLayout.setBackground(fillViewRadio);

            tvName.setTextColor(textColor);
            tvPrice.setTextColor(textColor);

        }
    }
}
