package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Purchase event body, sent with the field names given in SerializedName. price and customerAppId
 * are 0 unless set. price is a double, so amounts carry floating-point rounding. Times stay as
 * strings in whatever format the caller sets.
 */
public class PurchaseEvent extends EventBase {

    @SerializedName("price")
    private double price;
    @SerializedName("customerAppId")
    private long customerAppId;
    @SerializedName("priceCurrency")
    private String priceCurrency;
    @SerializedName("transactionId")
    private String transactionId;
    @SerializedName("title")
    private String title;
    @SerializedName("productId")
    private String productId;
    @SerializedName("transactionTime")
    private String transactionTime;
    @SerializedName("timestamp")
    private String timestamp;

    public PurchaseEvent() {}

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
