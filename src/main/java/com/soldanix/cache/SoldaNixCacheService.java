/*
 * Downloads the pages picked by the stored cache mode and keeps each as a file recorded in the
 * content database. onStartCommand starts one worker thread. cacheContent gathers the URLs,
 * measures the space already taken and calls cachePage for each URL. cachePage sends a conditional
 * request with the stored ETag, checks the size limit, writes through writePage and replaces the
 * URL's old rows and folders. ETags are loaded once and saved once per run. running and
 * lastStartId stay on the main thread, cacheUsed stays on the worker, and destroyed passes between
 * the two.
 */
package com.soldanix.cache;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.CareSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stores FAQ pages, and in "uc_cache_all" mode the landing page, for offline use. It is started
 * after a successful init on Wi-Fi, works on its own thread and stops itself when the run ends.
 * Each page is saved as index.html in its own folder under the cache directory and recorded in
 * the content database, where SoldaNixUtils.getCachedFilePath finds it by its URL.
 */
public class SoldaNixCacheService extends Service {

    private static final String TAG = "SoldaNixCacheService";
    /**
     * 1,048,576 bytes, so a cache size setting of 50 becomes a limit of 52,428,800 bytes.
     */
    private static final long BYTES_IN_MB = 1024 * 1024;
    /**
     * Applies to connecting and to each read, so a page whose server stops sending fails after 30
     * seconds and the loop moves on to the next URL.
     */
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Titles become folder names, so they are cut to stay well below the file name limit.
     */
    private static final int MAX_TITLE_LENGTH = 64;

