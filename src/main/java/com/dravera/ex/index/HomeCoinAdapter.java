/*
 * Binds the rows of the home market list, where each IMarketData is either a spot pair (HomeCoin)
 * or a futures entry (FuturesDataWrapper). The constructor prepares a Glide loader with circular
 * cropping, three rounded backgrounds for the change percentage and two text colors, and every
 * HomeCoinViewHolder reads these shared fields in setData. setData chooses the label and logo
 * source for the data type, then fills in the name, prices and percentage. It picks the percentage
 * background from the change type and wires a click on the name to the base adapter's item
 * listener. A theme switch rebinds all rows so that the light or dark text color is read again.
 */
package com.dravera.ex.index;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.base.recycler.BaseViewHolder;
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.newfutures.FuturesDataWrapper;
import com.dravera.ex.tools.bean.HomeCoin;
import com.dravera.ex.tools.utils.IntroMap;
import com.dravera.ex.tools.utils.PriceType;
import com.dravera.ex.tools.utils.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ice.work.lib.R;
import com.valdanix.meet.util.ShapeUtil;
import com.valdanix.meet.util.StringUtil;

import java.util.List;

/**
 * description : 首页Adapter
 */
public class HomeCoinAdapter extends BaseRecyclerViewAdapter<IMarketData, HomeCoinAdapter.HomeCoinViewHolder> {

    private final RequestOptions requestOptions;
    private final RequestManager requestManager;

    /**
     * Rebinding every row is what makes setData pick up the new theme, because the text color is
     * chosen on each bind from getCurThemeIsLight().
     */
    @Override
    public void changeAdapterTheme(boolean themeIsLight) {
        super.changeAdapterTheme(themeIsLight);
        this.notifyDataSetChanged();
    }

    @Override
    protected int setItemLayout(int viewType) {
        return com.dravera.ex.R.layout.item_home_list;
    }

    @Override
    protected void setItemData(HomeCoinViewHolder viewHolder, IMarketData data, int position) {
        viewHolder.setData(data, position);
    }

    @Override
    protected HomeCoinViewHolder onSetViewHolder(View view, int type) {
        return new HomeCoinViewHolder(view);
    }

    public HomeCoinAdapter(Context context, List<IMarketData> mBeans, boolean curThemeIsLight) {
        super(context, mBeans, curThemeIsLight, null);
        // One RequestManager tied to this context is reused for every logo load, so Glide.with is
        // not called on each bind.
        requestManager = Glide.with(context);
        requestOptions = RequestOptions.bitmapTransform(new CircleCrop());

        // dp4 holds 6dp converted to pixels and is the corner radius of all three percentage
        // backgrounds built below.
        int dp4 = ScreenUtil.dpToPx(App.getContext(), 6f);

        // The backgrounds are built once and shared by every row, so the switch in setData only
        // changes which instance a row shows.
        upDrawableBg = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(context, R.color.ups_main, dp4);
        downDrawableBg = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(context, R.color.downs_main, dp4);
        defaultDrawableBg = ShapeUtil.INSTANCE.getInstance().getFillViewRadio(context, com.dravera.ex.R.color.new_gray, dp4);

        lightTextColor = ContextCompat.getColor(context, com.dravera.ex.R.color.bic_text_color_light);
        darkTextColor = ContextCompat.getColor(context, com.dravera.ex.R.color.bic_text_color_dark);

    }

    private final Drawable upDrawableBg;
    private final Drawable downDrawableBg;
    private final Drawable defaultDrawableBg;
    private final int lightTextColor;
    private final int darkTextColor;

    public class HomeCoinViewHolder extends BaseViewHolder {

        private final TextView tvName;
        private final TextView mPercentTView;
        private final TextView mPriceTView;
        private final TextView tvBaseSymbol;
        private final TextView tvDollar;
        private final ImageView ivLogo;
        private final TextView tvFuturesFlag;

