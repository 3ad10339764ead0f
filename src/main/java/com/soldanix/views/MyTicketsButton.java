/*
 * Button that opens MyTicketsActivity, with visibility and style driven by the my-tickets flag,
 * which is stored under "uc_show_tickets". While the view is attached, every TICKETS_REFRESH event
 * on the app bus fetches the tickets list over HTTP. A response with a positive count marks
 * tickets as fetched in prefs, and the button refreshes after each response. Failures go to the
 * bus ERROR event and to every registered error callback. busObserver is created in init,
 * subscribed on attach and reused. Detach cancels both subscriptions and drops the cached request,
 * response observer and bus.
 */
package com.soldanix.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.soldanix.BusEvents;
import com.soldanix.Environments;
import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixHttpClient;
import com.soldanix.SoldaNixUtils;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.models.CareSession;
import com.soldanix.system.SessionManager;
import com.soldanix.tickets.MyTicketsActivity;
import com.soldanix.tickets.entities.MyTicketsEntity;

import java.util.Locale;
import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles Tickets
 */
public class MyTicketsButton extends SoldaNixButton {

    /**
     * TICKETS_REFRESH bus events trigger a fetch through a cached HTTP observable.
     * onDetachedFromWindow drops this cached state but keeps busObserver for the next attach.
     */
    private AndroidRxBus bus;
    /**
     * Set in onAttachedToWindow when the bus is available.
     */
    private Subscription busSubscription;
    /**
     * Holds only the latest fetch; the next event cancels it before starting another.
     */
    private Subscription responseSubscription;
    /**
     * Built lazily by getResponseObserver and cleared on detach.
     */
    private Observer<MyTicketsEntity> responseObserver;
    /**
     * Read once in init from SoldaNixCallbackManager.
     */
    private Set<SoldaNixErrorCallback> errorCallbacks;
    private Observer<Void> busObserver;
    /**
     * Built on the first event with the cookies, locale and session state of that moment. Later
     * events reuse those request values until detach clears it.
     */
    private Observable<MyTicketsEntity> ticketObservable;


    public MyTicketsButton(Context context) {
        super(context);
        init();
    }

    public MyTicketsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyTicketsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void init() {
        super.init();

        setupButton("uc_show_tickets");
        handleButtonClick(MyTicketsActivity.class);
        // The bus observer is built here once. Detach keeps it, so onAttachedToWindow can
        // subscribe it again.
        initBusObserver();
        errorCallbacks = SoldaNixCallbackManager.getInstance().getSoldaNixErrorCallback();
    }

