/*
 * Finds rows of a settings list by scrolling a RecyclerView one adapter position at a time,
 * because only bound rows have views, and reading each row's tv_data text. texts, row and checked
 * all go through scan, each with its own predicate. texts uses one that never matches, to collect
 * every text. row matches a given text, and checked matches the row whose iv_check shows
 * icon_sure.
 */
package com.dravera.ex.person.settings;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravera.ex.R;
import com.dravera.ex.support.Screens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The rows of the settings' list screens (language, currency): their texts, check marks and clicks. */
public final class Rows {
    private Rows() {
    }

    /**
     * Scrolls row by row (only the rows on screen exist) and gives the first row that matches,
     * on screen, or null; seen gets each row's text on the way.
     */
    private static View scan(RecyclerView list, Predicate<View> match, List<String> seen) {
        // A list without an adapter counts as empty, so texts gives an empty list and row and
        // checked find nothing.
        int n = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int pos = 0; pos < n; pos++) {
            list.scrollToPosition(pos);
            // Lets the scroll lay out before the holder is looked up; a position that is still
            // unbound gives a null holder and is skipped.
            Screens.idle(50);
            RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(pos);
            if (vh == null) continue;
            if (seen != null && text(vh.itemView) != null) seen.add(text(vh.itemView));
            // Stops at the first match, which was just scrolled to and so is still attached to the
            // list.
            if (match.test(vh.itemView)) return vh.itemView;
        }
        return null;
    }

    private static String text(View row) {
        TextView t = row.findViewById(R.id.tv_data);
        return t == null ? null : t.getText().toString();
    }

    public static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // A predicate that is never true makes scan walk every position and collect each row's
        // text.
        scan(list, row -> false, out);
        return out;
    }

    public static View row(RecyclerView list, String text) {
        View row = scan(list, r -> text.equals(text(r)), null);
        // The failure message scans the list a second time to name every text it holds.
        if (row == null) throw new AssertionError("no row " + text + " in " + texts(list));
        return row;
    }

    /** The text of the row whose check mark is shown, or null. */
    public static String checked(RecyclerView list) {
        View row = scan(list, r -> {
            ImageView check = r.findViewById(R.id.iv_check);
            return check != null && check.getDrawable() != null
                    && shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.icon_sure;
        }, null);
        return row == null ? null : text(row);
    }
}
