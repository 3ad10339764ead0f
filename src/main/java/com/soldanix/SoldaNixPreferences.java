/*
 * Persists SDK settings, user details and UI flags in one private SharedPreferences file, through
 * a single editor created at construction. Every setter writes its keys and calls apply, which
 * updates the in-memory values at once and writes to disk in the background. Readers return fixed
 * defaults for missing keys: false for flags, 0 for longs, "" for strings and an empty set for
 * action names. The two user-settings visibility flags combine a local override with a
 * server-provided key, and the override wins when present.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

@Deprecated
public class SoldaNixPreferences {

    private static final String USER_CARE_PREF = "com.soldanix.settings";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    /**
     * The lint suppression is needed because the editor is kept as a field and each setter
     * finishes its writes with apply, instead of committing here.
     */
    @SuppressLint("CommitPrefEdits")
    public SoldaNixPreferences(Context context) {
        preferences = context.getSharedPreferences(USER_CARE_PREF, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }


    public void setCookies(String cookies) {
        editor.putString("Cookies", cookies);
        editor.apply();
    }

    @Deprecated
    public void setDeviceId(String deviceId) {
        editor.putString("device_id", deviceId);
        editor.apply();
    }

    public void setPushToken(String token) {
        editor.putString("push_token", token);
        editor.apply();
    }

    public void setAppId(long appId) {
        editor.putLong("encrypted_app_id", appId);
        editor.apply();
    }

    /**
     * Returns 0 when no app id has been stored.
     */
    public long getAppId() {
        return preferences.getLong("encrypted_app_id", 0);
    }


    /**
     * Stores the three values under first_name, last_name and email; hasFirstName reads the first
     * of them back.
     */
    public void setUserDetails(String firstName, String lastName, String email) {
        saveString("first_name", firstName);
        saveString("last_name", lastName);
        saveString("email", email);
    }

    private void saveString(String key, String val) {
        editor.putString(key, val);
        editor.apply();
    }

    public void setCacheMode(String cacheMode) {
        editor.putString("uc_cache_mode", cacheMode);
        editor.apply();
    }

    public void setCrashEventJson(String json) {
        editor.putString("crash_event_json", json);
        editor.apply();
    }

    public void setCacheSize(long cacheSize) {
        editor.putLong("uc_cache_size", cacheSize);
        editor.apply();
    }

    public void setTicketsFetched(boolean myTicketsFetched) {
        editor.putBoolean("my_tickets_fetched", myTicketsFetched);
        editor.apply();
    }

    /**
     * Writes exactly as saveFlag does, so isFlagSet and isFlagEnabled both read values stored by
     * either method.
     */
    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean isFlagSet(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setLandingPageCached(boolean landingPageCached) {
        editor.putBoolean("uc_landing_page_is_cached", landingPageCached);
        editor.apply();
    }

    public boolean isLandingPageCached() {
        return preferences.getBoolean("uc_landing_page_is_cached", false);
    }

    public void saveFlag(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean isFlagEnabled(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setFaqSearchClicked(boolean faqSearchClicked) {
        editor.putBoolean("faq_search_clicked", faqSearchClicked);
        editor.apply();
    }

    public boolean isFaqSearchClicked() {
        return preferences.getBoolean("faq_search_clicked", false);
    }

    /**
     * Null removes the local override so that shouldShowUserSettings falls back to the server key;
     * true or false stores the override.
     */
    public void setShowUserSettings(Boolean show) {
        if (show == null) {
            editor.remove("uc_should_show_user_settings");
        } else {
            editor.putBoolean("uc_should_show_user_settings", show);
        }
        editor.apply();
    }

    public void setShowUserSettingsButton(Boolean show) {
        if (show == null) {
            editor.remove("uc_should_show_user_settings_btn");
        } else {
            editor.putBoolean("uc_should_show_user_settings_btn", show);
        }
        editor.apply();
    }

    /**
     * Lookup order is the local override, then the "_srvr" key, then true. Example: after
     * setShowUserSettings(null), with the server key stored as false, this returns false.
     */
    public boolean shouldShowUserSettings() {
        if (preferences.contains("uc_should_show_user_settings")) {
            return preferences.getBoolean("uc_should_show_user_settings", true);
        } else if (preferences.contains("uc_should_show_user_settings_srvr")) {
            return preferences.getBoolean("uc_should_show_user_settings_srvr", true);
        }
        return true;
    }

    /**
     * Same precedence as shouldShowUserSettings, using the button keys.
     */
    public boolean shouldShowUserSettingsButton() {
        if (preferences.contains("uc_should_show_user_settings_btn")) {
            return preferences.getBoolean("uc_should_show_user_settings_btn", true);
        } else if (preferences.contains("uc_should_show_user_settings_btn_srvr")) {
            return preferences.getBoolean("uc_should_show_user_settings_btn_srvr", true);
        }
        return true;
    }

    /**
     * Relies on getValue returning "" for a missing key, so an absent name and an empty name both
     * count as no first name.
     */
    public boolean hasFirstName() {
        String firstName = getValue("first_name");
        return !TextUtils.isEmpty(firstName);
    }

    public void setActionNames(Set<String> actionNames) {
        editor.putStringSet("action_names", actionNames);
        editor.apply();
    }

    /**
     * A missing key returns a new empty HashSet rather than null.
     */
    public Set<String> getActionNames() {
        return preferences.getStringSet("action_names", new HashSet<String>());
    }

    public void setCustomProperties(String jsonString) {
        editor.putString("custom_properties", jsonString);
        editor.apply();
    }

    public void setEtagsMap(String json) {
        editor.putString("uc_etags_map", json);
        editor.apply();
    }

    public long getCacheSize() {
        return preferences.getLong("uc_cache_size", 0);
    }

    /**
     * Reads any string key and returns "" when the key is absent.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }
}
