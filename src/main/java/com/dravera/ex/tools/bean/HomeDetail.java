/*
 * Holds a pair's numeric ticker figures (last, deal, volume, open, low and high), all defaulting
 * to 0.0 until set.
 */
package com.dravera.ex.tools.bean;

import java.io.Serializable;

public class HomeDetail implements Serializable {
    public double last;//最新价
    public double deal;//成交额
    public double volume;//量
    public double open;
    public double low;
    public double high;
}
