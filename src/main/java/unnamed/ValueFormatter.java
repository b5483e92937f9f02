/*
 * Turns a chart value into display text and reports its digit count.
 */
package unnamed;

public interface ValueFormatter {
    String format(double value);

    int getDigits();
}
