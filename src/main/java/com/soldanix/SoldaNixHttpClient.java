package com.soldanix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.soldanix.managers.SoldaNixAppStatusNetworkManager;
import com.soldanix.models.CareSession;
import com.soldanix.system.Condition;
import com.soldanix.tickets.entities.MyTicketsEntity;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/**
 * Класс, предназначенный для взаимодействия с сервером.
 */
public class SoldaNixHttpClient implements Condition {
    /**
     * Used for the connect, read and write timeouts, each applied on its own. Always positive.
     */
    private final int timeoutSeconds;
    @Nullable
    private final HttpLoggingInterceptor.Level logLevel;
    /**
     * Read only when the first Retrofit is built. Retrofit rejects a null or malformed base URL at
     * that point, not here in the constructor.
     */
    @NonNull
    private String baseUrl;
    /**
     * Held weakly so this client does not keep the context alive. Null when no context was given
     * or after reset.
     */
    private WeakReference<Context> contextRef;
    private Retrofit retrofit;
    private ApiService apiService;
    private Gson gson;
    /**
     * Reported through check(). reset sets it to false, and nothing sets it back to true.
     */
    private boolean isEnabled = true;

    /**
     * Receives one null item before each network request while it has observers. Cleared by reset.
     */
    private PublishSubject activitySubject;
    private Interceptor activityInterceptor;

    /**
     * Желательно указывать контекст.<br>
     * Если не указать, то не будет всех фич
     *
     * @param context      контекст
     * @param baseUrl      адрес сервера
     * @param activitySubject сабжект для обработки активности от запросов
     * @param logLevel     уровень логгирования
     * @param timeout      таймаут соединения
     */
    public SoldaNixHttpClient(@Nullable Context context, @Nullable String baseUrl, @Nullable final PublishSubject activitySubject, @Nullable HttpLoggingInterceptor.Level logLevel, int timeout) {
        this.baseUrl = baseUrl;
        this.logLevel = logLevel;
        this.activitySubject = activitySubject;
        // Without a context, no app status manager can be created later.
        if (context != null) {
            this.contextRef = new WeakReference<>(context);
        }
        // A timeout of zero or less falls back to 10 seconds. The -1 passed by the shorter
        // constructors therefore gives 10-second connect, read and write timeouts.
        if (timeout > 0) {
            this.timeoutSeconds = timeout;
        } else {
            this.timeoutSeconds = 10;
        }
    }

    public SoldaNixHttpClient(@NonNull Context context, @NonNull String baseUrl) {
        this(context, baseUrl, null, null, -1);
    }

    /**
     * Uses the SDK URL from Environments, log level NONE and the 10-second timeout.
     */
    public SoldaNixHttpClient(@NonNull Context context) {
        this(context, Environments.getSdkUrl(), null, null, -1);
    }

    /**
     * No context, so getAppStatusManager has nothing to build a manager from.
     */
    public SoldaNixHttpClient() {
        this(null, Environments.getSdkUrl(), null, null, -1);
    }

    /**
     * Получаем ApiService
     *
     * @return ApiService
     */
    private ApiService getApiService() {
        // проверим на нулл и если что создадим
        if (apiService == null) {
            // Built once per Retrofit instance. reset clears both, so the next request rebuilds
            // them.
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Получаем Retrofit
     *
     * @return Retrofit
     */
    private Retrofit getRetrofit() {
        // проверим на нулл и если что создадим
        if (retrofit == null) {
            // Built lazily on the first request. activitySubject is checked only here, so a
            // subject that is null at build time never gets its interceptor added to this
            // Retrofit.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(getLogLevel());

            // Logging is an application interceptor and runs once per call. The activity
            // interceptor below is a network interceptor and sees every network request, including
            // redirects and retries.
            OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(logging).
                    connectTimeout(this.timeoutSeconds, TimeUnit.SECONDS).
                    readTimeout(this.timeoutSeconds, TimeUnit.SECONDS).
                    writeTimeout(this.timeoutSeconds, TimeUnit.SECONDS);

            if (activitySubject != null) {
                builder.addNetworkInterceptor(getActivityInterceptor());
            }

            OkHttpClient httpClient = builder.build();


            // Endpoints in ApiService start with '/', so they resolve against the host of baseUrl.
            // Any path in the base, such as /sdk/, is dropped in front of /v1/agent/faqs.
            retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }
        return retrofit;
    }

    /**
     * Emits onNext(null) on the OkHttp thread running the request, before the request proceeds.
     * Observers learn only that activity happened, with no payload.
     */
    public Interceptor getActivityInterceptor() {
        if (activityInterceptor == null) {
            activityInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // Reads the field at each request, so once reset has nulled the subject no
                    // more items are pushed.
                    if (activitySubject != null && activitySubject.hasObservers()) {
                        activitySubject.onNext(null);
                    }
                    return chain.proceed(chain.request());
                }
            };
        }
        return activityInterceptor;
    }

