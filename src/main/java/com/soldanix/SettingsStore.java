/*
 * Wraps the private SharedPreferences file "com.soldanix.settings" with typed setters and getters
 * for persisted SDK values: cookies, identifiers, keys, user details, flags and stored JSON. Every
 * setter puts one value through the editor created in the constructor and calls apply, so the
 * change is visible in memory at once and written to disk asynchronously. Instances share state
 * only through that file, so a value saved through one SettingsStore is readable from any other.
 * getString is the generic reader for keys without a typed getter.
 */
package com.soldanix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class SettingsStore {

    private SharedPreferences prefs;
    /**
     * One editor is reused by all setters; since every put is followed straight away by apply, no
     * edit stays pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * The lint suppression covers creating the editor here without committing; each setter applies
     * its own change.
     */
    @SuppressLint("CommitPrefEdits")
    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("com.soldanix.settings", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void setCookies(String cookies) {
        editor.putString("Cookies", cookies);
        editor.apply();
    }

    public void setDeviceId(String deviceId) {
        editor.putString("device_id", deviceId);
        editor.apply();
    }

    public void setETag(String etag){
        editor.putString("ETag", etag);
        editor.apply();
    }

    public void setPushToken(String token) {
        editor.putString("push_token", token);
        editor.apply();
    }

    public void setAppKey(String appKey) {
        editor.putString("app_key", appKey);
        editor.apply();
    }

    /**
     * Stored as a long; getEncryptedAppId returns 0 when it was never set.
     */
    public void setEncryptedAppId(long encryptedAppId) {
        editor.putLong("encrypted_app_id", encryptedAppId);
        editor.apply();
    }

    public long getEncryptedAppId() {
        return prefs.getLong("encrypted_app_id", 0L);
    }

    public void setUserId(String userId) {
        editor.putString("user_id", userId);
        editor.apply();
    }

    public void setInitDevice(String initDevice) {
        editor.putString("init_device", initDevice);
        editor.apply();
    }

    /**
     * Each of the three values gets its own apply, so they are written as three separate edits
     * rather than one batch.
     */
    public void setUserInfo(String firstName, String lastName, String email) {
        saveString("first_name", firstName);
        saveString("last_name", lastName);
        saveString("email", email);
    }

    private void saveString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    public void setClientDataKey(String clientDataKey) {
        editor.putString("client_data_key", clientDataKey);
        editor.apply();
    }

    public void setCrashEventJson(String crashEventJson) {
        editor.putString("crash_event_json", crashEventJson);
        editor.apply();
    }

    public void setSessionStartId(long sessionStartId) {
        editor.putLong("session_start_id", sessionStartId);
        editor.apply();
    }

    public void setMyTicketsFetched (boolean fetched) {
        editor.putBoolean("my_tickets_fetched", fetched);
        editor.apply();
    }

    public boolean isMyTicketsFetched() {
        return prefs.getBoolean("my_tickets_fetched", false);
    }

    public void setFaqSearchClicked (boolean faqSearchClicked) {
        editor.putBoolean("faq_search_clicked", faqSearchClicked);
        editor.apply();
    }

    public boolean isFaqSearchClicked() {
        return prefs.getBoolean("faq_search_clicked", false);
    }

    public void setMessagingFaqWasSent(boolean messagingFaqWasSent) {
        editor.putBoolean("messaging_faq_was_sent", messagingFaqWasSent);
        editor.apply();
    }

    public boolean isMessagingFaqWasSent() {
        return prefs.getBoolean("messaging_faq_was_sent", false);
    }

    /**
     * A missing key and an empty name both count as empty, because getString turns a missing key
     * into an empty string.
     */
    public boolean isFirstNameEmpty() {
        return TextUtils.isEmpty(getString("first_name"));
    }

    public void setActionNames(Set<String> actionNames) {
        editor.putStringSet("action_names", actionNames);
        editor.apply();
    }

    public Set<String> getActionNames() {
        // A new empty HashSet is returned when no set was stored.
        return prefs.getStringSet("action_names", new HashSet<String>());
    }

    public void setCustomProperties(String customProperties) {
        editor.putString("custom_properties", customProperties);
        editor.apply();
    }

    /**
     * Returns 0 when no session start was recorded.
     */
    public long getSessionStartId() {
        return prefs.getLong("session_start_id", 0L);
    }

    /**
     * Used for keys without a typed getter, such as "Cookies" and "client_data_key"; a missing key
     * yields an empty string.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
