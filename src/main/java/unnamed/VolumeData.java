/*
 * Supplies per-bar open, close, volume and two volume MA values.
 */
package unnamed;

public interface VolumeData {
    float getOpenPrice();

    float getClosePrice();

    float getVolume();

    float getVolMa1();

    float getVolMa2();
}
