/*
 * RecyclerView adapter for the language list. Each row shows the language's string resource, a
 * check on the entry equal to the type given at construction, and a line visible only on the first
 * row. The text color is fixed from the theme flag at construction and applied once when each
 * holder is created.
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
import com.dravera.ex.tools.utils.LanguageType;

import java.util.List;

public class CheckAdapter extends BaseRecyclerViewAdapter<LanguageType, CheckAdapter.MyViewHolder> {
    /**
     * Language to mark; compared by identity with each row's value.
     */
    private final LanguageType type;
    private final int textColor;

    public CheckAdapter(Context context, List<LanguageType> dataList, Boolean isLight, LanguageType type) {
        super(context, dataList, isLight, null);
        this.type = type;
        // isLight must be non-null, since it is unboxed here.
        textColor = ContextCompat.getColor(context, isLight ? R.color.bic_text_color_light : R.color.bic_text_color_dark);

    }

    @Override
    protected int setItemLayout(int viewType) {
        return R.layout.item_lauguange;
    }

    @Override
    protected void setItemData(MyViewHolder holder, LanguageType data, int position) {
        holder.setData(data, position);
    }

    @Override
    protected MyViewHolder onSetViewHolder(View view, int viewType) {
        return new MyViewHolder(view);
    }

    /**
     * Non-static so holders can read the adapter's textColor and type.
     */
    public class MyViewHolder extends BaseViewHolder {

        TextView mDataTView;
        ImageView mCheckView;
        View vSpace;

        public MyViewHolder(View itemView) {
            super(itemView);
            mDataTView = itemView.findViewById(R.id.tv_data);
            mCheckView = itemView.findViewById(R.id.iv_check);

            vSpace = itemView.findViewById(R.id.v_line01);

            if(mDataTView != null) {
                // Set once per holder, because the color doesn't change between rows.
                mDataTView.setTextColor(textColor);
            }
        }

        public void setData(LanguageType data, int position) {
            if(vSpace != null) {
                // Set both ways because holders are recycled between positions.
                vSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }
            if(mDataTView != null) {
                mDataTView.setText(getMContext().getString(data.getLanRes()));
            }

            if (mCheckView != null)
                mCheckView.setImageResource(CheckAdapter.this.type == data ? R.mipmap.icon_sure : 0);
        }
    }
}
