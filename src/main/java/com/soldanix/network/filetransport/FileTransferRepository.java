/*
 * Wraps the SoldaNixHttpClient download and upload calls in Observables that do the blocking file
 * I/O when subscribed. download copies the streamed response body to disk. upload wraps the file
 * in a RequestBody whose writeTo reports progress and checks the running flag. It then passes the
 * client's response, parsed by the injected Gson, to the same subscriber. Nothing happens until
 * the returned Observable is subscribed, and each subscription repeats the transfer.
 */
package com.soldanix.network.filetransport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixHttpClient;
import com.soldanix.SoldaNixUtils;
import com.soldanix.data.model.message.FileTransportResult;
import com.soldanix.system.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Named;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.BufferedSink;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Moves files through the SoldaNixHttpClient. Both transfers run on the subscribing thread when
 * subscribed, and report progress in percent.
 */
public class FileTransferRepository {
    @Inject @Named("expose") Gson gson;
    private final SoldaNixHttpClient httpClient;

    /**
     * SoldaNix.init must have run first: the expose Gson comes from its component.
     */
    public FileTransferRepository(SoldaNixHttpClient httpClient) {
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
        this.httpClient = httpClient;
    }

    /**
     * Saves remoteUrl as localDir/fileName, emitting 0 and then each new percent when the size is
     * known. Null on bad arguments.
     */
    @Nullable
    public Observable<Integer> download(@NonNull String remoteUrl, @NonNull final String localDir, @NonNull final String fileName) {
        // Null from the client also makes this method return null instead of an Observable.
        final Observable<Response<ResponseBody>> request = httpClient.downloadUrl(remoteUrl);
        if (request == null || localDir == null || fileName == null) {
            return null;
        }
        // The body streams, so it is read while the response is delivered: the call is cancelled
        // once it completes.
        return request.flatMap(new Func1<Response<ResponseBody>, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(final Response<ResponseBody> response) {
                // The copy runs when the inner Observable is subscribed, on the thread that
                // delivers the response.
                return Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {
                        try {
                            if (!response.isSuccessful()) {
                                // A non-2xx status becomes onError, and no file is created.
                                throw new IOException("Download answered " + response.code());
                            }
                            ResponseBody body = response.body();
                            InputStream in = body.byteStream();
                            OutputStream out = new FileOutputStream(new File(localDir, fileName));
                            try {
                                // contentLength is -1 when the server sends no length, so only the
                                // first 0 is emitted before completion.
                                long total = body.contentLength();
                                long read = 0;
                                byte[] buffer = new byte[8192];
                                subscriber.onNext(0);
                                for (int n; (n = in.read(buffer)) != -1; ) {
                                    out.write(buffer, 0, n);
                                    read += n;
                                    if (total > 0) {
                                        // A percent is emitted after every buffer, so the same
                                        // value can repeat. Example with 20,000 bytes: 8,192 read
                                        // gives 40, 16,384 gives 81 and 20,000 gives 100.
                                        subscriber.onNext((int) (read * 100 / total));
                                    }
                                }
                            } finally {
                                in.close();
                                out.close();
                            }
                            // Reached only after both streams are closed, so the file is complete
                            // when the subscriber is told.
                            subscriber.onCompleted();
                        } catch (IOException e) {
                            subscriber.onError(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the file as the multipart part "file". Emits FileTransportResult(null, percent) while
     * the body is written, stopping with an error once running turns false, then the result
     * holding the server's fileId, last. Null when localPath is not a file.
     */
    @Nullable
    public Observable<FileTransportResult> upload(@NonNull String localPath, @NonNull final AtomicBoolean running) {
        final File file = new File(localPath);
        if (!file.isFile() || running == null) {
            return null;
        }
        return Observable.create(new Observable.OnSubscribe<FileTransportResult>() {
            @Override
            public void call(final Subscriber<? super FileTransportResult> subscriber) {
                // photo.jpg gives image/jpeg. An unknown extension gives null, so the part is sent
                // as application/octet-stream.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                final MediaType mediaType = MediaType.parse(contentType != null ? contentType : "application/octet-stream");
                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return mediaType;
                    }

                    @Override
                    public long contentLength() {
                        // Matches the bytes writeTo sends, so the last chunk reports 100.
                        return file.length();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        InputStream in = new FileInputStream(file);
                        try {
                            long written = 0;
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                // Checked before each chunk, so turning running false ends the
                                // body at the next 8 KB boundary.
                                if (!running.get()) {
                                    throw new IOException("Upload stopped");
                                }
                                sink.write(buffer, 0, n);
                                written += n;
                                // Emitted from whichever thread writes the body. An empty file
                                // never enters the loop, so no progress is emitted and there is no
                                // division by zero.
                                subscriber.onNext(new FileTransportResult(null, (int) (written * 100 / file.length())));
                            }
                        } finally {
                            in.close();
                        }
                    }
                };
                // Cookie, language and session flag as CustomerPropertiesUpdater sends them.
                SessionManager session = SoldaNix.getInstance().getSession();
                String locale = SoldaNixUtils.toLanguageTag(Locale.getDefault().toString());
                Observable<Response<ResponseBody>> request = httpClient.uploadFile(session.getCookies(), locale,
                        !session.hasSessionStart(), MultipartBody.Part.createFormData("file", file.getName(), body));
                if (request == null) {
                    subscriber.onError(new IOException("Upload request not built"));
                    return;
                }
                request.flatMap(new Func1<Response<ResponseBody>, Observable<FileTransportResult>>() {
                    @Override
                    public Observable<FileTransportResult> call(Response<ResponseBody> response) {
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("Upload answered " + response.code());
                            }
                            // The server's JSON body becomes the final FileTransportResult, after
                            // all progress items.
                            return Observable.just(gson.fromJson(response.body().string(), FileTransportResult.class));
                        } catch (IOException e) {
                            return Observable.error(e);
                        }
                    }
                }).unsafeSubscribe(subscriber);
            }
        });
    }
}
