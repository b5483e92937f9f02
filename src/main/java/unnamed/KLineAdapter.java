/*
 * Chart data source: items and dates by position, plus observer registration for change notices.
 */
package unnamed;

import android.database.DataSetObserver;

public interface KLineAdapter {
    Object getItem(int position);

    Long getDate(int position);

    int getCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
