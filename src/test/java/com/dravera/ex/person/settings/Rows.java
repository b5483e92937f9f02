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

/** The rows of the settings' list screens (language, currency): their texts, check marks and clicks. */
final class Rows {
    private Rows() {
    }

    static List<String> texts(RecyclerView list) {
        Screens.idle(100);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_data);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static View row(RecyclerView list, String text) {
        Screens.idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_data);
            if (t != null && text.contentEquals(t.getText())) return row;
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The row whose check mark is shown. */
    static String checked(RecyclerView list) {
        Screens.idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView check = list.getChildAt(i).findViewById(R.id.iv_check);
            if (check != null && check.getDrawable() != null
                    && shadowOf(check.getDrawable()).getCreatedFromResId() == R.mipmap.icon_sure) {
                return ((TextView) list.getChildAt(i).findViewById(R.id.tv_data)).getText().toString();
            }
        }
        return null;
    }
}
