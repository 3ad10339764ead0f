/*
 * Builds the rows of the ticket list from TicketEntity items, reusing row views through a view
 * holder stored in each view's tag. Each row is bound in three passes: text details (date,
 * assignee, subject), a background color, then the bonus and waiting-message counters. Open and
 * closed tickets, matched case-insensitively on "OPEN", get different styles, colors and counter
 * visibility, all taken from the MyTickets settings read in the constructor. Remote icons load
 * through Picasso, and date strings are parsed with Joda-Time and printed with a configurable
 * pattern.
 */
package com.soldanix.tickets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.soldanix.R;
import com.soldanix.SoldaNixUtils;
import com.soldanix.entities.BaseEntity;
import com.soldanix.entities.MyTickets;
import com.soldanix.models.CareSession;
import com.soldanix.tickets.entities.TicketEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class TicketListAdapter extends ArrayAdapter<TicketEntity>
{

	/* Data models */
	private final MyTickets myTickets;

	/**
	 * Resource id 0 is passed because getView inflates uc_my_ticket_item itself. The settings
	 * reference is taken once here rather than for each row.
	 */
	public TicketListAdapter( final Context context, final List<TicketEntity> ticketEntities )
	{
		super( context, 0, ticketEntities );
		this.myTickets = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets();
	}

	@Override public View getView( final int position, View convertView, ViewGroup parent )
	{
		TicketViewHolder viewHolder;
		// A new row is inflated and its views looked up once; recycled rows reuse the holder from
		// their tag. Because rows are recycled, every bind step sets each view's content and
		// visibility explicitly.
		if( convertView == null )
		{
			viewHolder = new TicketViewHolder();
			convertView = LayoutInflater.from( getContext() ).inflate( R.layout.uc_my_ticket_item, parent, false );
			viewHolder = findViews( viewHolder, convertView );
			convertView.setTag( viewHolder );
		}
		else
		{
			viewHolder = ( TicketViewHolder )convertView.getTag();
		}

		bindItem( viewHolder, position );
		return convertView;
	}

	private void bindItem( final TicketViewHolder viewHolder, final int position )
	{
		final TicketEntity ticketEntity = getItem( position );
		bindDetails( viewHolder, ticketEntity );
		bindBackground( viewHolder, ticketEntity );
		bindCounters( viewHolder, ticketEntity );
	}

	private void bindDetails( @Nullable final TicketViewHolder viewHolder,
	                          @Nullable final TicketEntity ticketEntity )
	{
		// A null holder or entity skips the whole details step.
		if( viewHolder != null && ticketEntity != null )
		{
			final boolean isOpen = ticketEntity.getStatus().compareToIgnoreCase( "OPEN" ) == 0;
			// Counters are shown only for open tickets; closed ones keep the space occupied.
			viewHolder.counterLayout.setVisibility( isOpen ? View.VISIBLE : View.INVISIBLE );
			
			if( ticketEntity.getLastMessageTime() != null && !ticketEntity.getLastMessageTime().isEmpty() )
			{
				// The date's style comes from the opened or the closed entry, whichever matches
				// the ticket status.
				final BaseEntity entity = isOpen ? myTickets.getMyTicketOpen().getTicketOpened() : myTickets.getMyTicketClosed().getTicketClosed();

				styleText( viewHolder.date, entity, formatDate( ticketEntity.getLastMessageTime() ) );

				viewHolder.date.setVisibility( View.VISIBLE );
			}
			else
			{
				viewHolder.date.setVisibility( View.GONE );
			}

			// An empty assignee or subject is collapsed with GONE, so text left from a recycled
			// row is not shown.
			if( ticketEntity.getAssigneeName() != null && !ticketEntity.getAssigneeName().isEmpty() )
			{
				viewHolder.assigneeName.setText( ticketEntity.getAssigneeName() );

				SoldaNixUtils.applyEntity( viewHolder.assigneeName, myTickets.getAssigneeName() );

				viewHolder.assigneeName.setVisibility( View.VISIBLE );
			}
			else
			{
				viewHolder.assigneeName.setVisibility( View.GONE );
			}

			if( ticketEntity.getSubject() != null && !ticketEntity.getSubject().isEmpty() )
			{
				viewHolder.subject.setText( ticketEntity.getSubject() );
				SoldaNixUtils.applyEntity( viewHolder.subject, myTickets.getSubject() );
				viewHolder.subject.setVisibility( View.VISIBLE );
			}
			else
			{
				viewHolder.subject.setVisibility( View.GONE );
			}
		}
	}

	private void bindBackground( TicketViewHolder viewHolder, TicketEntity ticketEntity )
	{
		if( ticketEntity.getStatus().equalsIgnoreCase( "OPEN" ) )
		{
			// When the configured color cannot be parsed, open rows fall back to white and closed
			// rows to uc_tickets_background_grey.
			viewHolder.itemContainer.setBackgroundColor( SoldaNixUtils.parseColorOr( myTickets.getMyTicketOpen().getBackgroundColor(), Color.WHITE ) );
		}
		else
		{
			viewHolder.itemContainer.setBackgroundColor( SoldaNixUtils.parseColorOr( myTickets.getMyTicketClosed().getBackgroundColor(), getContext().getResources().getColor( R.color.uc_tickets_background_grey ) ) );
		}
	}

	private void bindCounters( TicketViewHolder viewHolder, TicketEntity ticketEntity )
	{
		bindBonuses( viewHolder, ticketEntity );
		bindMessagesWaiting( viewHolder, ticketEntity );
	}

	private void bindBonuses( TicketViewHolder viewHolder, TicketEntity ticketEntity )
	{
		// A count of zero or less hides both icon and number; 3 bonuses shows the icon and the
		// text "3".
		if( ticketEntity.getBonuses() > 0 )
		{
			bindCounter( viewHolder.bonusCounter,
			             viewHolder.bonusIcon,
			             myTickets.getMyTicketsBonuses(),
			             ticketEntity.getBonuses() );
		}
		else
		{
			viewHolder.bonusCounter.setVisibility( View.GONE );
			viewHolder.bonusIcon.setVisibility( View.GONE );
		}
	}

	private void bindMessagesWaiting( TicketViewHolder viewHolder, TicketEntity ticketEntity )
	{
		if( ticketEntity.getMessagesWaiting() > 0 )
		{
			bindCounter( viewHolder.messagesWaitingText,
			             viewHolder.messagesIcon,
			             myTickets.getMyTicketsWaitingMessages(),
			             ticketEntity.getMessagesWaiting() );
		}
		else
		{
			viewHolder.messagesWaitingText.setVisibility( View.GONE );
			viewHolder.messagesIcon.setVisibility( View.GONE );
		}
	}


	private void bindCounter( TextView textView, ImageView imageView, BaseEntity entityDesign, int count )
	{
		// Both views are made visible first, because a recycled row may arrive with them GONE from
		// a ticket that had no such counter.
		imageView.setVisibility( View.VISIBLE );
		textView.setVisibility( View.VISIBLE );

		String imageUrl = entityDesign.getBackgroundImageUrl();
		// Only a valid URL starts a load, converted to HTTPS and resized to the counter icon
		// dimensions. Otherwise the ImageView keeps the drawable it already has.
		if( URLUtil.isValidUrl( imageUrl ) )
		{
			Picasso.with( getContext() )
			       .load( SoldaNixUtils.toHttps( entityDesign.getBackgroundImageUrl() ) )
			       .resizeDimen( R.dimen.counter_ticket_icon_width, R.dimen.counter_ticket_icon_height )
			       .into( imageView );

		}

		styleText( textView, entityDesign, String.valueOf( count ) );
	}

	private String formatDate( String messageTimestamp )
	{
		// An empty value or the literal "OPEN" yields the configured open text, or uc_open_text
		// when that is empty, in upper case. Any other value is treated as a timestamp.
		if( TextUtils.isEmpty( messageTimestamp ) || messageTimestamp.equalsIgnoreCase( "OPEN" ) )
		{
			return getTextOrDefault( myTickets.getOpenText(), R.string.uc_open_text ).toUpperCase();
		}
		else
		{
			return formatDateTime( messageTimestamp );
		}
	}

	private String formatDateTime( String date )
	{
		// This pattern is used unless SoldaNixUtils supplies a non-empty date format.
		String dateFormat = "dd/MM/yy";
		// The default "dd/MM/yy" prints day, month and two-digit year, each zero-padded, separated
		// by slashes.
		if( !TextUtils.isEmpty( SoldaNixUtils.getDateFormat() ) ) dateFormat = SoldaNixUtils.getDateFormat();
		SimpleDateFormat sdf = SoldaNixUtils.parseDateFormat( dateFormat );
		// Joda-Time parses the string as ISO 8601 and throws IllegalArgumentException for other
		// formats. The millis are wrapped in a java.util.Date so that SimpleDateFormat can print
		// them.
		long millis = new DateTime( date ).getMillis();
		return sdf.format( new Date( millis ) );
	}

	private void styleText( TextView textView, BaseEntity design, String text )
	{
		// Font family, style, size unit, size and color all come from the given design entity, so
		// the same helper styles dates and counters.
		textView.setTypeface( SoldaNixUtils.getTypeface( design.getFontFamily() ), SoldaNixUtils.getFontStyle( design.getFontStyle() ) );
		textView.setTextSize( SoldaNixUtils.getFontSizeUnit( design.getFontSizeUnit() ), SoldaNixUtils.getFontSize( design.getFontSize() ) );
		// A font color that parseColorOr cannot use falls back to black.
		textView.setTextColor( SoldaNixUtils.parseColorOr( design.getFontColor(), Color.BLACK ) );
		textView.setText( text );
	}

	private String getTextOrDefault(String value, int resId)
	{
		// An empty configured value is replaced by the string resource resId.
		return SoldaNixUtils.defaultIfEmpty( value, getContext().getString( resId ) );
	}

	/**
	 * The IDs must exist in uc_my_ticket_item with these view types; a mismatched type makes the
	 * cast throw ClassCastException.
	 */
	private TicketViewHolder findViews( TicketViewHolder holder, View convertView )
	{
		holder.messagesWaitingText = ( TextView )convertView.findViewById( R.id.messages_waiting_txtv );
		holder.messagesIcon = ( ImageView )convertView.findViewById( R.id.ticket_messages_imgv );
		holder.itemContainer = ( RelativeLayout )convertView.findViewById( R.id.uc_myTicketContainer );
		holder.assigneeName = ( TextView )convertView.findViewById( R.id.assignee_name_txtv );
		holder.subject = ( TextView )convertView.findViewById( R.id.subject_txtv );
		holder.date = ( TextView )convertView.findViewById( R.id.date_txtv );
		holder.counterLayout = (LinearLayout)convertView.findViewById( R.id.ticket_counter_lyt );
		holder.bonusCounter = ( TextView )convertView.findViewById( R.id.bonus_counter_txtv );
		holder.bonusIcon = ( ImageView )convertView.findViewById( R.id.bonus_imgv );

		return holder;
	}

	/* ViewHolder class holding UI elements */
	private static class TicketViewHolder
	{
		public TextView messagesWaitingText;
		public ImageView messagesIcon;
		public RelativeLayout itemContainer;
		public TextView assigneeName;
		public TextView subject;
		public TextView date;
		public LinearLayout counterLayout;
		public TextView bonusCounter;
		public ImageView bonusIcon;
	}
}
