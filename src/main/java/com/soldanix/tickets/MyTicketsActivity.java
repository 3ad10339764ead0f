/*
 * Shows the user's ticket list screen. It inflates the layout, attaches a TicketsListFragment and
 * registers itself as that fragment's ticket-open and data listener. It then styles the header and
 * the new-ticket buttons from the MyTickets settings held by CareSession. Styling runs through
 * loadTickets, which does nothing until the InitializationController reports initialized; onStart
 * tries it directly and then cancels the controller, and the init callback tries again. Tapping a
 * ticket or a new-ticket button checks the network first, then opens MessagingActivity or
 * MyTicketsDetailsActivity. When the fragment reports loaded tickets, the new-ticket buttons are
 * hidden while any ticket is open.
 */
package com.soldanix.tickets;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.R;
import com.soldanix.TicketOpenListener;
import com.soldanix.MyTicketsDataListener;
import com.soldanix.TicketsListFragment;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixUtils;
import com.soldanix.activities.BaseSoldaNixActivity;
import com.soldanix.activities.InitializationCallback;
import com.soldanix.activities.InitializationController;
import com.soldanix.entities.MyTickets;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.models.CareSession;
import com.soldanix.tickets.entities.MyTicketsEntity;
import com.soldanix.tickets.entities.TicketEntity;

public class MyTicketsActivity extends BaseSoldaNixActivity implements TicketOpenListener, MyTicketsDataListener
{

	public final static String TAG = MyTicketsActivity.class.getSimpleName();

	/**
	 * Created in onCreate, then released and nulled in onDestroy. loadTickets reads its
	 * initialized state, so it must exist before onStart runs.
	 */
	private InitializationController presenter;

	/**
	 * Read from CareSession in loadTickets and stays null until the controller reports
	 * initialized; bindHeader and loadBackgroundImage both read it.
	 */
	private MyTickets myTickets;

	private View container;
	private ImageView containerImage;
	/**
	 * Fallback color passed to applyBackgroundEntity for the list container.
	 */
	private int backgroundColor;
	private TextView titleView;
	private View headerContainer;

	private Button newTicketButton;
	private ImageButton newTicketBarButton;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		initViews();

