/*
 * Runs a camera QR scanner screen that can also decode a QR code from an image the user picks from
 * storage. onCreate applies the launch extras, builds a DefaultCameraScan on the preview view and
 * then starts the camera. When camera permission is missing it is requested first, and a denial
 * closes the screen. For a picked image, a recognized text is returned to the caller under
 * CameraScan.SCAN_RESULT before finishing. The companion open functions build the launch intent
 * with the title and album flag.
 */
package com.dravera.ex.index

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.camera.view.PreviewView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.google.zxing.Result
import com.ice.work.lib.base.CreatePresenter
import com.king.zxing.CameraScan
import com.king.zxing.DefaultCameraScan
import com.king.zxing.ViewfinderView
import com.king.zxing.util.CodeUtils
import com.king.zxing.util.LogUtils
import com.king.zxing.util.PermissionUtils

@CreatePresenter(QrPresenter::class)
class QrCodeActivity : BaseActivity<IQrView, QrPresenter>(), CameraScan.OnScanResultCallback {

    private var previewView: PreviewView? = null
    /**
     * Request code matched in onRequestPermissionsResult; only results carrying it reach
     * requestCameraPermissionResult.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 0x86
    /**
     * Request code for the image picker; onActivityResult ignores any result not carrying it.
     */
    private val QR_CODE_REQUEST_CODE = 0x1e45a

    private var mCameraScan: DefaultCameraScan? = null
    private var viewfinderView: ViewfinderView? = null

