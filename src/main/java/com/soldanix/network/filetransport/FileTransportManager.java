/*
 * Tracks running FileTasks in a concurrent map keyed by FileInfo path. Each task gets a
 * notification id counting up from 1087 and is removed when it completes, fails or has its
 * notification dismissed. A finished upload sends its chat message content with the uploaded file
 * id through the socket manager. When removeTask empties the map, the optional subject emits true
 * and completes, which lets the owner stop. The constructor registers a receiver for the dismiss
 * broadcast. stopAll cancels every task, unregisters that receiver, and clears state, after which
 * check() fails and every guarded method returns early.
 */
package com.soldanix.network.filetransport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.managers.SocketIOManager;
import com.soldanix.system.Condition;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Runs {@link FileTask} until their completion.
 *
 */
public class FileTransportManager implements Condition {
    @Inject Context context;
    @Inject SocketIOManager chatManager;
    /**
     * A concurrent map, because dismissals are handled on an io thread while task callbacks arrive
     * on other threads.
     */
    private Map<String, FileTask> tasks;
    /**
     * Increased by one for each started task, including tasks whose creation fails, so no two
     * tasks share a notification.
     */
    private int nextNotificationId = 1087;
    private BroadcastReceiver dismissReceiver;
    @Nullable
    private PublishSubject<Boolean> subject;

    public FileTransportManager() {
        this(null);
    }

    public FileTransportManager(@Nullable PublishSubject<Boolean> subject) {
        // Injection must come before registerDismissReceiver, which needs the context.
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
        this.subject = subject;
        tasks = new ConcurrentHashMap<>();
        registerDismissReceiver();
    }

    /**
     * Removes the task directly instead of through removeTask, so replacing a task never signals
     * completion.
     */
    private void cancelTask(@NonNull FileInfo fileInfo) {
        if (fileInfo == null) {
            return;
        }
        if (tasks.containsKey(fileInfo.getPath())) {
            final FileTask task = tasks.get(fileInfo.getPath());
            if (task != null) {
                task.cancel();
                tasks.remove(fileInfo.getPath());
            }
        }
    }

