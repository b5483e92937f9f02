/*
 * Supplies per-bar open, high, low and close prices and the up, mb and dn values. It also provides
 * seven MA and seven EMA values, each group with max and min getters, along with change as a
 * number and as text, buy and sell info strings, date, amount and volume.
 */
package unnamed;

public interface KlineData {
    float getOpenPrice();

    float getHighPrice();

    float getLowPrice();

    float getClosePrice();

    float getUp();

    float getMb();

    float getDn();

    float getMaMax();

    float getMaMin();

    float getMA1ValuePrice();

    float getMA2ValuePrice();

    float getMA3ValuePrice();

    float getMA4ValuePrice();

    float getMA5ValuePrice();

    float getMA6ValuePrice();

    float getMA7ValuePrice();

    float getEmaMax();

    float getEmaMin();

    float getEMA1ValuePrice();

    float getEMA2ValuePrice();

    float getEMA3ValuePrice();

    float getEMA4ValuePrice();

    float getEMA5ValuePrice();

    float getEMA6ValuePrice();

    float getEMA7ValuePrice();

    double getChange();

    float getAmount();

    String getChangeStr();

    String getSellInfo();

    String getBuyInfo();

    Long getCurrentDate();

    float getVol();
}
