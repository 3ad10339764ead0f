/*
 * Runs a single upload or download for a FileInfo, shows its progress in a system notification
 * under the given id, and publishes a running or idle flag on the event bus. createObservable
 * validates the task and posts the first notification. It returns an Observable that starts the
 * repository transfer on subscription, turns progress events into notification updates, forces 100
 * % on completion, and emits one FileTaskResult keyed by FileInfo.getPath. cancel stops the
 * transfer, removes the notification, and drops the injected dependencies. After that, check()
 * fails, so later callbacks no longer touch the notification.
 */
package com.soldanix.network.filetransport;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.soldanix.BusEvents;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixUtils;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.data.model.message.FileTransportResult;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.system.Condition;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Performs upload/download operation of {@link FileInfo}
 *
 */

public class FileTask implements Condition {
    /**
     * These four fields are filled in by the component in the constructor and set to null by
     * cancel.
     */
    @Inject FileTransferRepository repository;
    @Inject Context context;
    @Inject NotificationManager notificationManager;
    @Inject AndroidRxBus rxBus;
    private FileInfo fileInfo;
    /**
     * Must be positive for check() to pass; the manager hands out a distinct id to each task.
     */
    private int notificationId;
    /**
     * A shared flag passed to the repository upload; setting it to false is how a running upload
     * is told to stop.
     */
    private AtomicBoolean uploadRunning;
    /**
     * Created by showProgressNotification and reused for every later update, so progress and
     * completion replace the same notification.
     */
    private NotificationCompat.Builder notificationBuilder;
    private Subscription transferSubscription;
    /**
     * The manager's own subscription to createObservable, kept so cancel can end it as well.
     */
    private Subscription progressSubscription;

    /**
     * @param fileInfo            {@link FileInfo} to be processed.
     * @param notificationId      id of notification should be used for task notification.
     */
    public FileTask(@NonNull FileInfo fileInfo, int notificationId) {
        // Injection has to happen here, because check() needs context and repository before any
        // other method runs.
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
        this.fileInfo = fileInfo;
        this.notificationId = notificationId;
    }

    /**
     * Returns null when dependencies are missing or the file is invalid. The progress notification
     * is already posted when the Observable is returned, before anyone subscribes.
     */
    @Nullable
    Observable<FileTaskResult> createObservable() {
        if (!check()) {
            return null;
        }
        if (fileInfo == null || !fileInfo.isLocalFileValid()) {
            PrettyLogger.debug(" FileTask-> Error invalid fileInfo ! ", new Object[0]);
            return null;
        }

        showProgressNotification();

        // Each subscription calls startTransfer again and overwrites transferSubscription, so the
        // task expects a single subscriber.
        return Observable.create(new Observable.OnSubscribe<FileTaskResult>() {
            @Override
            public void call(Subscriber<? super FileTaskResult> subscriber) {

                if (subscriber == null || subscriber.isUnsubscribed()) {
                    return;
                }

                startTransfer(subscriber);
            }
        });
    }

