/*
 * Supplies per-bar values for three RSI lines, plus the max and min that RsiRenderer uses as its
 * range.
 */
package unnamed;

public interface RsiData {
    float getRsi1();

    float getRsi2();

    float getRsi3();

    float getRsiMax();

    float getRsiMin();
}
