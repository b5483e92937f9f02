/*
 * Checks input strings against fixed regular expressions and masks card-like strings for display.
 * Every check goes through matcher, so null or empty input and an invalid pattern both yield
 * false. Each pattern must match the whole string.
 */
package com.ice.work.lib.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class ValidateUtils {

    private static boolean matcher(String response, String pattern) {
        if (TextUtils.isEmpty(response)) {
            return false;
        }
        try {
            return Pattern.compile(pattern).matcher(response).matches();
        } catch (Exception err) {
            return false;
        }
    }

    public static boolean validateEmail(String response) {//通用
        return matcher(response, "^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+$");
    }

    public static boolean validatePwd(String response) {//通用
        // Requires at least one digit, one lowercase letter, one uppercase letter and one of
        // !@#$%^&*_- within 9 to 128 characters; for example, "Abcdefg1!" passes.
        return matcher(response, "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*_-]).{9,128}$");
    }

    public static boolean hasDigital(String response) {//通用
        return matcher(response, ".*[0-9].*");
    }

    /**
     * "^\\d{6}$"匹配一范围内的"[0-9]"字符6位
     **/
    public static boolean fundPwdRule(String response) {//通用
        return matcher(response, "^\\d{6}$");
    }

    public static boolean antiPhishingCodeRule(String response) {//通用
        // The pattern allows zero characters, but matcher rejects empty input first, so this
        // accepts 1 to 6 letters or digits.
        return matcher(response, "^[a-zA-Z0-9]{0,6}$");
    }


    public static boolean hasLowercase(String response) {//通用
        return matcher(response, ".*[a-z].*");
    }

    /**
     * 这里的正则表达式是 ASCII 码
     **/
    public static boolean isMemo(String response) { //通用
        // Passes any string made only of 7-bit ASCII characters.
        return matcher(response, "^[\\x00-\\x7F]*$");
    }

    public static boolean hasUppercase(String response) {//通用
        return matcher(response, ".*[A-Z].*");
    }

    public static boolean hasSpecial(String response) {//通用
        return matcher(response, ".*[!@#$%^&*_-].*");
    }


    public static boolean isCodeLengthVali(String response) {//通用
        return matcher(response, "^\\d{6}$");
    }


    public static boolean validatePhoneNum(String response) {//通用
        // Accepts an optional leading plus, then digit groups or parenthesized digit groups
        // separated by spaces or single hyphens, e.g. "+1 (555) 123-4567".
        return matcher(response, "^\\s*+\\+?+\\s*+(\\(\\s*+\\d++\\s*+\\)|\\d++)(\\s*+-?+\\s*+(\\(\\s*+\\d++\\s*+\\)|\\s*+\\d++\\s*+))*+\\s*+$");
    }

    public static String getCardStr(String response) {
        if (TextUtils.isEmpty(response) || response.length() < 6) {
            return "";
        }
        // Keeps the first and last three characters around eight asterisks, e.g. "12345678"
        // becomes "123********678"; input shorter than six characters gives "".
        response = response.substring(0, 3) + "********" + response.substring(response.length() - 3);//前3后3
        return response;
    }


    /**
     * An invalid pattern returns false instead of throwing.
     */
    public static Boolean regex(String res, String reges) {
        return matcher(res, reges);
    }
}
