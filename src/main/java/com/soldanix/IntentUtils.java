/*
 * Opens the phone dialer pre-filled with a number, after basic validation.
 */
package com.soldanix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Patterns;

public class IntentUtils {
    public static void dialPhone(@Nullable String telNumber, @Nullable Context context) {

        // A null or empty number, one not matching Patterns.PHONE, or a missing context is logged
        // and ignored, so no intent is sent.
        if (telNumber == null || context == null || telNumber.isEmpty() || !Patterns.PHONE.matcher(telNumber).matches()) {
            PrettyLogger.info(" IntentUtils-> Incorrect telNumber or context");
            return;
        }
        // ACTION_DIAL only fills in the dialer; the user still places the call.
        final Uri uri = Uri.parse("tel:".concat(telNumber));
        context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }


}
