/*
 * Renders a double as its plain decimal value, rounded half up to the inherited precision, without
 * units or exponent notation.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * PrecisionFormatter's counterpart without units: the value itself, rounded half up to the
 * precision, e.g. 65321.456 at precision 2 gives "65321.46".
 */
public class PlainValueFormatter extends PrecisionFormatter {

    @Override
    public String format(double value) {
        // BigDecimal.valueOf throws NumberFormatException for these, so NaN and the infinities are
        // returned as Java prints them ("NaN", "Infinity", "-Infinity").
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(getPrecision(), RoundingMode.HALF_UP).toPlainString();
    }
}
