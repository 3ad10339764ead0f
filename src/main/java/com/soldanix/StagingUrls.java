/*
 * Staging counterparts of those URLs; the API base is the reassignable stagingBase plus "v1/",
 * while the events base is fixed.
 */
package com.soldanix;

public class StagingUrls {

  public static String stagingBase = "https://agent-staging.helpdesk.example/";

  public static String getApiBase() {
    return stagingBase + "v1/";
  }

  public static String getEventsBase() {
    return "https://events-staging.helpdesk.example/v1/";
  }

  public static String getApiUrl(String path) {
    return getApiBase() + path ;
  }
}
