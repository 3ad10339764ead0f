/*
 * Crash details that a CrashEvent carries under crashData, each filled through its setter.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class CrashData {
  /**
   * All four start as the empty string, so Gson writes "" until they are set; passing null to a
   * setter makes default Gson drop the key instead.
   */
  @SerializedName("crashlyticsKey")
  private String crashlyticsKey = "";
  @SerializedName("stacktrace")
  private String stacktrace = "";
  @SerializedName("description")
  private String description = "";
  @SerializedName("crashlyticsBundleId")
  private String crashlyticsBundleId = "";

  public void setStacktrace(String stacktrace) {
    this.stacktrace = stacktrace;
  }

  public void setCrashlyticsKey(String crashlyticsKey) {
    this.crashlyticsKey = crashlyticsKey;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setCrashlyticsBundleId(String crashlyticsBundleId) {
    this.crashlyticsBundleId = crashlyticsBundleId;
  }
}
