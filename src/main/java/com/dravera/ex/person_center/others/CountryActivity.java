/*
 * Builds a searchable country list from the "data" extra and ends the screen with the tapped
 * country as its result. onCreate copies the CountryBean entries into allCountries once, then
 * wires the adapter and the search box. It calls filter with an empty key so every country shows
 * at first. Each later keystroke reruns filter over the full list and hands the matches and the
 * lowered key to the adapter, which highlights that key.
 */
package com.dravera.ex.person_center.others;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.dravera.ex.base.BaseActivity;
import com.dravera.ex.tools.bean.CountryBean;
import com.dravera.ex.tools.utils.BgColorUtil;
import com.ice.work.lib.base.BasePresenter;
import com.ice.work.lib.base.CreatePresenter;
import com.ice.work.lib.base.IViewBase;
import com.valdanix.meet.edittext.MeetBaseInputView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country picker: lists the countries handed over under "data" (SelectCountryActivity), filters
 * them by name, code or calling code as the user types, and returns the tapped one under "target".
 */
@CreatePresenter(BasePresenter.class)
public class CountryActivity extends BaseActivity<IViewBase, BasePresenter<IViewBase>> implements IViewBase {

    /**
     * Filled once in onCreate and never changed afterwards. filter always searches this full list,
     * so deleting characters brings rows back.
     */
    private final List<CountryBean> allCountries = new ArrayList<>();
    /**
     * Handed to the adapter as its initial list. Later matches reach the adapter through
     * addAllList; this list is not edited directly.
     */
    private final List<CountryBean> shown = new ArrayList<>();
    private CountryFilterAdapter adapter;

    @Override
    public int getContentLayout() {
        return R.layout.activity_country;
    }

    @Override
    protected boolean isMvpEnabled() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetStatusViewHeight();
        // Only an Object[] extra is read, and a CountryBean[] counts as one. Elements of any other
        // type are skipped. A missing or differently typed extra leaves the list empty, so the
        // first filter call shows the empty state.
        Object data = getIntent().getSerializableExtra("data");
        if (data instanceof Object[]) {
            for (Object o : (Object[]) data) {
                if (o instanceof CountryBean) allCountries.add((CountryBean) o);
            }
        }
        // The theme flag is read once here. The background, the rows and the search box all take
        // their colours from it.
        boolean isLight = App.getApp().getIsLight();
        LinearLayout parent = findViewById(R.id.ll_country_parent);
        BgColorUtil.getInstance().setViewBgColor(this, parent, isLight);
        adapter = new CountryFilterAdapter(this, ContextCompat.getColor(this, R.color.bic_color), shown, true, isLight);
        adapter.setOnItemClickListener((country, pos) -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra("target", country));
            finishIt();
        });
        RecyclerView rvCountry = findViewById(R.id.rv_country);
        rvCountry.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvCountry.setAdapter(adapter);
        MeetBaseInputView etSearch = findViewById(R.id.et_search);
        etSearch.setTheme(isLight);
        // Every change of text reruns filter with the whole input.
        etSearch.setOnInputChangeListener(this::filter);
        // Shows every country at start, since an empty key matches all of them. This call must
        // come after the adapter is built, because filter uses the adapter.
        filter("");
    }

    /**
     * Example: " Ch " becomes "ch" and keeps any country whose shown name, English name, code or
     * area_code contains "ch". If nothing matches, the adapter is told to show its empty view.
     */
    private void filter(String key) {
        String k = key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
        List<CountryBean> result = new ArrayList<>();
        for (CountryBean c : allCountries) {
            if (k.isEmpty() || contains(CountryFilterAdapter.showName(c), k) || contains(c.name_en, k)
                    || contains(c.code, k) || contains(c.area_code, k)) {
                result.add(c);
            }
        }
        adapter.setFilterKey(k);
        adapter.setShowEmpty(result.isEmpty());
        adapter.addAllList(result);
    }

    /**
     * A null field never matches, so countries with missing codes stay searchable by their other
     * fields.
     */
    private static boolean contains(String s, String key) {
        return s != null && s.toLowerCase(Locale.ROOT).contains(key);
    }
}
