/*
 * Holds four strings of store data about one product, fixed at construction. productId is what
 * joins it to a PurchaseData. price is kept as text and is never parsed into a number here.
 */
package com.soldanix;

/**
 * The store's details of a product, as the host hands them in; price is the store's price text.
 */
public class SkuInfo {
  /**
   * Same key as PurchaseData.getProductId.
   */
  private final String productId;
  private final String title;
  private final String price;
  private final String priceCurrency;

  public SkuInfo(String productId, String title, String price, String priceCurrency) {
    this.productId = productId;
    this.title = title;
    this.price = price;
    this.priceCurrency = priceCurrency;
  }

  public String getProductId() {
    return productId;
  }

  public String getTitle() {
    return title;
  }

  public String getPrice() {
    return price;
  }

  public String getPriceCurrency() {
    return priceCurrency;
  }
}
