/*
 * Holds one candlestick's raw open, high, low, close, volume and amount together with indicator
 * values, and exposes them through the FullKlineData getters. The constructor sets only the raw
 * values. Every indicator field stays 0 until a caller assigns it, and the range methods treat 0
 * as not computed. getChange derives the open-to-close move that getChangeStr formats. The max/min
 * methods give each candle a vertical range: price is merged with its moving averages, and the
 * MACD or RSI lines are compared among themselves.
 */
package com.dravera.klinelib;

import com.valdanix.meet.util.StringUtil;

import unnamed.FullKlineData;

public class KLineEntity implements FullKlineData {
    public long Date;
    public float Open;
    public float Close;
    public float High;
    public float Low;
    public float Volume;
    public float Amount;

    /**
     * Seven EMA slots, each 0 until assigned; getEmaMax and getEmaMin skip any slot that is
     * exactly 0.
     */
    public float EMAValue1rice;
    public float EMAValue2rice;
    public float EMAValue3rice;
    public float EMAValue4rice;
    public float EMAValue5rice;
    public float EMAValue6rice;
    public float EMAValue7rice;


    /**
     * Seven MA slots with the same convention: 0 means unset and is ignored by getMaMax and
     * getMaMin.
     */
    public float MAValue1Price;
    public float MAValue2Price;
    public float MAValue3Price;
    public float MAValue4Price;
    public float MAValue5Price;
    public float MAValue6Price;
    public float MAValue7Price;

    public float MAValueBollPrice;

    public float VolValueMa1;
    public float VolValueMa2;

    public float RsiValue1;
    public float RsiValue2;
    public float RsiValue3;

    public float macd;
    public float dif;
    public float dea;

    public float k;
    public float d;
    public float j;

    public float r;

    /**
     * Free-form texts that stay null until their setters run; nothing here reads them except the
     * getters.
     */
    public String buyInfo;
    public String sellInfo;

    /**
     * Returned only by getUp, getMb and getDn; no range method here includes them.
     */
    public float up;
    public float mb;
    public float dn;

    /**
     * The parameter order puts Close before High and Low, so callers passing values in the usual
     * open-high-low-close order would silently swap fields.
     */
    public KLineEntity(long Date,float Open,float Close,float High,float Low,float Volume,float Amount) {
        this.Date=Date;
        this.Open=Open;
        this.Close=Close;
        this.High=High;
        this.Low=Low;
        this.Volume=Volume;
        this.Amount=Amount;
    }

    @Override
    public float getAmount() {
        return Amount;
    }

    @Override
    public String getBuyInfo() {
        return buyInfo;
    }

    public void setBuyInfo(String buyInfo) {
        this.buyInfo = buyInfo;
    }

    @Override
    public String getSellInfo() {
        return sellInfo;
    }

    public void setSellInfo(String sellInfo) {
        this.sellInfo = sellInfo;
    }

    /**
     * Returns a fraction, not a percent: open 100 and close 105 give (105-100)/100 = 0.05. A zero
     * open would divide by zero, and a zero close is treated as missing data, so either case
     * yields 0 instead of -1 or infinity.
     */
    @Override
    public double getChange() {
        if (getOpenPrice() != 0 && getClosePrice() != 0) {
            return (getClosePrice() - getOpenPrice()) / getOpenPrice();
        } else {
            return 0;
        }
    }

    /**
     * Scales the fraction to percent before formatting, so 0.05 becomes 5, is passed to
     * StringUtil.preStatics with 2, and gets a percent sign appended.
     */
    @Override
    public String getChangeStr() {
        return StringUtil.getInstance().preStatics(getChange() * 100, 2) + "%";
    }

    /**
     * Boxes the primitive Date from getDate into a Long.
     */
    @Override
    public Long getCurrentDate() {
        return getDate();
    }

    @Override
    public float getClosePrice() {
        return Close;
    }

    @Override
    public float getOpenPrice() {
        return Open;
    }

    @Override
    public float getHighPrice() {
        return High;
    }

    @Override
    public float getLowPrice() {
        return Low;
    }

    @Override
    public float getMA1ValuePrice() {
        return MAValue1Price;
    }

    @Override
    public float getMA2ValuePrice() {
        return MAValue2Price;
    }

    @Override
    public float getMA3ValuePrice() {
        return MAValue3Price;
    }

