/*
 * Logs the SDK in and initializes the device against the backend, then publishes the outcome on
 * the bus and to registered listeners. createLoginObservable reads the stored device id, logs in
 * with or without a customer id, and stores the returned cuid as session cookies.
 * createInitializeFlow chains that step with an optional ticket count request and with
 * createInitializeObservable. For a full init, that observable first sends a session event and
 * then requests settings; it handles 200 (parse and store), 412 (reuse the stored copy) and other
 * codes (report). A non-null result triggers onInitialized, while failures go through handleError
 * and notifyError, which publish ERROR and then INIT_FINISHED false. The HTTP client, Gson, bus
 * and events manager are created lazily on first use.
 */
package com.soldanix.managers;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.soldanix.ApiResponse;
import com.soldanix.BusEvents;
import com.soldanix.Environments;
import com.soldanix.PrettyLogger;
import com.soldanix.SessionProperties;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixHttpClient;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.cache.SoldaNixCacheService;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.callbacks.SoldaNixSdkInitializationFinishedListener;
import com.soldanix.callbacks.error.ErrorEntity;
import com.soldanix.events.EventsManager;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.messaging.entities.UserSettings;
import com.soldanix.messaging.entities.UserSettingsButton;
import com.soldanix.models.CareSession;
import com.soldanix.models.SoldaNixAppSettings;
import com.soldanix.system.Configuration;
import com.soldanix.system.PreferenceStorage;
import com.soldanix.system.SessionManager;
import com.soldanix.tickets.entities.MyTicketsEntity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Observer;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SoldaNixAppStatusNetworkManager {

    private static final String TAG = SoldaNixAppStatusNetworkManager.class.getSimpleName();

    /**
     * Filled on first use by getBus.
     */
    private AndroidRxBus bus;

    /**
     * Hook for the host: parseInitDevice passes it a clone of the server settings and keeps the
     * returned settings only when they are non-null and valid.
     */
    public interface InitializeListener {

        /**
         * Listener handler before initialize device.
         * @param soldaNixAppSettings Initialize device params.
         * @return Modified params.
         */
        @WorkerThread
        SoldaNixAppSettings onInitDevice(SoldaNixAppSettings soldaNixAppSettings);
    }

    private final SoldaNix                        soldaNix;
    private final RxSharedPreferences             rxPreferences;
    private final PreferenceStorage               ucPreferences;
    private final WeakReference<Context>          contextRef;
    private final SessionManager                  session;
    private final SoldaNixPreferences             statusHelper;
    /**
     * These are the live sets returned by SoldaNixCallbackManager, so callbacks registered after
     * construction are still notified.
     */
    private final Set<SoldaNixErrorCallback>      errorCallbacks;
    private final Configuration                   configuration;
    /**
     * Read from Configuration once, at construction; a listener set later is not seen by this
     * instance.
     */
    private final InitializeListener               initializeListener;

    @Deprecated
    private final Set<SoldaNixSdkInitializationFinishedListener> sdkInitListeners;
    /**
     * Created on first use by getDeviceApi.
     */
    private SoldaNixHttpClient                    deviceApi;
    private Gson                                  gson;

    private EventsManager eventsManager;

    public SoldaNixAppStatusNetworkManager(Context context) {

        this.contextRef   = new WeakReference<>(context);
        this.soldaNix     = SoldaNix.getInstance();
        this.rxPreferences = soldaNix.getUcPreferences().getPreferences();
        this.session      = soldaNix.getSession();
        this.ucPreferences = soldaNix.getUcPreferences();
        this.configuration = this.soldaNix.getConfiguration();
        this.initializeListener  = this.configuration.getInitializeListener();
        this.errorCallbacks      = SoldaNixCallbackManager.getInstance().getSoldaNixErrorCallback();
        this.sdkInitListeners    = SoldaNixCallbackManager.getInstance().getSdkInitializationFinishedListener();
        this.statusHelper        = new SoldaNixPreferences(contextRef.get());
    }

    /**
     * Create Login Observable.
     * @return Observable.
     */
    @Nullable
    public Observable<String> createLoginObservable() {

        final String locale     = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());
        final String customerId = configuration.getCustomerId();

        Observable<String> sdkLoginObs = null;
        Observable<Response<ResponseBody>> loginObservable;

        // The device id is read from preferences when the chain is subscribed, not when it is
        // built, so it picks up an id stored in between.
        Observable<String> loginObs =
            Observable.just(ucPreferences).map(new Func1<PreferenceStorage, String>() {
            @Override
            public String call(PreferenceStorage status) {
                return status.getDeviceId();
            }
        });

        // A null or empty customer id selects the login call that sends no customer id.
        if (TextUtils.isEmpty(customerId)) {
            loginObservable = loginObs
                            .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                                @Override
                                public Observable<Response<ResponseBody>> call(String deviceId) {
                                    return getDeviceApi().logIn(configuration.getAppId(), deviceId, locale);
                                }
                            });
        } else {
            loginObservable = loginObs
                            .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                                @Override
                                public Observable<Response<ResponseBody>> call(String deviceId) {
                                    return getDeviceApi().logIn(configuration.getAppId(), deviceId, locale, customerId);
                                }
                            });
        }

        if (loginObservable == null) {
            final String message = "Error initialization loginObservable.";
            PrettyLogger.error(message);
            handleError(-1, new Throwable(message), true);
            return sdkLoginObs;
        }
        sdkLoginObs = loginObservable
                .map(new Func1<Response<ResponseBody>, String>() {
                    @Override
                    public String call(Response<ResponseBody> response) {

                        // Both failure paths clear the cookies through handleError and emit null;
                        // createInitializeFlow then stops at its empty-cuid check.
                        if (response == null) {
                            handleError(-1, new Throwable("Incorrect response"), true);

                        } else {
                            final String errorMessage = getDeviceApi().getErrorBody(response);

                            // Success needs both a successful response and exactly code 200, so
                            // any other 2xx code counts as an error here.
                            if (response.isSuccessful() && response.code() == 200) {
                                String cuidApp = getDeviceApi().extractCuid(response);

                                if (cuidApp != null) {
                                    // The cuid becomes the session cookie that later calls, such
                                    // as getMyTickets, read back from the session.
                                    session.setCookies(cuidApp);

                                    return cuidApp;
                                } else {
                                    handleError(response.code(), new Throwable(errorMessage), true);
                                }
                            } else {
                                handleError(response.code(), new Throwable(errorMessage), true);
                            }
                        }

                        return null;
                    }
                });

        return sdkLoginObs;
    }

    @Nullable
    public Observable<CareSession> createInitializeFlow() {

        Observable<String> loginObservable = createLoginObservable();
        Observable<CareSession> sdkObservable = null;

        if (loginObservable == null) {
            final String message = "Failure create login Observable.";
            PrettyLogger.error(message);
            handleError(-1, new Throwable(message), true);

            return null;
        }

        Observable<String> allTicketsObs = loginObservable;
        // The ticket request runs only while this flag is set. After the first non-null answer it
        // is cleared, so later inits skip the request. The cuid passes through unchanged in both
        // cases.
        if (ucPreferences.isNeedExistTicketRequest()) {
            // It is use to get if ticket exist.
            allTicketsObs = loginObservable
                    .flatMap(new Func1<String, Observable<String>>() {

                        @Override
                        public Observable<String> call(final String cuid) {

                            final String locale = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());
                            return getDeviceApi()
                                    .getMyTickets(session.getCookies(), locale, false, !session.hasSessionStart())
                                    .map(new Func1<MyTicketsEntity, String>() {
                                        @Override
                                        public String call(MyTicketsEntity myTicketsEntity) {

                                            if (myTicketsEntity == null) {
                                                PrettyLogger.error(" SoldaNixAppStatusNetworkManager -> Error: myTicketsEntity is empty.");
                                            } else {
                                                ucPreferences.setNeedExistTicketRequest(false);
                                                // Example: a count of 0 stores false, and a count of
                                                // 3 stores true.
                                                ucPreferences.setTicketsExist(myTicketsEntity.getCount() > 0);
                                            }

                                            return cuid;
                                        }
                            });
                        }
                    });
        }

        sdkObservable = allTicketsObs.flatMap(new Func1<String, Observable<CareSession>>() {
            @Override
            public Observable<CareSession> call(String cuid) {
                // A null cuid from a failed login ends here; that failure was already reported
                // during login.
                if (cuid == null || cuid.isEmpty()) {
                    return null;
                }

                // Fast init is chosen when a session start id exists and no reset is pending. For
                // example, start id 42 with no reset gives a fast init, while start id 0 gives a
                // full one.
                Observable<CareSession> observable = createInitializeObservable(cuid, session.getSessionStartId() > 0L
                        && !ucPreferences.isNeedResetSession());
                if (observable == null) {
                    final String message = "Failure create initializeDevice Observable.";
                    PrettyLogger.error(message);
                    handleError(-1, new Throwable(message), true);

                    return null;
                }

                return observable;
            }
        }).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                handleError(-1, throwable, false);
            }
        }).doOnNext(new Action1<CareSession>() {
            @Override
            public void call(CareSession initializeDeviceEntity) {

                // A null entity comes from an unparsable body or an error response. It is reported
                // and keeps cookies (initialize stage). Only a non-null entity counts as success.
                if (initializeDeviceEntity == null) {
                    final String message = "InitializeDeviceEntity is empty.";
                    PrettyLogger.error(message);
                    handleError(-1, new Throwable(message), false);
                } else {
                    onInitialized();
                }
            }

        });

        return sdkObservable;
    }

    public void initialize() {

        // All the network work runs on the io scheduler.
        Observable<CareSession> observable = createInitializeFlow().subscribeOn(Schedulers.io());

        if (observable != null) {
            observable
                .retry(2)
                .subscribe(new Observer<CareSession>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(CareSession initializeDeviceEntity) {
                    }
                });
        }
    }

    @Nullable
    public Observable<CareSession> initializeDevice(final String cuid) {
        // Always a full init: no ETag, and the session event is sent first.
        return createInitializeObservable(cuid, false);
    }

    @Nullable
    public Observable<CareSession> createInitializeObservable(final String cuid, final boolean isFastInit) {

        final Observable<CareSession> sdkObservable = Observable.just(cuid)
                .flatMap(new Func1<String, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(String cuid) {

                        if (cuid == null || cuid.isEmpty()) {
                            return null;
                        }

                        // prepare Network request for get InitializeDevice settings
                        final String etagValue      = isFastInit ? session.getEtag() : null;
                        // The headers are marked as "no session" for a fast init.
                        final Map<String, String> endSessionHeaderMap = buildHeaders(isFastInit);
                        final String locale         = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());
                        final Observable<Response<ResponseBody>> initObs;

                        // A fast init carries the stored ETag. The 412 branch below treats the
                        // answer as "reuse the copy stored under init_device"; a full init sends
                        // none, as it needs the new session start id.
                        if (TextUtils.isEmpty(etagValue)) {
                            initObs = getDeviceApi().initializeDevice(cuid, locale, endSessionHeaderMap);
                        } else {
                            initObs = getDeviceApi().initializeDevice(cuid, etagValue, locale, endSessionHeaderMap);
                        }

                        return initObs;
                    }
                })
                .map(new Func1<Response<ResponseBody>, CareSession>() {
                    @Override
                    public CareSession call(Response<ResponseBody> response) {

                        if (response == null) {
                            handleError(-1, new Throwable("Incorrect response"), false);
                            return null;
                        }

                        CareSession entity = null;

                        if (response.code() == 200) {
                            // The ETag is kept only when the response carries one, for use by the
                            // next fast init.
                            final String newEtag = getDeviceApi().getHeader(response, "ETag");

                            if (newEtag != null) {
                                session.setEtag(newEtag);
                            }

                            String bodyStr = null;
                            try {
                                // The body can be read only once, so it is read into a string here
                                // and parsed from that string.
                                bodyStr = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();

                                handleError(response.code(), e, false);
                                return null;
                            }

                            if (bodyStr != null) {
                                entity = parseInitDevice(bodyStr, isFastInit);
                            }
                        } else if (response.code() == 412) {
                            PrettyLogger.info("InitializeDeviceEntity from local preferences.");

                            // Reads the JSON that the last successful parse stored under
                            // "init_device", and makes it the CareSession instance.
                            entity = getGson().fromJson(rxPreferences.getString("init_device").get(), CareSession.class);
                            CareSession.setInstance(entity);
                        } else {
                            // Other codes are reported without clearing cookies and emit null,
                            // which the null-entity check in createInitializeFlow reports as well.
                            final String errorMessage = getDeviceApi().getErrorBody(response);
                            handleError(response.code(), new Throwable(errorMessage), false);
                        }

                        return entity;
                    }
                });

        Observable<CareSession> initializeObservable = sdkObservable;

        // A full init refreshes the active timestamp and sends the session event first; the
        // settings request is subscribed only after the event has its answer.
        if (!isFastInit) {
            session.updateActiveTimestamp();
            final Observable<ApiResponse> endSessionObs = getEventsManager().trackSessionEventObservable(session.getActiveTimestampLast());
            // Without an event observable, the settings request goes out directly.
            if (endSessionObs == null) {
                PrettyLogger.info(" endSessionObs == null ");
            } else {
                // initialize only after the session event has been sent
                initializeObservable = endSessionObs
                        .flatMap(new Func1<ApiResponse, Observable<CareSession>>() {
                            @Override
                            public Observable<CareSession> call(ApiResponse response) {
                                // A pending reset drops the stored session start once the running
                                // session's event has had its answer, so the settings request opens a
                                // new session.
                                if (ucPreferences.isNeedResetSession()) {
                                    session.clearSessionStart();
                                }
                                return sdkObservable;
                            }
                        });
            }
        }

        return initializeObservable;
    }

    @MainThread
    private void onInitialized() {

        // Publishes in a fixed order: INIT_STARTED, then crash tracking, the cache service,
        // STATUS_CHANGED and finally INIT_FINISHED true.
        publishInitStarted();
        EventsManager.getInstance(contextRef.get()).trackCrash();

        startCacheService();

        getBus().publish(BusEvents.STATUS_CHANGED, null);
        notifyInitFinished(true);
    }

    private void startCacheService() {

        // start cache service
        if (SoldaNixUtils.getNetworkType(contextRef.get()) == 1
                && !statusHelper.getValue("uc_cache_mode").equalsIgnoreCase("uc_cache_nothing")) {
            try {
                contextRef.get().startService(new Intent(contextRef.get(), SoldaNixCacheService.class));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void notifyError(int errorCode, Throwable throwable) {
        // ERROR is published before the callbacks run, and INIT_FINISHED false follows, so every
        // reported error also counts as a failed init.
        getBus().publish(BusEvents.ERROR, new ErrorEntity(throwable, errorCode));
        for (SoldaNixErrorCallback errorCallback : errorCallbacks) {
            // Null entries in the set are skipped.
            if (errorCallback != null) {
                errorCallback.soldanixSdkFailedWithError(errorCode, throwable);
            }
        }

        notifyInitFinished(false);
    }

    private AndroidRxBus getBus() {
        if (bus == null) {
            bus = SoldaNix.getInstance().getBus();
        }

        return bus;
    }

    private void notifyInitFinished(final boolean isSuccess) {
        getBus().publish(BusEvents.INIT_FINISHED, isSuccess);
        for (SoldaNixSdkInitializationFinishedListener listener : sdkInitListeners) {
            if (listener != null) {
                listener.soldanixSdkInitializationFinished(isSuccess);
            }
        }
    }

    private Map<String, String> buildHeaders(final boolean isFastInit) {
        return SessionProperties.create(contextRef.get()).setNoSession(isFastInit).getProperties();
    }

    @WorkerThread
    @Nullable
    private CareSession parseInitDevice(final String json, final boolean isFastInit) {
        CareSession entity = null;
        try {
            entity = getGson().fromJson(json, CareSession.class);

            // The listener receives a clone, so the server copy stays unchanged unless the result
            // is accepted; the accepted result is cloned once more before it is stored.
            if (initializeListener != null && entity != null && entity.getAppSettings() != null
                    && entity.getAppSettings().getAppSettings() != null) {

                SoldaNixAppSettings serverSettings = entity.getAppSettings().getAppSettings();
                final SoldaNixAppSettings resultSettings = initializeListener.onInitDevice(serverSettings.clone());

                if (resultSettings != null && resultSettings.isValid()) {
                    entity.getAppSettings().setAppSettings(resultSettings.clone());
                } else {
                    PrettyLogger.info(" Invalid settings. Used just server settings. ");
                }
            }
            // The singleton is replaced even when parsing yields null.
            CareSession.setInstance(entity);

            // The stored JSON is what a later 412 answer reads back.
            rxPreferences.getString("init_device").set(getGson().toJson(entity));

            if (entity.getAppSettings() != null && entity.getAppSettings().getAppSettings() != null
                    && entity.getAppSettings().getAppSettings().getMessagingSettings() != null) {
                SoldaNixMessagingSettings messagingSettings = entity.getAppSettings().getAppSettings().getMessagingSettings();
                if (messagingSettings.getUserSettings() != null) {
                    UserSettings userSettings = messagingSettings.getUserSettings();
                    // The server's user settings flags are stored under their own preference keys
                    // for later readers.
                    rxPreferences.getBoolean("uc_should_show_user_settings_srvr").set(userSettings.isShowOnNewTicket());
                }
                if (messagingSettings.getHeader() != null && messagingSettings.getHeader().getUserSettingsButton() != null) {
                    UserSettingsButton userSettingsButton = messagingSettings.getHeader().getUserSettingsButton();
                    rxPreferences.getBoolean("uc_should_show_user_settings_btn_srvr").set(userSettingsButton.isShow());
                }
            } else {
                PrettyLogger.info("Incorrect response");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            PrettyLogger.error(TAG, "Parse exception = " + ex.getMessage());

            return entity;
        }

        // The app id, and for full inits only the session start id, come from the singleton set
        // above; a fast init keeps the existing start id.
        statusHelper.setAppId(CareSession.getInstance().getCustomerAppId());
        if (!isFastInit) {
            session.setSessionStartId(CareSession.getInstance().getSessionStartId());
        }

        return entity;
    }

    private Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }

        return gson;
    }

    private synchronized void publishInitStarted() {
        getBus().publish(BusEvents.INIT_STARTED, null);
    }

    private SoldaNixHttpClient getDeviceApi() {
        if (deviceApi == null) {
            deviceApi = new SoldaNixHttpClient(contextRef.get(), Environments.getSdkUrl());
        }

        return deviceApi;
    }

    /**
     * Login stages pass true and overwrite the stored cookies; initialize stages pass false and
     * keep them.
     */
    private void handleError(int errorCode, Throwable throwable, boolean isClearCookies) {

        if (isClearCookies) {
            statusHelper.setCookies("");
        }
        notifyError(errorCode, throwable);
    }
    
    private EventsManager getEventsManager() {
        if (eventsManager == null) {
            eventsManager = EventsManager.getInstance(contextRef.get());
        }

        return eventsManager;
    }
}
