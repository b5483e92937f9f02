/*
 * Checks the inbox screen against the mails Accounts holds for a new user: three mails in the All
 * tab and one in System. MailActivity is reached from the main screen's mail icon. tab finds each
 * MailFragment by its MailType, tap switches tabs through the title's tab row, and unreadOnServer
 * counts the user's unread mails on the server side. Opening the linked mail must start
 * WebActivity and mark that mail read both on the server and in its list item. The title's right
 * icon then marks every mail read.
 */
package com.dravera.ex.index.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.index.StartSteps;
import com.dravera.ex.person_center.others.WebActivity;
import com.dravera.ex.support.Login;
import com.dravera.ex.support.ProgramTest;
import com.dravera.ex.support.Screens;
import com.dravera.ex.tools.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.Accounts;

/** The inbox: the user's mails by type, opening one (marked read, its link opened), all read. */
public class MailTest extends ProgramTest {

    /**
     * Searches the fragments the activity's manager currently holds, and fails the test with
     * AssertionError when no MailFragment has the given type.
     */
    private static MailFragment tab(MailActivity screen, MailType type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof MailFragment && ((MailFragment) f).getMailType() == type) return (MailFragment) f;
        }
        throw new AssertionError("no tab " + type);
    }

    /** Taps the tab at pos in the title's tab row. */
    private static void tap(MailActivity screen, int pos) {
        Screens.click(Screens.<RecyclerView>view(screen, R.id.tb_title).findViewHolderForAdapterPosition(pos).itemView);
    }

    @SuppressWarnings("unchecked")
    private static long unreadOnServer(UserInfo user) {
        List<Map<String, Object>> mails = (List<Map<String, Object>>) Login.account(user).data.get("mails");
        // Counts entries whose is_read is anything but 2, so the count falls as mails are marked
        // read.
        return mails.stream().filter(m -> ((Integer) m.get("is_read")) != 2).count();
    }

    @Test
    public void listOpenAndMarkAllRead() {
        UserInfo user = Login.newUser();
        Screens.click(Screens.view(StartSteps.toMain(), R.id.iv_mail));
        MailActivity screen = Screens.follow(MailActivity.class, 10_000);
        MailFragment all = tab(screen, MailType.All);
        MailFragment system = tab(screen, MailType.System);
        Screens.waitUntil(() -> all.getListBaseData().size() == 3, 10_000, "the inbox");
        // Tab 1 loads the System list; tab 0 switches back to All.
        tap(screen, 1);
        Screens.waitUntil(() -> system.getListBaseData().size() == 1, 10_000, "the system mails");
        assertEquals("Welcome to the exchange", system.getListBaseData().get(0).getTitle());
        tap(screen, 0);
        Screens.idle();
        // Listing the mails marks none of them read, so all three still count.
        assertEquals(3, unreadOnServer(user));

        // open the mail with a link: it is marked read and the link opens
        MailData linked = all.getListBaseData().stream().filter(m -> m.getJumpType() == MailJumpType.LINK).findFirst().get();
        RecyclerView list = Screens.first(all.getView(), RecyclerView.class);
        int pos = all.getListBaseData().indexOf(linked);
        // The row may not be laid out yet right after the tab switch, so the test waits for its
        // view holder before tapping.
        Screens.waitUntil(() -> list.findViewHolderForAdapterPosition(pos) != null, 5_000, "the mail's row");
        Screens.click(list.findViewHolderForAdapterPosition(pos).itemView);
        // The tap queues the WebActivity start, and getNextStartedActivity takes that intent off
        // the queue.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        Screens.waitUntil(() -> unreadOnServer(user) == 2, 10_000, "the mail marked read");
        // The MailData object held in the list is updated too, not only the server's copy.
        assertTrue(linked.getIsRead());

        // "mark messages read" in the title
        Screens.click(Screens.view(screen, R.id.bic_title).findViewById(R.id.iv_right));
        Screens.waitUntil(() -> unreadOnServer(user) == 0, 10_000, "every mail marked read");
        // The list items are updated after the server count reaches zero, so the test waits for
        // both.
        Screens.waitUntil(() -> all.getListBaseData().stream().allMatch(MailData::getIsRead), 10_000, "the list redrawn read");
    }

}
