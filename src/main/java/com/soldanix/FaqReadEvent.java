/*
 * Extends BaseEvent with the app id, the FAQ pair and a timestamp, each written by Gson under its
 * Java name. customerAppId stays 0 until it is set.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * FAQ event. faq starts as an empty Dimensions and timestamp stays null until set.
 */
public class FaqReadEvent extends BaseEvent {
  @SerializedName("customerAppId")
  private long customerAppId;
  /**
   * Starts as a new Dimensions, so an event whose faq is never set still carries the pair, with
   * both values 0.
   */
  @SerializedName("faq")
  private Dimensions faq = new Dimensions();
  @SerializedName("timestamp")
  private String timestamp;

  public void setFaq(Dimensions faq) {
    this.faq = faq;
  }

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setCustomerAppId(long customerAppId) {
    this.customerAppId = customerAppId;
  }
}
