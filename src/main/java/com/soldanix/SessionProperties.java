/*
 * Builds the string map of device, app and customer properties describing a session. create makes
 * an instance and fills it in one pass; the add methods all write into the shared properties map,
 * so when two write the same key the later call wins. The Context-dependent helpers also read
 * stored values and the SoldaNix singleton's configuration and preferences, and need initialize to
 * have set those fields first.
 */
package com.soldanix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanix.system.Configuration;
import com.soldanix.system.PreferenceStorage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class SessionProperties {

    /**
     * Keys are sent as given; values may be null, since reg_id is stored even when no push token
     * is saved.
     */
    private HashMap<String, String> properties;
    private SoldaNixPreferences storage;
    private Configuration configuration;
    private PreferenceStorage preferences;


    public static SessionProperties create(Context context) {
        SessionProperties sp = new SessionProperties();
        sp.initialize(context);
        return sp;
    }

    /**
     * Entries that need a Context, stored preferences or the SoldaNix singleton are added only
     * when context is non-null. The OS, device, timezone and SDK entries are always present.
     */
    private SessionProperties initialize(Context context) {
        properties = new HashMap<>();

        // The fields storage, configuration and preferences are only set inside this branch, and
        // the add calls in it depend on them.
        if (context != null) {

            storage = new SoldaNixPreferences(context);

            SoldaNix ucInstance = SoldaNix.getInstance();

            configuration = ucInstance.getConfiguration();
            preferences = ucInstance.getUcPreferences();

            addDeviceType();
            addAppVersion(context);
            addDpid();
            addNameAndEmail();
            // Runs after addNameAndEmail, so a custom first_name replaces the stored one; the
            // calls below run later and override custom keys of the same name, e.g. a custom "os"
            // ends up as "Android".
            addCustomProperties();
            addRegId();
            addAppId();
        }

        addOs();
        addOsVersion();
        addDeviceKind();
        addDeviceVendor();
        addTimezone();
        addSdkVersion();

        return this;
    }

    private void addCustomProperties() {
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        String propertiesGson = storage.getValue("custom_properties");

        Map<String, String> customProperties = new HashMap<>();
        // If parsing throws, the empty map stays; if no value is stored, Gson returns null, which
        // the check below skips.
        try {
            customProperties = new Gson().fromJson(propertiesGson, type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customProperties != null) {
            for (Map.Entry<String, String> entry : customProperties.entrySet()) {
                properties.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private void addNameAndEmail() {

        String firstName = storage.getValue("first_name");
        String lastName = storage.getValue("last_name");
        String email = storage.getValue("email");

        if (!TextUtils.isEmpty(firstName)) {
            properties.put("first_name", firstName);
        }

        if (!TextUtils.isEmpty(lastName)) {
            properties.put("last_name", lastName);
        }

        if (!TextUtils.isEmpty(email)) {
            properties.put("email", email);
        }
    }

    /**
     * Returns the live map, not a copy, so later setNoSession calls show up in it.
     */
    public HashMap<String, String> getProperties() {
        return properties;
    }

    public SessionProperties setNoSession(boolean noSession) {
        // Stored as the text "true" or "false".
        properties.put("no_session", Boolean.toString(noSession));
        return this;
    }

    private void addRegId() {
        String pushToken = storage.getValue("push_token");
        properties.put("reg_id", pushToken);
    }

    private void addDeviceKind() {
        String deviceKind = Build.MODEL;
        properties.put("device_kind", deviceKind);
    }

    private void addOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        properties.put("os_ver", osVersion);
    }

    private void addDeviceVendor() {
        String vendor = Build.MANUFACTURER;
        properties.put("device_vendor", vendor);
    }

    private void addDpid() {
        properties.put("dpid", preferences.getDeviceId());
    }

    private void addOs() {
        properties.put("os", "Android");
    }

    private void addAppId() {
        properties.put("app_id", configuration.getAppId());
    }

    private void addDeviceType() {
        properties.put("device_type", preferences.getDeviceType());
    }

    private void addTimezone() {
        TimeZone tz = TimeZone.getDefault();
        String timezone = tz.getID();
        // Stores the zone ID, such as "Europe/Berlin", not an offset.
        properties.put("timezone", timezone);
    }

    private void addSdkVersion() {
        // Fixed literal, independent of the host app's version.
        properties.put("sdkVersion", "1.0.16.1");
    }

    private void addAppVersion(@NonNull Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String version = "";
            // An app without a versionName still gets appVersion as an empty string.
            if (pInfo != null && pInfo.versionName != null) {
                version = pInfo.versionName;
            }
            properties.put("appVersion", version);
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }
    }
}
