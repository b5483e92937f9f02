/*
 * Combines all per-bar data interfaces; the shared open and close getters need one implementation.
 */
package unnamed;

public interface FullKlineData extends KlineData, MacdData, KdjData, RsiData, VolumeData, WrData {

}
