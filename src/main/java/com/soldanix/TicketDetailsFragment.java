/*
 * Inflates the details layout and applies the ticket-details entity from the session's MyTickets
 * settings to its text view. create puts the ticket id in the arguments, which the framework keeps
 * when it recreates the fragment.
 */
package com.soldanix;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldanix.models.CareSession;
import com.soldanix.tickets.entities.MyTicketDetails;

/**
 * The body of the details screen of a closed ticket: the ticket-details text in the
 * ticket-details style. The ticket id travels in the arguments.
 */
public class TicketDetailsFragment extends Fragment {

    private static final String ARG_TICKET_ID = "uc_ticket_id";

    /**
     * Use this factory rather than the constructor, so the arguments are set before the fragment
     * is attached.
     */
    public static TicketDetailsFragment create(int ticketId) {
        Bundle args = new Bundle();
        args.putInt(ARG_TICKET_ID, ticketId);
        TicketDetailsFragment fragment = new TicketDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment manager adds it to
        // container.
        View view = inflater.inflate(R.layout.uc_ticket_details_fragment, container, false);
        // Read on every onCreateView, so the screen takes the current settings each time it is
        // built.
        MyTicketDetails details = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets().getMyTicketDetails();
        SoldaNixUtils.applyEntity((TextView) view.findViewById(R.id.uc_ticketDetailsTextView), details);
        return view;
    }
}
