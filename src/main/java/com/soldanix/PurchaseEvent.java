/*
 * A purchase event written with snake_case keys, holding product id, title, price and currency,
 * transaction id and time, a timestamp and the customer app id beside the inherited soldanix
 * block; each field is filled through its setter.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

public class PurchaseEvent extends BaseEvent {

  @SerializedName("product_id")
  private String productId;
  @SerializedName("title")
  private String title;
  @SerializedName("transaction_time")
  private String transactionTime;
  /**
   * price and customer_app_id are primitives, so they are written as 0.0 and 0 when unset, while
   * unset string fields stay null and default Gson leaves them out.
   */
  @SerializedName("price")
  private double price;
  @SerializedName("customer_app_id")
  private long customerAppId;
  @SerializedName("price_currency")
  private String priceCurrency;
  @SerializedName("transaction_id")
  private String transactionId;
  @SerializedName("timestamp")
  private String timestamp;

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public void setPriceCurrency(String priceCurrency) {
    this.priceCurrency = priceCurrency;
  }

  public void setCustomerAppId(long customerAppId) {
    this.customerAppId = customerAppId;
  }

  public void setTransactionTime(String transactionTime) {
    this.transactionTime = transactionTime;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPrice(double price) {
    this.price = price;
  }
}
