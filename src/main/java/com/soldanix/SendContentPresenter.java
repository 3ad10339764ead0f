/*
 * Drives the message composer by wiring SendContentView's Rx streams to a PendingContent model.
 * Typed text and a picked attachment path update the model, and after each change the send button
 * is enabled only while the model's check passes. An attach click goes through a permission
 * request and then launches a picker. The picker result arrives in onActivityResult and is
 * resolved to a file path on an IO thread before the preview is shown on the main thread. The host
 * is held weakly, and isAttached needs both a view and a live host. Every subscription is kept in
 * one CompositeSubscription, which detachView unsubscribes and drops and attachView rebuilds.
 */
package com.soldanix;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.jakewharton.rxbinding.widget.TextViewEditorActionEvent;
import com.squareup.picasso.Picasso;
import com.soldanix.models.SoldaNixAppSettings;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SendContentPresenter extends BasePresenter<PendingContent, SendContentView> {
    /**
     * Weak, so the presenter does not keep the host alive. detachView clears it and sets it to
     * null, and attachView restores it from the view's context.
     */
    private WeakReference<ChatHost> hostRef;
    /**
     * Built lazily by getSubscriptions and null after detachView, which is how attachView knows
     * the bus subscription must be made again.
     */
    private CompositeSubscription subscriptions;
    /**
     * Loaded lazily from the view's context by getSettings and dropped in detachView.
     */
    private SoldaNixAppSettings settings;
    /**
     * Set by SendContentPresenterInjector when the constructor calls inject.
     */
    @Inject AndroidRxBus rxBus;

    public SendContentPresenter(@NonNull ChatHost chatHost) {
        // Injection has to come before subscribeToBus, because subscribeToBus skips the loading
        // subscription when rxBus is still null.
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
        this.hostRef = new WeakReference<>(chatHost);
        subscribeToBus();
    }

    /**
     * Listens for LOADING booleans on the bus and passes only changes to the view.
     */
    private void subscribeToBus() {
        if (rxBus != null) {
            Subscription subscription = rxBus.subscribe(BusEvents.LOADING, new Observer<Boolean>() {
                // Starts as false, so an initial false event is dropped. For the events false,
                // true, true, false, the view gets true and then false.
                private boolean lastValue;

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (e != null) {
                        PrettyLogger.error(" SendContentPresenter-> Error: " + e.toString());
                    }
                }

                @Override
                public void onNext(Boolean loading) {
                    if (lastValue != loading) {
                        lastValue = loading;
                        if (isAttached()) {
                            view.setLoading(loading);
                        }
                    }
                }
            });

            getSubscriptions().add(subscription);
        }
    }

    @Override
    public void attachView(@NonNull SendContentView sendContentView) {
        super.attachView(sendContentView);
        // detachView dropped the host; the view's context is the host's activity (see launchPicker).
        if (hostRef == null && view.getContext() instanceof ChatHost) {
            hostRef = new WeakReference<>((ChatHost) view.getContext());
        }
        // Ensures a model exists, because the clear-attach handler below uses the model field
        // directly.
        getModel();
        // detachView dropped the bus subscription made in the constructor.
        if (subscriptions == null) {
            subscribeToBus();
        }

        // Text is trimmed, so whitespace-only input counts as empty. For example, "  " becomes ""
        // and send stays disabled unless a file is attached.
        Subscription subscription = view.getTextChanges().subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence text) {
                if (text == null) {
                    getModel().setPrimaryText(null);
                } else {
                    getModel().setPrimaryText(text.toString().trim());
                }

                refreshAttachment();
            }
        });

        getSubscriptions().add(subscription);

        // Clicks pass the attachment filter, then a permission request. A grant yields the button
        // id and a denial yields -1, which the > 0 check drops.
        subscription = view.getAttachClicks().filter(validButtonFilter()).flatMap(permissionRequestFunc())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer buttonId) {
                        if (buttonId != null && buttonId > 0) {
                            handleAttachClick(buttonId);
                        }
                    }
                });

        getSubscriptions().add(subscription);

        // Clears the button id and file path, fades out the preview and recomputes whether send is
        // enabled.
        subscription = view.getClearAttachClicks().subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                model.clearSecondary();
                view.animateAttachedContent(false);
                refreshAttachment();
            }
        });

        getSubscriptions().add(subscription);
    }

    /**
     * hostRef.get() is called right after validButtonFilter has checked isAttached, so the host is
     * live at that point.
     */
    private Func1<Integer, Observable<Integer>> permissionRequestFunc() {
        return new Func1<Integer, Observable<Integer>>() {
            private Integer buttonId;

            @Override
            public Observable<Integer> call(Integer id) {
                buttonId = id;
                return hostRef.get().getRxPermissions().request(permissionsFor(id)).map(new Func1<Boolean, Integer>() {
                    @Override
                    public Integer call(Boolean isGranted) {
                        return isGranted ? buttonId : -1;
                    }
                });
            }
        };
    }

    /**
     * Only the image attach button needs a permission (external storage write); any other id gets
     * an empty array.
     */
    private String[] permissionsFor(@NonNull Integer buttonId) {
        if (buttonId != null && buttonId > 0) {
            if (buttonId == R.id.image_attach_btn) {
                return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            }
        }

        return new String[0];
    }

    /**
     * Drops clicks with no id or arriving while detached, logging each one dropped.
     */
    private Func1<Integer, Boolean> validButtonFilter() {
        return new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer buttonId) {
                boolean valid = buttonId != null && isAttached();
                if (!valid) {
                    PrettyLogger.error(" SendContentPresenter-> buttonId == null or invalid presenter. ");
                }

                return valid;
            }
        };
    }

    /**
     * The button id is stored before the picker opens, because onActivityResult reads it to choose
     * which MediaStore column to query.
     */
    private void handleAttachClick(@NonNull Integer buttonId) {
        model.setButtonId(buttonId);
        launchPicker(buttonId);
    }

    /**
     * Only the image button sets a MIME type. The view's context has to be an Activity to start
     * the picker for a result, and if the cast fails, nothing is launched.
     */
    private void launchPicker(Integer buttonId) {
        Intent intent = new Intent(Intent.ACTION_PICK);

        if (buttonId == R.id.image_attach_btn) {
            intent.setType("image/*");
        }

        Context context = view.getContext();
        if (context != null) {
            Activity activity = null;

            try {
                activity = (Activity) context;
            } catch (ClassCastException e) {
                PrettyLogger.error(" SendContentPresenter-> Error: " + e.toString());
            }

            if (activity != null) {
                ComponentName componentName = intent.resolveActivity(context.getPackageManager());

                // When no app can handle the pick intent, a message dialog is shown on the host's
                // activity instead.
                if (componentName == null) {
                    PrettyLogger.info(" componentName = null. " + context.getString(R.string.app_didnt_find_msg));
                    if (hostRef != null && hostRef.get() != null) {
                        new ActionDialog(hostRef.get().getActivity())
                                .showMessage(context.getString(R.string.app_didnt_find_msg), true, false);
                    }
                } else {
                    // Stays empty for buttons other than the image one; for the image button, the
                    // title comes from settings, with a string resource when that is empty.
                    String title = "";
                    if (buttonId == R.id.image_attach_btn) {
                        title = SoldaNixUtils.defaultIfEmpty(getSettings().getMessagingSettings().getSelectPicture(),
                                context.getString(R.string.select_picture));
                    }

                    activity.startActivityForResult(Intent.createChooser(intent, title), 1789);
                }
            }
        }
    }

    /**
     * Does nothing while detached.
     */
    public void setButtonText(@NonNull String text) {
        if (isAttached()) {
            view.setSendText(text);
        }
    }

    /**
     * Makes a new composite after detachView has set the field to null.
     */
    private CompositeSubscription getSubscriptions() {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }

        return subscriptions;
    }

    @Nullable
    private Observable<Void> getTextSendActions() {
        if (isAttached()) {
            return view.getEditorActions()
                    .filter(new Func1<TextViewEditorActionEvent, Boolean>() {
                        @Override
                        public Boolean call(TextViewEditorActionEvent actionEvent) {
                            if (actionEvent != null) {
                                return (actionEvent.actionId() == R.id.uc_send ||
                                        actionEvent.actionId() == EditorInfo.IME_NULL);
                            }
                            return null;
                        }
                    })
                    .map(new Func1<TextViewEditorActionEvent, Void>() {
                        @Override
                        public Void call(TextViewEditorActionEvent textViewEditorActionEvent) {
                            return null;
                        }
                    });
        }

        return null;
    }

    private Observable<Void> getSendClicks() {
        if (isAttached()) {
            return view.getSendClicks();
        }

        return null;
    }

    @Nullable
    public Observable<PendingContent> getSendEvents() {
        // Returns null while detached. Each send action emits the model; if its primary text is
        // empty, focus moves to the input, but the model is still emitted, for example when only
        // an attachment is pending.
        if (isAttached()) {
            return Observable.merge(getTextSendActions(), getSendClicks())
                    .flatMap(new Func1<Void, Observable<PendingContent>>() {
                        @Override
                        public Observable<PendingContent> call(Void aVoid) {
                            return currentModel();
                        }
                    })
                    .map(new Func1<PendingContent, PendingContent>() {
                        @Override
                        public PendingContent call(PendingContent pendingContent) {
                            if (pendingContent != null && TextUtils.isEmpty((pendingContent.getPrimaryText())) && isAttached() &&
                                    view.getMessageInput() != null) {
                                view.getMessageInput().requestFocus();
                            }

                            return pendingContent;
                        }
                    });
        }

        return null;
    }

    @Nullable
    public Observable<Boolean> getFocusChanges() {
        if (isAttached()) {
            return view.getFocusChanges();
        }

        return null;
    }

    @Nullable
    private Observable<PendingContent> currentModel() {
        if (isAttached()) {
            return Observable.just(getModel());
        }

        return null;
    }

    @Nullable
    public Button getSendButton() {
        if (isAttached()) {
            return view.getSendButton();
        }

        return null;
    }

    /**
     * Synchronized so that concurrent first calls create only one model.
     */
    private synchronized PendingContent getModel() {
        if (model == null) {
            this.model = new PendingContent();
        }

        return model;
    }

    @Nullable
    public EditText getMessageInput() {
        if (isAttached()) {
            return view.getMessageInput();
        }

        return null;
    }

    /**
     * Clearing the input text also fires the text-change stream, which sets the primary text to ""
     * and refreshes the send state.
     */
    public void reset() {
        if (isAttached()) {
            model.clearAll();
            view.clearInput();
        }
    }

    @Override
    public boolean isAttached() {
        // Stricter than the base check: the weakly held host must still be alive too.
        return super.isAttached() && hostRef != null && hostRef.get() != null;
    }

    @Override
    public void detachView() {
        super.detachView();
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }

        subscriptions = null;

        if (hostRef != null) {
            hostRef.clear();
        }

        hostRef = null;

        if (model != null) {
            model.clearTexts();
        }

        settings = null;
    }

    /**
     * Runs on the main thread with the path resolved in onActivityResult; a null path (failed
     * resolution) is logged and ignored.
     */
    private void showAttachment(@NonNull String filePath) {
        if (filePath == null) {
            PrettyLogger.error(" SendContentPresenter-> Error: filePath is null.");
            return;
        }

        if (isAttached()) {
            model.setSecondaryText(filePath);

            // Picasso shows the placeholder while the image loads and the no_image drawable if
            // loading fails, scaled to fit and center-cropped into the preview.
            Picasso.with(view.getContext())
                    .load(new ImageUri(filePath).getUri())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.no_image)
                    .fit()
                    .centerCrop()
                    .into(view.getPreviewImage());

            view.animateAttachedContent(true);

            refreshAttachment();
        }
    }

    /**
     * Checks view rather than isAttached, so the send state still updates after the host has been
     * collected.
     */
    private void refreshAttachment() {
        if (view != null) {
            view.setSendEnabled(getModel().check());
        }
    }

    /**
     * Loaded once from init data through the view's context and reused until detachView drops it.
     */
    private SoldaNixAppSettings getSettings() {
        if (settings == null) {
            settings = SoldaNixUtils.loadInitData(view.getContext()).getAppSettings();
        }

        return settings;
    }

    /**
     * Receives no request code, so it does not check the 1789 used in launchPicker. Any result
     * other than RESULT_OK clears the attachment.
     */
    public void onActivityResult(int resultCode, @NonNull Intent data) {
        if (isAttached()) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    PrettyLogger.error(" SendContentPresenter-> Wrong data.");
                    return;
                }

                // Captures the current model so the background step can read the button id stored
                // by handleAttachClick.
                Pair<Intent, PendingContent> pair = new Pair<>(data, model);

                Subscription subscription = Observable.just(pair)
                        .subscribeOn(Schedulers.io())
                        .map(new Func1<Pair<Intent, PendingContent>, String>() {
                            @Override
                            public String call(Pair<Intent, PendingContent> input) {
                                if (input != null) {
                                    Uri uri = input.first.getData();

                                    if (uri == null) {
                                        PrettyLogger.error(" SendContentPresenter-> Wrong uri.");
                                        return null;
                                    }

                                    // path to file
                                    String column = null;
                                    // Only the image button maps to a MediaStore column; any other
                                    // id leaves column null and yields a null path.
                                    if (input.second.getButtonId() == R.id.image_attach_btn) {
                                        column = MediaStore.Images.Media.DATA;
                                    }

                                    // check MediaStore URI.
                                    if (column != null) {
                                        // Runs on the IO scheduler and reads the file path from
                                        // the content resolver using the view's context.
                                        String result = SoldaNixUtils.getColumnValue(view.getContext(), uri, column);

                                        if (!TextUtils.isEmpty(result)) {
                                            return result;
                                        } else {
                                            PrettyLogger.error(" SendContentPresenter-> Error: couldn't find file. ");
                                        }
                                    }
                                }

                                return null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String path) {
                                // show image on UI
                                showAttachment(path);
                            }
                        });

                // Non-null here, because isAttached means attachView ran and filled the composite.
                subscriptions.add(subscription);
            } else {
                model.clearSecondary();
                view.animateAttachedContent(false);
                refreshAttachment();
            }
        }
    }
}
