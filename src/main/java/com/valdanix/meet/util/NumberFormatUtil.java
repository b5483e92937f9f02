/*
 * Turns numeric strings or Doubles into display text by parsing them with BigDecimal.
 * formatWithUnit shortens magnitudes of 1000 and up with a K/M/B/T/P suffix. priceFormat cuts the
 * fraction to a set number of decimals, can pad it with zeros and group the integer digits with
 * commas, and writes six or more leading fraction zeros as 0{n}. countLeadingZeros, groupThousands
 * and padRight are the helpers priceFormat uses on the split integer and fraction parts.
 */
package com.valdanix.meet.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatUtil {
    /**
     * Returns 0 for an empty string or one that starts with any other character.
     */
    public static int countLeadingZeros(String str) {
        int i = 0;
        while (i < str.length() && str.charAt(i) == '0') {
            i++;
        }
        return i;
    }

    /**
     * Handles digits only, so callers pass the integer part without a decimal point; a comma goes
     * before every digit whose remaining count is a multiple of three, e.g. "1234567" gives
     * "1,234,567" and "-1234" gives "-1,234".
     */
    public static String groupThousands(String s) {
        boolean isNegative = s.startsWith("-");
        if (isNegative) {
            s = s.substring(1);
        }
        int len = s.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0 && (len - i) % 3 == 0) {
                sb.append(",");
            }
            sb.append(s.charAt(i));
        }
        return isNegative ? "-" + sb : sb.toString();
    }

    /**
     * Double.toString may give exponent form such as "1.0E7", which BigDecimal parses; a null
     * value throws NullPointerException.
     */
    public static String formatWithUnit(Double value, int showNumber) {
        return formatWithUnit(value.toString(), showNumber);
    }

    public static String priceFormat(Double value, int decimals) {
        return priceFormat(value.toString(), decimals);
    }

    public static String padRight(String s, int length, char padChar) {
        if (s.length() >= length) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < length) {
            sb.append(padChar);
        }
        return sb.toString();
    }

    /**
     * Input that is not a number comes back unchanged instead of throwing.
     */
    public static String formatWithUnit(String value, int showNumber) {
        BigDecimal num;
        try {
            num = new BigDecimal(value).stripTrailingZeros();
        } catch (NumberFormatException e) {
            return value;
        }
        if (num.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        BigDecimal absValue = num.abs();
        String[] units = {"K", "M", "B", "T", "P"};
        BigDecimal[] thresholds = {new BigDecimal("1000"), new BigDecimal("1000000"), new BigDecimal("1000000000"), new BigDecimal("1000000000000"), new BigDecimal("1000000000000000")};
        // Only values below 1000 are rounded to showNumber decimals, e.g. 12.345 with showNumber 2
        // gives "12.35".
        if (absValue.compareTo(thresholds[0]) < 0) {
            return num.setScale(showNumber, RoundingMode.HALF_UP).toPlainString();
        }
        int unitIndex = -1;
        int i = 4;
        // Scans the thresholds from the largest down, so the first match is the biggest unit not
        // above the value; comparisons use the absolute value, so negatives get a unit too.
        while (true) {
            if (i < 0) {
                break;
            } else if (absValue.compareTo(thresholds[i]) >= 0) {
                unitIndex = i;
                break;
            } else {
                i--;
            }
        }
        if (unitIndex >= 0) {
            // Always three decimals, half-up, with the sign kept: 1234567 gives 1.234567, rounded
            // to "1.235M", and -1500 gives "-1.500K".
            BigDecimal divided = num.divide(thresholds[unitIndex], 3, RoundingMode.HALF_UP);
            if (unitIndex == 4) {
                BigDecimal thousandP = new BigDecimal("1000");
                if (divided.abs().compareTo(thousandP) >= 0) {
                    value = divided.toPlainString() + units[unitIndex];
                } else {
                    value = divided.toPlainString() + units[unitIndex];
                }
            } else {
                value = divided.toPlainString() + units[unitIndex];
            }
            return value;
        }
        return num.toPlainString();
    }

    public static String priceFormat(String value, int decimals) {
        return priceFormat(value, decimals, true);
    }

    public static String priceFormat(Double value, int decimals, boolean compress) {
        return priceFormat(value.toString(), decimals, compress);
    }

    public static String priceFormat(String value, int decimals, boolean compress) {
        return priceFormat(value, decimals, compress, true);
    }

    /**
     * Unlike formatWithUnit, this constructor call sits outside the try, so unparseable input
     * throws NumberFormatException.
     */
    public static String priceFormat(String value, int decimals, boolean compress, boolean thousandsSeparator) {
        BigDecimal num = new BigDecimal(value).stripTrailingZeros();
        if (num.compareTo(BigDecimal.ZERO) == 0) {
            return "0";
        }
        // The smallest amount the decimals can show, 10^-decimals; with decimals 2, 0.004 prints
        // "0".
        BigDecimal minValue = new BigDecimal("1").movePointLeft(decimals);
        if (num.abs().compareTo(minValue) < 0) {
            return "0";
        }
        // toPlainString undoes the exponent that stripTrailingZeros can leave, e.g. 1000 becomes
        // 1E+3 but prints "1000".
        String plainStr = num.toPlainString();
        try {
            new BigDecimal(plainStr);
            String[] split = plainStr.split("\\.");
            String intPart = split[0];
            // When decimals is zero or less, the fraction is dropped and not rounded, so "12.9"
            // gives "12".
            String fracPart = split.length > 1 && decimals > 0 ? split[1] : "";
            if (thousandsSeparator) {
                intPart = groupThousands(intPart);
            }
            StringBuilder result = new StringBuilder(intPart);
            // With compress, a whole number still gets a point and zero padding: "5" with decimals
            // 2 gives "5.00".
            if (!fracPart.isEmpty() || (decimals > 0 && compress)) {
                result.append(".");
                int leadingZeros = countLeadingZeros(fracPart);
                // Six or more leading zeros are written compactly as 0{n}
                if (leadingZeros >= 6) {
                    String dec = fracPart.substring(leadingZeros);
                    result.append("0{").append(leadingZeros).append("}");
                    // Worked case: 0.00000012 with decimals 8 has fraction "00000012", six zeros,
                    // limit 2, and prints "0.0{6}12"; when limit is not positive the digits after
                    // the zeros are appended as they are.
                    int limit = decimals - leadingZeros;
                    if (limit > 0) {
                        if (dec.length() > limit) {
                            dec = dec.substring(0, limit);
                        } else if (compress) {
                            dec = padRight(dec, limit, '0');
                        }
                    }
                    result.append(dec);
                } else {
                    // Extra digits are cut, not rounded, e.g. "1.239" gives "1.23"; with compress
                    // a shorter fraction is padded, e.g. "1.5" gives "1.50".
                    if (decimals > 0) {
                        if (fracPart.length() > decimals) {
                            fracPart = fracPart.substring(0, decimals);
                        } else if (compress) {
                            fracPart = padRight(fracPart, decimals, '0');
                        }
                    }
                    result.append(fracPart);
                }
            }
            return result.toString();
        } catch (NumberFormatException e) {
            return plainStr;
        }
    }
}
