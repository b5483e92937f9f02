/*
 * Keeps the candle list the chart reads, with methods that replace, update, extend or clear it,
 * each running the indicator calculation over the list. Replacing, clearing and recalculating
 * notify observers at once; the two push methods leave that to notifyView, so a caller can apply a
 * push and redraw when it chooses.
 */
package com.dravera.klinelib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DataSetAdapter;

/**
 * K线数据源：持有全部K线（时间升序）并在变化后重算指标。
 * Live updates arrive on a worker thread while the chart draws on the UI thread, so the list is
 * copy-on-write; the *OnlyData methods change the data without telling the view (notifyView does).
 */
public class KLineChartAdapter extends DataSetAdapter {

    /**
     * Each write copies the backing array, so a reader iterating the list keeps the snapshot it
     * started with.
     */
    private final List<KLineEntity> datas = new CopyOnWriteArrayList<>();

    public KLineChartAdapter() {
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public KLineEntity getItem(int position) {
        // Out of range gives null, which the chart treats as no candle.
        if (position < 0 || position >= datas.size()) {
            return null;
        }
        return datas.get(position);
    }

    @Override
    public Long getDate(int position) {
        KLineEntity entity = getItem(position);
        return entity == null ? null : entity.Date;
    }

    /**
     * The live list: callers read and trim it directly.
     */
    public List<KLineEntity> getAllList() {
        return datas;
    }

    /**
     * Replaces the data with the given list (callers pass the whole series, older pages already
     * merged in front), recalculates the indicators and tells the view.
     */
    public void addFooterData(List<KLineEntity> data) {
        // Indicators are calculated on a private copy before it replaces the live list; a null
        // list clears the data.
        List<KLineEntity> copy = data == null ? new ArrayList<>() : new ArrayList<>(data);
        DataHelper.calculate(copy);
        datas.clear();
        datas.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Takes the newest candle's values from a push for the same period, then recalculates.
     */
    public void updateLineDataOfLastOnlyData(KLineEntity data) {
        if (data == null) {
            return;
        }
        // An empty list takes the push as its first candle.
        if (datas.isEmpty()) {
            datas.add(data);
        } else {
            // The whole entry is replaced, not merged.
            datas.set(datas.size() - 1, data);
        }
        DataHelper.calculate(datas);
    }

    /**
     * Appends a new candle (a push that opened the next period) and recalculates.
     */
    public void addKLineDataToLastOnlyData(KLineEntity data) {
        if (data == null) {
            return;
        }
        datas.add(data);
        DataHelper.calculate(datas);
    }

    public void notifyView() {
        notifyDataSetChanged();
    }

    public void clearData() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Recomputes every indicator after a period setting changed.
     */
    public void recalculate() {
        DataHelper.calculate(datas);
        notifyDataSetChanged();
    }
}
