/*
 * Fetches the customer's tickets each time the fragment starts and stops the request when it
 * stops. The response comes back on the main thread, where showTickets sorts a copy of the list,
 * sets a new adapter, switches between the list and the empty state, and then tells the data
 * listener. Row taps go to the open listener. Both listeners are optional and are set by the host;
 * they are never cleared here.
 */
package com.soldanix;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.callbacks.SoldaNixErrorCallback;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.models.CareSession;
import com.soldanix.system.SessionManager;
import com.soldanix.tickets.TicketListAdapter;
import com.soldanix.tickets.entities.MyTicketsEmpty;
import com.soldanix.tickets.entities.MyTicketsEntity;
import com.soldanix.tickets.entities.TicketEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The customer's tickets, fetched each time the fragment starts. With no tickets it shows the
 * empty state of the MyTickets settings.
 */
public class TicketsListFragment extends Fragment {

    /**
     * The class's simple name, for use as a fragment-manager tag.
     */
    public static final String FRAGMENT_TAG = TicketsListFragment.class.getSimpleName();

    /**
     * May be null; taps are then ignored.
     */
    private TicketOpenListener ticketOpenListener;
    private MyTicketsDataListener ticketsDataListener;

    private ListView ticketsList;
    private View emptyContainer;
    private ImageView emptyImage;
    private TextView emptyTitle;
    private TextView emptyMessage;
    /**
     * Holds the running request between onStart and onStop; null when no request could be built or
     * after a stop.
     */
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.uc_my_tickets_fragment, container, false);
        ticketsList = (ListView) view.findViewById(R.id.uc_ticketsListView);
        emptyContainer = view.findViewById(R.id.uc_ticketsEmptyContainer);
        emptyImage = (ImageView) view.findViewById(R.id.uc_ticketsEmptyImageView);
        emptyTitle = (TextView) view.findViewById(R.id.uc_ticketsEmptyTitleTextView);
        emptyMessage = (TextView) view.findViewById(R.id.uc_ticketsEmptyMessageTextView);

        // The adapter's items are TicketEntity objects, so the item at the tapped position is
        // passed on as one.
        ticketsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (ticketOpenListener != null) {
                    ticketOpenListener.openTicket((TicketEntity) parent.getItemAtPosition(position));
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen always fetches the list again.
        loadTickets();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing means a late response can no longer touch the views or the listeners after
        // a stop.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    private void loadTickets() {
        // The session is read on each load, so cookies and the session-start flag are current for
        // every request.
        SessionManager session = SoldaNix.getInstance().getSession();
        // No request can be built without session cookies; the list then stays as it is.
        Observable<MyTicketsEntity> observable = new SoldaNixHttpClient(getContext(), Environments.getSdkUrl())
                .getMyTickets(session.getCookies(),
                        SoldaNixUtils.toLanguageTag(Locale.getDefault().toString()),
                        false,
                        !session.hasSessionStart());
        if (observable == null) {
            return;
        }
        // retry(2) subscribes again up to twice, so a failing request is tried three times in all
        // before onError runs.
        subscription = observable.retry(2L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MyTicketsEntity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the final failure reaches here; the list on screen is left as it
                        // was.
                        PrettyLogger.error(" Error tickets response : " + e.toString());
                        for (SoldaNixErrorCallback errorCallback : SoldaNixCallbackManager.getInstance().getSoldaNixErrorCallback()) {
                            if (errorCallback != null) {
                                // Every registered callback gets the error with code -1; null
                                // entries in the list are skipped.
                                errorCallback.soldanixSdkFailedWithError(-1, e);
                            }
                        }
                    }

                    @Override
                    public void onNext(MyTicketsEntity tickets) {
                        // Runs on the main thread because of observeOn, so it may change the views
                        // directly.
                        showTickets(tickets);
                    }
                });
    }

    private void showTickets(MyTicketsEntity tickets) {
        // A null response becomes an empty list and so shows the empty state.
        List<TicketEntity> items = new ArrayList<>();
        if (tickets != null) {
            // Copied so that sorting does not reorder the list inside the response, which the data
            // listener then gets in its original order.
            items.addAll(tickets.getTicketEntityList());
        }
        // Sorted by TicketEntity's natural order.
        Collections.sort(items);
        // A new adapter on each load replaces the old list completely.
        ticketsList.setAdapter(new TicketListAdapter(getContext(), items));

        boolean empty = items.isEmpty();
        // Exactly one of the list and the empty container is visible after each load.
        ticketsList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            showEmptyState();
        }

        // Called even for a null or empty result, after the screen has been updated.
        if (ticketsDataListener != null) {
            ticketsDataListener.onTicketsLoaded(tickets);
        }
    }

    private void showEmptyState() {
        // Both texts come from the same MyTickets settings that are read on each empty load.
        MyTicketsEmpty empty = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets().getMyTicketsEmpty();
        String noTicketsText = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets().getNoTicketsText();
        // The title's own text wins; the "no tickets" text stands in when it has none.
        SoldaNixUtils.applyEntityStyle(emptyTitle, empty.getTitle(), noTicketsText, -1);
        SoldaNixUtils.applyEntity(emptyMessage, empty.getMessage());
        // An invalid or missing image URL leaves the image view as it was; the image is loaded
        // over https.
        if (URLUtil.isValidUrl(empty.getImage())) {
            Picasso.with(getContext()).load(SoldaNixUtils.toHttps(empty.getImage())).into(emptyImage);
        }
    }

    /**
     * Can be set before or after the view exists, since the click handler reads the field at the
     * time of each tap.
     */
    public void setTicketOpenListener(TicketOpenListener ticketOpenListener) {
        this.ticketOpenListener = ticketOpenListener;
    }

    public void setTicketsDataListener(MyTicketsDataListener ticketsDataListener) {
        this.ticketsDataListener = ticketsDataListener;
    }
}
