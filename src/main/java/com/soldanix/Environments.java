/*
 * Keeps one active set of base URLs for the SDK API, event and websocket endpoints, starting at
 * the production profile. useServer replaces the active profile with one base used for all three,
 * also turns off ApiConfig.secure and sets the staging base, so later lookups through the static
 * getters follow that server.
 */
package com.soldanix;

import android.util.Log;

import java.net.URL;

public class Environments {

    /**
     * Production environment profile
     */
    public static final EnvironmentProfile PRODUCTION = new EnvironmentProfile("Production", "https://sdk.vendor.example:443", "https://events.vendor.example:443", "https://websocket.vendor.example:443");

    private static EnvironmentProfile active = PRODUCTION;

    /**
     * Points the whole SDK at one server (SDK, events and websocket), e.g. a local backend
     * given as "http://127.0.0.1:8089/".
     */
    public static synchronized void useServer(String baseUrl) {
        String base = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        active = new EnvironmentProfile("Custom", base, base, base);
        ApiConfig.secure = false;
        StagingUrls.stagingBase = base + "/";
    }

    public static String getSdkUrl() {
        return active.sdkUrl.toString();
    }

    public static synchronized String getEventsUrl() {
        return active.eventsUrl.toString();
    }

    public static String getApiUrl() {
        return getSdkUrl() + "/v1";
    }

    public static String buildApiUrl(String relativePath) {
        // relativePath is appended as given, so it must start with a slash, e.g. "/users" gives
        // ".../v1/users".
        return getApiUrl() + relativePath;
    }

    public static String getWebsocketUrl() {
        return active.websocketUrl.toString();
    }

    public static class EnvironmentProfile {
        public final String name;
        public final URL sdkUrl;
        public final URL eventsUrl;
        public final URL websocketUrl;

        public EnvironmentProfile(String name, String sdkUrlString, String eventsUrlString, String websocketUrlString) {
            this.name = name;
            try {
                sdkUrl = new URL(sdkUrlString);
                eventsUrl = new URL(eventsUrlString);
                websocketUrl = new URL(websocketUrlString);
            } catch (Throwable t) {
                Log.e(Environments.class.getSimpleName(), "Unable to init profiles", t);
                // Any malformed URL aborts construction; for PRODUCTION this makes loading the
                // Environments class itself fail.
                throw new RuntimeException(t);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            EnvironmentProfile that = (EnvironmentProfile) o;

            // Equality and hashCode use only the three URLs; the display name is ignored, so a
            // Custom profile with the production URLs equals PRODUCTION.
            if (sdkUrl != null ? !sdkUrl.equals(that.sdkUrl) : that.sdkUrl != null) return false;
            if (eventsUrl != null ? !eventsUrl.equals(that.eventsUrl) : that.eventsUrl != null)
                return false;
            return websocketUrl != null ? websocketUrl.equals(that.websocketUrl) : that.websocketUrl == null;

        }

        @Override
        public int hashCode() {
            int result = sdkUrl != null ? sdkUrl.hashCode() : 0;
            result = 31 * result + (eventsUrl != null ? eventsUrl.hashCode() : 0);
            result = 31 * result + (websocketUrl != null ? websocketUrl.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Returns only the name, e.g. "Production" or "Custom".
            return name;
        }
    }
}
