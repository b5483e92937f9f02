/*
 * Gathers the user actions the login tests share. openLogin starts the program as a guest through
 * StartSteps.toMain and taps the login link; openRegister and openForget both go through
 * openLogin, so every call begins at the program's start. type and waitToast drive inputs and
 * toasts through Screens. solveCaptcha answers the slider captcha over HTTP, using webView and
 * find to reach the dialog's WebView, then calls the app's JavaScript interface as the page would.
 */
package com.dravera.ex.index.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravera.ex.R;
import com.dravera.ex.index.StartSteps;
import com.dravera.ex.index.forget.ForgetActivity;
import com.dravera.ex.index.register.RegisterActivity;
import com.dravera.ex.support.Screens;
import com.dravera.ex.widget.dialog.BicSlideDialog;
import com.valdanix.meet.edittext.MeetBaseInputView;

import org.json.JSONObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What a person does on the account screens: types, reads toasts, and solves the slider captcha. */
final class AccountSteps {
    /**
     * Static helpers only; the class is never instantiated.
     */
    private AccountSteps() {
    }

    /** The start as a guest, then the home's "Login immediately": the login screen. */
    static LoginActivity openLogin() {
        Screens.click(Screens.view(StartSteps.toMain(), R.id.tv_to_login));
        return Screens.follow(LoginActivity.class, 10_000);
    }

    /** The login screen's "No account yet?": the register screen. */
    static RegisterActivity openRegister() {
        Screens.click(Screens.view(openLogin(), R.id.tv_register));
        return Screens.follow(RegisterActivity.class, 10_000);
    }

    /** The login screen's "Forgot password?": the forgotten-password screen. */
    static ForgetActivity openForget() {
        Screens.click(Screens.view(openLogin(), R.id.tv_forget));
        return Screens.follow(ForgetActivity.class, 10_000);
    }

    /** Taps the input (it takes the focus) and types the text into it. */
    static void type(View input, String text) {
        ((MeetBaseInputView) input).requestEditTextFocus();
        ((MeetBaseInputView) input).setEditTextContent(text);
        // The idle after typing lets the screen react before the caller's next step.
        Screens.idle();
    }

    static void waitToast(String expected) {
        // The description string is built once, when waitToast is called. So the "last" toast it
        // names is the one shown before the wait began, not the one at timeout.
        Screens.waitUntil(() -> Screens.toast().contains(expected), 10_000, "the message \"" + expected + "\" (last: \"" + Screens.toast() + "\")");
    }

    /** The WebView inside a dialog (the captcha's). */
    static WebView webView(Dialog d) {
        // Searches the whole window of the dialog, starting from its decor view.
        WebView w = find(d.getWindow().getDecorView());
        if (w == null) throw new AssertionError("the dialog shows no web page");
        return w;
    }

    /**
     * Walks depth-first over children in index order and returns the first WebView it meets, or
     * null when the tree holds none.
     */
    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /**
     * Solves the slider the captcha dialog shows, as its page does in a browser: loads the page the
     * WebView was sent to, drags the piece to the gap it shows (offsetX from the gap: 0 is right on
     * it), posts the answer as the page's script does and hands the result to the app's
     * JavaScript interface. Returns false when the stand-in refused the answer.
     */
    static boolean solveCaptcha(Dialog captcha, int offsetX) throws IOException {
        WebView web = webView(captcha);
        // Robolectric's WebView loads nothing, so the URL the dialog sent it to is fetched here
        // with OkHttp instead.
        String url = shadowOf(web).getLastLoadedUrl();
        if (url == null) throw new AssertionError("the captcha dialog loaded no page");
        OkHttpClient http = new OkHttpClient();
        String page;
        try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
            page = r.body().string();
        }
        // The challenge id and gap position come from the page's attributes. They must appear in
        // this order, adjacent, in double quotes.
        Matcher m = Pattern.compile("data-challenge=\"([^\"]+)\" data-gap=\"(\\d+)\"").matcher(page);
        if (!m.find()) throw new AssertionError("the captcha page shows no slider");
        // The answer's x is the gap plus the offset: a gap of 142 with offset 30 sends 172.
        int x = Integer.parseInt(m.group(2)) + offsetX;
        // The absolute path replaces the page URL's path and keeps its scheme, host and port.
        HttpUrl verify = HttpUrl.get(url).resolve("/api/v1/captcha/verify");
        JSONObject answer;
        try (Response r = http.newCall(new Request.Builder().url(verify)
                .post(new FormBody.Builder().add("id", m.group(1)).add("x", String.valueOf(x)).build()).build()).execute()) {
            answer = new JSONObject(r.body().string());
        } catch (org.json.JSONException e) {
            // A reply that is not JSON fails the caller as an assertion; an IO failure propagates
            // as IOException.
            throw new AssertionError(e);
        }
        // A refused answer returns before the JavaScript interface is touched, so the dialog is
        // left as it was.
        if (answer.optInt("code") != 0) return false;
        // The interface the app registered under testInterface receives the human_id, as the
        // page's script would hand it over.
        BicSlideDialog.AliVerifyInterface js = (BicSlideDialog.AliVerifyInterface) shadowOf(web).getJavascriptInterface("testInterface");
        js.getSlideData(answer.optJSONObject("result").optString("human_id"));
        Screens.idle();
        return true;
    }
}
