package com.soldanix;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Вспомогательный класс для ответов сервера
 * <p/>в нем за основную задачу собрать полученное с сервера в кучу
 *
 * @param <T> - тип для формируемого объекта
 */
public class ApiResponse<T> {
    /**
     * Stays -1 when fromResponse gets no response.
     */
    private int statusCode = -1;
    @Nullable
    private T body;
    private boolean successful;
    @Nullable
    private String message;

    /**
     * Создаётся только через fromResponse
     */
    private ApiResponse() {

    }

    /**
     * Основной метод для формирование данных. можно передать нулы
     *
     * @param response объект Response<ResponseBody> полученный с сервера
     * @param gson     объект Gson для парсинга
     * @param type     тип объекта, лучше <T>.class
     * @param <T>      тип объекта T
     * @return объект ApiResponse
     */
    public static <T> ApiResponse fromResponse(Response<ResponseBody> response, @NonNull Gson gson, @NonNull Class<T> type) {
        // Status, success flag and message are copied even for error responses. The body is parsed
        // only for successful ones and stays null otherwise.
        ApiResponse result = new ApiResponse<>();
        result.applyResponse(response);
        if (gson != null && type != null && response != null && response.isSuccessful()) {
            try {
                // string() consumes the body. Only IOException is caught, so a JsonSyntaxException
                // from Gson reaches the caller.
                result.body = gson.fromJson(response.body().string(), type);
            } catch (IOException e) {
                PrettyLogger.error(" HttpResponse -> error gson parse : " + e.toString());
            }
        }
        return result;
    }

    /**
     * Присвоение необходимых данных
     *
     * @param response основной объект
     */
    private void applyResponse(Response<ResponseBody> response) {
        if (response != null) {
            this.successful = response.isSuccessful();
            this.statusCode = response.code();
            // The HTTP reason phrase, which may be empty.
            this.message = response.message();
        }
    }

    /**
     * Возвращает состояние ответа
     *
     * @return код запроса
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Возвращает тело запроса
     *
     * @return null или объект
     */
    @Nullable
    public T getBody() {
        return body;
    }

    /**
     * Возвращает сообщение ответа запроса
     *
     * @return сообщение, может быть и null
     */
    @Nullable
    public String getMessage() {
        return message;
    }

    /**
     * успешно ли выполнено
     *
     * @return состояние
     */
    public boolean isSuccessful() {
        return successful;
    }
}
