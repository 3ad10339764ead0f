/*
 * Wraps a list of doubles written under coordinates; it starts empty, so Gson writes [] rather
 * than leaving the key out.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Coordinates {
  @SerializedName("coordinates")
  private List<Double> coordinates = new ArrayList<>();

  public void setCoordinates(List<Double> coordinates) {
    this.coordinates = coordinates;
  }
}
