package com.soldanix.faq;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soldanix.SoldaNixHttpClient;
import com.soldanix.ApiResponse;
import com.soldanix.Environments;
import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixUtils;
import com.soldanix.faq.entities.FaqEntity;
import com.soldanix.faq.entities.FaqEvent;
import com.soldanix.system.Condition;
import com.soldanix.system.SessionManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.functions.Func1;

/**
 * FaqApiClient.java is responsible
 * to send FAQ requests to back- end through {@link SoldaNixHttpClient}
 * and to map the HTTP responses to {@link ApiResponse} objects.
 */

public class FaqApiClient implements Condition {

    private SessionManager session;
    private final String languageTag;
    private boolean active = true;
    private SoldaNixHttpClient apiClient;
    private Gson gson;
    private WeakReference<Context> contextRef;

    public FaqApiClient(Context ctx) {
        this.contextRef = new WeakReference<>(ctx);
        this.languageTag = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());
        this.session = SoldaNix.getInstance().getSession();
    }

    /**
     * Method to send search FAQ request to back- end.
     *
     * @param searchText the keyword to send
     *                   to back- end to find the matching FAQ items to it.
     * @return the response observable, or null if the request can't be sent.
     */

    @Nullable
    public Observable<ApiResponse<FaqEntity>> searchFaqs(@NonNull String searchText) {

        // check() comes first so that after release(), when session is null, the call returns null
        // before reaching hasCookies(). Stored cookies and a non-empty search text are also
        // required; otherwise null is returned.
        if (!check() || searchText == null || searchText.isEmpty() || !this.session.hasCookies()) {
            PrettyLogger.error(" FaqApiClient -> Invalid search text or object state. ");
            return null;
        }

        // The last argument is true only while the session has not started.
        Observable<Response<ResponseBody>> obs = getApiClient()
                .searchFaqs(session.getCookies(), languageTag, searchText, !this.session.hasSessionStart());

        if (obs != null) {
            // Every emitted HTTP response, whatever its status, is converted to an ApiResponse
            // whose body type is FaqEntity.
            return obs.map(new Func1<Response<ResponseBody>, ApiResponse<FaqEntity>>() {
                @Override
                public ApiResponse<FaqEntity> call(Response<ResponseBody> response) {
                    return ApiResponse.fromResponse(response, getGson(), FaqEntity.class);
                }
            });
        } else {
            PrettyLogger.error(" FaqApiClient -> empty searchFaqs observable  ");
            return null;
        }
    }

    /**
     * Method is responsible for sending FAQ feedback events.
     *
     * @param feedbackJson the feedback event serialized to json.
     * @return the response observable, or null if the request can't be sent.
     */

    @Nullable
    public Observable<ApiResponse<FaqEvent>> sendFaqFeedback(@NonNull String feedbackJson) {

        // Same gate as searchFaqs, including the shared log text.
        if (!check() || feedbackJson == null || feedbackJson.isEmpty() || !this.session.hasCookies()) {
            PrettyLogger.error(" FaqApiClient -> Invalid search text or object state. ");
            return null;
        }

        Observable<Response<ResponseBody>> obs = getApiClient()
                .sendFaqFeedback(session.getCookies(), languageTag, feedbackJson, !this.session.hasSessionStart());

        if (obs != null) {
            return obs.map(new Func1<Response<ResponseBody>, ApiResponse<FaqEvent>>() {
                @Override
                public ApiResponse<FaqEvent> call(Response<ResponseBody> response) {
                    return ApiResponse.fromResponse(response, getGson(), FaqEvent.class);
                }
            });
        } else {
            PrettyLogger.error(" FaqApiClient -> empty sendFaqFeedback observable  ");
            return null;
        }
    }

    /**
     * Built on the first mapped response and reused for later ones.
     */
    private Gson getGson() {
        if (this.gson == null) {
            this.gson = new GsonBuilder().create();
        }
        return gson;
    }

    /**
     * Created once, with the SDK URL read at first use; later URL changes do not reach this
     * instance until release().
     */
    private SoldaNixHttpClient getApiClient() {
        if (apiClient == null) {
            String sdkUrl = Environments.getSdkUrl();
            apiClient = new SoldaNixHttpClient(contextRef.get(), sdkUrl);
        }
        return apiClient;
    }

    @Override
    public boolean check() {
        return active;
    }

    /**
     * Irreversible: afterwards active is false and both request methods return null. The SoldaNixHttpClient
     * is reset only if it still reports itself usable.
     */
    public void release() {
        if (this.apiClient != null && this.apiClient.check()) {
            this.apiClient.reset();
        }
        if (this.contextRef != null) {
            this.contextRef.clear();
        }

        this.apiClient = null;
        this.session = null;
        this.gson = null;
        this.contextRef = null;
        this.active = false;
    }
}
