/*
 * A crash event: besides the inherited soldanix location block it carries the customer app id, a
 * type, the crash details and a timestamp. timestamp has no default, so default Gson leaves it out
 * until set, while customerAppId is written as 0.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class CrashEvent extends BaseEvent {
  @SerializedName("customerAppId")
  private long customerAppId;
  @SerializedName("type")
  private String type = "";
  @SerializedName("crashData")
  private CrashData crashData = new CrashData();
  @SerializedName("timestamp")
  private String timestamp;

  public void setType(String type) {
    this.type = type;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setCustomerAppId(long customerAppId) {
    this.customerAppId = customerAppId;
  }

  public void setCrashData(CrashData crashData) {
    this.crashData = crashData;
  }
}
