/*
 * Keeps one shared session holding app settings, FAQ data, the customer app id, the session start
 * id and the customer. getInstance builds an empty session on first use and returns the same
 * object afterwards, while setInstance swaps in another one. Passing null to setInstance makes the
 * next getInstance build a fresh empty session. No field has a setter, so non-default values come
 * only from deserialization.
 */
package com.soldanix.models;

import com.google.gson.annotations.SerializedName;
import com.soldanix.faq.entities.FaqEntity;

import java.io.Serializable;

public class CareSession implements Serializable {

    private static CareSession instance;

    private CareSession() {
    }

    public static CareSession getInstance() {
        if (instance == null) {
            instance = new CareSession();
        }
        return instance;
    }

    public static void setInstance(CareSession instance) {
        CareSession.instance = instance;
    }

    @SerializedName("appSettings")
    private AppConfig appSettings = new AppConfig();
    @SerializedName("faqs")
    private FaqEntity faqs = new FaqEntity();
    @SerializedName("customerAppId")
    private long customerAppId;
    /**
     * Starts at -1 rather than 0 until deserialization supplies a value.
     */
    @SerializedName("sessionStartId")
    private long sessionStartId = -1;
    /**
     * Unlike the other object fields it has no default, so getCustomer returns null until
     * deserialization sets it.
     */
    @SerializedName("customer")
    private Customer customer;

    public long getSessionStartId() {
        return sessionStartId;
    }

    public long getCustomerAppId() {
        return customerAppId;
    }

    public AppConfig getAppSettings() {
        return appSettings;
    }

    public FaqEntity getFaqs() {
        return faqs;
    }

    public Customer getCustomer() {
        return customer;
    }
}
