/*
 * Serializable Gson wrapper that puts a GeoPoint under "location", starting as an empty point
 * rather than null.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationData implements Serializable {

    @SerializedName("location")
    private GeoPoint location = new GeoPoint();

    public LocationData() {}

    public void setLocation(GeoPoint location) {
        this.location = location;
    }
}
