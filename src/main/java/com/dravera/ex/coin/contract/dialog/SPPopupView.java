/*
 * Shows a list of items in a popup window as a vertical RecyclerView with one row per item and one
 * row marked selected. The constructor wraps each item in an SPopupData holding a selected flag,
 * and the adapter reads those flags to pick text colors and backgrounds. The caller's listener
 * supplies the row labels and receives clicks. Selection is kept both in the flags and in poi, and
 * selectItem and row clicks update both together. After a theme switch, reloadTheme rebinds the
 * rows.
 */
package com.dravera.ex.coin.contract.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.App;
import com.dravera.ex.R;
import com.ice.work.lib.utils.ScreenUtil;
import com.valdanix.meet.util.ShapeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: 多数据popupWindow
 */
public class SPPopupView<T> extends PopupWindow {

    /**
     * Corner radius of 10dp converted to pixels, shared by both corner arrays.
     */
    float radio = ScreenUtil.dip2px(App.getContext(), 10f);
    /**
     * Eight values, an x and a y radius for each corner in the order noted, so only the top two
     * corners are rounded; bottomRadios mirrors this for the bottom two.
     */
    float[] topRadios = new float[]{radio, radio, radio, radio, 0, 0, 0, 0};//左上、右上、右下、左下
    float[] bottomRadios = new float[]{0, 0, 0, 0, radio, radio, radio, radio};//左上、右上、右下、左下

    private RecyclerView mLayoutWrap;
    private MyAdapter mAdapter;
    private final OnSPopupViewItemClick<T> mListener;
    private final List<SPPopupView<T>.SPopupData> sPopupDataList;
    /**
     * Horizontal gravity combined with CENTER_VERTICAL on each row's text; the shorter constructor
     * passes Gravity.CENTER_HORIZONTAL.
     */
    private final int horizon;
    private final int selectColor;
    private final int unSelectLightColor;
    private final int unSelectDarkColor;
    /**
     * Chooses light or dark colors for unselected text and for row backgrounds; it is read from
     * App at construction and changed only by reloadTheme.
     */
    private boolean isLight;
    /**
     * Index of the selected row, compared on each click to tell a repeat pick from a new one.
     */
    private int poi = 0;

