/*
 * Reads the Crashlytics API key from app metadata through MetaDataUtils once per instance and
 * caches it, and builds random identifiers for tagging crash reports.
 */
package com.soldanix.crash.crashlytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.MetaDataUtils;

import java.util.UUID;

public class CrashlyticsKeyProvider {

    private static final String CRASHLYTICS_METADATA_API_KEY = "io.fabric.ApiKey";

    private final Context context;

    private @Nullable String apiKey;

    public CrashlyticsKeyProvider(@NonNull Context context){
        this.context = context;
    }

    @Nullable
    public String getApiKey(){
        // The empty string marks a lookup that is done and found nothing, so the metadata is read
        // at most once and getApiKey returns empty rather than null when no key exists.
        if (apiKey == null){
            apiKey = "";
            String apiKeyMeta = MetaDataUtils.readMetaData(context, CRASHLYTICS_METADATA_API_KEY);
            if (apiKeyMeta != null){
                apiKey = apiKeyMeta;
            }
        }
        return apiKey;
    }

    public boolean hasApiKey(){
        String apiKey = getApiKey();
        return apiKey != null && !apiKey.isEmpty();
    }

    @NonNull
    public static String generateCrashlyticsId(){
        // The result is "_uc_" followed by a random UUID string of 36 characters, 40 characters in
        // all.
        StringBuffer sb = new StringBuffer();
        sb.append("_uc_");
        sb.append(UUID.randomUUID().toString());
        return sb.toString();
    }
}
