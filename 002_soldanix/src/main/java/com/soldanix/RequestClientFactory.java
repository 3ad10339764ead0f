package com.soldanix;

import android.content.Context;

/**
 * Makes the client gcm/ActionReporter sends its reports with.
 */
public class RequestClientFactory {

    public static RequestClient create(Context context) {
        return new RequestClient();
    }
}
