/*
 * Prepares KYC document photos for upload and submits the finished form. uploadToOss first runs
 * optimizeImageFile, which copies the picked Uri into cacheDir and, for files over 3 MB, either
 * downsamples them or re-encodes them as JPEG. It then signs a type/uid/timestamp string with
 * HMAC-SHA256 and posts the signature with the file, handing the returned URL and path to the
 * view. submitAllInfo posts the final parameter map to the URL a subclass supplies through
 * getAllSubmitUrl. Both requests show the view's loading state before sending and hide it in
 * onComplete.
 */
package com.dravera.ex.person.new_kyc.identity_submit_doc.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.dravera.ex.App
import com.dravera.ex.NativeKeys
import com.dravera.ex.R
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import java.io.File
import java.io.FileOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

abstract class IdentitySubmitDocPresenter<V : IdentitySubmitDocView> : BasePresenter<V>() {
    /**
     * Returns null if the copy fails or any step throws. If resizing or compressing fails, it
     * returns the unmodified cache copy. Example: a 5 MB 4000x3000 photo is resized, while a 5 MB
     * 1600x900 photo is recompressed.
     */
    private fun optimizeImageFile(
        context: Context,
        sourceUri: Uri
    ): File? {
        return try {
            // 1. 复制到缓存目录
            val inputFile = copyUriToCacheFile(context, sourceUri)
                ?: return null

            // 2. 判断是否需要优化
            val maxSizeInBytes = 3 * 1024 * 1024 // 3M
            if (inputFile.length() <= maxSizeInBytes) {
                // 小于 3M，直接返回
                return inputFile
            }

            // 3. 超过 3M，先判断分辨率
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. An
            // undecodable file reports -1 for both, so it takes the compress branch, where the
            // null bitmap throws and the raw copy is returned.
            BitmapFactory.decodeFile(inputFile.absolutePath, options)

            val width = options.outWidth
            val height = options.outHeight

            // 4. 判断分辨率是否超过 1920x1080
            if (width > 1920 || height > 1080) {
                // 分辨率太大，先改变分辨率
                val resizedFile = resizeImageFile(inputFile, 1920, 1080)
                if (resizedFile != null) {
                    inputFile.delete() // 删除原文件
                    return resizedFile
                }
            } else {
                // 分辨率合适，改变压缩比例
                val compressedFile = compressImageFile(inputFile, 85) // 质量降至85%
                if (compressedFile != null) {
                    inputFile.delete() // 删除原文件
                    return compressedFile
                }
            }

            inputFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Each call creates a new file named by the current millis with a .jpg suffix, whatever the
     * real format. use closes both streams even when copyTo throws.
     */
    private fun copyUriToCacheFile(context: Context, uri: Uri): File? {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri) ?: return null
            val cacheFile = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")

            inputStream.use { input ->
                FileOutputStream(cacheFile).use { output ->
                    input.copyTo(output)
                }
            }
            cacheFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun resizeImageFile(
        sourceFile: File,
        maxWidth: Int = 1920,
        maxHeight: Int = 1080
    ): File? {
        return try {
            // 先读取图片尺寸
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(sourceFile.absolutePath, options)

            // 计算缩放比例
            var inSampleSize = 1
            // The sample size doubles until both sides fit, so the output can end up well under
            // the limits. Example: 4000x3000 at 2 is 2000x1500, still too wide; at 4 it is
            // 1000x750.
            while (options.outWidth / inSampleSize > maxWidth ||
                options.outHeight / inSampleSize > maxHeight
            ) {
                inSampleSize *= 2
            }

            // 加载缩放后的图片
            options.apply {
                inJustDecodeBounds = false
                this.inSampleSize = inSampleSize
            }
            // The same options object is reused with bounds-only mode off, so this decode returns
            // real pixels at 1/inSampleSize of each side.
            val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath, options)

            // 保存为新文件
            val resizedFile = File(
                sourceFile.parent,
                "resized_${sourceFile.name}"
            )

            FileOutputStream(resizedFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            }

            // Frees the pixel memory as soon as the JPEG is written; the bitmap must not be used
            // afterwards.
            bitmap.recycle()
            resizedFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Decodes at full resolution and re-encodes at the given quality. The result is returned even
     * if it is larger than the source.
     */
    private fun compressImageFile(
        sourceFile: File,
        quality: Int = 85
    ): File? {
        return try {
            val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath)

            val compressedFile = File(
                sourceFile.parent,
                "compressed_${sourceFile.name}"
            )

            FileOutputStream(compressedFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }

            bitmap.recycle()
            compressedFile
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Each MAC byte becomes two lowercase hex digits, so the result is always 64 characters.
     */
    fun signHMACSHA256ToHex3(content: String, secret: String): String {
        val keySpec = SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(keySpec)
        val signBytes = mac.doFinal(content.toByteArray(Charsets.UTF_8))

        return signBytes.joinToString("") { byte ->
            "%02x".format(byte)
        }
    }

    /**
     * Success only notifies the view; the response body is ignored.
     */
    fun submitAllInfo(params: Map<String, String>) {
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(getAllSubmitUrl())
            .setMthod(HttpMethod.POST)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    getView()?.onAllSubmitSuccess()
                }

                override fun onFailed(msg: String) {
                    getView()?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)
                }

            })
            .build().executeIt()
    }

    abstract fun getAllSubmitUrl(): String

    /**
     * File copying and decoding run on the caller's thread before the request is built.
     */
    fun uploadToOss(
        context: Context,
        isFirst: Boolean,
        data: Uri,
        uploadType: IdentitySubmitDocActivity.UpLoadType,
    ) {
        val file = optimizeImageFile(context, data)
        if (file == null) {
            if (getView() == null) return
            getView()?.showFailToastMsg(getView()!!.context.getString(R.string.error))
            return
        }

        // Only a non-first PersonID upload uses "kyc_back"; every other combination sends the
        // upload type's own value.
        val type = (if (isFirst || uploadType != IdentitySubmitDocActivity.UpLoadType.PersonID) {
            uploadType.type
        } else {
            "kyc_back"
        })
        // The key is fetched on every call; the flag passed is whether the Product env value
        // equals 0.
        val secretKey = NativeKeys.getUploadSign(Constants.EnvType.Product.envValue == 0)
        val map = HashMap<String, Any>()
        val timestamp = System.currentTimeMillis().toString()
        map["timestamp"] = timestamp
        map["type"] = type
        // The signed string uses the same timestamp sent in the map. uid is empty when no user
        // info is loaded.
        map["signature"] =
            signHMACSHA256ToHex3("type=$type&uid=${App.app.userInfo?.id ?: ""}&timestamp=$timestamp", secretKey)
        // The map holds a File, which is why it is typed Any and passed with setMapObject instead
        // of setMap.
        map["file"] = file
        getView()?.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_OSS_UPLOAD)
            .setMapObject(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val jo = Gson().fromJson(
                        t, UploadData::class.java
                    )

                    // image_url and image_path reach the view as ossUrl and ossName, along with
                    // the caller's isFirst.
                    getView()?.onUploadSuccess(isFirst, jo.image_url, jo.image_path)
                }

                override fun onFailed(msg: String) {
                    // The attachment check comes before the non-null assertion, so a detached view
                    // gets no callback.
                    if (isViewAttached()) {
                        getView()!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    getView()?.showLoading(false)
                }

            })
            .build().executeIt()
    }
}
