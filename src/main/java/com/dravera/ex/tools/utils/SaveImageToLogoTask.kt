/*
 * Saves a bitmap to storage off the main thread and reports the outcome back. doInBackground runs
 * on a worker thread and writes the first bitmap into "exchangeDir" using the listener's context.
 * onPostExecute then hands the boolean to the listener on the main thread.
 */
package com.dravera.ex.tools.utils

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import com.ice.work.lib.utils.FileUtils

class SaveImageToLogoTask(var listener: SaveBitmapListener) :
    AsyncTask<Bitmap?, Void?, Boolean>() {
    interface SaveBitmapListener {
        fun getContext(): Context
        fun saveResult(successful: Boolean)
    }

    protected override fun doInBackground(vararg params: Bitmap?): Boolean {
        // A missing or null first bitmap reports failure without touching storage.
        if (params.size == 0) return false
        val bitmap = params[0] ?: return false
        return FileUtils.saveBitmapToFile(listener.getContext(), bitmap, "exchangeDir")
    }

    override fun onPostExecute(result: Boolean) {
        super.onPostExecute(result)
        listener.saveResult(result)
    }
}
