/*
 * Provides observer registration and change notification for KLineAdapter implementations.
 * Subclasses supply the data and call notifyDataSetChanged after it changes.
 */
package unnamed;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class DataSetAdapter implements KLineAdapter {
    public final DataSetObservable observable = new DataSetObservable();

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    /**
     * With at least one item, observers get onChanged. With zero items they get onInvalidated
     * instead.
     */
    public void notifyDataSetChanged() {
        if(this.getCount() > 0) {
            this.observable.notifyChanged();
        } else {
            this.observable.notifyInvalidated();
        }

    }
}
