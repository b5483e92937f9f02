/*
 * Holds one order record with its time, total value, amount and a sell flag. The constructor sets
 * all four values, but they stay public and mutable.
 */
package com.dravera.klinelib.entity;

public class OrderData {

    public double totalValue;

    public double amount;

    public boolean sell; //是否是卖
    public long time;


    /**
     * The argument order is time first, then totalValue and amount; the two doubles can be swapped
     * without a compile error.
     */
    public OrderData(long time, double totalValue, double amount, boolean sell) {
        this.time = time;
        this.totalValue = totalValue;
        this.amount = amount;
        this.sell = sell;
    }

    public double getAmount() {
        return amount;
    }

    public long getTime() {
        return time;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public boolean isSell() {
        return sell;
    }

}
