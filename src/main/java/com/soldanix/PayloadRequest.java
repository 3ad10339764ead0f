/*
 * Carries a payload string fixed at construction; an @Expose-aware Gson writes it but does not
 * read it back.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PayloadRequest {
  @SerializedName("payload")
  @Expose(deserialize = false)
  private @Nullable
  String payload;

  public PayloadRequest(String payload) {
    this.payload = payload;
  }
}
