/*
 * Reports and clears the app's cached images. The size and delete paths walk an image_cache folder
 * under the app cache directory recursively. The disk and memory clears go through Glide, each on
 * the thread Glide requires. Callers share one instance obtained from getInstance.
 */
package com.cylazo.trip.utils;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.cylazo.trip.App;

import java.io.File;
import java.math.BigDecimal;

//图片缓存管理类
public class ImageCacheManager {

    private static ImageCacheManager instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static ImageCacheManager getInstance() {
        if (instance == null) {
            instance = new ImageCacheManager();
        }
        return instance;
    }

    /**
     * 图片缓存大小 格式化
     */
    public String getFormattedCacheSize() {
        try {
            File file = new File(App.Companion.getInstance().getCacheDir() + "/image_cache");
            // For example, a folder holding 1536 bytes of files gives "1.50KB".
            long size = calculateDirSize(file);
            return formatSize(size);
        } catch (Exception e) {
            e.printStackTrace();
             return "获取失败";
        }
    }

    /**
     * 清理图片缓存
     */
    public boolean clearImageCache() {
        // Deletes files and then empty folders from the bottom up, including image_cache itself
        // once it is emptied.
        return deleteRecursively(App.Companion.getInstance().getCacheDir() + "/image_cache", true);
    }

    public boolean clearDiskCache() {
        try {
            // Glide's clearDiskCache must not run on the main thread. From the main thread the
            // clear runs on a new thread, and true is returned before it finishes. From any other
            // thread it runs synchronously.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(() -> clearDiskCacheInBackground()).start();
            } else {
                Glide.get(App.Companion.getInstance()).clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }


    /**
     * 清理内存缓存
     */
    public boolean clearMemoryCache() {
        try {
            // Glide's clearMemory must run on the main thread. From any other thread nothing is
            // cleared and false is returned.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // 只能在主线程执行
                Glide.get(App.Companion.getInstance()).clearMemory();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void clearDiskCacheInBackground() {
        Glide.get(App.Companion.getInstance()).clearDiskCache();
    }

    /**
     * 取得目录大小
     */
    private long calculateDirSize(File dir) {
        long size = 0;
        try {
            // listFiles returns null for a missing or non-directory path. The resulting exception
            // is caught, so such a folder counts as 0 bytes. A failure inside a subfolder keeps
            // whatever sizes were already summed.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    size += calculateDirSize(file);
                } else {
                    size += file.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化大小
     */
    private static String formatSize(double size) {
        // Each step divides by 1024. Below 1024 bytes the raw double is printed, so 500 gives
        // "500.0B".
        double kiloByte = size / 1024.0;
        if (kiloByte < 1.0) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024.0;
        if (megaByte < 1.0) {
            // Going through Double.toString keeps the decimal as printed, and setScale(2, HALF_UP)
            // then rounds it, so 1.005 becomes "1.01".
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024.0;
        if (gigaByte < 1.0) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024.0;
        if (teraBytes < 1.0) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    /**
     * 删除目录
     */
    private boolean deleteRecursively(String path, boolean deleteDir) {
        try {
            File d = new File(path);
            // Children are removed first, so the directory can be empty when its own delete is
            // attempted.
            if (d.isDirectory()) {
                for (File file : d.listFiles()) {
                    deleteRecursively(file.getAbsolutePath(), true);
                }
            }
            if (deleteDir) {
                if (!d.isDirectory()) {
                    d.delete();
                } else if (d.listFiles().length == 0) {
                    d.delete();
                }
            }

            // True means no exception was thrown, not that every file was removed.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
