/*
 * Persists the agent's state in the private SharedPreferences file "com.soldanix.settings", read
 * and written through an RxSharedPreferences wrapper. Most values follow one pattern: a field
 * caches the value, the getter loads it from its key only while the field is unset, and the setter
 * writes the key (deleting it for a null string) and then updates the field. Device id and device
 * type are derived through DeviceIdUtils on first need and stored when non-empty. clear wipes the
 * file and resets the caches so the next getters read the emptied store.
 */
package com.soldanix.system;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.f2prateek.rx.preferences.Preference;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.soldanix.DeviceIdUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.managers.AppForegroundMonitor.ActivityCreatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SoldaNix agent preference storage
 */
public class PreferenceStorage {

    /**
     * Both views wrap the same file: rxPreferences serves the typed keys, while getUserAttributes
     * and clear use sharedPreferences directly.
     */
    private final RxSharedPreferences rxPreferences;
    private final SharedPreferences sharedPreferences;

    private final Context context;
    /**
     * Supplies the device id mode for getDeviceId and the customer id for getUserId, which returns
     * null when this is null.
     */
    private final Configuration configuration;

    public PreferenceStorage(Context context, Configuration configuration) {
        this.context = context;
        this.configuration = configuration;

        sharedPreferences =
                context.getSharedPreferences("com.soldanix.settings", Context.MODE_PRIVATE);

        rxPreferences =
                RxSharedPreferences.create(sharedPreferences);

    }

    public RxSharedPreferences getPreferences() {
        return rxPreferences;
    }

    //region Session cookies

    private String cookies;

    @SuppressWarnings("unchecked")
    @Nullable
    protected synchronized String getCookies() {
        // An empty cached string counts as unset, so an empty value is reread from storage on each
        // call.
        if (cookies == null || cookies.isEmpty()) {
            Preference<String> preference =
                    rxPreferences.getString("Cookies");
            if (preference != null && preference.isSet()) {
                cookies = preference.get();
            }
        }

        return cookies;
    }

    @SuppressWarnings("unchecked")
    protected synchronized void setCookies(@Nullable String s) {
        if (cookies != s) {
            Preference<String> preference =
                    rxPreferences.getString("Cookies");
            if (preference != null) {
                if (s == null) {
                    preference.delete();
                } else {
                    preference.set(s);
                }
            }
        }
        cookies = s;
    }

    //endregion

    private String deviceType;
    /**
     * Set once the listener has reached a preference object; after that the callback does nothing.
     */
    private boolean deviceTypeResolved;
    private ActivityCreatedListener activityCallback;

    /**
     * Lazily builds one listener; on the first activity it derives the device type from that
     * activity and stores it, unless the key already holds a value, and only in that case does it
     * also fill deviceType.
     */
    public ActivityCreatedListener getActivityCallback() {
        if (activityCallback == null) {
            activityCallback =
                    new ActivityCreatedListener() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onActivityCreated(Activity activity) {
                            if (!deviceTypeResolved) {
                                Preference<String> preference =
                                        rxPreferences.getString("device_type");
                                if (preference != null) {
                                    if (!preference.isSet()) {
                                        deviceType =
                                                DeviceIdUtils.getDeviceType(activity);
                                        preference.set(deviceType);
                                    }

                                    // Marked resolved even when the key was already set, so an
                                    // existing stored type is never derived again from an
                                    // activity.
                                    deviceTypeResolved = true;
                                }
                            }
                        }
                    };
        }

        return activityCallback;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public synchronized String getDeviceType() {
        // With nothing cached, a stored value wins; otherwise the type is derived from the context
        // and stored only when non-empty, so a null or empty result is derived again on the next
        // call.
        if (deviceType == null || deviceType.isEmpty()) {
            Preference<String> preference =
                    rxPreferences.getString("device_type");
            if (preference != null && preference.isSet()) {
                deviceType = preference.get();
            } else {
                deviceType = DeviceIdUtils.getDeviceType(context);

                if (deviceType != null && !deviceType.isEmpty()) {
                    if (preference != null) {
                        preference.set(deviceType);
                    }
                }
            }
        }

        return deviceType;
    }

