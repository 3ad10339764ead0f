/*
 * Builds the JSON bodies for event requests. Each event object gets the device location, the
 * encrypted app id from settings and a UTC timestamp, then Gson serializes it. Crash JSON is built
 * when setCrashStack is called and saved in settings; a later "crash" request reads that saved
 * text. Purchase, FAQ and custom events use data set beforehand with setPurchaseEvent,
 * addSkuDetails, setExtraMetrics and setUserId. Purchase and FAQ data are cleared once used, while
 * the user id stays. After a successful send, resetSessionOnEvent and clearCrashEvent reset the
 * stored session start and crash JSON.
 */
package com.soldanix.events;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.soldanix.CrashEvent;
import com.soldanix.CustomEvent;
import com.soldanix.BaseEvent;
import com.soldanix.CrashData;
import com.soldanix.Dimensions;
import com.soldanix.EventLocation;
import com.soldanix.FaqReadEvent;
import com.soldanix.FinishedEvent;
import com.soldanix.Coordinates;
import com.soldanix.PurchaseData;
import com.soldanix.PurchaseEvent;
import com.soldanix.SettingsStore;
import com.soldanix.SkuInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EventRequestBuilder {

    private static final String TAG = EventRequestBuilder.class.getSimpleName();

    private Context context;

    /**
     * Stack trace text that buildCrashJson puts in the crash data when the manifest holds no API
     * key.
     */
    private String crashStack;

    private SettingsStore preferences;

    /**
     * Category id and FAQ id for the next faq_read event; null again once an event used them.
     */
    private Dimensions extraMetrics;

    /**
     * Sent as custom data in every custom event until setUserId replaces it.
     */
    private String userId;

    /**
     * Product and transaction of the next purchase event, matched against the SKU list by product
     * id.
     */
    private PurchaseData purchaseEvent;

    /**
     * Filled by addSkuDetails and emptied, together with purchaseEvent, when a purchase event is
     * built with purchase data set.
     */
    private ArrayList<SkuInfo> skuDetailsList = new ArrayList<>();

    public EventRequestBuilder(Context context) {
        this.context = context;
        this.preferences = new SettingsStore(context);
    }


    /**
     * Names are matched exactly, so any other name, for example "level_up", builds a custom event.
     * "purchased" and "purchase_failed" build the same body, and only the request's event name
     * tells them apart. timePassed is used only for sessions.
     */
    public String buildEventJson(String eventName, long timePassed) {
        String jsonRequest;
        switch (eventName) {
            case "crash":
                jsonRequest = preferences.getString("crash_event_json");
                break;
            case "session":
                jsonRequest = buildSessionJson(new FinishedEvent(), timePassed);
                break;
            case "purchased":
            case "purchase_failed":
                jsonRequest = buildPurchaseJson(new PurchaseEvent());
                break;
            case "faq_read":
                jsonRequest = buildFaqReadJson(new FaqReadEvent());
                break;
            default:
                jsonRequest = buildDefaultJson(new CustomEvent());
                break;
        }
        return jsonRequest;
    }


    private String buildSessionJson(FinishedEvent completionEvent, long totalSessionDuration) {
        completionEvent.setLocationData(buildDeviceInfo());
        completionEvent.setCustomerAppId(preferences.getEncryptedAppId());
        // The finished time is now minus the session duration, so a duration of 10000 ms stamps
        // the session as finished 10 seconds ago.
        completionEvent.setFinished(formatTimeAgo(totalSessionDuration));
        return toJson(completionEvent);
    }

    private String buildDefaultJson(CustomEvent customEvent) {
        customEvent.setLocationData(buildDeviceInfo());
        customEvent.setCustomerAppId(preferences.getEncryptedAppId());
        customEvent.setTimestamp(formatTimeAgo(0));
        customEvent.setCustomData(userId);
        return toJson(customEvent);
    }

    /**
     * With an API key in the manifest metadata, only the key is sent, typed Crashlytics, and the
     * stack trace is left out. Otherwise the stack trace is sent, typed Soldanix.
     */
    private String buildCrashJson(CrashEvent crashEvent) {
        CrashData stackTraceReport = new CrashData();
        crashEvent.setLocationData(buildDeviceInfo());
        crashEvent.setCustomerAppId(preferences.getEncryptedAppId());
        // The metadata is read again for each call, so with a key present it is looked up twice
        // here.
        if (!TextUtils.isEmpty(getFabricApiKey())) {
            stackTraceReport.setCrashlyticsKey(getFabricApiKey());
            crashEvent.setType("Crashlytics");
        } else {
            crashEvent.setType("Soldanix");
            stackTraceReport.setStacktrace(crashStack);
        }
        crashEvent.setCrashData(stackTraceReport);
        crashEvent.setTimestamp(formatTimeAgo(0));
        return toJson(crashEvent);
    }

    private String getFabricApiKey() {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package info or its metadata bundle is missing, or when the metadata has
        // no io.fabric.ApiKey entry.
        return (appInfo != null && appInfo.metaData != null) ? appInfo.metaData.getString("io.fabric.ApiKey") : null;
    }

    public void setCrashStack(String crashStack) {
        this.crashStack = crashStack;
        // The crash JSON is built and saved at once, so its timestamp and location are from this
        // call, not from when trackCrash later sends the saved text.
        preferences.setCrashEventJson(buildCrashJson(new CrashEvent()));
    }

    @NonNull
    private EventLocation buildDeviceInfo() {
        EventLocation locationData = new EventLocation();
        Coordinates locationPoint = new Coordinates();
        // With no location available the list is empty, so the coordinates are sent as an empty
        // list.
        locationPoint.setCoordinates(getDeviceLocation());
        locationData.setLocation(locationPoint);
        return locationData;
    }


    private String buildPurchaseJson(PurchaseEvent purchaseEvent) {
        purchaseEvent.setLocationData(buildDeviceInfo());
        purchaseEvent.setTimestamp(formatTimeAgo(0));
        purchaseEvent.setCustomerAppId(preferences.getEncryptedAppId());
        // SKU details are looked up only after setPurchaseEvent supplied a purchase. Without one,
        // the event carries only location, timestamp and app id, and the SKU list is kept.
        if (this.purchaseEvent != null && skuDetailsList != null) {
            attachSkuDetails(purchaseEvent);
        }
        return toJson(purchaseEvent);
    }

    private String buildFaqReadJson(FaqReadEvent faqEvent) {
        faqEvent.setCustomerAppId(preferences.getEncryptedAppId());
        faqEvent.setLocationData(buildDeviceInfo());
        faqEvent.setTimestamp(formatTimeAgo(0));
        if (extraMetrics != null) {
            faqEvent.setFaq(extraMetrics);
            // Cleared after one use, so a second faq_read without a new setExtraMetrics sends no
            // FAQ data.
            extraMetrics = null;
        }
        return toJson(faqEvent);
    }

    private String toJson(BaseEvent event) {
        String jsonRequest = new Gson().toJson(event);
        Log.i(TAG, "jsonRequest = " + jsonRequest);
        return jsonRequest;
    }

    private void attachSkuDetails(PurchaseEvent purchaseEvent) {
        for (SkuInfo skuDetails : skuDetailsList) {
            // Every SKU with the purchase's product id overwrites the fields, so the last match
            // added wins. If none matches, title, price and transaction stay unset. Either way the
            // purchase and the whole SKU list are cleared below.
            if (this.purchaseEvent.getProductId().equals(skuDetails.getProductId())) {
                purchaseEvent.setTitle(skuDetails.getTitle());
                purchaseEvent.setPrice(parsePrice(skuDetails));
                purchaseEvent.setPriceCurrency(skuDetails.getPriceCurrency());
                purchaseEvent.setProductId(this.purchaseEvent.getProductId());
                purchaseEvent.setTransactionId(this.purchaseEvent.getTransactionId());
                purchaseEvent.setTransactionTime(formatTimestamp(this.purchaseEvent.getTransactionTime()));
            }
        }
        this.purchaseEvent = null;
        skuDetailsList.clear();
    }


    public void resetSessionOnEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName) && eventName.equalsIgnoreCase("session")) {
            // With the start id at 0, EventsManager skips session events until the id is nonzero
            // again.
            preferences.setSessionStartId(0L);
        }
    }

    public void clearCrashEvent(String eventName) {
        if (!TextUtils.isEmpty(eventName) && eventName.equalsIgnoreCase("crash")) {
            // Once the stored crash JSON is empty, a later crash request has no body and
            // EventsManager sends nothing.
            preferences.setCrashEventJson("");
        }
    }

    public void setPurchaseEvent(PurchaseData purchaseEvent) {
        this.purchaseEvent = purchaseEvent;
    }

    public void setExtraMetrics(int categoryId, int faqId) {
        extraMetrics = new Dimensions();
        extraMetrics.setFirstValue(categoryId);
        extraMetrics.setSecondValue(faqId);
    }

    public void addSkuDetails(String productId, String title, String price, String priceCurrency) {
        SkuInfo skuDetails = new SkuInfo(productId, title, price, priceCurrency);
        this.skuDetailsList.add(skuDetails);
    }

    public void setUserId(String guid) {
        this.userId = guid;
    }

    // Strips the currency from the price text and parses the rest as a number.
    private double parsePrice(SkuInfo skuDetails) {
        double price = 0d;
        String parsedPrice = null;
        // Parsing happens only if the price text contains the currency text. For example,
        // "4.99USD" with "USD" becomes "4.99", which parses to 4.99. "4,99 €" with "EUR" is not
        // parsed, so the price is 0.
        if (skuDetails.getPrice().contains(skuDetails.getPriceCurrency())) {
            parsedPrice = skuDetails.getPrice().replace(skuDetails.getPriceCurrency(), "");
        }
        if (parsedPrice != null) {
            try {
                // Double.valueOf trims surrounding spaces, so "4.99 " still parses; text that is
                // not a number leaves the price at 0.
                price = Double.valueOf(parsedPrice);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
        return price;
    }

    @NonNull
    private String formatTimestamp(long timestamp) {
        // The transaction time is taken as milliseconds since the epoch.
        SimpleDateFormat isoDateFormat = createDateFormat();
        Date date = new Date(timestamp);
        return isoDateFormat.format(date);
    }

    @NonNull
    private String formatTimeAgo(long timePassed) {
        Calendar calendar = Calendar.getInstance();
        long currentDateTime = System.currentTimeMillis();
        // Now minus timePassed: 0 gives the current time, and for trackSessionEvent the duration
        // is now minus lastActiveTime, so the result is lastActiveTime itself.
        calendar.setTimeInMillis(currentDateTime - timePassed);
        SimpleDateFormat isoDateFormat = createDateFormat();
        return isoDateFormat.format(calendar.getTime());
    }

    @NonNull
    private SimpleDateFormat createDateFormat() {
        // The literal 'Z' matches the output because the next line sets the format's time zone to
        // UTC.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return isoDateFormat;
    }

    private List<Double> getDeviceLocation() {
        List<Double> location = new ArrayList<>();
        // Each event creates a new tracker, which registers for updates and reads the last known
        // location at once; the list holds latitude, then longitude.
        LocationTracker tracker = new LocationTracker(context);
        if (tracker.isLocationAvailable()) {
            double latitude = tracker.getLatitude();
            double longitude = tracker.getLongitude();
            location.add(latitude);
            location.add(longitude);
        }
        return location;
    }

}
