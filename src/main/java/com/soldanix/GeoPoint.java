/*
 * Gson model with a "coordinates" list that starts empty; setCoordinates stores the given list
 * reference.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GeoPoint {

    @SerializedName("coordinates")
    private List<Double> coordinates = new ArrayList<>();

    public GeoPoint() {}

    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
