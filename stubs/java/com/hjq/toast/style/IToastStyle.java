// Stand-in for the Toaster library's toast style type: builds the toast's view and says where it goes.
package com.hjq.toast.style;

import android.content.Context;
import android.view.View;

public interface IToastStyle {
    View createView(Context context);

    int getGravity();

    int getXOffset();

    int getYOffset();
}
