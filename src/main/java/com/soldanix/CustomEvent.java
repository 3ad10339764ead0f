/*
 * Holds an event's app id, timestamp, payload and custom text, which Gson writes under the names
 * in its annotations; values are set through the setters below.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Event carrying arbitrary eventData. customerAppId is 0 and timestamp null until set.
 */
public class CustomEvent extends BaseEvent {
  @SerializedName("customerAppId")
  private long customerAppId;
  @SerializedName("timestamp")
  private String timestamp;
  /**
   * Typed as Object, so Gson serializes whatever runtime type is passed in.
   */
  @SerializedName("eventData")
  private Object eventData;
  @SerializedName("customData")
  private String customData;

  public void setCustomData(String customData) {
    this.customData = customData;
  }

  public void setEventData(Object eventData) {
    this.eventData = eventData;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setCustomerAppId(long customerAppId) {
    this.customerAppId = customerAppId;
  }
}
