/*
 * Holds a store product's details for an order. The platform is fixed when the object is built,
 * every other field is set one by one, and the copy constructor builds an equal record from
 * another.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * A product as its store describes it: id, type, price and its text, the store's own JSON, and
 * when it was read. Kept with the order, so it is saved and read by Gson.
 */
public class PurchaseProductDetails {

    /**
     * Set only by the constructors; there is no setter, so a record keeps its platform.
     */
    private PlatformInfo.Platform platform;
    private String productId;
    private String type;
    private String price;
    private String title;
    private String description;
    private String jsonData;
    /**
     * Both start as the empty string, and their setters turn null into it, so along those paths
     * the getters give "" rather than null.
     */
    private String currencyCode = "";
    private String priceMicros = "";
    private int purchaseType;
    private long timestamp;

    /**
     * productId starts as null, so isVaild is false until setProductId gives a non-empty id.
     */
    public PurchaseProductDetails(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    /**
     * Copies all eleven fields. Later setter calls on either record replace only that record's own
     * fields, so changing one never changes the other.
     */
    public PurchaseProductDetails(PurchaseProductDetails other) {
        this.platform = other.platform;
        this.productId = other.productId;
        this.type = other.type;
        this.price = other.price;
        this.title = other.title;
        this.description = other.description;
        this.jsonData = other.jsonData;
        this.currencyCode = other.currencyCode;
        this.priceMicros = other.priceMicros;
        this.purchaseType = other.purchaseType;
        this.timestamp = other.timestamp;
    }

    /** True when the store named the product. */
    public boolean isVaild() {
        // An empty id counts as absent too: both null and "" give false.
        return productId != null && !productId.isEmpty();
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode == null ? "" : currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(String priceMicros) {
        this.priceMicros = priceMicros == null ? "" : priceMicros;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints every field except title, description and jsonData.
        return "PurchaseProductDetails{platform=" + platform + ", productId=" + productId + ", type=" + type
                + ", price=" + price + ", currencyCode=" + currencyCode + ", priceMicros=" + priceMicros
                + ", purchaseType=" + purchaseType + ", timestamp=" + timestamp + "}";
    }
}
