/*
 * Contract for building the UnifiedKLineInfo row at a given index, using a Context.
 */
package com.dravera.klinelib.entity;

import android.content.Context;

public interface IEntrustInfo {

    UnifiedKLineInfo getInfo(Context context, int index);

}
