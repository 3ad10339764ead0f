/*
 * Button that opens MessagingActivity and shows a badge count through BadgePopup. On a new status
 * it saves the live-chat flag under "uc_show_messaging", restyles itself from the messaging link
 * and sets its visibility. The badge takes its count from the status in updateBadgeCount, or from
 * SessionCounter when a BADGE_REFRESH event arrives on the app bus. That bus subscription exists
 * only while the view is attached to a window: it is made on attach and released on detach.
 */
package com.soldanix.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.soldanix.BusEvents;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixUtils;
import com.soldanix.managers.SessionCounter;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.models.CareSession;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observer;
import rx.Subscription;

/**
 * Handles Messaging
 */
public class MessagingButton extends SoldaNixButton {

    /**
     * Created in init, so it exists before any badge update can run.
     */
    private BadgePopup badgeUpdater;
    /**
     * Fetched lazily by getBus and cleared on detach.
     */
    private AndroidRxBus bus;
    /**
     * Set on every attach and cancelled on detach.
     */
    private Subscription busSubscription;
    /**
     * Built lazily by getBadgeViewRefreshObserver and dropped on detach, so each attach gets a
     * fresh observer.
     */
    private Observer<Void> badgeViewRefreshObserver;

    public MessagingButton(Context context) {
        super(context);
        init();
    }

    public MessagingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessagingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        super.init();
        // Init update badge number callback
        badgeUpdater = new BadgePopup(getContext());

        setupButton("uc_show_messaging");
        handleButtonClick(MessagingActivity.class);

    }

    @Override
    protected void applyNewStatus() {
        applyMessagingStatus();
    }

    private void applyMessagingStatus() {
        boolean messagingEnabled = status.isLiveChatEnabled();
        prefs.saveBoolean("uc_show_messaging", messagingEnabled);

        if (messagingEnabled) {
            updateButtonStyle(status.getAppSettings().getMessagingSettings().getLink());
        }

        refreshVisibility(messagingEnabled);
    }

    @Override
    protected void updateBadgeCount() {
        // If no status has been applied yet, the initial data from SoldaNixUtils.loadInitData is
        // kept in status for later calls.
        if (status==null) {
            status = SoldaNixUtils.loadInitData(getContext());
        }
        setupBadgeView(status.getBadgeCount());
    }

    public boolean isMessagingEnabled() {
        return CareSession.getInstance().getAppSettings().isLiveChatEnabled();
    }

    /**
     * Uses the SessionCounter count rather than the status badge count, so a bus refresh can show
     * a newer number than the last status did.
     */
    public void onBadgeViewUpdated() {
        setupBadgeView(SessionCounter.getInstance().getCount());
    }

    /**
     * The context must be an Activity, or the cast throws. runOnUiThread runs the update at once
     * on the UI thread and posts it from any other thread.
     */
    private void setupBadgeView(final int count) {
        ((Activity)getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                badgeUpdater.updateBadge(MessagingButton.this, count);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach subscribes again. A previous subscription was already released by the
        // matching detach.
        this.busSubscription = getBus().subscribe(BusEvents.BADGE_REFRESH, getBadgeViewRefreshObserver());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The subscription is unsubscribed only when it is still active.
        if (busSubscription!=null && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
        }
        // Clearing the bus and observer makes the lazy getters create fresh ones on the next
        // attach.
        this.bus = null;
        this.badgeViewRefreshObserver = null;
        this.busSubscription = null;
    }

    private AndroidRxBus getBus() {
        if (bus==null) {
            bus = SoldaNix.getInstance().getBus();
        }
        return bus;
    }

    private Observer<Void> getBadgeViewRefreshObserver() {
        // The observer is built once and then reused until detach clears it.
        if (badgeViewRefreshObserver==null) {
            badgeViewRefreshObserver = new Observer<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only printed. The badge keeps its current count.
                    e.printStackTrace();
                }

                @Override
                public void onNext(Void response) {
                    // Each BADGE_REFRESH event re-reads the SessionCounter count.
                    onBadgeViewUpdated();
                }
            };
        }
        return badgeViewRefreshObserver;
    }
}