    override fun getContentLayout(): Int {
        return R.layout.activity_qrcode
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()

        // A missing or empty title extra leaves the layout's own tip text in place.
        intent.getStringExtra(REQUEST_EXTRA_TITLE)?.let {
            if (!TextUtils.isEmpty(it))
                findViewById<TextView>(R.id.tv_tip_text)?.text = it
        }
        // The album button and its label are made visible only when the caller asked for album
        // support; otherwise they are left untouched.
        if (intent.getBooleanExtra(REQUEST_EXTRA_ALBUM, false)) {
            findViewById<View>(R.id.iv_album)?.let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to image
                    // documents that can be opened as a stream, which uriToBitmapForQR reads.
                    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = "image/*"
                    }
                    startActivityForResult(intent, QR_CODE_REQUEST_CODE)
                }
            }
            findViewById<View>(R.id.tv_album)?.let {
                it.visibility = View.VISIBLE
            }
        }


        // The preview view must be found before initCameraScan, and the scan built before
        // startCamera, since each skips its work when its field is null.
        previewView = findViewById(R.id.previewView)
        viewfinderView = findViewById(R.id.viewfinderView)
        initCameraScan()
        startCamera()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes fall through silently. A missing URI or
        // undecodable image shows a generic error, and an image with no readable QR code shows a
        // recognition failure and keeps the scanner open for another try.
        if (resultCode == Activity.RESULT_OK && requestCode == QR_CODE_REQUEST_CODE) {
            val selectedImage = data?.data
            if (selectedImage == null) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            val bitmap = uriToBitmapForQR(selectedImage)
            if (bitmap == null) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            val rawResult = CodeUtils.parseQRCode(bitmap)
            if (rawResult != null) {
                // The text goes back under the scanning library's CameraScan.SCAN_RESULT key.
                setResult(Activity.RESULT_OK, Intent().putExtra(CameraScan.SCAN_RESULT, rawResult))
                finish()
            } else {
                showFailToastMsg(getString(R.string.key_login_scan_qr_failed_to_recognized))
            }
        }
    }

    /**
     * Returns null instead of throwing when the URI cannot be read or decoded, so onActivityResult
     * can report the failure.
     */
    private fun uriToBitmapForQR(uri: Uri): Bitmap? {
        var bitmap: Bitmap?
        try {
            // ImageDecoder exists only from Android P; older versions fall back to
            // MediaStore.Images.Media.getBitmap.
            bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val source = ImageDecoder.createSource(context.contentResolver, uri)
                // A software allocator is forced because hardware bitmaps do not allow reading
                // their pixels, which QR parsing needs.
                ImageDecoder.decodeBitmap(source) { decoder: ImageDecoder, _: ImageDecoder.ImageInfo, _: ImageDecoder.Source ->
                    decoder.allocator =
                        ImageDecoder.ALLOCATOR_SOFTWARE
                }
            } else {
                MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            bitmap = null
        }
        return bitmap
    }

    /**
     * Starts the preview when camera permission is held; otherwise requests it, and
     * requestCameraPermissionResult calls back here once it is granted.
     */
    private fun startCamera() {
        mCameraScan?.let {
            //检查是否有camera权限
            if (PermissionUtils.checkPermission(this, Manifest.permission.CAMERA))
                it.startCamera()
            else {
                LogUtils.d("checkPermissionResult != PERMISSION_GRANTED")
                PermissionUtils.requestPermission(
                    this,
                    Manifest.permission.CAMERA,
                    CAMERA_PERMISSION_REQUEST_CODE,
                )
            }
        }
    }

    /**
     * Registers this activity as the scan callback; with no preview view nothing is built, which
     * leaves startCamera a no-op.
     */
    private fun initCameraScan() {
        previewView?.let {
            mCameraScan = DefaultCameraScan(this, it)
            mCameraScan?.setOnScanResultCallback(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            requestCameraPermissionResult(
                permissions,
                grantResults,
            )
        }

    }

    /**
     * Request camera permission result.
     *
     * @param permissions  the permissions
     * @param grantResults the grant results
     */
    private fun requestCameraPermissionResult(
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // A granted camera permission re-enters startCamera, and a denial closes the scanner.
        if (PermissionUtils.requestPermissionsResult(
                Manifest.permission.CAMERA,
                permissions,
                grantResults,
            )
        ) {
            //用户同意使用相机权限
            startCamera()
        } else {
            //用户拒绝使用相机权限
            finish()
        }
    }

    /**
     * 扫描结果回调
     *
     * @param result 扫描结果
     * @return 始终返回false
     */
    override fun onScanResultCallback(result: Result?): Boolean {
        // Returning false leaves the handling of a camera-decoded result to DefaultCameraScan
        // instead of handling it here.
        return false
    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun setDefaultThemeIsLight(): Boolean {
        return false
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun onDestroy() {
        viewfinderView?.let {
            viewfinderView = null
        }
        previewView?.let {
            previewView = null;
        }
        // The callback is cleared before release so no scan result reaches this activity while it
        // is being destroyed.
        mCameraScan?.let {
            it.setOnScanResultCallback(null).release()
            mCameraScan = null
        }
        super.onDestroy()
    }

    companion object {
        const val REQUEST_EXTRA_TITLE = "title"
        const val REQUEST_EXTRA_ALBUM = "support_album"

        /**
         * Launches the scanner from an activity with the tip title and album flag, using
         * requestCode for the result.
         */
        fun open(
            activity: BaseActivity<*, *>,
            title: String,
            supportAlbum: Boolean,
            requestCode: Int,
        ) {
            activity.goToActivity(
                Intent(
                    App.context,
                    QrCodeActivity::class.java,
                ).apply {
                    putExtra(REQUEST_EXTRA_TITLE, title)
                    putExtra(REQUEST_EXTRA_ALBUM, supportAlbum)
                },
                requestCode,
            )
        }

        /**
         * Same launch as the activity overload, for a fragment caller.
         */
        fun open(
            fragment: BaseFragment<*, *>,
            title: String,
            supportAlbum: Boolean,
            requestCode: Int,
        ) {
            fragment.goToActivity(
                Intent(
                    App.context,
                    QrCodeActivity::class.java,
                ).apply {
                    putExtra(REQUEST_EXTRA_TITLE, title)
                    putExtra(REQUEST_EXTRA_ALBUM, supportAlbum)
                },
                requestCode,
            )
        }
    }
}
