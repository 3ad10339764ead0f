/*
 * Mutable static settings: a secure flag and the API host name.
 */
package com.soldanix;

public class ApiConfig {
  public static boolean secure = true;
  public static String apiHost = "agent-staging.helpdesk.example";
}
