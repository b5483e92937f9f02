package com.dravera.klinelib;

import java.util.List;

/**
 * 指标计算
 */
public class DataHelper {


    /**
     * Period settings read by every calculation. A value of 0 disables that indicator, and its
     * outputs are written as 0. Left at the default 0, every indicator is off.
     */
    public static int rsi1;
    public static int rsi2;
    public static int rsi3;
    public static int ma1;
    public static int ma2;
    public static int ma3;
    public static int ma4;
    public static int ma5;
    public static int ma6;
    public static int ma7;
    public static int ema1;
    public static int ema2;
    public static int ema3;
    public static int ema4;
    public static int ema5;
    public static int ema6;
    public static int ema7;
    public static int volMa1;
    public static int volMa2;
    public static int macdS;
    public static int macdL;
    public static int macdP;
    public static int kdjP;
    public static int kdjMa1;
    public static int kdjMa2;
    public static int wr;
    public static int boll;
    public static int maboll;

    // Moving Average (MA)

    public static void calculateMa(List<KLineEntity> dataList) {
        // Running window sums, one per period. Each close is added, and once the window is full
        // the close leaving it is subtracted, so each bar costs constant time. Example with ma1 =
        // 3 and closes 1, 2, 3, 4: bars 0 and 1 get 0, bar 2 gets 6 / 3 = 2, bar 3 gets (10 - 1) /
        // 3 = 3.
        float ma1 = 0;
        float ma2 = 0;
        float ma3 = 0;
        float ma4 = 0;
        float ma5 = 0;
        float ma6 = 0;
        float ma7 = 0;
        float maBoll = 0;
        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            final float closePrice = point.getClosePrice();
            if (DataHelper.ma1 != 0) {
                ma1 += closePrice;
                // This is exactly the first full window, so no close has to leave yet.
                if (i == DataHelper.ma1 - 1) {
                    point.MAValue1Price = ma1 / DataHelper.ma1;
                } else if (i >= DataHelper.ma1) {
                    ma1 -= dataList.get(i - DataHelper.ma1).getClosePrice();
                    point.MAValue1Price = ma1 / DataHelper.ma1;
                } else {
                    point.MAValue1Price = 0;
                }
            } else {
                point.MAValue1Price = 0;
            }
            if (DataHelper.ma2 != 0) {
                ma2 += closePrice;
                if (i == DataHelper.ma2 - 1) {
                    point.MAValue2Price = ma2 / DataHelper.ma2;
                } else if (i >= DataHelper.ma2) {
                    ma2 -= dataList.get(i - DataHelper.ma2).getClosePrice();
                    point.MAValue2Price = ma2 / DataHelper.ma2;
                } else {
                    point.MAValue2Price = 0;
                }
            } else {
                point.MAValue2Price = 0;
            }
            if (DataHelper.ma3 != 0) {
                ma3 += closePrice;
                if (i == DataHelper.ma3 - 1) {
                    point.MAValue3Price = ma3 / DataHelper.ma3;
                } else if (i >= DataHelper.ma3) {
                    ma3 -= dataList.get(i - DataHelper.ma3).getClosePrice();
                    point.MAValue3Price = ma3 / DataHelper.ma3;
                } else {
                    point.MAValue3Price = 0;
                }
            } else {
                point.MAValue3Price = 0;
            }
            if (DataHelper.ma4 != 0) {
                ma4 += closePrice;
                if (i == DataHelper.ma4 - 1) {
                    point.MAValue4Price = ma4 / DataHelper.ma4;
                } else if (i >= DataHelper.ma4) {
                    ma4 -= dataList.get(i - DataHelper.ma4).getClosePrice();
                    point.MAValue4Price = ma4 / DataHelper.ma4;
                } else {
                    point.MAValue4Price = 0;
                }
            } else {
                point.MAValue4Price = 0;
            }
            if (DataHelper.ma5 != 0) {
                ma5 += closePrice;
                if (i == DataHelper.ma5 - 1) {
                    point.MAValue5Price = ma5 / DataHelper.ma5;
                } else if (i >= DataHelper.ma5) {
                    ma5 -= dataList.get(i - DataHelper.ma5).getClosePrice();
                    point.MAValue5Price = ma5 / DataHelper.ma5;
                } else {
                    point.MAValue5Price = 0;
                }
            } else {
                point.MAValue5Price = 0;
            }
            if (DataHelper.ma6 != 0) {
                ma6 += closePrice;
                if (i == DataHelper.ma6 - 1) {
                    point.MAValue6Price = ma6 / DataHelper.ma6;
                } else if (i >= DataHelper.ma6) {
                    ma6 -= dataList.get(i - DataHelper.ma6).getClosePrice();
                    point.MAValue6Price = ma6 / DataHelper.ma6;
                } else {
                    point.MAValue6Price = 0;
                }
            } else {
                point.MAValue6Price = 0;
            }
            if (DataHelper.ma7 != 0) {
                ma7 += closePrice;
                if (i == DataHelper.ma7 - 1) {
                    point.MAValue7Price = ma7 / DataHelper.ma7;
                } else if (i >= DataHelper.ma7) {
                    ma7 -= dataList.get(i - DataHelper.ma7).getClosePrice();
                    point.MAValue7Price = ma7 / DataHelper.ma7;
                } else {
                    point.MAValue7Price = 0;
                }
            } else {
                point.MAValue7Price = 0;
            }
            if (DataHelper.maboll != 0) {
                maBoll += closePrice;
                if (i == DataHelper.maboll - 1) {
                    point.MAValueBollPrice = maBoll / DataHelper.maboll;
                } else if (i >= DataHelper.maboll) {
                    maBoll -= dataList.get(i - DataHelper.maboll).getClosePrice();
                    point.MAValueBollPrice = maBoll / DataHelper.maboll;
                } else {
                    point.MAValueBollPrice = 0;
                }
            } else {
                point.MAValueBollPrice = 0;
            }
        }
    }


    // Exponential Moving Average (EMA)


    public static void calculateEma(List<KLineEntity> dataList) {
        // Example: ema1 = 9 gives 2 / 10 = 0.2. A period of 0 gives a factor of 2, but the != 0
        // checks below skip that EMA and its value stays 0.
        float multiplier1 = 2.0f / (ema1 + 1); // Smoothing factor for EMA1
        float multiplier2 = 2.0f / (ema2 + 1); // Smoothing factor for EMA2
        float multiplier3 = 2.0f / (ema3 + 1); // Smoothing factor for EMA3
        float multiplier4 = 2.0f / (ema4 + 1); // Smoothing factor for EMA4
        float multiplier5 = 2.0f / (ema5 + 1); // Smoothing factor for EMA5
        float multiplier6 = 2.0f / (ema6 + 1); // Smoothing factor for EMA6
        float multiplier7 = 2.0f / (ema7 + 1); // Smoothing factor for EMA7

        // Initialize EMA values
        float ema1Value = 0;
        float ema2Value = 0;
        float ema3Value = 0;
        float ema4Value = 0;
        float ema5Value = 0;
        float ema6Value = 0;
        float ema7Value = 0;

        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            final float closePrice = point.getClosePrice();

            // Calculate EMA1
            if (ema1 != 0 && multiplier1 != 0) {
                // Seeding with the first close gives the EMA a value from bar 0 on. Example update
                // with factor 0.2, previous 10 and close 15: 10 + 5 * 0.2 = 11.
                if (i == 0) { // Initialize EMA1 with the first price
                    ema1Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema1Value = (closePrice - ema1Value) * multiplier1 + ema1Value;
                }
            }

            // Calculate EMA2
            if (ema2 != 0 && multiplier2 != 0) {
                if (i == 0) { // Initialize EMA2 with the first price
                    ema2Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema2Value = (closePrice - ema2Value) * multiplier2 + ema2Value;
                }
            }

            // Calculate EMA3
            if (ema3 != 0 && multiplier3 != 0) {
                if (i == 0) { // Initialize EMA3 with the first price
                    ema3Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema3Value = (closePrice - ema3Value) * multiplier3 + ema3Value;
                }
            }

            // Calculate EMA4
            if (ema4 != 0 && multiplier4 != 0) {
                if (i == 0) { // Initialize EMA4 with the first price
                    ema4Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema4Value = (closePrice - ema4Value) * multiplier4 + ema4Value;
                }
            }

            // Calculate EMA5
            if (ema5 != 0 && multiplier5 != 0) {
                if (i == 0) { // Initialize EMA5 with the first price
                    ema5Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema5Value = (closePrice - ema5Value) * multiplier5 + ema5Value;
                }
            }

            // Calculate EMA6
            if (ema6 != 0 && multiplier6 != 0) {
                if (i == 0) { // Initialize EMA6 with the first price
                    ema6Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema6Value = (closePrice - ema6Value) * multiplier6 + ema6Value;
                }
            }

            // Calculate EMA7
            if (ema7 != 0 && multiplier7 != 0) {
                if (i == 0) { // Initialize EMA7 with the first price
                    ema7Value = closePrice;
                } else { // Calculate EMA for subsequent days
                    ema7Value = (closePrice - ema7Value) * multiplier7 + ema7Value;
                }
            }

            // Store calculated EMA values
            point.EMAValue1rice = ema1Value;
            // A disabled EMA keeps its initial 0, so 0 is written for every bar.
            point.EMAValue2rice = ema2Value;
            point.EMAValue3rice = ema3Value;
            point.EMAValue4rice = ema4Value;
            point.EMAValue5rice = ema5Value;
            point.EMAValue6rice = ema6Value;
            point.EMAValue7rice = ema7Value;
        }
    }

    //RSI Indicator
    public static void calculateRsi(List<KLineEntity> dataList) {

        // rsi carries the last RSI1 result from one bar to the next and is used only by the RSI1
        // branch.
        float rsi = 0;
        float avgGain1 = 0, avgLoss1 = 0; // For rsi1
        float avgGain2 = 0, avgLoss2 = 0; // For rsi2
        float avgGain3 = 0, avgLoss3 = 0; // For rsi3

        float rsiValue1 = 0.0f, rsiValue2 = 0.0f, rsiValue3 = 0.0f; // RSI for three different periods

        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            final float closePrice = point.getClosePrice();

            // Calculate RSI1
            if (rsi1 != 0) {
                // Bar 0 has no previous close, so the averages restart at 0. The first rsi1 bars
                // are stored as 0; with rsi1 = 6 that is bars 0 to 5.
                if (i == 0) { // Initialize for the first data point
                    avgGain1 = 0;
                    avgLoss1 = 0;
                } else {
                    // Averages are smoothed as new = (old * (n - 1) + x) / n. With n = 14, old 1
                    // and x 2 this gives 15 / 14 ≈ 1.07.
                    float gain = Math.max(0, closePrice - dataList.get(i - 1).getClosePrice());
                    float loss = Math.abs(closePrice - dataList.get(i - 1).getClosePrice());

                    // Calculate the average gain and loss for rsi1
                    avgGain1 = (avgGain1 * (rsi1 - 1) + gain) / rsi1;
                    avgLoss1 = (avgLoss1 * (rsi1 - 1) + loss) / rsi1;
                    // Calculate the RSI1 for the current data point
                    rsi = 100 * (avgGain1 / avgLoss1);
                }
                // Calculate RSI1
                rsiValue1 = i < rsi1 ? 0 : rsi; // For the first rsi1 periods, RSI1 is 0
                // While no price has moved, both averages are 0 and 0 / 0 gives NaN, which is
                // stored as 0.
                rsiValue1 = Float.isNaN(rsiValue1) ? 0f : rsiValue1;
            }
            // RSI2 and RSI3 follow the RSI1 scheme with their own state. A disabled period leaves
            // its value at 0 for every bar.
            if (rsi2 != 0) {
                if (i == 0) { // Initialize for the first data point
                    avgGain2 = 0;
                    avgLoss2 = 0;
                    rsiValue2 = 0;
                } else {
                    float gain = Math.max(0, closePrice - dataList.get(i - 1).getClosePrice());
                    float loss = Math.abs(closePrice - dataList.get(i - 1).getClosePrice());
                    // Calculate the average gain and loss for rsi2
                    avgGain2 = (avgGain2 * (rsi2 - 1) + gain) / rsi2;
                    avgLoss2 = (avgLoss2 * (rsi2 - 1) + loss) / rsi2;
                    // Calculate the RSI2 for the current data point
                    rsiValue2 = 100 * (avgGain2 / avgLoss2);
                }
                // Calculate RSI2
                rsiValue2 = i < rsi2 ? 0 : rsiValue2;
                rsiValue2 = Float.isNaN(rsiValue2) ? 0f : rsiValue2;
            }
            if (rsi3 != 0) {
                if (i == 0) { // Initialize for the first data point
                    avgGain3 = 0;
                    avgLoss3 = 0;
                    rsiValue3 = 0;
                } else {
                    float gain = Math.max(0, closePrice - dataList.get(i - 1).getClosePrice());
                    float loss = Math.abs(closePrice - dataList.get(i - 1).getClosePrice());

                    // Calculate the average gain and loss for rsi3
                    avgGain3 = (avgGain3 * (rsi3 - 1) + gain) / rsi3;
                    avgLoss3 = (avgLoss3 * (rsi3 - 1) + loss) / rsi3;
                    // Calculate the RSI3 for the current data point
                    rsiValue3 = 100 * (avgGain3 / avgLoss3);
                }
                // Calculate RSI3
                rsiValue3 = i < rsi3 ? 0 : rsiValue3;
                rsiValue3 = Float.isNaN(rsiValue3) ? 0f : rsiValue3;
            }
            // Store the calculated RSI values in the current data point
            point.RsiValue1 = rsiValue1;
            point.RsiValue2 = rsiValue2;
            point.RsiValue3 = rsiValue3;
        }
    }

    // Volume Moving Average (VMA)


    public static void calculateVol(List<KLineEntity> dataList) {
        // Same sliding-sum scheme as calculateMa, applied to volume. The test i > volMa1 - 1 is
        // the same as i >= volMa1.
        float volMaValue1 = 0; // Volume Moving Average for the first type
        float volMaValue2 = 0; // Volume Moving Average for the second type

        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            final float volume = point.getVolume();
            // Calculate Volume Moving Average for the first type
            if (volMa1 != 0) {
                volMaValue1 += volume;
                if (i == volMa1 - 1) {
                    point.VolValueMa1 = volMaValue1 / volMa1;
                } else if (i > volMa1 - 1) {
                    volMaValue1 -= dataList.get(i - volMa1).getVolume();
                    point.VolValueMa1 = volMaValue1 / volMa1;
                } else {
                    point.VolValueMa1 = 0; // Initialize with zero for the first volMa1 periods
                }
            } else {
                point.VolValueMa1 = 0; // Initialize with zero if volMa1 is zero
            }

            // Calculate Volume Moving Average for the second type
            if (volMa2 != 0) {
                volMaValue2 += volume;
                if (i == volMa2 - 1) {
                    point.VolValueMa2 = volMaValue2 / volMa2;
                } else if (i > volMa2 - 1) {
                    volMaValue2 -= dataList.get(i - volMa2).getVolume();
                    point.VolValueMa2 = volMaValue2 / volMa2;
                } else {
                    point.VolValueMa2 = 0; // Initialize with zero for the first volMa2 periods
                }
            } else {
                point.VolValueMa2 = 0; // Initialize with zero if volMa2 is zero
            }
        }
    }


    // Moving Average Convergence/Divergence (MACD)


    public static void calculateMacd(List<KLineEntity> dataList) {
        // All three periods must be nonzero. Otherwise dif, dea and macd are overwritten with 0 on
        // every bar, so no values from an earlier run remain.
        if (macdS == 0 || macdL == 0 || macdP == 0) {
            for (int i = 0; i < dataList.size(); i++) {
                KLineEntity point = dataList.get(i);
                point.dif = 0;
                point.dea = 0;
                point.macd = 0;
            }
            return;
        }
        float ema12 = 0; // Short-term EMA (commonly 12 periods)
        float ema26 = 0; // Long-term EMA (commonly 26 periods)
        float dea = 0;  // Signal line (9 periods) initial value
        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            final float closePrice = point.getClosePrice();
            // Calculate the short-term EMA (ema12) for the first data point
            // Calculate short-term (ema12) and long-term (ema26) EMAs for subsequent data points
            if (i == 0) {
                // Both EMAs start at the first close, so dif is 0 at bar 0.
                ema12 = closePrice;
                ema26 = closePrice;
            } else {
                // ema12 & ema26 EMA: prev * (n - 1) / (n + 1) + close * 2 / (n + 1)
                ema12 = ema12 * (macdS - 1) / (macdS + 1) + closePrice * 2 / (macdS + 1);
                // Example: n = 26, previous 10, close 13 gives 10 * 25 / 27 + 26 / 27 ≈ 9.26 +
                // 0.96 = 10.22.
                ema26 = ema26 * (macdL - 1) / (macdL + 1) + closePrice * 2 / (macdL + 1);
            }
            float dif = ema12 - ema26;// Calculate the MACD value (DIF) by subtracting the long-term EMA from the short-term EMA
            // Calculate the signal line (dea) with a fixed 9-period smoothing
            dea = dea * 8 / 10 + dif * 2 / 10;
            // The histogram is twice the gap: dif 0.5 and dea 0.3 give macd 0.4.
            float macd = (dif - dea) * 2;
            // Store the calculated values (dif, dea, macd) in the current data point (point)
            point.dif = dif;
            point.dea = dea;
            point.macd = macd;
        }
    }

    //  Williams %R (WR)
    public static void calculateWr(List<KLineEntity> dataList) {

        // A period of 0 overwrites every r with 0.
        if (wr == 0) {

            for (int i = 0; i < dataList.size(); i++) {
                KLineEntity point = dataList.get(i);
                point.r = 0;
            }
            return;
        }

        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            float maxHigh = Float.MIN_VALUE;
            float minLow = Float.MAX_VALUE;

            int start = i - (wr - 1);
            if (start < 0) {
                start = 0;
            }

            for (int j = start; j <= i; j++) {
                maxHigh = Math.max(maxHigh, dataList.get(j).getHighPrice());
                minLow = Math.min(minLow, dataList.get(j).getLowPrice());
            }

            // Bars before index wr - 1 get -10 instead of a computed value. A flat range (high
            // equal to low) gives 0 to avoid dividing by zero. Otherwise the result runs from -100
            // (close at the low) to 0 (close at the high). Example: high 110, low 100, close 104
            // gives -100 * 6 / 10 = -60.
            float wrValue = i < wr - 1 ? -10 : (maxHigh == minLow ? 0 : -100 * (maxHigh - dataList.get(i).getClosePrice()) / (maxHigh - minLow));
            wrValue = Float.isNaN(wrValue) ? 0f : wrValue;
            point.r = wrValue;
        }
    }

    // KDJ indicator
    public static void calculateKdj(List<KLineEntity> dataList) {
        float kValue = 0, dValue = 0;

        // A zero in any of the three periods turns KDJ off for every bar.
        if (kdjP == 0 || kdjMa1 == 0 || kdjMa2 == 0) {
            // If any of the essential parameters is 0, set all KDJ values to 0.
            for (int i = 0; i < dataList.size(); i++) {
                KLineEntity point = dataList.get(i);
                point.k = 0;
                point.d = 0;
                point.j = 0;
            }
            return;
        }

        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            final float closePrice = point.getClosePrice();
            // Window of kdjP bars ending at i, clipped at 0. With kdjP = 9, bar 3 covers bars 0 to
            // 3.
            int startIndex = i - (kdjP - 1); // Calculate the starting index for the current range
            if (startIndex < 0) {
                startIndex = 0;
            }
            float maxHigh = Float.MIN_VALUE;
            float minLow = Float.MAX_VALUE;
            // Calculate the maximum high price and minimum low price within the current range
            for (int j = startIndex; j <= i; j++) {
                maxHigh = Math.max(maxHigh, dataList.get(j).getHighPrice());
                minLow = Math.min(minLow, dataList.get(j).getLowPrice());
            }

            // RSV runs from 0 (close at the low) to 100 (close at the high). A flat window gives 0
            // / 0 = NaN, which is stored as 0.
            float rsv = 100 * (closePrice - minLow) / (maxHigh - minLow); // Calculate the RSV (Raw Stochastic Value)
            rsv = Float.isNaN(rsv) ? 0f : rsv;
            // K and D start at 50 on bar 0, whatever the RSV.
            if (i == 0) {
                // If this is the first data point, initialize K and D values to 50.
                kValue = 50;
                dValue = 50;
            } else {
                // Calculate K and D values for subsequent data points.
                kValue = (rsv * 1f + (kdjMa1 - 1) * kValue) / kdjMa1;
                // D smooths the K just computed, so K must be updated first. Example with kdjMa1 =
                // kdjMa2 = 3, rsv 80 and prior K and D of 50: K = (80 + 100) / 3 = 60, D = (60 +
                // 100) / 3 ≈ 53.33.
                dValue = (kValue * 1f + (kdjMa2 - 1) * dValue) / kdjMa2;
            }

            // K and D are computed on every bar so the smoothing carries forward; only the stored
            // values are held at 0 early on.
            if (i < kdjP - 1) {
                // Initialize K, D, and J values for the first (kdjP-1) periods to 0.
                point.k = 0;
                point.d = 0;
                point.j = 0;
            } else if (i == kdjP - 1 || i == kdjP) {
                // For the kdjP-th and (kdjP+1)-th periods, store K only and set D and J to 0.
                point.k = kValue;
                point.d = 0;
                point.j = 0;
            } else {
                // Store the calculated K, D, and J values.
                point.k = kValue;
                point.d = dValue;
                // With K 60 and D 53.33 from the example above: J = 180 - 106.67 ≈ 73.33.
                point.j = 3 * kValue - 2 * dValue;
            }
        }
    }

    // Bollinger Bands (BOLL)
    public static void calculateBoll(List<KLineEntity> dataList) {

        // Both the period and the width must be nonzero; otherwise every band is overwritten with
        // 0.
        if (maboll == 0 || boll == 0) {
            for (int i = 0; i < dataList.size(); i++) {
                KLineEntity point = dataList.get(i);
                point.mb = 0;
                point.up = 0;
                point.dn = 0;
            }
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            KLineEntity point = dataList.get(i);
            // A band needs maboll closes of history.
            if (i < maboll - 1) {
                // Initialize middle, upper, and lower bands to 0 for the first (maboll-1) periods
                point.mb = 0;
                point.up = 0;
                point.dn = 0;
            } else {
                // Calculate the standard deviation of the closing prices within the moving average period (maboll)
                float standardDeviation = 0;

                // The pre-increment skips index i - maboll, so j runs from i - maboll + 1 to i and
                // exactly maboll closes are summed.
                for (int j = i - maboll; ++j <= i; ) {
                    float difference = dataList.get(j).getClosePrice() - point.getMABollValuePrice();
                    standardDeviation += (difference * difference);
                }

                // Calculate the standard deviation using the formula sqrt(sum((x - mean)^2) / (maboll-1))
                standardDeviation = (float) Math.sqrt(standardDeviation / (maboll - 1));
                // Calculate the middle, upper, and lower Bollinger Bands
                float midBand = point.getMABollValuePrice();
                // boll is the band width in deviations. Mid 100, deviation 2 and boll 2 give up
                // 104 and dn 96.
                float upperBand = midBand + boll * standardDeviation;
                float lowerBand = midBand - boll * standardDeviation;
                // Store the calculated Bollinger Bands in the current data point
                point.mb = midBand;
                point.up = upperBand;
                point.dn = lowerBand;
            }
        }
    }

    /**
     * Each indicator runs in its own runSafely call, so an exception in one is printed and the
     * rest still run. calculateBoll takes its centre from getMABollValuePrice(), so keep it after
     * calculateMa, which computes the boll moving average.
     */
    public static void calculate(List<KLineEntity> dataList){
        runSafely(() -> calculateMa(dataList));
        runSafely(() -> calculateEma(dataList));
        runSafely(() -> calculateMacd(dataList));
        runSafely(() -> calculateBoll(dataList));
        runSafely(() -> calculateRsi(dataList));
        runSafely(() -> calculateKdj(dataList));
        runSafely(() -> calculateWr(dataList));
        runSafely(() -> calculateVol(dataList));
    }
    /**
     * Execute a Runnable safely, catching any exceptions and printing the stack trace
     * @param runnable The Runnable to execute
     */
    public static void runSafely(Runnable runnable) {
        // Only Exception is caught, so Errors still propagate. A failure is printed and never
        // reported to the caller.
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
