/*
 * Binds CountryBean rows for the country picker. Each bind takes the display name from showName
 * and picks the text colour from the adapter's current theme. It shows or hides the area code
 * according to the constructor flag. setFilterKey only stores the search text. The next bind looks
 * for that text in the name, ignoring case, and passes the matched span to BlueTextUtil together
 * with highlightColor.
 */
package com.dravera.ex.person_center.others;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter;
import com.dravera.ex.base.recycler.BaseViewHolder;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.utils.LanguageType;
import com.valdanix.meet.util.blueutil.BlueTextFlag;
import com.valdanix.meet.util.blueutil.BlueTextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country rows (name, and the calling code when showAreaCode); the part of the name that matches
 * the filter text is drawn in highlightColor.
 */
public class CountryFilterAdapter extends BaseRecyclerViewAdapter<CountryBean, CountryFilterAdapter.MyViewHolder> {

    private final int highlightColor;
    private final boolean showAreaCode;
    /**
     * The light and dark text colours are resolved once here. setItemData picks one per bind from
     * getCurThemeIsLight, so a theme change shows on the next bind.
     */
    private final int lightTextColor;
    private final int darkTextColor;
    private String filterKey = "";

    public CountryFilterAdapter(Context context, int highlightColor, List<CountryBean> data, boolean showAreaCode, boolean isLight) {
        super(context, data, isLight, null);
        this.highlightColor = highlightColor;
        this.showAreaCode = showAreaCode;
        lightTextColor = ContextCompat.getColor(context, R.color.bic_text_color_light);
        darkTextColor = ContextCompat.getColor(context, R.color.bic_text_color_dark);
    }

    /** The text typed in the search box; "" highlights nothing. */
    public void setFilterKey(String key) {
        // The key is only trimmed here; setItemData lower-cases both the name and the key when it
        // searches.
        filterKey = key == null ? "" : key.trim();
    }

    /** The name shown for a country: the Chinese one when the app speaks Chinese. */
    public static String showName(CountryBean bean) {
        // When App.getApp() is null, the English name is used, the same as for any non-ZH
        // language.
        LanguageType type = App.getApp() == null ? null : App.getApp().getLanguageType();
        if (type != null && type.currentIsZH() && !TextUtils.isEmpty(bean.name_cn)) {
            return bean.name_cn;
        }
        // A null name_en becomes "", so callers such as CountryActivity.filter and setItemData
        // never get null.
        return bean.name_en == null ? "" : bean.name_en;
    }

    @Override
    protected int setItemLayout(int viewType) {
        return R.layout.item_search_country;
    }

    @Override
    protected void setItemData(MyViewHolder holder, CountryBean data, int position) {
        String name = showName(data);
        holder.tvName.setTextColor(getCurThemeIsLight() ? lightTextColor : darkTextColor);
        List<BlueTextFlag> flags = new ArrayList<>();
        // Example: name "United States" with key "sta". The lowered name has "sta" at index 7, so
        // "Sta" is highlighted in the name's own casing. Only the first match is marked. A country
        // kept because its code or area code matched gets no highlight.
        int at = TextUtils.isEmpty(filterKey) ? -1 : name.toLowerCase(Locale.ROOT).indexOf(filterKey.toLowerCase(Locale.ROOT));
        if (at >= 0) {
            flags.add(new BlueTextFlag(name.substring(at, at + filterKey.length()), highlightColor, null));
        }
        BlueTextUtil.INSTANCE.getInstance().setTextViewColors(holder.tvName, flags, name);
        // Visibility is set on every bind because holders are reused. The code text is set even
        // when it is hidden.
        holder.tvAreaCode.setVisibility(showAreaCode ? View.VISIBLE : View.GONE);
        holder.tvAreaCode.setText(data.area_code);
    }

    @Override
    protected MyViewHolder onSetViewHolder(View view, int viewType) {
        return new MyViewHolder(view);
    }

    public static class MyViewHolder extends BaseViewHolder {
        public TextView tvName;
        public TextView tvAreaCode;

        public MyViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvAreaCode = view.findViewById(R.id.tv_area_code);
        }
    }
}
