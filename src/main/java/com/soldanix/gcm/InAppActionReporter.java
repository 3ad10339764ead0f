/*
 * Reports to the server whether the pending in-app action held by SoldaNixGcmHandler was handled.
 * The action, session and locale are captured once in the constructor. sendAck and sendFault then
 * serialise an ack or fault body with Gson and pass it to the HTTP client with the action id and
 * the session cookies, and the client's observable is retried and run on the IO scheduler.
 * Responses are only logged, by two lazily built observers, one for each kind of report.
 */
package com.soldanix.gcm;

import android.content.Context;

import com.google.gson.Gson;
import com.soldanix.BridgeResponse;
import com.soldanix.Environments;
import com.soldanix.PrettyLogger;
import com.soldanix.TimestampKey;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixHttpClient;
import com.soldanix.SoldaNixUtils;
import com.soldanix.system.SessionManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class InAppActionReporter {

    private WeakReference<Context> contextRef;
    private InAppAction inAppAction;
    private SoldaNixHttpClient apiClient;
    private Observer<Response<ResponseBody>> failureObserver, successObserver;
    private final SessionManager session;
    private final String locale;

    public InAppActionReporter(Context context) {
        contextRef = new WeakReference<>(context);
        // The action is read from the handler now, so a push that arrives after construction does
        // not change what this reporter reports; it stays null if no action is pending.
        inAppAction = SoldaNixGcmHandler.init(contextRef.get()).getPendingAction();
        // The session may be null here; both send methods check it before use and log instead of
        // sending.
        session = SoldaNix.getInstance().getSession();
        locale = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());
    }

    public void sendAck() {

        // With no pending action nothing is sent and nothing is logged.
        if (null != inAppAction) {
            if (null != session && session.hasCookies()) {
                // The last argument is the inverse of hasSessionStart, and the action id goes as a
                // string, e.g. 42 becomes "42".
                Observable<Response<ResponseBody>> observable = getApiClient()
                        .sendAction(session.getCookies(), locale,
                                String.valueOf(inAppAction.getId()),
                                "ack",
                                toAckJson(), !session.hasSessionStart());
                if (null != observable) {
                    // retry(2) resubscribes at most twice after an error, so one report costs up
                    // to three requests before onError logs the failure.
                    observable.retry(2).subscribeOn(Schedulers.io())
                            .subscribe(getSuccessObserver());
                } else {
                    PrettyLogger.error(" InAppCallback -> invalid observable. ");
                }
            } else {
                PrettyLogger.error(" InAppCallback -> invalid session. ");
            }
        }
    }

    /**
     * Fault counterpart of sendAck; callChainName is only used in the callbackName text of the
     * body.
     */
    public void sendFault(final String callChainName) {
        if (null != inAppAction) {
            if (null != session && session.hasCookies()) {
                Observable<Response<ResponseBody>> observable = getApiClient()
                        .sendAction(session.getCookies(),
                                locale,
                                String.valueOf(inAppAction.getId()),
                                "fault",
                                toFaultJson(callChainName), !session.hasSessionStart());
                if (null != observable) {
                    observable.retry(2).subscribeOn(Schedulers.io())
                            .subscribe(getFailureObserver());
                } else {
                    PrettyLogger.error(" InAppCallback -> invalid observable. ");
                }
            } else {
                PrettyLogger.error(" InAppCallback -> invalid session. ");
            }
        }
    }

    /**
     * Returns "" if Gson throws, and that empty body is still sent.
     */
    private String toAckJson() {
        String output = "";
        final TimestampKey body = buildAckBody();
        try {
            Gson gson = new Gson();
            output = gson.toJson(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    private String toFaultJson(final String callChainName) {
        String output = "";
        final BridgeResponse body = buildFaultBody(callChainName);
        try {
            Gson gson = new Gson();
            output = gson.toJson(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * The ack body echoes only the action's key and timestamp, letting the server match it to the
     * push it sent.
     */
    private TimestampKey buildAckBody() {
        final TimestampKey mTimestamp = new TimestampKey();
        mTimestamp.setKey(inAppAction.getKey());
        mTimestamp.setTimestamp(inAppAction.getTimestamp());
        return mTimestamp;
    }

    private BridgeResponse buildFaultBody(final String callChainName) {
        final BridgeResponse response = new BridgeResponse();
        // With callChainName "openCart" this becomes "no callback registered for openCart".
        response.setCallbackName("no callback registered for " + callChainName);
        response.setCode("10501");
        response.setKey(inAppAction.getKey());
        response.setMessage(inAppAction.getMessage());
        response.setTimestamp(inAppAction.getTimestamp());
        return response;
    }

    /**
     * Built on first use and reused by later reports from this instance.
     */
    private SoldaNixHttpClient getApiClient() {
        if (null == apiClient) {
            apiClient = new SoldaNixHttpClient(contextRef.get(), Environments.getSdkUrl());
        }
        return apiClient;
    }

    /**
     * Used only for fault reports; a 2xx reply to a fault is logged as a warning, while any other
     * status is logged as an error with its message.
     */
    private Observer<Response<ResponseBody>> getFailureObserver() {
        if (null == failureObserver) {
            failureObserver = new Observer<Response<ResponseBody>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    PrettyLogger.error("InAppCallback -> Error: " + e.toString());
                }

                @Override
                public void onNext(Response<ResponseBody> responseBodyResponse) {
                    if (responseBodyResponse != null) {
                        if (responseBodyResponse.isSuccessful()) {
                            PrettyLogger.warning("InAppCallback -> failureCallback, statusCode = " +
                                    responseBodyResponse.code());
                        } else {
                            PrettyLogger.error("InAppCallback -> failureCallback, statusCode = " +
                                    responseBodyResponse.code() +
                                    " throwable = " +
                                    responseBodyResponse.message());
                        }

                    }
                }
            };
        }
        return failureObserver;
    }

    /**
     * Used only for ack reports and built the same way as the failure observer, with
     * "successCallback" in its log lines.
     */
    private Observer<Response<ResponseBody>> getSuccessObserver() {
        if (null == successObserver) {
            successObserver = new Observer<Response<ResponseBody>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    PrettyLogger.error("InAppCallback -> Error: " + e.toString());
                }

                @Override
                public void onNext(Response<ResponseBody> responseBodyResponse) {
                    if (responseBodyResponse != null) {
                        if (responseBodyResponse.isSuccessful()) {
                            PrettyLogger.warning("InAppCallback -> successCallback, statusCode = " +
                                    responseBodyResponse.code());
                        } else {
                            PrettyLogger.error("InAppCallback -> successCallback, statusCode = " +
                                    responseBodyResponse.code() +
                                    " throwable = " +
                                    responseBodyResponse.message());
                        }
                    }
                }
            };
        }
        return successObserver;
    }
}
