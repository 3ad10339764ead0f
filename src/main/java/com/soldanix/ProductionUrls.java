/*
 * Production base URLs for API and events; getApiUrl appends a path directly to the API base.
 */
package com.soldanix;

public class ProductionUrls {

    public static String getApiBase() {
        return "https://my.helpdesk.example/v1/";
    }

    public static String getEventsBase() {
        return "https://events.helpdesk.example/v1/";
    }

    public static String getApiUrl(String path) {
        return getApiBase() + path ;
    }
}
