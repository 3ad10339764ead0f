/*
 * Fronts PreferenceStorage for session values such as cookies, ETag, session start id and last
 * active time, and owns the SessionTracker it creates with a back-reference to itself. release
 * must be the last call: it stops the tracker and drops both references.
 */
package com.soldanix.system;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.PrettyLogger;

import rx.subjects.PublishSubject;

public class SessionManager {
    private PreferenceStorage preferences;
    private SessionTracker sessionTracker;

    public SessionManager(@NonNull Context context,
                          @NonNull PreferenceStorage preferences) {
        this.preferences = preferences;

        sessionTracker =
                new SessionTracker(context, this);
    }

    @Nullable
    public synchronized String getCookies() {
        return preferences.getCookies();
    }

    public synchronized boolean hasCookies() {
        final String cookies = preferences.getCookies();
        // An empty cookie string counts as no cookies.
        return cookies != null && !cookies.isEmpty();
    }

    public synchronized void setCookies(@Nullable String cookies) {
        preferences.setCookies(cookies);
    }

    public synchronized long getActiveTimestampLast() {
        return preferences.getActiveTimestampLast();
    }

    public synchronized void updateActiveTimestamp() {
        // Wall-clock milliseconds, the same clock AppKillerWatchDog uses for its kill time.
        long timestamp = System.currentTimeMillis();
        preferences.setActiveTimestampLast(timestamp);
    }

    @Nullable
    public synchronized String getEtag() {
        return preferences.getEtag();
    }

    public synchronized void setEtag(@Nullable String etag) {
        preferences.setEtag(etag);
    }

    public synchronized PublishSubject<Boolean> getVisibilitySubject() {
        return sessionTracker.getVisibilitySubject();
    }

    public synchronized long getSessionStartId() {
        return preferences.getSessionStartId();
    }

    public synchronized boolean hasSessionStart() {
        // True only for a positive id; a cleared start id reads back as 0, and a released manager
        // returns false.
        return preferences != null && preferences.getSessionStartId() > 0;
    }

    public synchronized void setSessionStartId(long newAppStartId) {
        preferences.setSessionStartId(newAppStartId);
    }

    public void clearSessionStart() {
        // Clearing the start id also lowers the reset flag that markNeedResetSession raises.
        preferences.setSessionStartId(-1);
        preferences.setNeedResetSession(false);
    }

    public void markNeedResetSession() {
        preferences.setNeedResetSession(true);

        PrettyLogger.info(" AgentAI -> Should call updateAppStatus() after that.");
    }

    public void resetSession() {
        // Dropping cookies makes hasCookies false, which keeps SessionTracker from restarting its
        // background timer or initializing the device until new cookies are set.
        preferences.setCookies(null);
        preferences.setNeedExistTicketRequest(true);

        PrettyLogger.info(" AgentAI -> Should call updateAppStatus() after that.");
    }

    public void clearUserInfo() {
        // The keys stay present with empty values, which getUserAttributes leaves out.
        preferences.setFirstName("");
        preferences.setLastName("");
        preferences.setEmail("");
    }

    public synchronized void flushSessionEvent() {
        // Reports the last active time through SessionTracker, which sends nothing unless a
        // session start id above 0 is stored.
        sessionTracker.sendActiveTime();
    }

    public void release() {
        if (sessionTracker != null) {
            sessionTracker.release();
        }

        sessionTracker = null;
        preferences = null;
    }
}