    private void startTransfer(final Subscriber<? super FileTaskResult> subscriber) {
        // Marks the transfer as running on the bus before any progress arrives;
        // updateProgress(100) later publishes false.
        publishState(true);
        if (fileInfo.isDownload()) {
            final String fileName = Uri.parse(fileInfo.getRemoteUrl()).getLastPathSegment();
            final Observable<Integer> downloadObservable = repository.
                    download(fileInfo.getRemoteUrl(), fileInfo.getLocalPath(), fileName);
            if (downloadObservable == null) {
                subscriber.onError(new Throwable(" FileTask-> Error downloadObservable == null "));
                return;
            }
            // Progress is sampled every 300 ms, so only the latest value of each period is
            // shown. Work runs on the io scheduler, so the subscriber's callbacks arrive off the
            // main thread.
            transferSubscription = downloadObservable.throttleLast(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribe(new Observer<Integer>() {
                @Override
                public void onCompleted() {
                    // Forces the bar to 100 % because sampling may drop intermediate values.
                    // Passing 100 also publishes a not-running state.
                    updateProgress(100);
                    showCompleteNotification();
                    // The hash is the remote URL for downloads, which matches the key the manager
                    // stored the task under.
                    subscriber.onNext(new FileTaskResult(fileInfo.getPath()));
                    subscriber.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are forwarded unchanged; the manager then cancels the task and
                    // removes it.
                    subscriber.onError(e);
                }

                @Override
                public void onNext(Integer downloadPercent) {
                    if (downloadPercent == null) {
                        subscriber.onError(new Throwable(" FileTask-> Error download Percent == null "));
                        return;
                    }
                    updateProgress(downloadPercent);
                }
            });
        } else {
            // Stops the flag of any earlier upload on this task before a new one is started, so
            // two uploads never share a flag.
            cancelUpload();
            uploadRunning = new AtomicBoolean(true);
            final Observable<FileTransportResult> uploadObservable = repository.
                    upload(fileInfo.getLocalPath(), uploadRunning);
            if (uploadObservable == null) {
                subscriber.onError(new Throwable(" FileTask-> Error uploadObservable == null "));
                return;
            }
            // Progress is debounced over 300 ms; the event that carries the file id is let
            // through at once, so no later event can drop it.
            transferSubscription = uploadObservable.debounce(new Func1<FileTransportResult, Observable<Long>>() {
                @Override
                public Observable<Long> call(FileTransportResult result) {
                    return result != null && result.getFileId() != null ? Observable.<Long>empty() : Observable.timer(300, TimeUnit.MILLISECONDS);
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Observer<FileTransportResult>() {
                // Remembered from the event that carries the file id and sent in the final result;
                // it stays null if no such event arrived.
                private String uploadedFileId;
                @Override
                public void onCompleted() {
                    updateProgress(100);
                    showCompleteNotification();

                    subscriber.onNext(new FileTaskResult(fileInfo.getPath(), uploadedFileId));
                    subscriber.onCompleted();
                }

                @Override
                public void onError(Throwable e) {
                    subscriber.onError(e);
                }

                @Override
                public void onNext(FileTransportResult transportResult) {
                    if (transportResult == null) {
                        subscriber.onError(new Throwable(" FileTask-> Error upload FileTransportResult == null "));
                        return;
                    }
                    // An id event is not a progress value, so it only stores the id and skips the
                    // notification update.
                    if (transportResult.getFileId() != null && !transportResult.getFileId().isEmpty()) {
                        uploadedFileId = transportResult.getFileId();
                        return;
                    }
                    updateProgress(transportResult.getPercent());
                }
            });
        }
    }

    /**
     * Clears the flag so the repository stops and does not resume, then forgets the reference.
     */
    private void cancelUpload() {
        if (uploadRunning != null) {
            uploadRunning.set(false);
        }
        uploadRunning = null;
    }

    /**
     * Only the content intent changes here; for a finished download this makes a tap open the
     * saved file.
     */
    private void showCompleteNotification() {
        if (!check()) {
            return;
        }
        notificationBuilder.setContentIntent(createContentIntent(true));
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void showProgressNotification() {
        if (check()) {
            // Auto-cancel removes the notification when tapped, alert-once silences every update
            // after the first, and the bar starts at 0 of 100.
            notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder.setDeleteIntent(createDismissIntent());
            notificationBuilder.setContentIntent(createContentIntent(false));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationBuilder.setProgress(100, 0, false);
            final int iconId = fileInfo.isDownload() ? R.drawable.download_btn : R.drawable.upload_btn;
            notificationBuilder.setSmallIcon(iconId)
                    .setContentTitle(getFileName(fileInfo.isDownload()));
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    /**
     * Shows the remote file's name for downloads and the local file's name for uploads.
     */
    private String getFileName(boolean isDownload) {
        final String uri = isDownload ? fileInfo.getRemoteUrl() : fileInfo.getLocalPath();
        return Uri.parse(uri).getLastPathSegment();
    }

    /**
     * Dismissing the notification broadcasts the task's path, which FileTransportManager's
     * receiver uses to find and cancel the task.
     */
    private PendingIntent createDismissIntent() {
        final Intent dismissIntent = new Intent(FileTransportManager.DISMISS_ACTION);
        dismissIntent.putExtra(FileTransportManager.HASH_EXTRA, fileInfo.getPath());
        return PendingIntent.getBroadcast(context, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens the saved file in a viewer only for a completed download whose file exists as a
     * regular file. In every other case it opens MessagingActivity.
     */
    private PendingIntent createContentIntent(boolean completed) {
        Intent intent = null;
        if (completed && fileInfo.isDownload()) {
            final File file = fileInfo.getLocalFile();
            if (file != null && file.exists() && file.isFile()) {
                intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUri = Uri.fromFile(file);
                // The MIME type is derived from the file URI string so the system can choose a
                // matching viewer.
                intent.setDataAndType(fileUri, SoldaNixUtils.getMimeType(fileUri.toString()));
            }
        }
        if (intent == null) {
            intent = new Intent(context, MessagingActivity.class);
        }
        return PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * For example, 42 sets the text to "42 %", the bar to 42 of 100, and publishes true, while 100
     * publishes false. The bus flag is still sent after cancel, provided rxBus is not null.
     */
    private void updateProgress(int progress) {
        if (check()) {
            notificationBuilder.setContentText(Integer.toString(progress).concat(" %"));
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
        publishState(progress < 100);
    }

    private void publishState(boolean state) {
        if (rxBus != null) {
            rxBus.publish(BusEvents.FILE_TRANSPORT_STATE, state);
        }
    }

    @Override
    public boolean check() {
        return context != null && notificationId > 0 &&
                repository != null && fileInfo != null;
    }

    /**
     * The order matters: stop the upload flag, end both subscriptions, remove the notification,
     * and publish false while rxBus still exists, then drop the references.
     */
    public void cancel() {
        cancelUpload();
        if (transferSubscription != null && !transferSubscription.isUnsubscribed()) {
            transferSubscription.unsubscribe();
        }
        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
        publishState(false);
        transferSubscription = null;
        progressSubscription = null;
        repository = null;
        notificationManager = null;
        notificationBuilder = null;
        context = null;
        rxBus = null;
        PrettyLogger.debug(" FileTask-> destroyed ", new Object[0]);
    }

    void setProgressSubscription(Subscription progressSubscription) {
        this.progressSubscription = progressSubscription;
    }

    /**
     * Returns null for downloads, because FileInfo keeps message content only for uploads.
     */
    @Nullable ChatMessageContent getMessageContent() {
        if(fileInfo != null) {
            return fileInfo.getMessageContent();
        }
        return null;
    }
}
