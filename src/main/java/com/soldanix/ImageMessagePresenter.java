/*
 * Presents an image message: it sets the caption and loads the image with Picasso at a 1.8:1 size,
 * inline at 120 dp wide or full-width at 75% of the screen. An inline presenter opens a dialog on
 * click that holds a second, full-width presenter on the same model, and that presenter is
 * destroyed when the dialog is dismissed. For images not in local storage, clicks feed a
 * permission-guarded download into the pictures directory. The chat host is held weakly,
 * isAttached also requires it to be alive, and destroy releases it along with all subscriptions.
 */
package com.soldanix;

import android.Manifest;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.soldanix.cache.CacheUtils;
import com.soldanix.data.model.message.image.ImageMessageContent;
import com.soldanix.network.filetransport.FileTransportService;

import java.lang.ref.WeakReference;

import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

public class ImageMessagePresenter extends BasePresenter<ImageMessageContent, ImageMessageView> {

    /**
     * True for the dialog presenter, which uses screen-relative sizing and gets no click-to-open
     * listener, so a dialog never opens another dialog.
     */
    private final boolean fullWidth;
    /**
     * Weak so a presenter kept by a view does not keep the chat host alive; every use goes through
     * isAttached first.
     */
    private WeakReference<ChatHost> chatViewRef;
    private CompositeSubscription subscriptions;
    private Subscription permissionSubscription;

    public ImageMessagePresenter(@NonNull ChatHost chatHost, boolean isFullWidth) {
        this.chatViewRef = new WeakReference<ChatHost>(chatHost);
        this.fullWidth = isFullWidth;
    }

    @Override
    protected void bindView() {
        super.bindView();
        // Binding needs the base attachment, a live chat host, a valid model and a view that
        // passes check.
        if (isAttached() && model.isValid() && view.check()) {
            view.setCaption(model.getCaption());
            final ImageView imageView = view.getImageView();
            if (imageView != null) {
                final Uri uri = new ImageUri(model.getImageUrl()).getUri();
                if (fullWidth) {
                    // Example: a 1080 px wide screen gives width 810 and height (int)(810 / 1.8) =
                    // 450.
                    final int width = ViewUtils.getScreenWidth(imageView.getContext()) * 75 / 100;
                    Picasso.with(imageView.getContext())
                            .load(uri)
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.no_image)
                            .resize(width, (int) (width / 1.8f))
                            .into(imageView);

                } else {
                    // Height keeps the same ratio: a 240 px width gives (int)(240 / 1.8) = 133.
                    final int width = ViewUtils.dpToPx(120, imageView.getContext());
                    Picasso.with(imageView.getContext())
                            .load(uri)
                            .placeholder(R.drawable.image_placeholder)
                            .error(R.drawable.no_image)
                            .resize(width, (int) (width / 1.8f))
                            .into(imageView);
                }
                // Saving is offered only for images not in local storage; for local images any
                // existing save subscription is torn down.
                togglePermissionSubscription(!model.isImageLocalStorage());

                view.setSaveEnabled(!model.isImageLocalStorage());

                if (!fullWidth) {
                    attachClickListener(imageView);
                }

            }
        }
    }

    private void attachClickListener(@NonNull ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageDialog(v);
            }
        });
    }

    @Override
    public boolean isAttached() {
        return super.isAttached() && chatViewRef != null && chatViewRef.get() != null;
    }

    private void openImageDialog(@NonNull View parentView) {
        if (isAttached()) {
            // Inflated without a parent because the dialog, not a view hierarchy, hosts it.
            final View dialogView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.uc_message_image, null);
            final ImageMessageView imageViewLayout = new ImageMessageLayout(dialogView);
            // The nested presenter shares this model and host; attachView is called last, after
            // the dialog is showing and its dismiss listener is set.
            final ImageMessagePresenter imagePresenter = new ImageMessagePresenter(chatViewRef.get(), true);
            imagePresenter.setModel(model);
            final ActionDialog actionDialog = new ActionDialog(chatViewRef.get().getActivity());
            actionDialog.show("", "", true, false, dialogView);
            actionDialog.setDialogListener(new ActionDialog.DialogListener() {
                @Override
                public void onDialogEvent(ActionDialog.DialogEvent event) {
                    // Only DISMISS destroys the nested presenter, releasing its host reference and
                    // its subscriptions.
                    if (event != null && event.ordinal() == ActionDialog.DialogEvent.DISMISS.ordinal()) {
                        imagePresenter.destroy();
                    }
                }
            });

            imagePresenter.attachView(imageViewLayout);
        }
    }

    /**
     * The save subscription is created at most once per enable. A click passes only while attached and
     * online, then write-storage permission is requested before the download into the pictures
     * directory starts.
     */
    private void togglePermissionSubscription(boolean isEnabled) {
        if (isEnabled) {
            // Rebinding an enabled presenter reuses the existing chain instead of subscribing to
            // the click stream again.
            if (permissionSubscription == null) {
                permissionSubscription = view.getClickEvents()
                        .filter(new Func1<Void, Boolean>() {
                            @Override
                            public Boolean call(Void aVoid) {
                                // Clicks while detached or offline are dropped here, before any
                                // permission request is made.
                                return isAttached() && SoldaNixUtils.isOnline(chatViewRef.get().getActivity());
                            }
                        })
                        .compose(chatViewRef.get().getRxPermissions().ensure(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                PrettyLogger.error(" ImageMessagePresenter-> Error: " + e.toString());
                            }

                            @Override
                            public void onNext(Boolean accept) {
                                if (accept == null) {
                                    PrettyLogger.error(" ImageMessagePresenter-> Error: result == null.");
                                } else if (accept) {
                                    // Downloads the model's image URL into the pictures directory
                                    // through the file transport service.
                                    FileTransportService.start(view.getImageView().getContext(), CacheUtils.getPicturesDirectory(), model.getImageUrl());
                                } else {
                                    PrettyLogger.info(" ImageMessagePresenter-> WRITE_EXTERNAL_STORAGE permission denied .");
                                }
                            }
                        });
            }
            // Adding it to the composite ties it to destroy, which unsubscribes everything the
            // composite holds.
            getSubscriptions().add(permissionSubscription);
        } else {
            if (permissionSubscription != null && !permissionSubscription.isUnsubscribed()) {
                permissionSubscription.unsubscribe();
            }
            // Nulling the field lets a later enable build a fresh chain.
            permissionSubscription = null;
        }
    }


    private CompositeSubscription getSubscriptions() {
        // Created lazily because destroy nulls it; use after destroy gets a new, empty composite.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }

        return subscriptions;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the weak reference makes isAttached false, so pending click handlers stop
        // acting.
        if (chatViewRef != null) {
            chatViewRef.clear();
        }
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        subscriptions = null;
        chatViewRef = null;
    }

}
