/*
 * Sets the server address and then starts the SDK once for the whole process. The app and customer
 * ids are public constants, so ExampleActivity reuses exactly the values given to the SDK
 * configuration.
 */
package com.soldanix.example;

import android.app.Application;

import com.soldanix.Environments;
import com.soldanix.SoldaNix;
import com.soldanix.system.Configuration;

/**
 * Example host: starts the SDK with its configuration. The server address is a setting
 * (system property soldanix.server), here the local stub backend.
 */
public class ExampleApplication extends Application {

    /**
     * ExampleActivity passes this same id to its status manager, so the two stay in step.
     */
    public static final String APP_ID = "stub-app";
    public static final String CUSTOMER_ID = "example-customer";

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before SoldaNix.init, so the address is already chosen when the SDK starts; without
        // the property the local address is used.
        Environments.useServer(System.getProperty("soldanix.server", "http://127.0.0.1:8089/"));
        // The configuration is built fresh here; only the app id, API key and customer id are set
        // on it.
        SoldaNix.init(this, new Configuration.Builder()
                .setAppId(APP_ID)
                .setApiKey("stub-api-key")
                .setCustomerId(CUSTOMER_ID)
                .create())
                .withExceptionHandler();
    }
}
