/*
 * Writes one XLog debug entry per call, covering method, URL, headers, request body, status,
 * elapsed time and response body, and returns the response unchanged. intercept collects all text
 * in one StringBuilder and logs it once at the end, so one call's lines stay together.
 * getMultipartName helps describe multipart parts, and isPlaintext decides whether a response body
 * is printed.
 */
package com.ice.work.lib.biz;

import com.elvishew.xlog.XLog;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {

    private static final Charset UTF8 = StandardCharsets.UTF_8;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("=============发起" + request.method() + "(" + request.url() + ")请求=============")
                .append("\n");
        Headers headers = request.headers();
        int headersSize = headers.size();
        if (headersSize > 0) {
            logMsg.append("Header：" + "\n");
        }
        for (int i = 0; i < headersSize; i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            // 不在日志中输出授权凭据
            if ("Authorization".equalsIgnoreCase(name)) {
                value = "██";
            }
            logMsg.append("   ").append(name).append(":").append(value).append("\n");
        }
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            if (requestBody.contentType() != null) {
                logMsg.append("Content-Type: ").append(requestBody.contentType()).append("\n");
            }
            // -1 means the length is unknown and is not logged.
            if (requestBody.contentLength() != -1) {
                logMsg.append("Content-Length: ").append(requestBody.contentLength()).append("\n");
            }
            logMsg.append("请求参数,type:");
            if (requestBody instanceof FormBody) {
                logMsg.append("表单");

                //请求参数集合
                FormBody formBody = (FormBody) requestBody;
                int size = formBody.size();
                if (size == 0) {
                    logMsg.append("-----暂无请求参数");
                }
                for (int i = 0; i < size; i++) {
                    logMsg.append("\n   第");
                    String value = formBody.value(i);
                    // Values over 100 characters are cut: a 120-character value is logged as its
                    // first 50 characters plus "......", while one of 80 stays whole.
                    if (value.length() > 100) {
                        value = value.substring(0, 50) + "......";
                    }
                    logMsg.append(i).append("条key=").append(formBody.name(i)).append(";value=")
                            .append(value);
                }
            } else if (requestBody instanceof MultipartBody) {

                //文件上传
                MultipartBody multipartBody = (MultipartBody) requestBody;
                List<MultipartBody.Part> parts = multipartBody.parts();
                logMsg.append("多文件");
                if (parts.isEmpty()) {
                    logMsg.append("-----暂无请求参数");
                }
                for (int i = 0; i < parts.size(); i++) {
                    MultipartBody.Part part = parts.get(i);
                    logMsg.append("\n   第");
                    RequestBody body = part.body();
                    logMsg.append(i).append("条参数为");
                    Headers part1Header = part.headers();
                    String name = "";
                    // For form-data; name="avatar"; filename="a.png" the key is "avatar" with its
                    // quotes, and only the part's length is logged, so file content is not read.
                    String value = part1Header.get("Content-Disposition");
                    if (value != null && !value.isEmpty()) {
                        name = getMultipartName(value);
                    }
                    //MutliPartBody参数为FileBody
                    if (value != null && value.contains("filename=")) {
                        logMsg.append("文件").append(";key=").append(name).append(";size:")
                                .append(body.contentLength());
                    } else {
                        //MutliPartBody参数为String
                        Buffer buffer = new Buffer();
                        // Text parts are copied into a buffer and decoded as UTF-8 whatever
                        // charset the part declares.
                        body.writeTo(buffer);
                        String s = buffer.readUtf8();
                        logMsg.append("文本").append(";key=").append(name).append(";value=").append(s);
                    }
                }
            } else {
                // Any body that is neither form nor multipart is labelled JSON whatever its type.
                // It is written out in full and decoded with the content type's charset, UTF-8 by
                // default.
                logMsg.append("JSON").append("\n   ");
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    charset = contentType.charset(UTF8);
                }
                String s = buffer.readString(charset);
                logMsg.append(s);
            }
            logMsg.append("\n");
        }
        // Timing covers only the rest of the chain, not the request logging above.
        long startTime = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            logMsg.append("请求失败：" + e);
            XLog.d(logMsg.toString());
            throw e;
        }

        long endTime = System.nanoTime();
        long tookMs = TimeUnit.NANOSECONDS.toMillis(endTime - startTime);

        logMsg.append("请求结束;")
                .append("   code：")
                .append(response.code())
                .append("   msg:")
                .append(response.message())
                .append("   耗时:")
                .append(tookMs)
                .append("ms").append("\n");
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            BufferedSource source = responseBody.source();
            // The log reads a clone of the fully buffered body, so the caller can still read the
            // whole body afterwards.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    logMsg.append("Couldn't decode the response body; charset is likely malformed.");
                    XLog.e("requestLog,UnsupportedCharsetException,ERROR", e);
                    // On an unknown charset the method returns early, so the gathered text is not
                    // written; only the exception is logged.
                    return response;
                }
            }
            long contentLength = buffer.size();
            //返回数据
            logMsg.append("返回数据：");
            logMsg.append("size：").append(contentLength).append("-byte body");
            logMsg.append("\n");
            // Bodies judged non-printable log only their size.
            if (isPlaintext(buffer)) {
                logMsg.append(buffer.clone().readString(charset));
            } else {
                logMsg.append("非文本数据");
            }

        } else {
            logMsg.append("无返回数据");
        }
        XLog.d(logMsg.toString());
        return response;
    }

    /**
     * 获取body中参数名
     */
    private String getMultipartName(String part) {
        // Splits the header on ';', then each piece on '='. It returns the trimmed value of the
        // first piece whose key is name, so form-data; name="k" yields "k" with its quotes. A
        // header with no ';' gives "", and so does a name value that itself contains '='.
        String s = "";
        if (part.contains(";")) {
            String[] split = part.split(";");
            for (String s1 : split) {
                if (s1.contains("=")) {
                    String[] split1 = s1.split("=");
                    if (split1.length == 2) {
                        String key = split1[0];
                        if (key.trim().equals("name")) {
                            s = split1[1].trim();
                            break;
                        }
                    }
                }
            }
        }
        return s;
    }

    /**
     * Samples at most the first 64 bytes and decodes up to 16 code points from them. A control
     * character that is not whitespace, or a UTF-8 sequence cut off by the 64-byte limit, marks
     * the body as binary. An empty body counts as text, and \n or \t pass as whitespace.
     */
    static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            // Truncated UTF-8 sequence.
            return false;
        }
    }
}
