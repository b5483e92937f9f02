/*
 * Renders text as a square black-on-white QR code bitmap, optionally with a logo over its center.
 * createQrCode encodes with ZXing into a bit matrix and copies it into an ARGB pixel array. Given
 * a logo, it passes the bitmap to addLogo, which draws the logo scaled to a quarter of the code's
 * width around the center. Any exception thrown inside createQrCode makes it return null.
 */
package com.dravera.ex.tools.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtil {

    public static Bitmap createQrCode(@NonNull String content, int size) {
        return createQrCode(content, size, null);
    }

    public static Bitmap createQrCode(@NonNull String content, int size, @Nullable Bitmap addLogoBitmap) {
        try {
            Hashtable hashtable = new Hashtable();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The lowest error correction level without a logo; the highest with one, so the code
            // stays readable with its center covered.
            hashtable.put(EncodeHintType.ERROR_CORRECTION,
                    addLogoBitmap != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.L);
            // Zero margin drops ZXing's default quiet zone, so the code runs to the bitmap's
            // edges.
            hashtable.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter writer = new QRCodeWriter();

            // ZXing scales the code up to fill the requested size, so the matrix is at least size
            // by size; empty content throws and ends in the null return.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hashtable);
            int pixelWidth = bitMatrix.getWidth();
            int pixelHeight = bitMatrix.getHeight();

            //创建像素数组

            int[] pixels = new int[pixelWidth * pixelHeight];

            for (int y = 0; y < pixelHeight; y++) {
                for (int x = 0; x < pixelWidth; x++) {
                    //判断二维码矩阵中的boolean值
                    if (bitMatrix.get(x, y)) {
                        // Row-major layout: pixel (x, y) sits at y * width + x; set bits become
                        // opaque black and clear bits opaque white.
                        pixels[y * pixelWidth + x] = 0xff000000;
                    } else {
                        pixels[y * pixelWidth + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, pixelHeight);
            if (null != addLogoBitmap) {
                bitmap = addLogo(bitmap, addLogoBitmap);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 向二维码添加logo
     *
     * @param src 原图片
     */
    private static Bitmap addLogo(@Nullable Bitmap src, @Nullable Bitmap logo) {
        if (src == null) {
            return null;
        }

        if (logo == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // Example: a 400 px code and a 200 px logo give 400 / 4 / 200 = 0.5, so the logo is drawn
        // 100 px wide.
        float scaleFactor = srcWidth * 1.0f / 4 / logoWidth;

        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);

            canvas.drawBitmap(src, 0, 0, null);
            //固定logo
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2f, srcHeight / 2f);
            // The logo is centered in unscaled coordinates, and the scale around the bitmap center
            // resizes it while keeping it centered.
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }
}