    private void initBusObserver() {
        if (busObserver==null) {
            busObserver = new Observer<Void>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Bus errors are only logged; no fetch starts.
                    PrettyLogger.error(" Error RxBus Observer initalization : " + e.toString());
                }

                @Override
                public void onNext(Void voidResponse) {

                    // Cancelling the previous fetch means only the newest request can deliver a
                    // response or error.
                    if (responseSubscription!=null) {
                        responseSubscription.unsubscribe();
                    }

                    Observable<MyTicketsEntity> ticketsEntityObservable = getMyTicketObservable();

                    // A null observable, from a client that returned none, makes this event do
                    // nothing.
                    if (ticketsEntityObservable != null) {
                        responseSubscription = ticketsEntityObservable.subscribe(getResponseObserver());
                    }
                }
            };
        }

    }

    @Override
    protected void applyNewStatus() {
        refreshState();
    }

    private void refreshState() {
        updateTicketsButton();
    }

    @Override
    protected void updateBadgeCount() {
        // Do not set any notification badge count
    }

    // Resp. handler
    private void onTicketsLoaded(MyTicketsEntity response) {

        // A null response or a count of 0 leaves the fetched flag as it was. This class only ever
        // sets it to true.
        if (response!=null) {
            if (response.getCount() > 0) {
                prefs.setTicketsFetched(true);
            }
        }

        // The button is refreshed for every response, including a null one.
        updateTicketsButton();
    }

    private void updateTicketsButton() {
        // Before any status has been applied, the initial data from SoldaNixUtils.loadInitData is
        // used and kept.
        if (status==null) {
            status = SoldaNixUtils.loadInitData(getContext());
        }

        // Visibility follows the status flag, while the style link below comes from the
        // CareSession settings.
        boolean ticketEnabled = status.isMyTicketsEnabled();

        prefs.saveBoolean("uc_show_tickets", ticketEnabled);

        if (ticketEnabled) {
            // The style is updated only when tickets are enabled.
            updateButtonStyle(CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets().getLink());
        }

        refreshVisibility(ticketEnabled);
    }

    /**
     * Reads the CareSession settings rather than the status this button applied.
     */
    public boolean isMyTicketsEnabled() {
        return CareSession.getInstance().getAppSettings().isMyTicketsEnabled();
    }

    /**
     * Getting current status for Tickets button
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // busObserver is set by init, so the check mainly guards against a null bus.
        if (getBus()!=null && busObserver!=null) {
            busSubscription = getBus().subscribe(BusEvents.TICKETS_REFRESH, busObserver);
        }
    }


    @Nullable
    private Observable<MyTicketsEntity> getMyTicketObservable() {
        if (ticketObservable==null) {
            String baseUrl = Environments.getSdkUrl();
            SessionManager session = SoldaNix.getInstance().getSession();
            String cookies = session.getCookies();

            // Arguments are the session cookies, a language tag built from the default locale,
            // false, and true when the session has not started.
            Observable<MyTicketsEntity> observable = new SoldaNixHttpClient(getContext(),baseUrl)
                    .getMyTickets(
                            cookies,
                            SoldaNixUtils.toLanguageTag(Locale.getDefault().toString()),
                            false,
                            !session.hasSessionStart()
                    );

            if (observable!=null) {
                // retry(2) resubscribes up to two more times, so a request is tried at most three
                // times before onError. The HTTP work runs on the io scheduler and results arrive
                // on the main thread, where updateTicketsButton changes the view.
                ticketObservable = observable.retry(2L)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }
        return ticketObservable;
    }

    private Observer<MyTicketsEntity> getResponseObserver() {
        if (responseObserver==null) {
            responseObserver = new Observer<MyTicketsEntity>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    PrettyLogger.error(" Error tickets response : " + e.toString());
                    // The error is published on the bus first and then passed to the callbacks.
                    getBus().publish(BusEvents.ERROR, e);
                    // Each non-null callback receives code -1 and the throwable; an empty or null
                    // set skips this step.
                    if (errorCallbacks != null && errorCallbacks.size() > 0) {
                        for (SoldaNixErrorCallback errorCallback : errorCallbacks) {
                            if (errorCallback != null) {
                                errorCallback.soldanixSdkFailedWithError(-1, e);
                            }
                        }
                    }

                }

                @Override
                public void onNext(MyTicketsEntity response) {
                    // A response goes through onTicketsLoaded, which updates the fetched flag and
                    // the button.
                    onTicketsLoaded(response);
                }
            };
        }
        return responseObserver;
    }

    private AndroidRxBus getBus() {
        if (bus==null) {
            bus = SoldaNix.getInstance().getBus();
        }
        return bus;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling this stops further TICKETS_REFRESH events from reaching busObserver.
        if (busSubscription!=null) {
            busSubscription.unsubscribe();
        }

        // Cancelling this drops any fetch still in flight, so no response reaches a detached view.
        if (responseSubscription!=null) {
            responseSubscription.unsubscribe();
        }

        this.responseSubscription = null;
        // Dropping the cached request means the next attach and event rebuild it with the cookies
        // and locale of that moment.
        this.ticketObservable = null;
        this.responseObserver = null;
        this.bus = null;
        this.busSubscription = null;
    }
}
