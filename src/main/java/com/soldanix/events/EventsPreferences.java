/*
 * Keeps the postponed events as one JSON string in a private preferences file, writing
 * asynchronously with apply.
 */
package com.soldanix.events;

import android.content.Context;
import android.content.SharedPreferences;

public class EventsPreferences {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public EventsPreferences(Context context) {
        this.preferences = context.getSharedPreferences("com.soldanix.eventssdk",
                Context.MODE_PRIVATE);
    }

    public void savePostponedEvents(String jsonRequest) {
        editor = preferences.edit();
        editor.putString("postponed_events", jsonRequest);
        editor.apply();
    }

    public String readString(String key) {
        // Returns the empty string when the key is missing.
        return preferences.getString(key, "");
    }

    public void clearPostponedEvents() {
        editor = preferences.edit();
        // Clears every key in this preferences file, not only the postponed events.
        editor.clear();
        editor.apply();
    }
}
