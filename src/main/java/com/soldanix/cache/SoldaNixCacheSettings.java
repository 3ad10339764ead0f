/*
 * Applies user-facing cache settings and wipes cached data. clearApplicationData deletes
 * everything under the parent of the active cache directory, empties the content table, then
 * clears the shared preferences; the mode and size setters write to preferences.
 */
package com.soldanix.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;

import java.io.File;

public class SoldaNixCacheSettings {

    private final Context context;
    private final SoldaNixPreferences cacheStore;
    /**
     * Integer codes accepted by setCacheMode, each mapped to a stored string.
     */
    public static final int CACHE_MODE_NOTHING = 0;
    public static final int CACHE_MODE_ALL = 1;
    public static final int CACHE_MODE_FAQS = 2;

    public SoldaNixCacheSettings(Context context) {
        this.context = context;
        cacheStore = new SoldaNixPreferences(this.context);
    }

    public void clearApplicationData() {
        clearCacheDirectory();
        clearContentDatabase();
        SoldaNix.getInstance().getUcPreferences().clear();

        PrettyLogger.debug(" App data were cleared .");
    }

    private void clearCacheDirectory() {
        File cache;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cache = context.getExternalCacheDir();
        } else {
            cache = context.getCacheDir();
        }
        // Deletion covers the cache folder's siblings too: with external storage the parent is the
        // app's external root, otherwise the app's private data directory, so databases and other
        // files there are removed as well.
        String appCacheDir = cache.getParent();
        if (TextUtils.isEmpty(appCacheDir)) {
            return;
        }

        File appDir = new File(appCacheDir);
        if (appDir.exists()) {
            String[] children = appDir.list();
            if (children != null) {
                for (String child : children) {
                    deleteRecursively(new File(appDir, child));
                }
            }
        }
    }

    /**
     * Depth-first; it stops and returns false at the first child that cannot be listed or deleted,
     * leaving the rest in place. A non-directory, including a missing path, goes straight to
     * delete.
     */
    private boolean deleteRecursively(File f) {
        if (f != null && f.isDirectory()) {
            String[] children = f.list();
            if (children == null) {
                return false;
            }
            for (String child : children) {
                boolean success = deleteRecursively(new File(f, child));
                if (!success) {
                    return false;
                }
            }
        } else {
            return f != null && f.delete();
        }
        return f.delete();
    }

    private void clearContentDatabase() {
        ContentDatabaseHelper dbHelper = new ContentDatabaseHelper(context);
        dbHelper.clearContent();
    }

    public void seCacheSize(long cacheSizeMb) {
        cacheStore.setCacheSize(cacheSizeMb);
    }

    public void setCacheMode(int mode) {
        switch (mode) {
            case CACHE_MODE_ALL:
                cacheStore.setCacheMode("uc_cache_all");
                break;
            case CACHE_MODE_FAQS:
                cacheStore.setCacheMode("uc_cache_faqs");
                break;
            case CACHE_MODE_NOTHING:
                cacheStore.setCacheMode("uc_cache_nothing");
                break;
            // Unknown codes fall back to the cache-all setting, the same as CACHE_MODE_ALL.
            default:
                cacheStore.setCacheMode("uc_cache_all");
        }
    }

}