    @Override
    public float getMA4ValuePrice() {
        return MAValue4Price;
    }

    @Override
    public float getMA5ValuePrice() {
        return MAValue5Price;
    }

    @Override
    public float getMA6ValuePrice() {
        return MAValue6Price;
    }

    @Override
    public float getMA7ValuePrice() {
        return MAValue7Price;
    }

    /**
     * Starts from High so the result never falls below the candle's own top, then widens it with
     * each MA that is not 0. Example: High 10, MA1 12, MA2 0 gives 12, because MA2 is skipped.
     * Only exact zero is skipped, so a negative MA value would still be compared.
     */
    @Override
    public float getMaMax() {
        float result= High;
        if (MAValue1Price != 0) {
            result = Math.max(result, MAValue1Price);
        }
        if (MAValue2Price != 0) {
            result = Math.max(result, MAValue2Price);
        }
        if (MAValue3Price != 0) {
            result = Math.max(result, MAValue3Price);
        }
        if (MAValue4Price != 0) {
            result = Math.max(result, MAValue4Price);
        }
        if (MAValue5Price != 0) {
            result = Math.max(result, MAValue5Price);
        }
        if (MAValue6Price != 0) {
            result = Math.max(result, MAValue6Price);
        }
        if (MAValue7Price != 0) {
            result = Math.max(result, MAValue7Price);
        }
        return result;
    }

    /**
     * Mirrors getMaMax from Low. Skipping zeros keeps unset MA slots from dragging the minimum to
     * 0. Example: Low 9, MA1 8.5 and the rest 0 give 8.5.
     */
    @Override
    public float getMaMin() {
        float result=Low;
        if(MAValue1Price!=0)
            result=Math.min(result,MAValue1Price);
        if(MAValue2Price!=0)
            result=Math.min(result,MAValue2Price);
        if(MAValue3Price!=0)
            result=Math.min(result,MAValue3Price);
        if(MAValue4Price!=0)
            result=Math.min(result,MAValue4Price);
        if(MAValue5Price!=0)
            result=Math.min(result,MAValue5Price);
        if(MAValue6Price!=0)
            result=Math.min(result,MAValue6Price);
        if(MAValue7Price!=0)
            result=Math.min(result,MAValue7Price);
        return result;
    }

    /**
     * Not part of FullKlineData, so it is reachable only through a KLineEntity reference.
     */
    public float getMABollValuePrice() {
        return MAValueBollPrice;
    }

    @Override
    public float getVol() {
        return Volume;
    }

    @Override
    public float getVolMa1() {
        return VolValueMa1;
    }

    @Override
    public float getVolMa2() {
        return VolValueMa2;
    }

    /**
     * Returns the same Volume field as getVol.
     */
    @Override
    public float getVolume() {
        return Volume;
    }

    @Override
    public float getEMA1ValuePrice() {
        return EMAValue1rice;
    }

    /**
     * Same scheme as getMaMax, applied to the EMA slots: High 10, EMA3 11 and the other EMAs 0
     * give 11.
     */
    @Override
    public float getEmaMax() {
        float result= High;
        if (EMAValue1rice != 0) {
            result = Math.max(result, EMAValue1rice);
        }
        if (EMAValue2rice != 0) {
            result = Math.max(result, EMAValue2rice);
        }
        if (EMAValue3rice != 0) {
            result = Math.max(result, EMAValue3rice);
        }
        if (EMAValue4rice != 0) {
            result = Math.max(result, EMAValue4rice);
        }
        if (EMAValue5rice != 0) {
            result = Math.max(result, EMAValue5rice);
        }
        if (EMAValue6rice != 0) {
            result = Math.max(result, EMAValue6rice);
        }
        if (EMAValue7rice != 0) {
            result = Math.max(result, EMAValue7rice);
        }
        return result;
    }

    /**
     * Same scheme as getMaMin, applied to the EMA slots, starting from Low.
     */
    @Override
    public float getEmaMin() {
        float result=Low;
        if(EMAValue1rice!=0)
            result=Math.min(result,EMAValue1rice);
        if(EMAValue2rice!=0)
            result=Math.min(result,EMAValue2rice);
        if(EMAValue3rice!=0)
            result=Math.min(result,EMAValue3rice);
        if(EMAValue4rice!=0)
            result=Math.min(result,EMAValue4rice);
        if(EMAValue5rice!=0)
            result=Math.min(result,EMAValue5rice);
        if(EMAValue6rice!=0)
            result=Math.min(result,EMAValue6rice);
        if(EMAValue7rice!=0)
            result=Math.min(result,EMAValue7rice);
        return result;
    }