    void startTask(@NonNull final FileInfo fileInfo) {
        if (!check() || fileInfo == null || !fileInfo.isLocalFileValid()) {
            return;
        }
        // Starting the same path again cancels the earlier task, so one key never maps to two
        // tasks.
        cancelTask(fileInfo);
        final FileTask task = new FileTask(fileInfo, nextNotificationId);
        // Stored before createObservable so that cancel and dismissal can reach the task once its
        // notification is visible.
        tasks.put(fileInfo.getPath(), task);
        nextNotificationId++;

        final Observable<FileTaskResult> taskObservable = task.createObservable();
        if (taskObservable == null) {
            PrettyLogger.error(" FileTransportManager -> FileTask execute error .");
            // Goes through removeTask, so a failure of the only task still completes the subject.
            removeTask(fileInfo.getPath());
            return;
        }
        final Subscription subscription =
                taskObservable.subscribe(new Observer<FileTaskResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                PrettyLogger.error(" FileTransportManager -> FileTask execute error: " + e.toString());
                // Cancelling removes the notification and ends both subscriptions before the map
                // entry is dropped.
                task.cancel();
                removeTask(fileInfo.getPath());
            }

            @Override
            public void onNext(@NonNull FileTaskResult result) {
                // Results that arrive after stopAll are ignored, because check() then fails.
                if (result == null || !result.hasHash() || !check()) {
                    PrettyLogger.info(" FileTransportManager -> FileTask execute error . ");
                    return;
                }
                PrettyLogger.debug(" FileTransportManager -> FileTask : " + result + " completed. ",
                        new Object[0]);
                // Only uploads send a chat message; downloads just end with their file saved.
                if(!fileInfo.isDownload()) {
                    deliverResult(result);
                }
                // deliverResult has to run first, because it looks the task up in the map to get
                // its message content.
                removeTask(result.getNotificationHash());
            }
        });
        task.setProgressSubscription(subscription);
    }

    private void deliverResult(@NonNull FileTaskResult result) {
        if(result == null || tasks == null) {
            return;
        }
        final FileTask task = tasks.get(result.getNotificationHash());
        if (task == null) {
            PrettyLogger.info(" FileTransportManager -> Couldn't find notificationHash : "+
                    result.getNotificationHash());
            return;
        }
        final ChatMessageContent chatMessageContent = task.getMessageContent();
        if(chatMessageContent == null) {
            PrettyLogger.error(" FileTransportManager -> chatMessageContent == null. ");
            return;
        }
        // The file id is null when no id event arrived during the upload.
        chatManager.sendFileMessage(chatMessageContent, result.getUploadedFileId());
    }

    @Override
    public boolean check() {
        return context != null && tasks != null && nextNotificationId > 0;
    }

    /**
     * Cancels every task without signalling the subject, then sets the map, context and subject to
     * null, so the manager cannot be used again.
     */
    public void stopAll() {
        if (tasks != null && tasks.size() > 0) {
            final Iterator it = tasks.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry pair = (Map.Entry) it.next();
                if (pair != null && pair.getValue() != null) {
                    ((FileTask) pair.getValue()).cancel();
                }
            }
            tasks.clear();
        }
        unregisterDismissReceiver();
        this.tasks = null;
        this.context = null;
        subject = null;
        dismissReceiver = null;
    }

    /**
     * The subject gets true and is then completed, so its subscriber sees both events together.
     */
    private void notifyCompleted() {
        if (!check() || subject == null) {
            return;
        }
        subject.onNext(true);
        subject.onCompleted();
    }

    /**
     * FileTask puts this action and the path under HASH_EXTRA into its notification's delete
     * intent.
     */
    public static final String DISMISS_ACTION = "com.soldanix.network.filetransport.NOTIFICATION_DISMISS";
    public static final String HASH_EXTRA = "NOTIFICATION_HASH";

    /**
     * Runs on an io thread; a dismissal whose path is not in the map is ignored.
     */
    private void handleDismiss(Intent intent) {
        if (!check() || intent == null || !intent.hasExtra(HASH_EXTRA)) {
            return;
        }
        final String hash = intent.getStringExtra(HASH_EXTRA);
        if (hash == null || hash.isEmpty()) {
            return;
        }
        final FileTask task = tasks.get(hash);
        if (task != null) {
            task.cancel();
            PrettyLogger.debug(" FileTransportManager -> FileTask with notificationHash : "
                    + hash + " dismissed ", new Object[0]);
            removeTask(hash);
        }
    }

    /**
     * Removing the last task signals completion, which lets the service stop itself.
     */
    private void removeTask(@NonNull String notificationHash) {
        if (!check() || notificationHash == null || notificationHash.isEmpty()) {
            return;
        }
        tasks.remove(notificationHash);
        if (tasks.size() <= 0) {
            notifyCompleted();
        }
    }

    private void registerDismissReceiver() {
        if (context == null) {
            return;
        }
        if (dismissReceiver == null) {
            dismissReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, final Intent intent) {
                    // The single item only serves as a trigger to move the cancel work from the
                    // receiver's main thread onto an io thread.
                    Observable.just(null).
                            subscribeOn(Schedulers.io()).
                            subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object o) {
                                    handleDismiss(intent);
                                }
                            });
                }
            };
        }
        final IntentFilter filter = new IntentFilter(DISMISS_ACTION);
        context.registerReceiver(dismissReceiver, filter);
    }

    /**
     * Skips the call if there is no receiver or context, so it can run after a partial setup.
     */
    private void unregisterDismissReceiver() {
        if (context == null || dismissReceiver == null) {
            return;
        }
        context.unregisterReceiver(dismissReceiver);
    }
}
