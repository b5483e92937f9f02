/*
 * Opens the login's code-entry screen directly, with the extras an e-mail login gives it. It then
 * clicks the only link in the screen's tip text and checks that MessagingActivity starts and shows
 * text beginning "Support chat". Being a ProgramTest, it runs with the program's App, StandIn and
 * a connected network, and it uses Screens to follow the chat.
 */
package com.dravera.ex.tools.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravera.ex.R;
import com.dravera.ex.index.safevalidate.base.single.SafeValidateSingleActivity;
import com.dravera.ex.index.safevalidate.login.LoginSafeActivity;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.ValidateBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zendesk.messaging.android.MessagingActivity;

/** Customer support (ZendeskUtil.openZendeskPage) opens the support chat of the Zendesk stand-in. */
public class SupportTest extends ProgramTest {

    @Test
    public void cantReceiveTheCodeOpensTheSupportChat() {
        // the login's code step, as the login screen opens it for an e-mail account
        ValidateBean methods = new ValidateBean();
        methods.isEmail = true;
        String email = "help.me@mail.example";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginSafeActivity.class)
                .putExtra(LoginSafeActivity.TEMP_TOKEN, "")
                .putExtra(SafeValidateSingleActivity.SINGLE_CANDI_DATE, methods)
                .putExtra(SafeValidateSingleActivity.SINGLE_EMAIL_NUMBER, email)
                .putExtra(SafeValidateSingleActivity.SINGLE_IS_EMAIL, true)
                .putExtra(SafeValidateSingleActivity.INPUT_USER_NAME, email);
        // Launched through Screens with nothing open, so its starter is null. The test never
        // returns a result from it.
        Activity step = Screens.launch(intent);

        // "Can't receive the code? Contact support": the link is the part after the question mark
        TextView tip = Screens.view(step, R.id.tv_tip);
        // Only ClickableSpans are collected. Exactly one must exist, so a second link in the tip
        // fails the test instead of a wrong link being clicked.
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling onClick directly skips touch handling and the movement method. The span gets the
        // TextView as its widget.
        links[0].onClick(tip);

        // Polls up to 5 s for the chat to be started, then launches it through Screens and checks
        // its class.
        MessagingActivity chat = Screens.follow(MessagingActivity.class, 5_000);
        // The content frame's first child is taken as the text; any other layout throws
        // ClassCastException here.
        TextView shown = (TextView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("Support chat"));
    }
}
