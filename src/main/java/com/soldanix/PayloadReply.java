/*
 * Carries one payload string outward; with deserialize = false, a Gson that honours @Expose writes
 * payload but ignores it when reading. toString serves logging.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayloadReply {
  @SerializedName("payload")
  @Expose(deserialize = false)
  private
  @Nullable
  String payload;

  public void setPayload(@Nullable String payload) {
    this.payload = payload;
  }

  @Override
  public String toString() {
    return "PayloadReply{" +
            "payload='" + payload + '\'' +
            '}';
  }
}
