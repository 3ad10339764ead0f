/*
 * Supports conditional downloading of FAQ pages: it gathers body URLs from the current session's
 * FAQ categories, either all of them or only the top questions, and restores a URL-to-ETag map
 * persisted as JSON in preferences. The methods share that one map: loadEtags creates it,
 * buildRequest reads it to add If-None-Match alongside the session cookies, storeEtag fills it
 * from responses, and saveEtags persists it. It also resolves a user identifier and the active
 * cache directory.
 */
package com.soldanix.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.faq.entities.FaqCategory;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.models.CareSession;
import com.soldanix.system.SessionManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

public class EtagCacheHelper {

    /**
     * The application context is kept so the helper does not hold on to a shorter-lived caller
     * context.
     */
    private final Context appContext;
    private final SoldaNixPreferences storage;
    private final SessionManager session;

    public EtagCacheHelper(Context context) {
        super();
        this.appContext = context.getApplicationContext();
        this.storage = new SoldaNixPreferences(appContext);
        this.session = SoldaNix.getInstance().getSession();
    }


    /**
     * Every item is compared against every top-question id; a match adds its body URL, and the Set
     * drops duplicates.
     */
    public void collectTopQuestionUrls(Set<String> urls) {
        List<FaqCategory> categories = CareSession.getInstance().getFaqs().getCategories();
        for (FaqCategory category : categories) {
            for (FaqItem faqItem : category.getFaqItems()) {
                for (int id : CareSession.getInstance().getFaqs().getTopQuestions()) {
                    if (faqItem.getId() == id) {
                        urls.add(faqItem.getBodyUrl());
                    }
                }
            }
        }
    }

    /**
     * Prefers the identifier from the current app settings and falls back to the stored init data
     * when it is null or empty.
     */
    public String getUserIdentifier() {

        String userIdentifier = CareSession.getInstance().getAppSettings().getUserIdentifier();
        if (TextUtils.isEmpty(userIdentifier)) {
            userIdentifier = SoldaNixUtils.loadInitData(appContext).getUserIdentifier();
        }

        return userIdentifier;
    }

    public void collectAllFaqUrls(Set<String> urls) {
        List<FaqCategory> categories = CareSession.getInstance().getFaqs().getCategories();
        for (FaqCategory category : categories) {
            for (FaqItem faqItem : category.getFaqItems()) {
                urls.add(faqItem.getBodyUrl());
            }
        }
    }

    public File getCacheDirectory() {
        File cache;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cache = appContext.getExternalCacheDir();
        } else {
            cache = appContext.getCacheDir();
        }
        return cache;
    }


    /**
     * Example: title "My Page!" becomes "My_Page_" followed by the timestamp, and the result is
     * parent/My_Page_<timestamp>/ next to originalFilePath, ending with a separator.
     */
    public String buildCacheDirectoryPath(String title, String originalFilePath) {
        String directoryName = title.replaceAll("[^a-zA-Z0-9-_\\.]", "_")
                + CacheUtils.formatTimestamp();

        File file = new File(originalFilePath);
        String parentPath = file.getParentFile().getAbsolutePath();
        return parentPath + File.separator + directoryName + File.separator;
    }

    public Map<String, String> loadEtags() {
        // The synchronized wrapper serializes individual put and get calls from different threads;
        // iterating over it still needs external locking.
        Map<String, String> etagsMap = Collections.synchronizedMap(new HashMap<String, String>());

        String etags = storage.getValue("uc_etags_map");

        if (!TextUtils.isEmpty(etags)) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> map = new HashMap<>();
            // Malformed JSON is printed and leaves the empty map; a JSON null yields null, which
            // the check below handles.
            try {
                map = new Gson().fromJson(etags, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    etagsMap.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return etagsMap;
    }


    public Request buildRequest(final Map<String, String> etags, final String url) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // The Cookie header is always added, with an empty value when the session has no cookies.
        String cookies = session.hasCookies() ? session.getCookies() : "";
        requestBuilder.addHeader("Cookie", cookies);

        // With a stored ETag the server may answer 304 Not Modified instead of resending the body.
        if (etags.containsKey(url)) {
            requestBuilder.addHeader("If-None-Match", etags.get(url));
        }

        return requestBuilder.build();
    }

    public void storeEtag(Response response, Map<String, String> etags, String url) {
        String etag = response.header("ETag");
        // A response without an ETag leaves any earlier entry for that URL unchanged.
        if (!TextUtils.isEmpty(etag)) {
            etags.put(url, etag);
        }
    }

    public void saveEtags(Map<String, String> etags) {
        // Produces a JSON object of URL to ETag, the shape loadEtags parses back.
        String json = new Gson().toJson(etags);
        storage.setEtagsMap(json);
    }
}
