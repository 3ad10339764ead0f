/*
 * Location block of an event; unless replaced, it serializes as a location object holding an empty
 * coordinates list.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventLocation implements Serializable {
  @SerializedName("location")
  private Coordinates location = new Coordinates();

  public void setLocation(Coordinates location) {
    this.location = location;
  }
}
