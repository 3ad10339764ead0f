/*
 * Holds two ints that Gson writes as firstValue and secondValue; unset values stay 0.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * The FAQ read of a faq_read event: the category id and the FAQ id.
 */
public class Dimensions {
  @SerializedName("firstValue")
  private int firstValue;
  @SerializedName("secondValue")
  private int secondValue;

  public void setFirstValue(int firstValue) {
    this.firstValue = firstValue;
  }

  public void setSecondValue(int secondValue) {
    this.secondValue = secondValue;
  }
}
