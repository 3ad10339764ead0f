/*
 * Static file-system helpers for cache storage: they pick the external cache directory when
 * external storage is mounted and the internal one otherwise, build per-call folder paths from a
 * millisecond timestamp, delete directory trees, locate the public pictures folder, and test
 * whether a path exists as a directory or is writable.
 */
package com.soldanix.cache;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CacheUtils {

    /**
     * SSSS pads the millisecond field to four digits; two calls within the same millisecond return
     * the same string and so the same folder name.
     */
    public static String formatTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSSS", Locale.US).format(new Date());
    }

    public static String getTimestampedCachePath(Context context) {
        File cache;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cache = context.getExternalCacheDir();
        } else {
            cache = context.getCacheDir();
        }
        // The result ends with a separator so callers can append file names such as index.html
        // directly.
        return cache + File.separator + formatTimestamp() + File.separator;
    }

    public static void deleteFileRecursively(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child == null) continue;
                deleteFileRecursively(child);
            }
        }
        // Children are removed first because a directory must be empty before it can be deleted; a
        // failed delete is ignored.
        file.delete();
    }

    @Nullable
    public static String getPicturesDirectory() {
        File publicStorageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        if (publicStorageDir != null) {
            if (!publicStorageDir.exists()) {
                publicStorageDir.mkdir();
            }
            return publicStorageDir.getAbsolutePath();
        }

        return null;
    }

    public static boolean isExistingDirectory(@NonNull String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }

        File directory = new File(path);

        return directory != null && directory.exists() && directory.isDirectory();
    }

    /**
     * Unlike isExistingDirectory this does not check isDirectory, so an existing writable plain
     * file also returns true.
     */
    public static boolean isWritableDirectory(@NonNull String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }

        File directory = new File(path);

        return directory != null && directory.exists() && directory.canWrite();
    }

}
