/*
 * Wraps PermissionX permission requests for an activity or a BaseFragment and calls back only when
 * every requested permission is granted. Each pair of overloads differs only in the host passed to
 * PermissionX.init, and the short forms turn on the go-to-settings dialog. When some permissions
 * are denied, no callback runs, so callers get no notice of the denial.
 */
package com.dravera.ex.tools.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.dravera.ex.R;
import com.dravera.ex.base.BaseFragment;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

public class PermissionUtil {

    // 用于 Activity
    public static void startRequest(FragmentActivity context, String[] permissions, final OnAllGrantedListener onAllGrantedListener) {
        startRequest(context, permissions, true, onAllGrantedListener);
    }

    public static void startRequest(FragmentActivity context, String[] permissions, boolean isOnForwardToSettings, final OnAllGrantedListener onAllGrantedListener) {
        PermissionBuilder builder = PermissionX.init(context)
                .permissions(permissions);
        if (isOnForwardToSettings) {
            // When the user has denied permissions for good, PermissionX calls this to show a
            // dialog with localized text asking them to enable the denied ones in settings.
            builder.onForwardToSettings((scope, deniedList) ->
                    scope.showForwardToSettingsDialog(deniedList, context.getString(R.string.key_common_please_allow_to_enable)
                            , context.getString(R.string.key_common_allow)
                            , context.getString(R.string.key_common_refuse)));
        }
        builder.request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                // The listener is called without a null check, so it must not be null.
                onAllGrantedListener.invok();
                return;
            }
        });
    }

    // 用于 Fragment
    public static void startRequest(final BaseFragment<?, ?> fragment, String[] permissions, final OnAllGrantedListener onAllGrantedListener) {
        startRequest(fragment, permissions, true, onAllGrantedListener);
    }

    public static void startRequest(final BaseFragment<?, ?> fragment, String[] permissions, boolean isOnForwardToSettings, final OnAllGrantedListener onAllGrantedListener) {
        // The context is read up front only for the dialog strings; requireContext throws if the
        // fragment is not attached.
        Context context = fragment.requireContext();
        PermissionBuilder builder = PermissionX.init(fragment)
                .permissions(permissions);
        if (isOnForwardToSettings) {
            builder.onForwardToSettings((scope, deniedList) ->
                    scope.showForwardToSettingsDialog(deniedList, context.getString(R.string.key_common_please_allow_to_enable)
                            , context.getString(R.string.key_common_allow)
                            , context.getString(R.string.key_common_refuse)));
        }
        builder.request((allGranted, grantedList, deniedList) -> {
            if (allGranted) {
                onAllGrantedListener.invok();
                return;
            }
        });
    }

    public interface OnAllGrantedListener {
        void invok();
    }
}