		presenter = new InitializationController( this );
		presenter.initialize( SoldaNix.getInstance().getSession(), new InitializationCallback()
		{
			@Override public void onInitResult( boolean success )
			{
				// Loads only when the controller is both initialized and cancelled; onStart calls
				// cancel() right after its own loadTickets attempt.
				if( presenter.isInitialized() && presenter.isCancelled() )
				{
					loadTickets();
				}
			}
		} );

	}

	private void initViews()
	{
		// The layout must be set before the findViewById calls below and before setupFragment adds
		// the fragment into uc_myTicketsContainer.
		setContentView( R.layout.uc_my_tickets_activity );

		SoldaNixUtils.setStatusBarColor( this, CareSession.getInstance().getAppSettings().getAppSettings().getDefaults().getStatusBar().getColor() );

		container = findViewById( R.id.uc_myTicketsContainer );
		containerImage = ( ImageView )findViewById( R.id.uc_myTicketsContainerImageView );
		backgroundColor = getResources().getColor( R.color.uc_tickets_background_dark_grey );

		titleView = ( TextView )findViewById( R.id.uc_myTicketsTitleTextView );
		headerContainer = findViewById( R.id.uc_myTicketsHeaderContainer );

		newTicketButton = ( Button )findViewById( R.id.new_ticket_btn );
		newTicketBarButton = ( ImageButton )findViewById( R.id.new_ticket_bar_btn );

		setupFragment();
	}

	private void loadTickets()
	{
		// This guard makes the method a no-op until settings are available. It can run from both
		// onStart and the init callback, and each run reapplies the same styling and listeners.
		if( presenter.isInitialized() )
		{
			myTickets = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets();

			applyBackgroundEntity( container, containerImage, myTickets, backgroundColor, 0 );

			bindHeader();
			setupClickListeners();
		}
	}

	@Override protected void onStart()
	{
		super.onStart();
		loadTickets();
		// Cancel comes after loadTickets, so the init callback's check on the cancelled state can
		// trigger the load once initialization completes.
		presenter.cancel();
	}

	private void setupFragment()
	{
		TicketsListFragment ticketsFragment;
		// The fragment manager restores tagged fragments after recreation, so a new fragment is
		// added only when none with this tag exists; otherwise the restored one is reused.
		if( getSupportFragmentManager().findFragmentByTag( TicketsListFragment.FRAGMENT_TAG ) == null )
		{
			ticketsFragment = new TicketsListFragment();
			getSupportFragmentManager().beginTransaction().add( R.id.uc_myTicketsContainer,
			                                                   ticketsFragment,
			                                                   TicketsListFragment.FRAGMENT_TAG ).commit();
		}
		else
		{
			ticketsFragment = ( TicketsListFragment )getSupportFragmentManager().findFragmentByTag( TicketsListFragment.FRAGMENT_TAG );
		}

		// Both listeners are set on the new and on the reused fragment alike, so ticket taps and
		// load results reach this activity.
		ticketsFragment.setTicketOpenListener( this );
		ticketsFragment.setTicketsDataListener( this );
	}

	private void bindHeader()
	{
		// Uses the configured title, falling back to the uc_my_tickets_title string when it is
		// empty.
		titleView.setText( SoldaNixUtils.defaultIfEmpty( myTickets.getTicketsTitle(), getString( R.string.uc_my_tickets_title ) ) );

		applyTextStyle( titleView, myTickets.getMyTicketsHeader(), Color.WHITE );

		// The header gets uc_tickets_colorPrimary as its default background and white as its
		// default text color.
		applyBackgroundAndText( headerContainer,
		                        titleView,
		                        myTickets.getMyTicketsHeader(),
		                        getResources().getColor( R.color.uc_tickets_colorPrimary ),
		                        Color.WHITE );
	}

	private void setupClickListeners()
	{
		View.OnClickListener clickListener = new View.OnClickListener()
		{
			@Override public void onClick( View v )
			{
				openMessaging();
			}
		};

		newTicketButton.setOnClickListener( clickListener );
		newTicketBarButton.setOnClickListener( clickListener );

		// The bar image and button style are applied together with the listeners, so they go
		// through the same initialization guard.
		loadBackgroundImage();
	}

	private void loadBackgroundImage()
	{
		// The image is fetched only for a non-null, non-empty URL. It is converted with toHttps
		// and resized to the square uc_top_bar_button dimension.
		if( myTickets != null && myTickets.getMyTicketsOpenNew().getBackgroundImageUrl() != null && !myTickets.getMyTicketsOpenNew().getBackgroundImageUrl().isEmpty() )
		{
			Picasso.with( getApplicationContext() )
			       .load( SoldaNixUtils.toHttps( myTickets.getMyTicketsOpenNew().getBackgroundImageUrl() ) )
			       .resizeDimen( R.dimen.uc_top_bar_button, R.dimen.uc_top_bar_button )
			       .into( newTicketBarButton );
		}

		SoldaNixUtils.applyEntity( newTicketButton, myTickets.getMyTicketsEmpty().getNewButton() );
	}

	private void openMessaging()
	{
		// Messaging starts only with a network connection; without one, an error dialog is shown
		// and nothing starts.
		if( SoldaNixUtils.isNetworkAvailable( appContext ) )
		{
			startActivity( new Intent( appContext, MessagingActivity.class ) );
		}
		else
		{
			SoldaNixUtils.showErrorDialog( this );
		}

	}

	/*****
	 * Click Listeners
	 ***/

	@Override public void openTicket( TicketEntity ticket )
	{
		if( SoldaNixUtils.isNetworkAvailable( appContext ) )
		{
			showTicket( ticket );
		}
		else
		{
			SoldaNixUtils.showErrorDialog( this );
		}

	}

	private void showTicket( TicketEntity ticket )
	{
		// An OPEN ticket (any case) goes to the messaging screen without its id. Any other status
		// opens the detail screen with the id under "uc_ticket_id", the key
		// MyTicketsDetailsActivity reads.
		if( ticket.getStatus().equalsIgnoreCase( "OPEN" ) )
		{
			startActivity( new Intent( appContext, MessagingActivity.class ) );
		}
		else
		{
			int ticketId = ticket.getId();
			startActivity( new Intent( appContext, MyTicketsDetailsActivity.class ).putExtra( "uc_ticket_id", ticketId ) );
			overridePendingTransition( R.anim.uc_right_in, R.anim.uc_left_out );
		}
	}

	/*****
	 * Tickets Loaded Listener
	 ***/

	@Override public void onTicketsLoaded( MyTicketsEntity tickets )
	{
		updateNewTicketButtons( tickets );
	}

	private void updateNewTicketButtons( MyTicketsEntity tickets )
	{
		// A null result leaves the buttons as they are.
		if( tickets != null )
		{
			// Example: statuses OPEN, CLOSED and open give a count of 2, so the buttons are
			// hidden; with no open ticket the count is 0 and they show.
			boolean buttonsVisible = countOpenTickets( tickets ) <= 0;
			setNewTicketButtonsVisible( buttonsVisible );
		}
	}

	private int countOpenTickets( MyTicketsEntity tickets )
	{
		int result = 0;
		for( TicketEntity ticket : tickets.getTicketEntityList() )
		{
			if( ticket.getStatus().equalsIgnoreCase( "OPEN" ) )
			{
				result++;
			}
		}
		return result;
	}

	private void setNewTicketButtonsVisible( boolean visible )
	{
		if( newTicketButton != null && newTicketBarButton != null )
		{
			newTicketButton.setVisibility( visible ? View.VISIBLE : View.GONE );
			// The full button becomes GONE and frees its space, while the bar button becomes
			// INVISIBLE and keeps its slot.
			newTicketBarButton.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
		}
	}

	@Override protected void onDestroy()
	{
		super.onDestroy();

		// Released only if onCreate created it, then nulled.
		if( presenter != null )
		{
			presenter.release();
		}

		presenter = null;
	}

}