    //region Active Timestamp

    private Long activeTimestampLast;
    @SuppressWarnings("unchecked")
    protected synchronized long getActiveTimestampLast() {
        // Nothing stored yields -1, and any value of 0 or below is logged; AppKillerWatchDog and
        // SessionTracker pass the value on unchanged.
        if (activeTimestampLast == null) {
            Preference<Long> preference =
                    rxPreferences.getLong("active_timestamp_last");
            if (preference != null && preference.isSet()) {
                activeTimestampLast = preference.get();
            }
        }

        final long res =
                activeTimestampLast == null ? -1 : activeTimestampLast;
        if (res <= 0) {
            PrettyLogger.info(" activeTimeStampLast <= 0 ");
        }

        return res;
    }

    @SuppressWarnings("unchecked")
    protected synchronized void setActiveTimestampLast(long aTimeStampLast) {
        if (activeTimestampLast != Long.valueOf(aTimeStampLast)) {
            Preference<Long> preference =
                    rxPreferences.getLong("active_timestamp_last");
            if (preference != null) {
                preference.set(aTimeStampLast);
            }
        }

        activeTimestampLast = aTimeStampLast;
    }

    //endregion

    //region ETag

    private String etag;

    @SuppressWarnings("unchecked")
    @Nullable
    protected synchronized String getEtag() {
        if (etag == null) {
            Preference<String> preference =
                    rxPreferences.getString("ETag");
            if (preference != null && preference.isSet()) {
                etag = preference.get();
            }
        }

        return etag;
    }

    @SuppressWarnings("unchecked")
    protected synchronized void setEtag(@Nullable String s) {
        if (etag != s) {
            Preference<String> preference =
                    rxPreferences.getString("ETag");

            if (preference != null) {
                if (s == null) {
                    preference.delete();
                } else {
                    preference.set(s);
                }
            }
        }
        etag = s;
    }

    //endregion

    //region Session Start Id

    private long sessionStartId;
    @SuppressWarnings("unchecked")
    protected synchronized long getSessionStartId() {
        // Each call rereads storage, as the events side clears the id there directly.
        Preference<Long> preference =
                rxPreferences.getLong("session_start_id");
        // An absent key reads as 0.
        sessionStartId = preference != null && preference.isSet() ? preference.get() : 0;

        return sessionStartId;
    }

    @SuppressWarnings("unchecked")
    protected synchronized void setSessionStartId(long timeStamp) {
        // The comparison uses a fresh read from storage, so a key cleared elsewhere is written
        // again even if the cached field already matches.
        if (getSessionStartId() != timeStamp) {
            Preference<Long> preference =
                    rxPreferences.getLong("session_start_id");
            if (preference != null) {
                // 0 or below deletes the key. clearSessionStart's -1 therefore erases the stored
                // session start.
                if (timeStamp <= 0) {
                    preference.delete();
                } else {
                    preference.set(timeStamp);
                }
            }
        }

        // After a delete the field holds the argument, for example -1, but the next
        // getSessionStartId rereads and returns 0.
        sessionStartId = timeStamp;
    }

    //endregion

    //region Device Id

    private String deviceId;
    @SuppressWarnings("unchecked")
    @Nullable
    public synchronized String getDeviceId() {
        // A stored id always wins over a newly derived one, so changing the configuration's
        // DeviceIdMode later does not change an id already saved.
        if (deviceId == null) {
            final Preference<String> preference =
                    rxPreferences.getString("device_id");
            if (preference != null && preference.isSet()) {
                deviceId = preference.get();
            } else {
                deviceId = DeviceIdUtils.getDeviceId(configuration.getDeviceIdMode(), context);
                // A null result is not cached and is derived again on the next call; an empty one
                // is cached in memory but never stored.
                if (deviceId != null && !deviceId.isEmpty()) {
                    if (preference != null) {
                        preference.set(deviceId);
                    }
                }
            }
        }

        return deviceId;
    }

