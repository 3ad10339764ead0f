package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Base of all events. Every event carries a "soldanix" location block, which is empty by default.
 */
public class BaseEvent implements Serializable {
  @SerializedName("soldanix")
  protected EventLocation soldanix = new EventLocation();

  public void setLocationData(EventLocation soldanix) {
    this.soldanix = soldanix;
  }
}
