/*
 * An event carrying the customer app id and a finished string beside the inherited location block;
 * until set, customerAppId is written as 0 and default Gson leaves finished out.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class FinishedEvent extends BaseEvent {

  @SerializedName("customerAppId")
  private long customerAppId;
  @SerializedName("finished")
  private String finished;

  public void setFinished(String finished) {
    this.finished = finished;
  }

  public void setCustomerAppId(long customerAppId) {
    this.customerAppId = customerAppId;
  }
}
