/*
 * Contract for indicators that produce their label text from a Context.
 */
package com.dravera.klinelib;

import android.content.Context;

/**
 * 指标类的接口
 */
public interface IndicatorBase {

    String getIndicatorText(Context context);
}
