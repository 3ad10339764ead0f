/*
 * An Android service that receives transfer requests. The static start methods place a local path
 * and either a remote URL (download) or chat message content (upload) into intent extras and start
 * the service. Each start command builds a FileInfo and passes it to one lazily created
 * FileTransportManager. That manager's subject completes once its last task is removed, and the
 * service then unsubscribes, stops the manager, and stops itself. A later start creates a new
 * manager and subject.
 */
package com.soldanix.network.filetransport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.PrettyLogger;
import com.soldanix.data.model.message.ChatMessageContent;

import rx.Observer;
import rx.Subscription;
import rx.subjects.PublishSubject;

public class FileTransportService extends Service{
    /**
     * Extra keys used only between the start methods and handleIntent.
     */
    private final static String LOCAL_EXTRA = "LOCAL_EXTRA";
    private final static String REMOTE_EXTRA = "REMOTE_EXTRA";
    private final static String CHAT_MSG_CONTENT_EXTRA = "CHAT_MSG_CONTENT_EXTRA";
    private FileTransportManager manager;
    private Subscription subscription;


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system restart the service with a null intent, which handleIntent
        // logs and ignores.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Clients only start this service and never bind to it.
        return null;
    }

    public static void start(@NonNull Context context,@NonNull String localPath,
                             @NonNull String remotePath) {
        // Passing a remote path makes FileInfo.create choose a download into the local directory.
        startWithExtras(context, localPath, remotePath, null);
    }

    public static void start(@NonNull Context context,@NonNull String localPath,
                             ChatMessageContent content) {
        // With no remote path, the intent produces an upload of the local file.
        startWithExtras(context, localPath, null, content);
    }

    private static void startWithExtras(@NonNull Context context,@NonNull String localPath,
                                        @Nullable String remotePath,@Nullable ChatMessageContent content) {
        final Intent intent = new Intent(context, FileTransportService.class);
        intent.putExtra(LOCAL_EXTRA, localPath);
        if (remotePath != null) {
            intent.putExtra(REMOTE_EXTRA, remotePath);
        }
        if(content != null) {
            // The content has to be Parcelable at runtime, or this cast throws.
            intent.putExtra(CHAT_MSG_CONTENT_EXTRA, (Parcelable) content);
        }
        context.startService(intent);
    }

    private void handleIntent(@NonNull Intent intent) {
        if(intent == null) {
            PrettyLogger.error("FileTransportService -> intent == null ");
            return;
        }
        // Intents without a local path are dropped without logging.
        if (!intent.hasExtra(LOCAL_EXTRA)) {
            return;
        }

        final String localPath = intent.getStringExtra(LOCAL_EXTRA);
        String remotePath = null;
        ChatMessageContent chatMessageContent = null;
        if (intent.hasExtra(REMOTE_EXTRA)) {
            remotePath = intent.getStringExtra(REMOTE_EXTRA);
        }
        if (intent.hasExtra(CHAT_MSG_CONTENT_EXTRA)) {
            chatMessageContent = intent.getParcelableExtra(CHAT_MSG_CONTENT_EXTRA);
        }

        // A null result means an empty local path; no task is started for it.
        final FileInfo info = FileInfo.create(localPath, remotePath,chatMessageContent);
        if (info == null) {
            PrettyLogger.error("FileTransportService-> Wrong params ");
        }
        else {
            getManager().startTask(info);
        }
    }

    /**
     * Subscribes to the subject before returning the manager, so completion of the very first task
     * is not missed.
     */
    private FileTransportManager getManager() {
        if (manager == null) {
            final PublishSubject<Boolean> subject = PublishSubject.create();
            manager = new FileTransportManager(subject);
            subscription = subject.subscribe(new Observer<Boolean>() {
                @Override
                public void onCompleted() {
                    PrettyLogger.debug("FileTransportService -> Completed ", new Object[0]);
                    stopSelfCleanly();
                }

                @Override
                public void onError(Throwable e) {
                    PrettyLogger.error("FileTransportService-> Error: " + e.toString());
                    stopSelfCleanly();
                }

                @Override
                public void onNext(Boolean aBoolean) {
                    PrettyLogger.debug("FileTransportService -> onNext: " + aBoolean, new Object[0]);
                }
            });
        }
        return manager;
    }

    /**
     * Unsubscribes first so stopAll cannot trigger another completion callback, calls stopAll only
     * if the manager is still usable, and clears both fields so the next intent starts fresh.
     */
    private void stopSelfCleanly() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if(manager != null && manager.check()) {
            manager.stopAll();
        }
        this.manager = null;
        subscription = null;
        stopSelf();
        PrettyLogger.debug("FileTransportService-> Destroyed ", new Object[0]);
    }
}
