/*
 * Formats values through NumberFormatUtil.formatWithUnit with an adjustable digit count, two by
 * default, and reports that same count from getDigits.
 */
package unnamed;

import com.valdanix.meet.util.NumberFormatUtil;

public class PrecisionFormatter implements ValueFormatter {
    public int precision;

    public PrecisionFormatter() {
        this.precision = 2;
    }


    @Override
    public String format(double value) {
        return NumberFormatUtil.formatWithUnit(value, this.precision);
    }

    public int getPrecision() {
        return this.precision;
    }

    @Override
    public int getDigits() {
        return this.getPrecision();
    }

    /**
     * The value is stored as given, with no range check, and applies to later format calls.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }
}
