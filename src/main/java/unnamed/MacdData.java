/*
 * Supplies per-bar DIF, DEA and MACD values, plus max and min getters.
 */
package unnamed;

public interface MacdData {
    float getDif();

    float getDea();

    float getMacd();

    float getMacdMax();

    float getMacdMin();
}