    //endregion

    private String extraString;

    //region Action

    private Boolean appWasKilled;

    @SuppressWarnings("unchecked")
    public synchronized boolean isAppWasKilled() {
        if (appWasKilled == null) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_app_was_killed");

            if (pref != null && pref.isSet()) {
                appWasKilled = pref.get();
            }
        }

        // Returns false while nothing is stored, and a null cache is loaded again on the next
        // call.
        return appWasKilled != null && appWasKilled;
    }

    @SuppressWarnings("unchecked")
    public synchronized void setAppWasKilled(boolean killed) {
        // Boolean.valueOf and autoboxing both yield the shared TRUE and FALSE instances, so this
        // test skips the write exactly when the cached flag already equals the argument; a null
        // cache always writes.
        if (appWasKilled != Boolean.valueOf(killed)) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_app_was_killed");

            if (pref != null) {
                pref.set(killed);
            }
        }

        appWasKilled = killed;
    }

    private Boolean ticketsExist;

    @SuppressWarnings("unchecked")
    public synchronized boolean isTicketsExist() {
        if (ticketsExist == null) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_tickets_exist");

            if (pref != null && pref.isSet()) {
                ticketsExist = pref.get();
            }
        }

        // Follows the same lazy pattern as the killed flag: false until a value is stored.
        return ticketsExist != null && ticketsExist;
    }

    @SuppressWarnings("unchecked")
    public synchronized void setTicketsExist(boolean exist) {
        if (ticketsExist != Boolean.valueOf(exist)) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_tickets_exist");

            if (pref != null) {
                pref.set(exist);
            }
        }

        ticketsExist = exist;
    }

    //endregion

    //region Crashlytics

    private String crashlyticsIdKey;

    @Nullable
    public String getCrashlyticsIdKey() {
        // Cached after the first stored value is found; until then each call rereads the key.
        if (crashlyticsIdKey == null) {
            Preference<String> pref =
                    rxPreferences.getString("crashlytics_id_key");
            if (pref != null && pref.isSet()) {
                crashlyticsIdKey = pref.get();
            }
        }

        return crashlyticsIdKey;
    }

    @SuppressWarnings("unchecked")
    public void setCrashlyticsIdKey(@Nullable String code) {
        // Null deletes the key; any other code, an empty one included, is stored as is.
        if (crashlyticsIdKey != code) {
            Preference<String> pref =
                    rxPreferences.getString("crashlytics_id_key");
            if (pref != null) {
                if (code == null) {
                    pref.delete();
                } else {
                    pref.set(code);
                }
            }
        }
        crashlyticsIdKey = code;
    }

    //endregion

    //region System Account

    private String firstName;
    private String lastName;
    private String email;

    /**
     * These three setters keep the name and email keys that getUserAttributes reads directly;
     * SessionManager.clearUserInfo passes empty strings, which are stored rather than deleted and
     * then skipped by getUserAttributes.
     */
    public void setFirstName(@Nullable String s) {
        if (firstName != s) {
            Preference<String> preference =
                    rxPreferences.getString("first_name");
            if (preference != null) {
                if (s == null) {
                    preference.delete();
                } else {
                    preference.set(s);
                }
            }
        }

        firstName = s;
    }

    public void setLastName(@Nullable String s) {
        if (lastName != s) {
            Preference<String> preference =
                    rxPreferences.getString("last_name");
            if (preference != null) {
                if (s == null) {
                    preference.delete();
                } else {
                    preference.set(s);
                }
            }
        }

        lastName = s;
    }

    public void setEmail(@Nullable String s) {
        if (email != s) {
            Preference<String> preference =
                    rxPreferences.getString("email");
            if (preference != null) {
                if (s == null) {
                    preference.delete();
                } else {
                    preference.set(s);
                }
            }
        }

        email = s;
    }

    //endregion

    //region Chat tags

    private List<String> chatTags;

    @SuppressWarnings("unchecked")
    @Nullable
    public List<String> getChatTags() {
        // Copies the stored set into a new list, so the order follows the set's iteration order
        // rather than the order once passed to setChatTags.
        if (chatTags == null) {
            Preference<Set<String>> pref =
                    rxPreferences.getStringSet("chat_tags");
            if (pref != null && pref.isSet() && pref.get() != null) {
                chatTags =
                        new ArrayList<>(pref.get().size());
                for (String tag : pref.get()) {
                    chatTags.add(tag);
                }
            }
        }

        return chatTags;
    }

    public void setChatTags(@Nullable List<String> tags) {
        Preference<Set<String>> pref =
                rxPreferences.getStringSet("chat_tags");
        if (pref != null) {
            // Null or empty deletes the key; otherwise duplicates collapse in the HashSet, so
            // ["a", "a", "b"] is stored as two tags.
            if (tags == null || tags.isEmpty()) {
                pref.delete();
            } else {
                Set<String> tagSet =
                        new HashSet<>(tags.size());
                for (String tag : tags) {
                    tagSet.add(tag);
                }

                pref.set(tagSet);
            }
        }

        // The cache keeps the caller's own list, so later getChatTags calls in this process return
        // that list with its order and duplicates until clear.
        chatTags = tags;
    }

    //endregion

    //region Conf State Cookie

    private int appConfHashStateCookie = -1;
    private int appConfHashStateBackup = -1;
    private String advertisingGoogleId;

    @SuppressWarnings("unchecked")
    public int getAppConfHashStateCookie() {
        // Starts at -1, which triggers a reread from storage.
        if (appConfHashStateCookie == -1) {
            Preference<Integer> preference =
                    rxPreferences.getInteger("app_conf_hash_state_cookie");
            if (preference != null && preference.isSet()) {
                // A stored value of -1 cannot be told apart from unset, so it is reread on every
                // call.
                appConfHashStateCookie = preference.get();
            }
        }

        return appConfHashStateCookie;
    }

    public void setAppConfHashStateCookie(int hash) {
        // A plain int comparison, so an unchanged hash skips the write.
        if (appConfHashStateCookie != hash) {
            Preference<Integer> preference =
                    rxPreferences.getInteger("app_conf_hash_state_cookie");
            if (preference != null) {
                // Any hash is stored, negative ones too, so a restart finds the same state.
                preference.set(hash);
            }
        }

        appConfHashStateCookie = hash;
    }
    //endregion

    //region Advertising Id

    @Nullable
    public String getAdvertisingGoogleId() {
        // Follows the same lazy pattern as the other string keys: null until a value is stored.
        if (advertisingGoogleId == null) {
            Preference<String> preference =
                    rxPreferences.getString("advertising_google_id");
            if (preference != null  && preference.isSet()) {
                advertisingGoogleId = preference.get();
            }
        }

        return advertisingGoogleId;
    }

    @SuppressWarnings("unchecked")
    public void setAdvertisingGoogleId(@Nullable String s) {
        // Null deletes the key; the cache takes the argument either way.
        if (advertisingGoogleId != s) {
            Preference<String> preference =
                    rxPreferences.getString("advertising_google_id");
            if (preference != null) {
                if (s == null) {
                    preference.delete();
                } else {
                    preference.set(s);
                }
            }
        }
        advertisingGoogleId = s;
    }

    //endregion

    //region Need Reset Session

    private Boolean needResetSession;

    public synchronized boolean isNeedResetSession() {
        if (needResetSession == null) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_need_reset_session");
            if (pref != null && pref.isSet()) {
                needResetSession = pref.get();
            }
        }

        // False until the flag is stored; SessionManager.markNeedResetSession raises it and
        // clearSessionStart lowers it.
        return needResetSession != null && needResetSession;
    }

    @SuppressWarnings("unchecked")
    public synchronized void setNeedResetSession(boolean needReset) {
        if (needResetSession != Boolean.valueOf(needReset)) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_need_reset_session");
            if (pref != null) {
                pref.set(needReset);
            }
        }

        needResetSession = needReset;
    }

    //endregion

    //region Need Exist Ticket Request

    private Boolean needExistTicketRequest;

    public synchronized boolean isNeedExistTicketRequest() {
        if (needExistTicketRequest == null) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_need_exist_ticket_request", true);
            if (pref != null && pref.isSet()) {
                needExistTicketRequest = pref.get();
            }
        }

        return needExistTicketRequest != null && needExistTicketRequest;
    }

    @SuppressWarnings("unchecked")
    public synchronized void setNeedExistTicketRequest(boolean needRequest) {
        // Writes through like the other flags; SessionManager.resetSession sets it to true.
        if (needExistTicketRequest != Boolean.valueOf(needRequest)) {
            Preference<Boolean> pref =
                    rxPreferences.getBoolean("is_need_exist_ticket_request");
            if (pref != null) {
                pref.set(needRequest);
            }
        }

        needExistTicketRequest = needRequest;
    }

    //endregion

    //region User

    public String getUserId() {
        // Comes from the Configuration's customer id, not from this file.
        return configuration != null ? configuration.getCustomerId() : null;
    }

    /**
     * The stored first and last name and email (when set), then the custom properties.
     */
    public Map<String, String> getUserAttributes() {
        // Reads straight from sharedPreferences, bypassing the field caches, and keeps only
        // non-empty names and email.
        Map<String, String> attributes = new HashMap<>();
        for (String key : new String[]{"first_name", "last_name", "email"}) {
            String value = sharedPreferences.getString(key, null);
            if (!TextUtils.isEmpty(value)) {
                attributes.put(key, value);
            }
        }
        // Gson returns null for a null JSON string, so an absent key adds nothing; custom
        // properties named first_name, last_name or email replace the stored ones because putAll
        // runs last.
        Map<String, String> custom = new Gson().fromJson(sharedPreferences.getString("custom_properties", null),
                new TypeToken<Map<String, String>>() {}.getType());
        if (custom != null) {
            attributes.putAll(custom);
        }
        return attributes;
    }

    /**
     * Delegates to a new SoldaNixPreferences built from the same context on each call.
     */
    public boolean isLandingPageCached() {
        return new SoldaNixPreferences(context).isLandingPageCached();
    }

    public void setLandingPageCached(boolean cached) {
        new SoldaNixPreferences(context).setLandingPageCached(cached);
    }

    //endregion

    public void clear() {
        if (sharedPreferences != null) {
            // apply updates the in-memory map at once and writes to disk in the background; the
            // caches reset below make the getters reread that emptied map.
            sharedPreferences.edit().clear().apply();
        }

        deviceType = null;
        cookies = null;
        activeTimestampLast = null;
        // getSessionStartId ignores this field and rereads storage, returning 0 after the clear.
        sessionStartId = -1;
        etag = null;
        deviceId = null;
        extraString = null;
        // ticketsExist, advertisingGoogleId, appConfHashStateCookie, needResetSession and
        // needExistTicketRequest are reset too, so their getters read the cleared store.
        ticketsExist = null;
        advertisingGoogleId = null;
        appConfHashStateCookie = -1;
        needResetSession = null;
        needExistTicketRequest = null;
        appWasKilled = null;
        crashlyticsIdKey = null;
        firstName = null;
        lastName = null;
        email = null;

        // Because setChatTags keeps the caller's list, this also empties that list for any caller
        // still holding it.
        if (chatTags != null) {
            chatTags.clear();
        }

        chatTags = null;
    }
}
