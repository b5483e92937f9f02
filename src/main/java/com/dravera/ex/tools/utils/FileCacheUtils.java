/*
 * Measures and deletes directory trees on disk and turns byte counts into text with a unit letter.
 * getFolderSize adds up file lengths recursively, and the getFileSize overloads pass that total to
 * getFormatSize. getFormatSize divides by 1024 until the value falls below 1 of the next unit,
 * then formats it through showValue. deleteFolderFile removes children before their parent, since
 * a directory must be empty to be deleted.
 */
package com.dravera.ex.tools.utils;

import com.valdanix.meet.util.StringUtil;

import java.io.File;

public class FileCacheUtils {

    /**
     * @Description : 递归获取文件夹大小
     */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] fileList = file.listFiles();
        // For a regular file listFiles returns null, so passing a file rather than a folder gives
        // 0, not its length; an empty or unreadable folder also gives 0.
        if (null != fileList && fileList.length > 0) {
            for (int i = 0; i < fileList.length; i++) {
                //如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        }
        return size;
    }

    /**
     * @Description : 删除文件夹，如果文件夹内只有文件则直接删除所有文件，如果文件夹内拥有子文件夹则递归删除所有文件
     */
    public static boolean deleteFolderFile(File[] files) {
        // Stops at the first failure and leaves later entries in place; an empty array returns
        // true.
        for (File file : files) {
            if (!deleteFolderFile(file)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @Description : 删除文件夹，如果文件夹内只有文件则直接删除所有文件，如果文件夹内拥有子文件夹则递归删除所有文件
     */
    public static boolean deleteFolderFile(File file) {
        try {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (null != files && files.length > 0) {
                    for (File innerFile : files) {
                        if (!deleteFolderFile(innerFile)) {
                            return false;
                        }
                    }
                }
            }
            // A directory reaches this line only after every child was removed; delete also
            // returns false when the path does not exist.
            return file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @param size 字节大小
     * @Description : 根据字节大小转换成字符串
     */
    public static String getFormatSize(double size) {
        // Example: 1536 bytes gives kiloByte 1.5, which is not below 1, then megaByte about
        // 0.0015, which is, so showValue(1.5, "K") is returned.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return showValue(size, "B");
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return showValue(kiloByte, "K");
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return showValue(megaByte, "M");
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return showValue(gigaByte, "G");
        }

        return showValue(teraBytes, "T");
    }

    private static String showValue(double size, String value) {
        return StringUtil.getInstance().plus(StringUtil.getInstance().formatDecimalToStringRemoveScientific(size, 2), value);
    }

    /**
     * @Description : 根据文件夹路径列表获取字符串文件大小
     */
    public static String getFileSize(File[] files) {
        double size = 0;
        for (File file : files) {
            double byteSize = getFolderSize(file);
            size += byteSize;
        }

        return getFormatSize(size);
    }


    /**
     * @Description : 根据文件夹路径获取字符串文件大小
     */
    public static String getFileSize(File file) {
        double byteSize = getFolderSize(file);
        return getFormatSize(byteSize);
    }

}