    @Override
    public float getEMA2ValuePrice() {
        return EMAValue2rice;
    }

    @Override
    public float getEMA3ValuePrice() {
        return EMAValue3rice;
    }

    @Override
    public float getEMA4ValuePrice() {
        return EMAValue4rice;
    }

    @Override
    public float getEMA5ValuePrice() {
        return EMAValue5rice;
    }

    @Override
    public float getEMA6ValuePrice() {
        return EMAValue6rice;
    }

    @Override
    public float getEMA7ValuePrice() {
        return EMAValue7rice;
    }

    @Override
    public float getRsi1() {
        return RsiValue1;
    }

    @Override
    public float getRsi2() {
        return RsiValue2;
    }

    @Override
    public float getRsi3() {
        return RsiValue3;
    }

    @Override
    public float getMacd() {
        return macd;
    }

    @Override
    public float getDea() {
        return dea;
    }

    @Override
    public float getDif() {
        return dif;
    }

    /**
     * Has no price base, so it starts from negative infinity when dea is 0 and then takes the
     * largest of the nonzero dea, dif and macd. Example: dea -0.3, dif 0, macd 0.2 gives 0.2. If
     * all three are 0, the sentinel survives and 0 is returned. A genuine zero value is
     * indistinguishable from unset and is left out.
     */
    @Override
    public float getMacdMax() {
        float max = dea == 0 ? Float.NEGATIVE_INFINITY : dea;
        if (dif != 0 && dif > max) {
            max = dif;
        }
        if (macd != 0 && macd > max) {
            max = macd;
        }
        return max == Float.NEGATIVE_INFINITY ? 0 : max;
    }

    /**
     * Mirror of getMacdMax with a positive-infinity sentinel: dea 0, dif -0.1, macd 0.4 gives
     * -0.1, and all-zero inputs give 0.
     */
    @Override
    public float getMacdMin() {
        float min = dea == 0 ? Float.POSITIVE_INFINITY : dea;
        if (dif != 0 && dif < min) {
            min = dif;
        }
        if (macd != 0 && macd < min) {
            min = macd;
        }
        return min == Float.POSITIVE_INFINITY ? 0 : min;
    }

    @Override
    public float getK() {
        return k;
    }

    @Override
    public float getD() {
        return d;
    }

    @Override
    public float getJ() {
        return j;
    }

    @Override
    public float getR() {
        return r;
    }

    @Override
    public float getUp() {
        return up;
    }

    @Override
    public float getMb() {
        return mb;
    }

    @Override
    public float getDn() {
        return dn;
    }

    /**
     * Same sentinel approach over the three RSI values: RSI1 0, RSI2 60, RSI3 45 gives 60, and 0
     * when all three are 0.
     */
    @Override
    public float getRsiMax() {
        float max = RsiValue1 == 0 ? Float.NEGATIVE_INFINITY : RsiValue1;
        if (RsiValue2 != 0 && RsiValue2 > max) {
            max = RsiValue2;
        }
        if (RsiValue3 != 0 && RsiValue3 > max) {
            max = RsiValue3;
        }
        return max == Float.NEGATIVE_INFINITY ? 0 : max;
    }

    /**
     * Counterpart of getRsiMax: the same inputs RSI1 0, RSI2 60, RSI3 45 give 45, because the zero
     * RSI1 is skipped rather than taken as the minimum.
     */
    @Override
    public float getRsiMin() {
        float min = RsiValue1 == 0 ? Float.POSITIVE_INFINITY : RsiValue1;
        if (RsiValue2 != 0 && RsiValue2 < min) {
            min = RsiValue2;
        }
        if (RsiValue3 != 0 && RsiValue3 < min) {
            min = RsiValue3;
        }
        return min == Float.POSITIVE_INFINITY ? 0 : min;
    }

    /**
     * Not an interface method; getCurrentDate wraps it for FullKlineData.
     */
    public long getDate() {
        return Date;
    }
}
