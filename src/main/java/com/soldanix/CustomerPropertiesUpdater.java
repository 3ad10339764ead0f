/*
 * Sends the customer's first name, last name and email to the server and returns an Observable
 * that emits true once the server answers 204, after also saving the three values to local
 * preferences. Only non-null arguments go into the request map, keyed first_name, last_name and
 * email. The request also carries the session cookies, a language tag from the default locale and
 * a flag saying whether no session has started. A null return means no request Observable could be
 * made.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

import com.soldanix.system.PreferenceStorage;
import com.soldanix.system.SessionManager;

public class CustomerPropertiesUpdater {

    private SessionManager session;
    private SoldaNixHttpClient api;

    public CustomerPropertiesUpdater(SessionManager session, SoldaNixHttpClient api) {
        this.session = session;
        this.api = api;
    }

    @Nullable
    public Observable<Boolean> updateProperties(@Nullable final String firstName, @Nullable final String lastName, @Nullable final String email) {

        if (firstName == null && lastName == null && email == null && session == null && api == null && api == null) {
            PrettyLogger.error(" CustomerProperties-> Error: incorrect data");
            return null;
        }

        Map<String, String> properties = new HashMap<>();

        if (firstName != null) {
            properties.put("first_name", firstName);
        }

        if (lastName != null) {
            properties.put("last_name", lastName);
        }

        if (email != null) {
            properties.put("email", email);
        }

        // Inverted: true means the session has not started yet.
        boolean isNoSession = !session.hasSessionStart();
        String locale = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());

        Observable<Response<ResponseBody>> responseBodyObservable = api.setCustomerProperties(session.getCookies(), locale, isNoSession, properties);

        if (responseBodyObservable != null) {
            return responseBodyObservable.map(new Func1<Response<ResponseBody>, Boolean>() {
                @Override
                public Boolean call(Response<ResponseBody> responseBodyResponse) {

                    // Only 204 counts as success: a 200 or any other 2xx code yields false and
                    // nothing is saved.
                    if (responseBodyResponse != null && responseBodyResponse.isSuccessful() && responseBodyResponse.code() == 204) {

                        PreferenceStorage soldaNixPreferences = SoldaNix.getInstance().getUcPreferences();
                        // All three arguments are written, null ones included, even though the
                        // request map left null ones out.
                        soldaNixPreferences.setFirstName(firstName);
                        soldaNixPreferences.setLastName(lastName);
                        soldaNixPreferences.setEmail(email);

                        return true;
                    }

                    return false;
                }
            });

        } else {
            PrettyLogger.error(" CustomerProperties-> Error: http observable == null");
            return null;
        }
    }


}