    public SPPopupView(Context context, int width, int height, T[] data, int poi, int horizon, OnSPopupViewItemClick<T> onCoinClick) {
        super(width, height);
        selectColor = ContextCompat.getColor(App.getContext(), R.color.bic_color);
        unSelectLightColor = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_light);
        unSelectDarkColor = ContextCompat.getColor(App.getContext(), R.color.bic_text_color_dark);
        sPopupDataList = new ArrayList<>();
        isLight = App.getInstance().getIsLight();
        setFocusable(true);//设置PopupWindow可获得焦点
        mListener = onCoinClick;
        initPopup(context, data, poi);
        // With the focus set above, this lets a touch outside the window dismiss it.
        setOutsideTouchable(true);
        // Assigned after initPopup; row holders read it only when the RecyclerView creates them
        // during a later layout pass.
        this.horizon = horizon;
    }

    public SPPopupView(Context context, int width, int height, T[] data, int poi, OnSPopupViewItemClick<T> onCoinClick) {
        this(context, width, height, data, poi, Gravity.CENTER_HORIZONTAL, onCoinClick);
    }

    /**
     * Only the flag changes here; notifyDataSetChanged rebinds every row, so text colors and
     * backgrounds are recomputed from the new flag.
     */
    public void reloadTheme(Boolean isLight) {
        this.isLight = isLight;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The row background depends on three things: whether the row is selected, the light or dark
     * theme, and its position. The first row gets rounded top corners, the last row gets rounded
     * bottom corners, and middle rows get square corners. Position 0 is tested first, so in a
     * one-item list that row gets only its top corners rounded.
     */
    private Drawable getDrawable(List<SPopupData> items, int position, SPPopupView<T>.SPopupData item) {
        if (position == 0) {
            return item.selected ?
                    (isLight ?
                            ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_light, topRadios)
                            : ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_dark, topRadios))
                    : (isLight ?
                    ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_bg_color_light, topRadios)
                    : ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_white_input_bg_color_dark, topRadios));

        } else if (position == items.size() - 1) {
            return item.selected ?
                    (isLight ?
                            ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_light, bottomRadios)
                            : ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_dark, bottomRadios))
                    : (isLight ?
                    ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_bg_color_light, bottomRadios)
                    : ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_white_input_bg_color_dark, bottomRadios));

        } else {
            return item.selected ?
                    (isLight ?
                            ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_light, 0f)
                            : ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_input_bg_color_dark, 0f))
                    : (isLight ?
                    ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_bg_color_light, 0f)
                    : ShapeUtil.INSTANCE.getInstance().getFillViewRadio(App.getContext(), R.color.bic_white_input_bg_color_dark, 0f));
        }
    }

    private void initPopup(Context context, T[] items, int poi) {

        // The content view is set before the empty check, so the popup has a view even with no
        // data; in that case no layout manager or adapter is attached and mAdapter stays null.
        View popupView = LayoutInflater.from(context).inflate(R.layout.layout_sp_pop, null, false);
        setContentView(popupView);
        mLayoutWrap = popupView.findViewById(R.id.ll_data);
        if (items == null || items.length == 0) {
            return;
        }
        this.poi = poi;
        for (int i = 0; i < items.length; i++) {
            // Selection is by index: with poi 2 and five items only the third row starts selected,
            // and a poi outside 0..length-1 selects none.
            sPopupDataList.add(new SPopupData(items[i], poi == i));
        }
        mLayoutWrap.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mLayoutWrap.setAdapter(mAdapter = new MyAdapter(sPopupDataList, context));
    }

    /**
     * Matches by reference (==), not equals, so t must be the same object that was in the data
     * array; if nothing matches, every row is cleared and poi keeps its old value.
     */
    public void selectItem(T t) {
        for (int i = 0; i < sPopupDataList.size(); i++) {
            SPopupData sPopupData = sPopupDataList.get(i);
            if (t == sPopupData.itemData) {
                sPopupData.selected = true;
                poi = i;
            } else {
                sPopupData.selected = false;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.SpopupViewHolder> {
        private final List<SPPopupView<T>.SPopupData> mDataList;
        private final Context mContext;

        public MyAdapter(List<SPPopupView<T>.SPopupData> data, Context context) {
            mDataList = data;
            mContext = context;
        }

        @Override
        public SpopupViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new SpopupViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_spopup_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SpopupViewHolder viewHolder, int position) {
            SPPopupView<T>.SPopupData item = mDataList.get(position);
            viewHolder.itemView.setOnClickListener(v -> {
                // Tapping the row that is already selected only closes the popup and does not call
                // the listener.
                if (SPPopupView.this.poi == position) {
                    SPPopupView.this.dismiss();
                } else {
                    SPPopupView.this.poi = position;
                    // Every flag is reset so that only the tapped row stays selected, and all rows
                    // are rebound before the listener runs and the popup closes.
                    for (int i = 0; i < mDataList.size(); i++) {
                        mDataList.get(i).selected = position == i;
                    }
                    mAdapter.notifyItemRangeChanged(0, mDataList.size());
                    if (mListener != null)
                        mListener.onItemClick(item.getItemData(), position);
                    SPPopupView.this.dismiss();
                }
            });
            // Label text comes only from the listener's show; with no listener, the text is not
            // set here.
            if (mListener != null) {
                viewHolder.mTextView.setText(mListener.show(item.getItemData()));
            }
            // Selected rows use the accent color in both themes; unselected rows switch between
            // the light and dark colors.
            viewHolder.mTextView.setTextColor(item.selected ? selectColor : isLight ? unSelectLightColor : unSelectDarkColor);
            viewHolder.mTextView.setBackground(getDrawable(mDataList, position, item));
        }

        @Override
        public int getItemCount() {
            return mDataList == null ? 0 : mDataList.size();
        }

        public class SpopupViewHolder extends RecyclerView.ViewHolder {
            private final TextView mTextView;

            public SpopupViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_fuck);
                // horizon is OR-ed with CENTER_VERTICAL, so Gravity.START, for example, gives text
                // centered vertically and aligned to the start.
                mTextView.setGravity(Gravity.CENTER_VERTICAL | horizon);
            }
        }
    }

    /**
     * Supplied by the caller: onItemClick receives the chosen item and its index, and show turns
     * an item into its row label.
     */
    public interface OnSPopupViewItemClick<T> {
        /**
         * 点击事件
         */
        void onItemClick(T item, int poi);

        /**
         * 显示字符
         */
        String show(T item);
    }

    /**
     * Inner, non-static class, so each instance belongs to a popup and uses its T; selected has no
     * setter and is written directly by the popup and its adapter.
     */
    public class SPopupData {
        /**
         * 数据
         */
        private T itemData;
        /**
         * 是否选中
         */
        private Boolean selected;

        public SPopupData(T itemData, Boolean selected) {
            this.itemData = itemData;
            this.selected = selected;
        }

        public T getItemData() {
            return itemData;
        }

        public void setItemData(T itemData) {
            this.itemData = itemData;
        }
    }

}
