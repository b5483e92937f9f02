package com.dravera.ex.tools.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens another installed app, or its page in the Play Store.
 */
object OpenOtherAppUtil {

    /**
     * Launches the app with this package name; when it is not installed its store page opens.
     */
    fun open(packageName: String, activity: Activity) {
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            activity.startActivity(launchIntent)
        } else {
            openGoogleStore(activity, packageName)
        }
    }

    /**
     * The Play Store app shows the package's page; without it the page opens in the browser.
     */
    fun openGoogleStore(context: Context, packageName: String) {
        val storeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
            .setPackage("com.android.vending")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(storeIntent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
