/*
 * RecyclerView adapter for the fiat currency list. Each row shows the price type's name and logo,
 * plus a check on the entry equal to the one passed in. Both text colors are resolved up front and
 * the choice is made at each bind from getCurThemeIsLight, so rows follow the base class's current
 * theme flag. The static holder only looks up views; all binding happens in setItemData.
 */
package com.dravera.ex.person_center.others;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.R;
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.base.recycler.BaseViewHolder;
import com.dravera.ex.tools.utils.PriceType;

import java.util.List;

public class CurrencyAdapter extends BaseRecyclerViewAdapter<PriceType, CurrencyAdapter.MyViewHolder>{

    /**
     * Selected price type; compared by identity with each row.
     */
    private final PriceType priceType;

    private int lightTextColor;
    private int darkTextColor;

    public CurrencyAdapter(Context context, List<PriceType> dataList, boolean skinIsLight, PriceType priceType) {
        super(context, dataList, skinIsLight, null);
        this.priceType = priceType;

        // Both colors are resolved once so each bind only picks one.
        lightTextColor = ContextCompat.getColor(context, R.color.bic_text_color_light);
        darkTextColor = ContextCompat.getColor(context, R.color.bic_text_color_dark);
    }

    @Override
    protected int setItemLayout(int viewType) {
        return R.layout.item_currency;
    }

    @Override
    protected void setItemData(MyViewHolder holder, PriceType data, int position) {
        if(holder.mDataTView != null) {
            holder.mDataTView.setText(data.getPriceName());

            // Chosen at bind time, unlike CheckAdapter's fixed color.
            holder.mDataTView.setTextColor(getCurThemeIsLight() ? lightTextColor : darkTextColor);
        }

        if(holder.mCheckView != null) {
            // Image 0 clears a check left on a recycled row.
            holder.mCheckView.setImageResource(priceType == data ? R.mipmap.icon_sure : 0);
        }

        if(holder.ivIcon != null) {
            holder.ivIcon.setImageResource(data.getLogo());
        }
    }

    @Override
    protected MyViewHolder onSetViewHolder(View view, int viewType) {
        return new MyViewHolder(view);
    }


    /**
     * Any field may be null if the layout lacks that id, which is why setItemData checks each one.
     */
    public static class MyViewHolder extends BaseViewHolder{
        public TextView mDataTView;
        public ImageView mCheckView;
        public ImageView ivIcon;

        public MyViewHolder(View view) {
            super(view);
            mDataTView = view.findViewById(R.id.tv_data);
            mCheckView = view.findViewById(R.id.iv_check);
            ivIcon = view.findViewById(R.id.iv_icon);
        }

    }
}
