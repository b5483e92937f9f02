/*
 * Saves a bitmap as a JPEG in a named folder under the external Downloads directory, then asks the
 * media scanner to index the file. It returns true on success and false if any step throws.
 */
package com.ice.work.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * @param context    上下文
     * @param bmp        要保存的图片
     * @param folderName 要创建的文件夹名字
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bmp, String folderName) {


        // The folder is created on demand. If it still cannot be made, opening the stream throws
        // and the method returns false.
        String path = Environment.getExternalStorageDirectory() +
                File.separator + Environment.DIRECTORY_DOWNLOADS +
                File.separator + folderName;

        File filePath = new File(path);
        //判断文件夹是否存在
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        // The millisecond timestamp in the name keeps repeated saves from overwriting each other.
        String fileName = "djgx_" + System.currentTimeMillis() + ".jpg";
        File file = new File(filePath, fileName);

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
