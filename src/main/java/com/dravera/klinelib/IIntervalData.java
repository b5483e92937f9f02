package com.dravera.klinelib;

import java.io.Serializable;

/**
 * 选择数据周期
 */
public interface IIntervalData extends Serializable {
}
