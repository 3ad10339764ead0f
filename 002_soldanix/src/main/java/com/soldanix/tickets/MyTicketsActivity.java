package com.soldanix.tickets;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldanix.AppUtils;
import com.soldanix.ImageLoader;
import com.soldanix.MyTicketsListener;
import com.soldanix.R;
import com.soldanix.Ticket;
import com.soldanix.TicketSelectionListener;
import com.soldanix.TicketsFragment;
import com.soldanix.TicketsInfo;
import com.soldanix.UiConfig;
import com.soldanix.SoldaNixSdk;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.messaging.MessagingActivity;

/**
 * Lists the user's tickets. The FAB offers a new messaging session only while no ticket is open.
 */
public class MyTicketsActivity extends BaseSoldaNixActivity implements TicketSelectionListener, MyTicketsListener {
    public static final String TAG = MyTicketsActivity.class.getSimpleName();
    private FloatingActionButton fab;
    private UiConfig uiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_my_tickets_activity);
        // The application context is used for later intents and network checks.
        context = getApplicationContext();

        // uiConfig must be set before the setup calls below, since they all read it.
        uiConfig = SoldaNixSdk.getInstance().getConfigManager().getConfig().getTicketsUiConfig();
        applyMessageBackground(findViewById(R.id.uc_myTicketsContainer), (ImageView) findViewById(R.id.uc_myTicketsContainerImageView), uiConfig, getResources().getColor(R.color.uc_tickets_background_dark_grey), 0);
        setupTitle();
        // The FAB must exist before the fragment is attached, because fetched tickets change its
        // visibility.
        setupFab();
        setupFragment();
    }

    private void setupFragment() {
        TicketsFragment ticketsFragment;
        // After recreation the fragment manager restores the existing fragment. It is reused here
        // so a second one is not added.
        if (getSupportFragmentManager().findFragmentByTag(TicketsFragment.TAG) == null) {
            ticketsFragment = new TicketsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.uc_myTicketsContainer, ticketsFragment, TicketsFragment.TAG).commit();
        } else {
            ticketsFragment = (TicketsFragment) getSupportFragmentManager().findFragmentByTag(TicketsFragment.TAG);
        }

        // Set on every create, including for a restored fragment, so callbacks reach this activity
        // instance.
        ticketsFragment.setTicketSelectionListener((TicketSelectionListener) this);
        ticketsFragment.setMyTicketsListener((MyTicketsListener) this);
    }

    private void setupTitle() {
        TextView title = (TextView) findViewById(R.id.uc_myTicketsTitleTextView);
        title.setText(AppUtils.defaultIfEmpty(uiConfig.getTitle(), getString(R.string.uc_my_tickets_title)));
        applyTextStyleToView(title, uiConfig.getTitleStyle(), Color.WHITE);

        applyBackgroundAndText(findViewById(R.id.uc_myTicketsHeaderContainer),
                title, uiConfig.getTitleStyle(),
                getResources().getColor(R.color.uc_tickets_colorPrimary),
                Color.WHITE);
    }

    private void setupFab() {
        fab = (FloatingActionButton) findViewById(R.id.uc_MyTicketsFab);
        // Hidden until the ticket list arrives; updateFabVisibility then decides.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkConnected(context))
                    startActivity(new Intent(context, MessagingActivity.class));
                else
                    showErrorDialog();
            }
        });
        loadFabImage();
    }

    private void loadFabImage() {
        String image = uiConfig.getFabStyle().getImageUrl();
        // Only a valid URL replaces the FAB's default image.
        if (URLUtil.isValidUrl(image))
            ImageLoader.with(this)
                    .load(AppUtils.toHttps(image))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(fab);
    }

    @Override
    public void onTicketSelected(Ticket ticket) {
        if (AppUtils.isNetworkConnected(context))
            openTicket(ticket);
        else
            showErrorDialog();
    }

    private void openTicket(Ticket ticket) {
        // An open ticket (status matched ignoring case) resumes in messaging. Any other status
        // opens the details screen with the ticket id.
        if (ticket.getStatus().equalsIgnoreCase("OPEN")) {
            startActivity(new Intent(context, MessagingActivity.class));
        } else {
            startActivity(new Intent(context, MyTicketsDetailsActivity.class)
                    .putExtra("uc_ticket_id", ticket.getId()));
            overridePendingTransition(R.anim.uc_right_in, R.anim.uc_left_out);
        }
    }

    @Override
    public void onMyTicketsFetched(TicketsInfo info) {
        updateFabVisibility(info);
    }

    private void updateFabVisibility(TicketsInfo info) {
        // Null info leaves the FAB as it was.
        if (info != null)
            if (countOpenTickets(info) > 0)
                fab.setVisibility(View.GONE);
            else
                fab.setVisibility(View.VISIBLE);
    }

    /**
     * Counts statuses equal to "OPEN", ignoring case. A single open ticket is enough to hide the
     * FAB.
     */
    private int countOpenTickets(TicketsInfo info) {
        int openTickets = 0;
        for (Ticket ticket : info.getTickets())
            if (ticket.getStatus().equalsIgnoreCase("OPEN"))
                openTickets++;
        return openTickets;
    }
}
