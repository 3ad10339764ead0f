/*
 * Wraps a payload with credentials and turns both into an org.json JSONObject. The Gson instance
 * is injected from the SDK's component inside the constructor, so SoldaNix must already be set up
 * when a ChatFragment is made. toJson builds a Gson tree and then parses its text again, because
 * the result must be an org.json object.
 */
package com.soldanix;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of every socket emit: {"credentials":{...},"body":<payload>}. The payload is written
 * with the "chat_message" Gson, so chat contents keep their "type" field.
 */
public class ChatFragment {
    /**
     * Set by ChatFragmentMembersInjector during the constructor; it stays null if the component
     * injects nothing.
     */
    @Inject @Named("chat_message") Gson gson;
    private final Map<String, String> credentials;
    private final Object body;

    /**
     * The credentials are sent empty.
     */
    public ChatFragment(Object payload) {
        this(new HashMap<String, String>(), payload);
    }

    /**
     * The (Object) cast sends the call to the private constructor; without it, Java would pick
     * this same constructor again, which it rejects as a recursive call.
     */
    public ChatFragment(Map<String, String> credentials, Map<String, Object> body) {
        this(credentials, (Object) body);
    }

    private ChatFragment(Map<String, String> credentials, Object body) {
        // Injection comes first, so gson is set before toJson can ever be called on the new
        // object.
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
        this.credentials = credentials;
        this.body = body;
    }

    /**
     * Example: an empty credentials map and a payload give {"credentials":{},"body":{...}}, with
     * the body written by the injected Gson.
     */
    public JSONObject toJson() {
        JsonObject json = new JsonObject();
        json.add("credentials", gson.toJsonTree(credentials));
        json.add("body", gson.toJsonTree(body));
        try {
            // Gson's JsonObject and org.json's JSONObject are different types, so the tree is
            // passed over as text and parsed again.
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            PrettyLogger.error(" ChatFragment-> Error: " + e.toString());
            // On a parse failure the caller gets an empty object, not null, and the error is only
            // logged.
            return new JSONObject();
        }
    }
}
