/*
 * Holds the SDK settings: a Builder collects them and create copies them into a new Configuration
 * without running any checks. Afterwards, changing the app id, API key or customer id through the
 * setters runs checkState. checkState hashes those three values and, when the hash differs from
 * the one kept in PreferenceStorage, saves the new hash, drops the session cookies and blanks the
 * stored user names and email. checkState needs SoldaNix.getInstance() to already return
 * preferences and a session manager.
 */
package com.soldanix.system;

import android.support.annotation.Nullable;

import com.soldanix.SoldaNix;
import com.soldanix.deeplink.DeepLinkTitleImpl;
import com.soldanix.managers.SoldaNixAppStatusNetworkManager;

public class Configuration {

    private DeviceIdMode deviceIdMode;
    private String appId;
    private String apiKey;
    private String customerId;
    private String gcmPushToken;
    /**
     * Stays null when the builder was never given a listener, hence the nullable getter.
     */
    private SoldaNixAppStatusNetworkManager.InitializeListener initializeListener;

    private DeepLinkTitleImpl deepLinkTitle;

    private Configuration() {

    }

    public DeviceIdMode getDeviceIdMode() {
        return deviceIdMode;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getGcmPushToken() {
        return gcmPushToken;
    }

    /**
     * Each of these three setters stores the value first and then calls checkState, so the hash
     * already covers the new value.
     */
    public void setAppId(String appId) {
        this.appId = appId;
        checkState();
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
        checkState();
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
        checkState();
    }

    /**
     * The push token is not part of the state hash, so changing it never resets the session.
     */
    public void setGcmPushToken(String gcmPushToken) {
        this.gcmPushToken = gcmPushToken;
    }

    @Nullable
    public SoldaNixAppStatusNetworkManager.InitializeListener getInitializeListener() {
        return initializeListener;
    }

    public DeepLinkTitleImpl getDeepLinkTitle() {
        return deepLinkTitle;
    }

    public void setDeepLinkTitle(DeepLinkTitleImpl deepLinkTitle) {
        this.deepLinkTitle = deepLinkTitle;
    }

    public static class Builder {
        private static final DeviceIdMode DEFAULT_DEVICE_ID_MODE =
                DeviceIdMode.ANDROID_ID_MODE;

        private DeviceIdMode deviceIdMode = DEFAULT_DEVICE_ID_MODE;
        /**
         * String settings default to empty rather than null, so a built Configuration returns null
         * for them only when a builder setter was passed null.
         */
        private String appId = "";
        private String apiKey = "";
        private String customerId = "";
        private String gcmPushToken = "";
        private SoldaNixAppStatusNetworkManager.InitializeListener initializeListener = null;

        private DeepLinkTitleImpl deepLinkTitle = null;

        public Builder setDeviceIdMode(DeviceIdMode deviceIdMode) {
            this.deviceIdMode = deviceIdMode;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setGcmPushToken(String gcmPushToken) {
            this.gcmPushToken = gcmPushToken;
            return this;
        }

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setInitializeListener(SoldaNixAppStatusNetworkManager.InitializeListener listener) {
            this.initializeListener = listener;
            return this;
        }

        public Builder setDeepLinkTitle(DeepLinkTitleImpl deepLinkTitle) {
            this.deepLinkTitle = deepLinkTitle;
            return this;
        }

        /**
         * Fields are assigned directly, so building a configuration never triggers checkState or a
         * session reset.
         */
        public Configuration create() {
            Configuration configuration = new Configuration();
            configuration.deviceIdMode = deviceIdMode;
            configuration.appId = appId;
            configuration.apiKey = apiKey;
            configuration.customerId = customerId;
            configuration.gcmPushToken = gcmPushToken;
            configuration.initializeListener = initializeListener;

            configuration.deepLinkTitle = deepLinkTitle;

            return configuration;
        }
    }

    /**
     * Combines the three string hashes as ((customerId * 31) + apiKey) * 31 + appId with int
     * overflow, a null counting as 0. For customerId "a", apiKey "b", appId "c": 97, then 31*97+98
     * = 3105, then 31*3105+99 = 96354.
     */
    private int computeStateHash() {
        int result = getCustomerId() != null
                ? getCustomerId().hashCode() : 0;
        result = 31 * result + (getApiKey() != null
                ? getApiKey().hashCode() : 0);
        result = 31 * result + (getAppId() != null
                ? getAppId().hashCode() : 0);
        return result;
    }

    public void checkState() {
        SoldaNix agent =
                SoldaNix.getInstance();
        PreferenceStorage preferences =
                agent.getUcPreferences();
        final int stateHash = computeStateHash();

        // Any mismatch, including the first run against the initial -1, stores the new hash and
        // resets.
        if (preferences.getAppConfHashStateCookie() != stateHash) {
            // The new hash is stored before the reset, so a repeated call with unchanged values
            // finds a match and does nothing.
            preferences.setAppConfHashStateCookie(stateHash);

            SessionManager sessionManager =
                    agent.getSession();
            // Cookies are dropped and the reset flag is raised, then the stored names and email
            // are overwritten with empty strings.
            sessionManager.resetSession();
            sessionManager.markNeedResetSession();

            sessionManager.clearUserInfo();
        }
    }

}
