/*
 * Reads one value from the application's manifest meta-data bundle, typed as whatever the caller
 * expects.
 */
package com.soldanix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.util.Log;

public final class MetaDataUtils {

    @Nullable
    public static <T> T readMetaData(Context context, String key) {
        // The cast to T is unchecked, so a type mismatch surfaces at the caller's assignment, not
        // inside this try.
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest without any meta-data returns null without logging the warning below.
            if (ai.metaData == null) {
                return null;
            }
            //noinspection unchecked
            return (T) ai.metaData.get(key);
        } catch (Exception e) {
            // Any exception, such as the package not being found, falls through to the warning and
            // a null result.
            e.printStackTrace();
        }
        Log.w(MetaDataUtils.class.getCanonicalName(), "Couldn't find meta-data: " + key);
        return null;
    }
}
