/*
 * Reads a ticket id from the launching intent, adds the detail fragment once, and on every onStart
 * reloads the MyTickets settings to set and style the header title. When the "uc_ticket_id" extra
 * is absent, the id stays 0, and that 0 is both shown in the title and passed to the fragment.
 */
package com.soldanix.tickets;

import android.os.Bundle;
import android.widget.TextView;

import com.soldanix.R;
import com.soldanix.TicketDetailsFragment;
import com.soldanix.SoldaNixUtils;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.entities.MyTickets;
import com.soldanix.models.CareSession;

/**
 * Detail screen for one ticket. It shows "#<id>" in the header and hosts the fragment built by
 * TicketDetailsFragment.
 */
public class MyTicketsDetailsActivity extends BaseSoldaNixActivity
{

	public final static String TAG = MyTicketsDetailsActivity.class.getSimpleName();

	private MyTickets myTickets;

	private int ticketId = 0;

	/* Views */
	private TextView titleView;

	@Override protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		initViews();
		if( getIntent().hasExtra( "uc_ticket_id" ) )
		{
			ticketId = getIntent().getIntExtra( "uc_ticket_id", 0 );
		}

		// After recreation the framework restores the fragment into the container, so it is added
		// only on a fresh start; adding it again would stack a duplicate.
		if( savedInstanceState == null )
		{
			getFragmentManager().beginTransaction().add( R.id.uc_myTicketDetailsContainer, TicketDetailsFragment.create( ticketId ) ).commit();

		}
	}

	private void initViews()
	{
		setContentView( R.layout.uc_my_tickets_details_activity );

		SoldaNixUtils.setStatusBarColor( this, CareSession.getInstance().getAppSettings().getAppSettings().getDefaults().getStatusBar().getColor() );

		titleView = ( TextView )findViewById( R.id.uc_myTicketsDetailsTitleTextView );
	}

	private void loadTickets()
	{
		myTickets = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets();
		bindTitle();
	}

	private void bindTitle()
	{
		// The title is "#" followed by the id, so id 42 gives "#42".
		titleView.setText( "#".concat( String.valueOf( ticketId ) ) );

		// The header style comes from the ticket-details block, with
		// uc_ticket_details_header_text_color as the default text color and
		// uc_tickets_background_grey as the default background.
		applyTextStyle( titleView, myTickets.getMyTicketDetails().getMyTicketsHeader(), getResources().getColor( R.color.uc_ticket_details_header_text_color ) );
		applyBackgroundAndText( findViewById( R.id.uc_myTicketsDetailsHeaderContainer ),
		                        titleView,
		                        myTickets.getMyTicketDetails().getMyTicketsHeader(),
		                        getResources().getColor( R.color.uc_tickets_background_grey ),
		                        getResources().getColor( R.color.uc_ticket_details_header_text_color ) );
	}

	@Override protected void onStart()
	{
		super.onStart();
		// Reloading here restyles the header each time the screen becomes visible; titleView is
		// already set because onCreate runs before onStart.
		loadTickets();
	}

	@Override public void onBackPressed()
	{
		super.onBackPressed();
		// Called after super so that the slide animation applies to the finish that super starts.
		overridePendingTransition( R.anim.uc_right_in, R.anim.uc_left_out );
	}
}
