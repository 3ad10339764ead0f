/*
 * Holds a product id, a transaction id and a transaction time, all fixed at construction. The
 * product id is the value that matches it to a SkuInfo.
 */
package com.soldanix;

/**
 * A purchase waiting to be sent: it is joined with the stored SKU details of its product.
 */
public class PurchaseData {
  private final String productId;
  private final String transactionId;
  private final long transactionTime;

  public PurchaseData(String productId, String transactionId, long transactionTime) {
    this.productId = productId;
    this.transactionId = transactionId;
    this.transactionTime = transactionTime;
  }

  public String getProductId() {
    return productId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public long getTransactionTime() {
    return transactionTime;
  }
}
