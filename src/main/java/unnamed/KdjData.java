/*
 * Supplies the K, D and J values that KdjRenderer reads for each bar.
 */
package unnamed;

public interface KdjData {
    float getK();

    float getD();

    float getJ();
}
