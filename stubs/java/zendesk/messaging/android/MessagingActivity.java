// Stand-in for the Zendesk SDK's messaging screen: a plain screen, built in code, saying that support
// chat is not available here. Back closes it.
package zendesk.messaging.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MessagingActivity extends Activity {

    static final String TEXT = "Support chat is not available here.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        TextView text = new TextView(this);
        text.setText(TEXT);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setGravity(Gravity.CENTER);
        text.setPadding(padding, padding, padding, padding);
        setTitle("Support");
        setContentView(text);
    }
}
