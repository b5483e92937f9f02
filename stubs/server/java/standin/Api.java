/*
 * Stand-in for the exchange's servers (not a copy of them): shared helpers of the stand-in in
 * stubs/server. Gson, small JSON builders, number formatting, the error a handler throws, the log.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Api {
    private Api() {
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** A handler throws this to answer with the envelope's failure code and message. */
    public static final class ApiError extends RuntimeException {
        public final int code;
        /** HTTP status to answer with instead of 200 (0: 200 with the envelope). */
        public final int httpStatus;

        public ApiError(int code, String message) {
            this(code, message, 0);
        }

        public ApiError(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    /** Codes the program reads from the envelope. */
    public static final int OK = 0;
    public static final int TOKEN_INVALID = 401;      // ApiDisposable: 400/401 -> onTokenIsExpired
    public static final int LOGIN_EXPIRED = 11011;    // ApiDisposable: loginExpired(message)
    public static final int CODE_WRONG = 10002;       // SafeValidateSinglePresenter.isCodeError
    public static final int FAILED = 10001;           // any other refusal, shown as its message

    /** obj("a", 1, "b", "x") -> ordered map, serialised by Gson as {"a":1,"b":"x"}. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    public static List<Object> list(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** Plain decimal text with the given number of decimals, e.g. num(64000.5, 2) = "64000.50". */
    public static String num(double v, int scale) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return "0";
        return BigDecimal.valueOf(v).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /** Rounds to the given number of decimals. */
    public static double round(double v, int scale) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return 0;
        return BigDecimal.valueOf(v).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).doubleValue();
    }

    public static void log(String msg) {
        System.out.println("[stand-in] " + msg);
    }
}
