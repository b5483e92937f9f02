/*
 * Supplies a single R value for each bar.
 */
package unnamed;

public interface WrData {
    float getR();
}