    /**
     * Получаем заданный уровень логирования
     *
     * @return HttpLoggingInterceptor.Level
     * <p/> HttpLoggingInterceptor.Level.NONE - если не задан
     */
    private HttpLoggingInterceptor.Level getLogLevel() {
        if (logLevel != null) {
            return logLevel;
        }
        return HttpLoggingInterceptor.Level.NONE;
    }

    /**
     * Пытаемся получить "cuid" в куки из заголовков
     *
     * @param response объект Response из которого пытаемся вытащить
     * @return String - новый "cuid" или null
     */
    @Nullable
    public String extractCuid(retrofit2.Response<ResponseBody> response) {
        // Returns the whole first Set-Cookie value starting with "cuid=", attributes included:
        // "cuid=abc; Path=/" comes back unchanged. The match is case-sensitive.
        if (response != null) {
            // получим хедеры в ответе
            Headers headers = response.headers();
            if (headers != null) {
                // проверим все
                List<String> cookies = headers.values("Set-Cookie");
                if (cookies != null) {
                    // если нашли
                    for (String item : cookies) {
                        // проверим "cuid"
                        if (item != null && item.startsWith("cuid=")) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Пытаемся получить тело ошибок
     *
     * @param response объект Response
     * @return ошибка или "Incorrect response"
     */
    @Nullable
    public String getErrorBody(retrofit2.Response<ResponseBody> response) {
        // Returned when there is no response, no error body, or reading the error body fails.
        String result = "Incorrect response";
        if (response != null) {
            // пытаемся вытащить "errorBody"
            ResponseBody body = response.errorBody();
            if (body != null) {
                try {
                    // string() reads and closes the body, so the error body can be read only once
                    // per response.
                    result = body.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Пытаемся получить заголовок
     *
     * @param response   объект Response из которого пытаемся вытащить заголовок
     * @param headerName имя заголовка, который хотим получить
     * @return String - значение или null
     */
    @Nullable
    public String getHeader(retrofit2.Response<ResponseBody> response, String headerName) {
        if (response != null && headerName != null && !headerName.isEmpty()) {
            Headers headers = response.headers();
            if (headers != null) {
                // ищем в ответе
                return headers.get(headerName);
            }
        }
        return null;
    }

    /**
     * Reads the success body as a string, which consumes it. An empty body yields null without
     * calling Gson.
     */
    @Nullable
    public <T> T parseBody(retrofit2.Response<ResponseBody> response, Class<T> type, @NonNull Gson gson) throws IOException {
        // A non-2xx response has no success body.
        if (response != null && response.body() == null) {
            return null;
        }
        if (response != null && type != null && gson != null) {
            String json = response.body().string();
            if (json != null && !json.isEmpty()) {
                return gson.fromJson(json, type);
            }
        }
        return null;
    }

    /**
     * Вход без идентификатора клиента
     *
     * @param appId    ид приложения
     * @param idfa     идентификатор рекламы
     * @param timeZone зона времени
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> logIn(String appId, String idfa, String timeZone) {
        return logIn(appId, idfa, timeZone, null);
    }

    /**
     * Вход
     *
     * @param appId      ид приложения
     * @param idfa       идентификатор рекламы
     * @param timeZone   зона времени
     * @param customerId ид клиента, может быть null
     * @return объект Observable<Response<ResponseBody>> или null при неверных параметрах
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> logIn(@NonNull String appId, @NonNull String idfa, String timeZone, @Nullable String customerId) {
        // A null or empty appId or idfa yields null, and no request is built.
        if (appId != null && idfa != null && !appId.isEmpty() && !idfa.isEmpty()) {
            // контейнер для имен полей в Body
            List<String> names = new ArrayList<>();
            // контейнер для значений полей в Body
            List<String> values = new ArrayList<>();

            // идентификатор приложения
            String key = "app_id";
            names.add(key);
            values.add(appId);

            // идентификатор регистрации
            key = "idfa";
            names.add(key);
            values.add(idfa);

            // customer_id is added only when non-empty, so the form has two or three fields, in
            // the order app_id, idfa, customer_id.
            if (customerId != null && !customerId.isEmpty()) {
                key = "customer_id";
                names.add(key);
                values.add(customerId);
            }

            // создаем Body
            FormRequestBody body = new FormRequestBody(names, values);

            // timeZone goes out as the Accept-Language header.
            return getApiService().logIn(timeZone, body);
        }
        return null;
    }

    /**
     * Инициализация устройства
     *
     * @param cuid     ид клиента
     * @param timeZone часовой пояс
     * @param map      [key, value] для дополнительных параметров
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> initializeDevice(String cuid, String timeZone, Map<String, String> map) {
        return initializeDevice(cuid, null, timeZone, map);
    }

    /**
     * Инициализация устройства
     *
     * @param cuid     ид клиента
     * @param eTag     eTag
     * @param timeZone часовой пояс
     * @param map      [key, value] для дополнительных параметров
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> initializeDevice(String cuid, @Nullable String eTag, String timeZone, Map<String, String> map) {
        // A null or empty map yields null. cuid and timeZone are not checked here.
        if (map != null && !map.isEmpty()) {
            // создаем Body из map
            RequestBody body = toFormBody(map);
            // A non-empty eTag selects the overload that also sends If-None-Match.
            if (eTag != null && !eTag.isEmpty()) {
                return getApiService().initializeDevice(cuid, eTag, timeZone, body);
            }
            return getApiService().initializeDevice(cuid, timeZone, body);
        }
        return null;
    }

    /**
     * препарируем map в RequestBody
     *
     * @param map [key, value]
     * @return создает RequestBody
     */
    @Nullable
    private RequestBody toFormBody(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            // контейнер для имен полей в Body
            List<String> names = new ArrayList<>();
            // контейнер для значений полей в Body
            List<String> values = new ArrayList<>();

            // берем все [key, value] и засовываем в контейнеры
            Set<Map.Entry<String, String>> entries = map.entrySet();
            // Field order follows the map's iteration order, which a HashMap leaves unspecified.
            // Null values are passed on as they are.
            for (Map.Entry<String, String> item : entries) {
                names.add(item.getKey());
                values.add(item.getValue());
            }

            // создаем Body
            return new FormRequestBody(names, values);
        }
        return null;
    }

    /**
     * Установка свойств клиента
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param needToSynAfter нужна ли синхронизация после
     * @param map            [key, value] данные для отправки
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> setCustomerProperties(String cuid, String timeZone, boolean needToSynAfter, Map<String, String> map) {
        // Every failed check, including a body skipped below, ends at the same log line and
        // returns null.
        if (cuid != null && timeZone != null && !cuid.isEmpty() && !timeZone.isEmpty() && map != null && !map.isEmpty()) {
            // создаем Body из map
            RequestBody body = toFormBody(map);
            if (body != null) {
                // Starts true, so an IOException from contentLength also skips the request. A
                // length of -1, which RequestBody reports when the length is unknown, is skipped
                // too.
                boolean skipRequest = true;
                try {
                    // пустое тело не отправляем
                    skipRequest = body.contentLength() <= 0;
                } catch (IOException e) {
                    PrettyLogger.error(" Http request -> sendAction : requestBody error. " + e.toString());
                }
                if (!skipRequest) {
                    Observable<retrofit2.Response<ResponseBody>> action = getApiService().setCustomerProperties(cuid, timeZone, body);
                    // The call is built now but nothing is sent until subscription, because
                    // Retrofit Observables are cold. With needToSynAfter it is subscribed only
                    // after initializeDevice emits.
                    return needToSynAfter ? chainAfterInit(action, cuid, "setCustomerProperties") : action;
                }
            }
        }
        PrettyLogger.error(" Http request -> setCustomerProperties : parameters incorrect. ");
        return null;
    }

    /**
     * Получение обращений клиента
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param findAll        искать всё
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<MyTicketsEntity> для наблюдения
     */
    @Nullable
    public Observable<MyTicketsEntity> getMyTickets(String cuid, String timeZone, boolean findAll, boolean needToSynAfter) {
        // This endpoint returns the entity rather than a Response, so a non-2xx status reaches
        // subscribers as onError.
        if (cuid != null && !cuid.isEmpty()) {
            final Observable<MyTicketsEntity> action = getApiService().getMyTickets(cuid, timeZone, findAll);
            return needToSynAfter ? chainAfterInit(action, cuid, "getMyTickets") : action;
        }
        return null;
    }

    /**
     * Отправка события
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param apiKey         для формирования пути
     * @param eventType      для формирования пути
     * @param body           данные для отправки, RequestBody или любой объект
     * @param eventId        для формирования пути
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public <T> Observable<retrofit2.Response<ResponseBody>> sendEvent(String cuid, String timeZone, String apiKey, String eventType, T body, @Nullable String eventId, boolean needToSynAfter) {
        // Only cuid is checked. apiKey and eventType go straight into path segments.
        if (cuid != null && !cuid.isEmpty()) {
            Observable<retrofit2.Response<ResponseBody>> action;

            // A null or empty eventId picks the path without the trailing eventId segment.
            if (eventId != null && !eventId.isEmpty()) {
                // The cast selects the RequestBody overload so the body is sent as given. Any
                // other object takes the Object overload and is serialized to JSON by Gson.
                if (body instanceof RequestBody) {
                    action = getApiService().sendEvent(cuid, timeZone, apiKey, eventType, eventId, (RequestBody) body);
                } else {
                    action = getApiService().sendEvent(cuid, timeZone, apiKey, eventType, eventId, body);
                }
            } else {
                if (body instanceof RequestBody) {
                    action = getApiService().sendEvent(cuid, timeZone, apiKey, eventType, (RequestBody) body);
                } else {
                    action = getApiService().sendEvent(cuid, timeZone, apiKey, eventType, body);
                }
            }
            return needToSynAfter ? chainAfterInit(action, cuid, "sendEvent") : action;

        }
        return null;
    }

    /**
     * Posts an event's JSON to the events endpoint under the stored client data key; the eventName
     * may end in "/eventId".
     */
    public static void sendClientData(Context context, String eventName, String json, AsyncHttpResponseHandler callback) {
        String key = new SoldaNixPreferences(context).getValue("client_data_key");
        String url = Environments.getEventsUrl() + "/v1/data/" + key + "/events/" + eventName;
        new AsyncHttpClient().post(context, url, new StringEntity(json, "UTF-8"), "application/json", callback);
    }

    /**
     * Отправка события без ид события
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param apiKey         для формирования пути
     * @param eventType      для формирования пути
     * @param body           данные для отправки, RequestBody или любой объект
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public <T> Observable<retrofit2.Response<ResponseBody>> sendEvent(String cuid, String timeZone, String apiKey, String eventType, T body, boolean needToSynAfter) {
        return sendEvent(cuid, timeZone, apiKey, eventType, body, null, needToSynAfter);
    }

    /**
     * Поиск по FAQ
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param search         данные для поиска
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<Response<ResponseBody>> для наблюдения
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> searchFaqs(String cuid, String timeZone, String search, boolean needToSynAfter) {
        // An empty search yields null and no request. Otherwise search is sent as the "search"
        // query parameter.
        if (cuid != null && timeZone != null && search != null && !cuid.isEmpty() && !timeZone.isEmpty() && !search.isEmpty()) {
            Observable<retrofit2.Response<ResponseBody>> action = getApiService().searchFaqs(cuid, timeZone, search);
            return needToSynAfter ? chainAfterInit(action, cuid, "searchFaqs") : action;
        }
        PrettyLogger.error(" Http request -> searchFaqs : parameters incorrect. ");
        return null;
    }

    /**
     * Отправка отзыва по FAQ
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param body           JSON для отправки
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<Response<ResponseBody>> или null при неверных параметрах
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> sendFaqFeedback(String cuid, String timeZone, String body, boolean needToSynAfter) {
        if (cuid != null && timeZone != null && body != null && !cuid.isEmpty() && !timeZone.isEmpty() && !body.isEmpty()) {
            // The MediaType has no charset, so OkHttp encodes the string as UTF-8.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
            if (requestBody != null) {
                // Starts true, so an IOException from contentLength skips the request and ends at
                // the log line below.
                boolean skipRequest = true;
                try {
                    // пустое тело не отправляем
                    skipRequest = requestBody.contentLength() <= 0;
                } catch (IOException e) {
                    PrettyLogger.error(" Http request -> sendFaqFeedback : requestBody error. " + e.toString());
                }
                if (!skipRequest) {
                    Observable<retrofit2.Response<ResponseBody>> action = getApiService().sendFaqFeedback(cuid, timeZone, requestBody);
                    return needToSynAfter ? chainAfterInit(action, cuid, "sendFaqFeedback") : action;
                }
            }
        }
        PrettyLogger.error(" Http request -> sendFaqFeedback : parameters incorrect. ");
        return null;
    }

    /**
     * Загрузка по Url
     *
     * @param url урла для загрузки
     * @return объект Observable<Response<ResponseBody>>
     * для наблюдения
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> downloadUrl(@NonNull String url) {
        // An absolute URL given through @Url replaces baseUrl entirely.
        if (url != null && URLUtil.isValidUrl(url)) {
            // @Streaming leaves the body unbuffered, so the subscriber has to read and close it.
            return getApiService().downloadUrl(url);
        }
        return null;
    }

    /**
     * Загрузка файла
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param file           параметр для запроса
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<Response<ResponseBody>>
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> uploadFile(@NonNull String cuid, @NonNull String timeZone, boolean needToSynAfter, MultipartBody.Part file) {
        // Returns null without a log line when file is null or cuid or timeZone is empty.
        if (file != null && cuid != null && timeZone != null && !cuid.isEmpty() && !timeZone.isEmpty()) {
            Observable<retrofit2.Response<ResponseBody>> action = getApiService().uploadFile(cuid, timeZone, file);
            return needToSynAfter ? chainAfterInit(action, cuid, "uploadFile") : action;
        }
        return null;
    }

    /**
     * Запускает действие после инициализации устройства
     *
     * @param action действие
     * @param cuid   ид клиента
     * @param tag    имя запроса для лога
     * @return действие, выполняемое после инициализации, или исходное действие
     */
    @Nullable
    private <T> Observable<T> chainAfterInit(Observable<T> action, String cuid, String tag) {
        // A null action is returned as is. Without an initializeDevice observable, the action runs
        // unsynced after a log line. Otherwise it is subscribed once per emitted session, and
        // never if initialization errors or completes empty.
        if (action != null) {
            Observable<CareSession> initializeDevice = getAppStatusManager() == null ? null : getAppStatusManager().initializeDevice(cuid);
            // если не получили
            if (initializeDevice == null) {
                PrettyLogger.error(" Http request -> " + tag + ": Fail to get initializeDevice Observable ");
            } else {
                return initializeDevice.flatMap(new Func1<CareSession, Observable<T>>() {
                    @Override
                    public Observable<T> call(CareSession session) {
                        return action;
                    }
                });
            }
        }
        return action;
    }

    /**
     * Отправка результата действия
     *
     * @param cuid           ид клиента
     * @param timeZone       зона времени
     * @param id             для формирования пути
     * @param result         для формирования пути
     * @param body           данные для отправки
     * @param needToSynAfter нужна ли синхронизация после
     * @return объект Observable<Response<ResponseBody>> или null при неверных параметрах
     */
    @Nullable
    public Observable<retrofit2.Response<ResponseBody>> sendAction(String cuid, String timeZone, String id, String result, String body, boolean needToSynAfter) {
        // cuid, timeZone, result and body must all be non-empty.
        if (cuid != null && timeZone != null && result != null && body != null && !cuid.isEmpty() && !timeZone.isEmpty() && !result.isEmpty() && !body.isEmpty()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
            if (requestBody != null) {
                boolean skipRequest = true;
                try {
                    // пустое тело не отправляем
                    skipRequest = requestBody.contentLength() <= 0;
                } catch (IOException e) {
                    PrettyLogger.error(" Http request -> sendAction : requestBody error. " + e.toString());
                }
                if (!skipRequest) {
                    // Parameter order differs from path order. Retrofit binds @Path by name, so
                    // the URL is still /v1/actions/{id}/{result}.
                    Observable<retrofit2.Response<ResponseBody>> action = getApiService().sendAction(cuid, timeZone, requestBody, id, result);
                    return needToSynAfter ? chainAfterInit(action, cuid, "sendAction") : action;
                }
            }
        }
        PrettyLogger.error(" Http request -> sendAction : parameters incorrect. ");
        return null;
    }

    /**
     * Reports false once reset has run.
     */
    @Override
    public boolean check() {
        return isEnabled;
    }

    /**
     * One-way: isEnabled stays false afterwards. Later calls are not blocked: the next request
     * builds a new Retrofit without the activity interceptor, and no status manager can be
     * created.
     */
    public void reset() {
        if (contextRef != null) {
            contextRef.clear();
        }
        retrofit = null;
        apiService = null;
        gson = null;
        activitySubject = null;
        activityInterceptor = null;
        contextRef = null;
        appStatusManager = null;
        isEnabled = false;
    }

    private SoldaNixAppStatusNetworkManager appStatusManager;

    /**
     * Менеджер статуса приложения, создаётся при наличии контекста
     *
     * @return SoldaNixAppStatusNetworkManager или null
     */
    private SoldaNixAppStatusNetworkManager getAppStatusManager() {
        // Created on first use. contextRef.get() returns null once the context is collected, and
        // that null is passed on as is.
        if (appStatusManager == null && contextRef != null) {
            appStatusManager = new SoldaNixAppStatusNetworkManager(contextRef.get());
        }
        return appStatusManager;
    }

    /**
     * Описание имен действий
     */
    public interface ApiService {
        /**
         * Calls send cuid in the Cookie header and the timeZone argument in Accept-Language. logIn
         * sends no cookie.
         */
        @POST("/v1/agent/mobile_content/log_in")
        Observable<retrofit2.Response<ResponseBody>> logIn(@Header("Accept-Language") String timeZone, @Body RequestBody body);

        @POST("/v1/agent/mobile_content/initialize_device")
        Observable<retrofit2.Response<ResponseBody>> initializeDevice(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Body RequestBody body);

        @POST("/v1/agent/mobile_content/initialize_device")
        Observable<retrofit2.Response<ResponseBody>> initializeDevice(@Header("Cookie") String cuid, @Header("If-None-Match") String eTag, @Header("Accept-Language") String timeZone, @Body RequestBody body);

        @POST("/v1/agent/mobile_content/set_customer_properties")
        Observable<retrofit2.Response<ResponseBody>> setCustomerProperties(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Body RequestBody body);

        @Multipart
        @Streaming
        @POST("/v1/agent/mobile_content/file_upload")
        Observable<retrofit2.Response<ResponseBody>> uploadFile(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Part MultipartBody.Part file);

        @GET
        @Streaming
        Observable<retrofit2.Response<ResponseBody>> downloadUrl(@Url String fileUrl);

        /**
         * Returns the entity itself, so a non-2xx status arrives as onError instead of as a
         * Response.
         */
        @GET("/v1/agent/mobile_content/my_tickets")
        Observable<MyTicketsEntity> getMyTickets(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Query("all") boolean findAll);

        /**
         * Object bodies go through Gson. The RequestBody overloads send the body unchanged.
         */
        @retrofit2.http.Headers("Content-type: application/json")
        @POST("/v1/data/{apiKey}/events/{eventType}/{eventId}")
        Observable<retrofit2.Response<ResponseBody>> sendEvent(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Path("apiKey") String apiKey, @Path("eventType") String eventType, @Path("eventId") String eventId, @Body Object body);

        @retrofit2.http.Headers("Content-type: application/json")
        @POST("/v1/data/{apiKey}/events/{eventType}")
        Observable<retrofit2.Response<ResponseBody>> sendEvent(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Path("apiKey") String apiKey, @Path("eventType") String eventType, @Body Object body);

        @retrofit2.http.Headers("Content-type: application/json")
        @POST("/v1/data/{apiKey}/events/{eventType}")
        Observable<retrofit2.Response<ResponseBody>> sendEvent(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Path("apiKey") String apiKey, @Path("eventType") String eventType, @Body RequestBody body);

        @retrofit2.http.Headers("Content-type: application/json")
        @POST("/v1/data/{apiKey}/events/{eventType}/{eventId}")
        Observable<retrofit2.Response<ResponseBody>> sendEvent(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Path("apiKey") String apiKey, @Path("eventType") String eventType, @Path("eventId") String eventId, @Body RequestBody body);

        @retrofit2.http.Headers("Content-type: application/json")
        @POST("/v1/actions/{id}/{result}")
        Observable<retrofit2.Response<ResponseBody>> sendAction(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Body RequestBody body, @Path("id") String id, @Path("result") String result);

        @GET("/v1/agent/faqs")
        Observable<retrofit2.Response<ResponseBody>> searchFaqs(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Query("search") String search);

        @retrofit2.http.Headers("Content-type: application/json")
        @POST("/v1/agent/event")
        Observable<retrofit2.Response<ResponseBody>> sendFaqFeedback(@Header("Cookie") String cuid, @Header("Accept-Language") String timeZone, @Body RequestBody body);
    }
}