    /**
     * Lets the worker hand the end of a run back to the main thread, where running and lastStartId
     * are kept.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CacheLogger logger = new PrettyCacheLogger();

    /**
     * Read and written on the main thread only.
     */
    private boolean running;
    /**
     * Updated on every start, including dropped ones, so stopSelf at the end of a run gets the
     * newest id and the service really stops.
     */
    private int lastStartId;
    /**
     * Volatile because onDestroy sets it on the main thread while the worker thread reads it.
     */
    private volatile boolean destroyed;
    /**
     * Bytes held by the recorded page folders, kept by the worker thread during a run.
     */
    private long cacheUsed;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // One run at a time. A start that arrives during a run is dropped, and the service stops
        // when the current run ends.
        if (!running) {
            running = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cacheContent();
                    } catch (Exception e) {
                        logger.logErrorWithMessage(e, "Caching failed");
                    } finally {
                        // Posted from finally, so running is reset and stopSelf is called even
                        // when cacheContent throws.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                running = false;
                                stopSelf(lastStartId);
                            }
                        });
                    }
                }
            }, TAG).start();
        }

        // Nothing is lost if the process dies: the next init starts a new run.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The worker checks this between pages and ends early.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Collects the URLs for the current cache mode and stores each page. A mode other than
     * "uc_cache_nothing" and "uc_cache_faqs" counts as "uc_cache_all", as in
     * SoldaNixCacheSettings.setCacheMode.
     */
    @WorkerThread
    private void cacheContent() {
        SoldaNixPreferences preferences = new SoldaNixPreferences(getApplicationContext());
        String cacheMode = preferences.getValue("uc_cache_mode");
        if (cacheMode.equalsIgnoreCase("uc_cache_nothing")) {
            logger.logInfo("Cache mode is uc_cache_nothing, nothing to cache");
            return;
        }

        EtagCacheHelper etagHelper = new EtagCacheHelper(getApplicationContext());
        // Without a cache directory CacheUtils.getTimestampedCachePath has no parent folder to give.
        File cacheDirectory = etagHelper.getCacheDirectory();
        if (cacheDirectory == null) {
            logger.logWarning("No cache directory available");
            return;
        }

        // A LinkedHashSet keeps the collection order and drops a URL listed twice, for example a
        // body URL that is also the landing page.
        Set<String> urls = new LinkedHashSet<>();
        if (cacheMode.equalsIgnoreCase("uc_cache_faqs")) {
            etagHelper.collectTopQuestionUrls(urls);
        } else {
            etagHelper.collectAllFaqUrls(urls);
            String landingPageUrl = CareSession.getInstance().getAppSettings().getLandingPageUrl();
            if (!TextUtils.isEmpty(landingPageUrl)) {
                urls.add(landingPageUrl);
            }
        }
        // Drops null and empty entries so no request is built for them.
        urls.remove(null);
        urls.remove("");
        logger.logInfo("Caching " + urls.size() + " pages, mode " + cacheMode);

        ContentDatabaseHelper databaseHelper = new ContentDatabaseHelper(getApplicationContext());
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Map<String, String> etags = etagHelper.loadEtags();

        // A size of 0 (never set) means no limit. Only the folders recorded in the content
        // database count, not the rest of the app's cache.
        long cacheLimit = preferences.getCacheSize() * BYTES_IN_MB;
        // Measured once from disk, then kept current by cachePage, so the folders are not
        // rescanned for every page.
        cacheUsed = getStoredSize(databaseHelper);

        int current = 0;
        for (String url : urls) {
            if (destroyed) {
                logger.logWarning("Service destroyed, caching stopped");
                break;
            }
            current++;
            // A failing page is logged and the loop goes on with the next URL.
            try {
                cachePage(client, etagHelper, databaseHelper, etags, url, cacheLimit);
            } catch (Exception e) {
                logger.logErrorWithMessage(e, "Could not cache " + url);
            }
            // Progress is reported after every page, whether it was cached, skipped or failed.
            logger.notifyProgress(current, urls.size(), false);
        }

        // Reached after a normal end and after an early stop, so ETags stored for pages cached so
        // far are kept for the next run.
        etagHelper.saveEtags(etags);
        databaseHelper.close();
        logger.notifyProgress(current, urls.size(), true);
    }

    /**
     * Downloads one page with its stored ETag. A 304 keeps the stored copy. A new copy goes to a
     * new folder, and the older rows and folders for the URL are removed, because
     * getCachedFilePath returns the first row that matches.
     */
    @WorkerThread
    private void cachePage(OkHttpClient client, EtagCacheHelper etagHelper,
                           ContentDatabaseHelper databaseHelper, Map<String, String> etags,
                           String url, long cacheLimit) throws IOException {
        List<String> storedDirectories = new ArrayList<>();
        // Also fills storedDirectories with the URL's old folders, which are measured and removed
        // further down.
        boolean hasStoredCopy = findStoredCopies(databaseHelper, url, storedDirectories);
        if (!hasStoredCopy) {
            // Without a stored copy a 304 would leave nothing to show, so the full page is asked.
            etags.remove(url);
        }

        Request request = etagHelper.buildRequest(etags, url);
        Response response = client.newCall(request).execute();
        try {
            if (response.code() == 304) {
                logger.logVerbose("Not modified: " + url);
                return;
            }
            if (!response.isSuccessful()) {
                logger.logWarning("HTTP " + response.code() + " for " + url);
                return;
            }

            // The whole body is read into memory so its size is known before the limit check and
            // the write.
            byte[] body = response.body().bytes();
            // Sums the old folders that storing this copy will delete, so replacing a page counts
            // only the difference.
            long freed = 0;
            for (String directory : storedDirectories) {
                freed += getSize(new File(directory));
            }
            // Example with a 10 MB limit: 10 MB used, a 1 MB old copy and a 2 MB new body give 10
            // - 1 + 2 = 11 MB, so the page is skipped and the old copy stays.
            if (cacheLimit > 0 && cacheUsed - freed + body.length > cacheLimit) {
                logger.logWarning("Cache size limit reached, skipped " + url);
                return;
            }

            String title = findTitle(url);
            String cachePath = etagHelper.buildCacheDirectoryPath(shorten(title),
                    CacheUtils.getTimestampedCachePath(getApplicationContext()));
            // Written before the old rows and folders go, so a failed write throws and leaves the
            // previous copy and its row untouched.
            writePage(cachePath, body);

            deleteStoredCopies(databaseHelper, url, storedDirectories);
            databaseHelper.insertContent(cachePath, title, url);
            // The ETag is kept only once the new row exists, so a later 304 always has a stored
            // copy behind it.
            etagHelper.storeEtag(response, etags, url);
            // Replacing a 1 MB copy with a 2 MB body raises cacheUsed by 1 MB.
            cacheUsed += body.length - freed;
            logger.logDebug("Cached " + url + " in " + cachePath);
        } finally {
            // Closes the response on every path, including the 304 and error returns.
            response.close();
        }
    }

    /**
     * Creates the folder when needed and writes the body as index.html. A failed write deletes the
     * folder and rethrows, so cachePage records no row. A failed close is only logged.
     */
    private void writePage(String cachePath, byte[] body) throws IOException {
        File directory = new File(cachePath);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot create " + cachePath);
        }
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(new File(directory, "index.html"));
            outputStream.write(body);
        } catch (IOException e) {
            CacheUtils.deleteFileRecursively(directory);
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logger.logError(e);
                }
            }
        }
    }

    /**
     * Fills directories with the folders recorded for exactly this URL, and tells whether one of
     * the recorded files still exists.
     */
    private boolean findStoredCopies(ContentDatabaseHelper databaseHelper, String url,
                                     List<String> directories) {
        // The tags column is read as the page's folder and file_location as the page file. A row
        // whose file is gone still adds its folder, so the folder is cleaned up when a new copy is
        // stored.
        boolean exists = false;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT file_location, tags FROM content WHERE original_url = ?",
                new String[]{url});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String fileLocation = cursor.getString(0);
                String directory = cursor.getString(1);
                if (!TextUtils.isEmpty(fileLocation) && new File(fileLocation).isFile()) {
                    exists = true;
                }
                if (!TextUtils.isEmpty(directory)) {
                    directories.add(directory);
                }
            }
            cursor.close();
        }
        // Each helper opens and closes the database itself, so none of them holds a connection
        // across the network request.
        db.close();
        return exists;
    }

    /**
     * Removes every row for the URL first, then each folder, so no remaining row points at a
     * deleted folder.
     */
    private void deleteStoredCopies(ContentDatabaseHelper databaseHelper, String url,
                                    List<String> directories) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("content", "original_url = ?", new String[]{url});
        db.close();
        for (String directory : directories) {
            CacheUtils.deleteFileRecursively(new File(directory));
        }
    }

    /**
     * DISTINCT makes a folder listed on several rows count once.
     */
    private long getStoredSize(ContentDatabaseHelper databaseHelper) {
        long size = 0;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT tags FROM content", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String directory = cursor.getString(0);
                if (!TextUtils.isEmpty(directory)) {
                    size += getSize(new File(directory));
                }
            }
            cursor.close();
        }
        db.close();
        return size;
    }

    /**
     * Adds file lengths recursively. A path that no longer exists gives 0, because it is not a
     * file and listFiles returns null.
     */
    private long getSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * The FAQ item title for a body URL, "landing_page" for any other URL.
     */
    private String findTitle(String url) {
        // Takes the first item across all categories whose body URL matches. A match with an empty
        // title is passed over and the search goes on.
        for (FaqCategory category : CareSession.getInstance().getFaqs().getCategories()) {
            for (FaqItem faqItem : category.getFaqItems()) {
                if (url.equals(faqItem.getBodyUrl()) && !TextUtils.isEmpty(faqItem.getTitle())) {
                    return faqItem.getTitle();
                }
            }
        }
        return "landing_page";
    }

    private String shorten(String title) {
        // A 100-character title keeps its first 64 characters. Shorter titles are returned
        // unchanged.
        return title.length() > MAX_TITLE_LENGTH ? title.substring(0, MAX_TITLE_LENGTH) : title;
    }

    /**
     * Sends the cache run's reports to PrettyLogger.
     */
    private static class PrettyCacheLogger implements CacheLogger {

        @Override
        public void notifyProgress(int current, int outOf, boolean finished) {
            PrettyLogger.debug(TAG + ": " + current + " of " + outOf + (finished ? " done" : ""));
        }

        @Override
        public void logInfo(String message) {
            PrettyLogger.info(TAG + ": " + message);
        }

        @Override
        public void logWarning(String message) {
            PrettyLogger.warning(TAG + ": " + message);
        }

        @Override
        public void logDebug(String message) {
            PrettyLogger.debug(TAG + ": " + message);
        }

        @Override
        public void logError(Throwable e) {
            PrettyLogger.error(TAG + ": " + e.toString());
        }

        @Override
        public void logVerbose(String message) {
            // Verbose messages share the debug level.
            PrettyLogger.debug(TAG + ": " + message);
        }

        @Override
        public void logErrorWithMessage(Throwable e, String message) {
            PrettyLogger.error(TAG + ": " + message + ": " + e.toString());
        }
    }
}
