/*
 * Runs as an AsyncTask in two steps. In the background it turns a string into a Bitmap, either by
 * Base64-decoding an inline image or by fetching an http URL. On the UI thread it hands the bitmap
 * to SaveImageToLogoTask to be stored. The listener shows loading before the work and hides it
 * afterwards. It receives false from onDownloadResult when no bitmap was produced, and otherwise
 * whatever the save task reports. Below Android 13 the save starts only after storage write
 * permission is requested through PermissionUtil; from 13 on it starts directly.
 */
package com.dravera.ex.tools.utils

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownloadImageTask(val listener: DownloadImageListener) : AsyncTask<String?, Void?, Bitmap?>() {

    /**
     * Only the first parameter is read; extra strings passed to execute are ignored.
     */
    override fun doInBackground(vararg params: String?): Bitmap? {
        val url = params[0]
        var bitmap: Bitmap? = null
        // Null or empty input yields null, which onPostExecute reports as a failed download.
        if (TextUtils.isEmpty(url)) return null
        try {
            // base64 数据转图片
            if (url!!.contains("base64")) {
                val base64Str = url.substringAfter("base64,")
                val imgArr = Base64.decode(base64Str, Base64.DEFAULT)
                bitmap = BitmapFactory.decodeByteArray(imgArr, 0, imgArr.size)
            } else if (url.contains("http")) { // 网络图片转图片
                try {
                    //从网络获取数据流
                    val conn = (URL(url).openConnection() as HttpURLConnection)
                    conn.doInput = true
                    conn.connect()
                    //	返回服务器响应的输入流。
                    val input = conn.inputStream
                    //	通过Bitmap的工厂方法decodeStream，从网络图片数据的输入流中创建一个位图。
                    bitmap = BitmapFactory.decodeStream(input)
                } catch (e: IOException) {
                    bitmap = null
                }
            }
        } catch (e: Exception) {
            // Catches errors such as IllegalArgumentException from Base64.decode on malformed
            // input, so the task returns null instead of throwing.
            bitmap = null
        }
        return bitmap
    }

    override fun onPreExecute() {
        super.onPreExecute()
        listener.showLoading(true)
    }

    override fun onPostExecute(result: Bitmap?) {
        listener.showLoading(false)
        if (result == null) {
            listener.onDownloadResult(false)
            return
        }
        // Both branches build the same save listener; they differ only in the permission request
        // on older SDKs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // The save task starts only inside the PermissionUtil callback, so onDownloadResult is
            // reached only if that callback runs.
            PermissionUtil.startRequest(listener.getActivity(),
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                SaveImageToLogoTask(object : SaveImageToLogoTask.SaveBitmapListener {
                    override fun getContext(): AppCompatActivity {
                        return listener.getActivity()
                    }

                    override fun saveResult(success: Boolean) {
                        listener.onDownloadResult(success)
                    }
                }
                ).execute(result)
            }
        } else {
            SaveImageToLogoTask(object : SaveImageToLogoTask.SaveBitmapListener {
                override fun getContext(): AppCompatActivity {
                    return listener.getActivity()
                }

                override fun saveResult(success: Boolean) {
                    listener.onDownloadResult(success)
                }
            }
            ).execute(result)
        }
    }

    /**
     * getActivity must return an activity usable both for the permission request and as the save
     * task's context.
     */
    interface DownloadImageListener {
        fun showLoading(isShow: Boolean)
        fun onDownloadResult(success: Boolean)
        fun getActivity(): AppCompatActivity
    }
}
