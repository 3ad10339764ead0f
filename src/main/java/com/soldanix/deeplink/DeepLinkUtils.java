/*
 * Extracts a numeric ID from the last path segment of an intent's data URI, returning -1 when
 * there is no URI or the segment is not a number.
 */
package com.soldanix.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class DeepLinkUtils {

    private static long parseIdFromUri(@NonNull Uri uri) {
        if (uri != null) {
            String lastPathSegment = uri.getLastPathSegment();
            // isDigitsOnly rejects signs and letters, so .../item/42 gives 42; an empty or
            // all-digit value that parseLong cannot handle throws, which is caught and gives -1.
            if (lastPathSegment != null && TextUtils.isDigitsOnly(lastPathSegment)) {
                try {
                    return Long.parseLong(lastPathSegment);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    public static long getIdFromIntentData(@NonNull Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                return parseIdFromUri(uri);
            }
        }
        return -1;
    }
}