        public HomeCoinViewHolder(View itemView) {
            super(itemView);
            this.tvName = itemView.findViewById(com.dravera.ex.R.id.tv_name);
            this.mPercentTView = itemView.findViewById(com.dravera.ex.R.id.tv_percent);
            this.mPriceTView = itemView.findViewById(com.dravera.ex.R.id.tv_price);
            this.tvBaseSymbol = itemView.findViewById(com.dravera.ex.R.id.tv_base_symbol);
            this.tvDollar = itemView.findViewById(com.dravera.ex.R.id.tv_dollar);
            this.ivLogo = itemView.findViewById(com.dravera.ex.R.id.iv_logo);
            this.tvFuturesFlag = itemView.findViewById(com.dravera.ex.R.id.tv_futures_flag);
        }

        public void setData(IMarketData data, int position) {
            int textColor = getCurThemeIsLight() ? lightTextColor : darkTextColor;
            tvName.setTextColor(textColor);

            // Rows are recycled, so both optional labels are hidden first and only the branch for
            // the current data type shows one again. Without this, a futures row could keep the
            // quote label of a spot row it reused.
            tvBaseSymbol.setVisibility(View.GONE);
            tvFuturesFlag.setVisibility(View.GONE);
            PriceType priceType = App.getApp().getPriceType();

            // The link stays empty when data is neither HomeCoin nor FuturesDataWrapper, yet Glide
            // is still asked to load into ivLogo and so replaces the previous row's image.
            String imgLogoLink = "";

            if (data instanceof HomeCoin) {
                HomeCoin coin = (HomeCoin) data;
                tvBaseSymbol.setVisibility(View.VISIBLE);
                // The label text joins "/" with the quote asset through StringUtil.plus, and the
                // logo is looked up by the base asset name.
                tvBaseSymbol.setText(StringUtil.getInstance().plus("/", coin.getQuote_asset()));
                imgLogoLink = IntroMap.INSTANCE.getIconUrlByName(coin.getBase_asset());

            } else if (data instanceof FuturesDataWrapper) {
                FuturesDataWrapper wrapper = (FuturesDataWrapper) data;
                //期货
                tvFuturesFlag.setVisibility(View.VISIBLE);
                // The futures flag background is rebuilt on every bind with a 2dp radius, unlike
                // the percentage backgrounds prepared once in the constructor.
                ShapeUtil.INSTANCE.getInstance().setFillViewRadio(getMContext(), tvFuturesFlag, null, com.dravera.ex.R.color.bic_05_color, ScreenUtil.dpToPx(getMContext(), 2f));
                imgLogoLink = wrapper.getCoin().getBciu();
            }
            String name = data.getMarketName();
            tvName.setText(name);
            requestManager.load(imgLogoLink).apply(requestOptions).into(ivLogo);

            // 设置美元价
            tvDollar.setText(data.marketCurrencyPriceStr(priceType));
            //最新价
            String mPrice = data.marketPriceStr();
            mPriceTView.setText(mPrice);
            mPriceTView.setTextColor(textColor);
            //涨跌幅度
            String sizeStr = data.getChangePercentStr();
            mPercentTView.setText(sizeStr);

            Drawable bgDrawable;

            // Rise, Fall and NONE map to the up, down and neutral backgrounds. Any other change
            // type throws instead of leaving bgDrawable unset.
            switch (data.getChangeType()) {
                case Rise:
                    bgDrawable = upDrawableBg;
                    break;
                case Fall:
                    bgDrawable = downDrawableBg;
                    break;
                case NONE:
                    bgDrawable = defaultDrawableBg;
                    break;
                default:
                    throw new IncompatibleClassChangeError();
            }
            mPercentTView.setBackground(bgDrawable);

            // Only the name is clickable. The lambda captures this bind's data and position and
            // reads the listener when the click happens, so a listener set after binding still
            // gets the event and a null listener makes the click do nothing.
            tvName.setOnClickListener(view -> {
                OnItemClickListener<IMarketData> listener = getItemClickListener();
                if (listener != null) {
                    listener.onItemClick(data, position);
                }
            });
        }
    }
}
