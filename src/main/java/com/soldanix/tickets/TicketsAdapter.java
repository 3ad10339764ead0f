/*
 * Renders each TicketEntity as a list row styled from the my-tickets settings. getView inflates a
 * row once and reuses it through a ViewHolder kept in the view's tag, then bindItem fills ticket
 * info, status colours and counters in turn. A status of "OPEN" in any letter case picks the open
 * styles and every other status picks the closed ones. Because rows are recycled, each bind step
 * sets every view state it touches, so nothing from a previously shown ticket remains.
 */
package com.soldanix.tickets;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldanix.AppUtils;
import com.soldanix.entities.BaseEntity;
import com.soldanix.R;
import com.soldanix.tickets.entities.TicketEntity;
import com.soldanix.entities.MyTickets;
import com.soldanix.models.CareSession;

import org.joda.time.DateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TicketsAdapter extends ArrayAdapter<TicketEntity> {

    /**
     * Read once when the adapter is built, so settings changed afterwards only affect adapters
     * created later.
     */
    private MyTickets uiConfig = CareSession.getInstance().getAppSettings().getAppSettings().getMyTickets();

    public TicketsAdapter(Context context, List<TicketEntity> items) {
        // Resource id 0 because getView inflates its own layout rather than using ArrayAdapter's
        // default view.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder stored in
        // its tag skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.uc_my_ticket_item, parent, false);
            convertView.setTag(initViews(holder, convertView));
        } else
            holder = (ViewHolder) convertView.getTag();

        // Binding runs on every call, new or reused, since a recycled row still shows the previous
        // ticket's data.
        bindItem(holder, position);
        return convertView;
    }

    private void bindItem(ViewHolder holder, int position) {
        TicketEntity item = getItem(position);
        bindTicketInfo(holder, item);
        bindStatus(holder, item);
        bindCounters(holder, item);
    }

    private void bindTicketInfo(ViewHolder holder, TicketEntity ticket) {
        // A ticket with id 42 is shown as "#42".
        styleText(holder.ticketNumber, uiConfig.getTicket(), "#" + String.valueOf(ticket.getId()));

        if (ticket.getStatus().equalsIgnoreCase("OPEN")) {
            styleText(holder.openedTime, uiConfig.getMyTicketOpen().getTicketOpened(), formatTime(ticket.getOpenedTime()));
            // Open tickets show the literal "OPEN" where the closed time would go.
            styleText(holder.closedTime, uiConfig.getMyTicketOpen().getTicketClosed(), "OPEN");
        } else {
            styleText(holder.openedTime, uiConfig.getMyTicketClosed().getTicketOpened(), formatTime(ticket.getOpenedTime()));
            // If the closed time is empty, formatTime shows the fallback open text instead of a
            // date.
            styleText(holder.closedTime, uiConfig.getMyTicketClosed().getTicketClosed(), formatTime(ticket.getClosedTime()));
        }
    }

    private void bindStatus(ViewHolder holder, TicketEntity ticket) {
        holder.emptySpace.setVisibility(View.VISIBLE);
        // Each branch sets both the background and the empty space's visibility, so a row recycled
        // from the other status is fully overwritten.
        if (ticket.getStatus().equalsIgnoreCase("OPEN")) {
            holder.container.setBackgroundColor(AppUtils.parseColorOrDefault(uiConfig.getMyTicketOpen().getBackgroundColor(), Color.WHITE));
            holder.emptySpace.setVisibility(View.VISIBLE);
        } else {
            // Closed rows fall back to the grey resource colour when the configured colour doesn't
            // parse, while open rows fall back to white.
            holder.container.setBackgroundColor(AppUtils.parseColorOrDefault(uiConfig.getMyTicketClosed().getBackgroundColor(), getContext().getResources().getColor(R.color.uc_tickets_background_grey)));
            holder.emptySpace.setVisibility(View.GONE);
        }
    }

    private void bindCounters(ViewHolder holder, TicketEntity ticket) {
        // All four counter views are hidden first; bindBonuses and bindMessages show again only
        // those whose count is non-zero, so a recycled row loses stale counters.
        hideCounters(holder);

        bindBonuses(holder, ticket);
        bindMessages(holder, ticket);
    }

    private void bindBonuses(ViewHolder holder, TicketEntity ticket) {
        // Only zero hides the counter; any other value, negative included, is shown.
        if (ticket.getBonuses() != 0)
            bindCounter(holder.bonuses, holder.bonusesIcon, uiConfig.getMyTicketsBonuses(), ticket.getBonuses());
    }

    private void bindMessages(ViewHolder holder, TicketEntity ticket) {
        if (ticket.getMessagesWaiting() != 0)
            bindCounter(holder.messagesWaiting, holder.messagesIcon, uiConfig.getMyTicketsWaitingMessages(), ticket.getMessagesWaiting());
    }

    private void hideCounters(ViewHolder holder) {
        holder.bonuses.setVisibility(View.GONE);
        holder.messagesWaiting.setVisibility(View.GONE);
        holder.bonusesIcon.setVisibility(View.GONE);
        holder.messagesIcon.setVisibility(View.GONE);
    }

    /**
     * Shows both views, but the icon image is replaced only when the style's background image URL
     * is valid; otherwise the icon keeps whatever drawable it already holds.
     */
    private void bindCounter(TextView counter, ImageView counterIcon, BaseEntity style, int value) {
        counterIcon.setVisibility(View.VISIBLE);
        counter.setVisibility(View.VISIBLE);
        if (URLUtil.isValidUrl(style.getBackgroundImageUrl())) {
            Glide.with(getContext())
                    .load(AppUtils.toHttps(style.getBackgroundImageUrl()))
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(counterIcon);
        }
        styleText(counter, style, String.valueOf(value));
    }

    private String formatTime(String time) {
        // A null or empty time shows the configured open text, or the uc_open_text string if that
        // is empty, in upper case.
        return !TextUtils.isEmpty(time) ? formatDate(time) : getDefaultString(uiConfig.getOpenText(), R.string.uc_open_text).toUpperCase();
    }

    /**
     * Joda's DateTime parses ISO 8601 text; a string it can't parse throws
     * IllegalArgumentException out of getView.
     */
    private String formatDate(String time) {
        // Default pattern gives the full month name, a two-digit day, the year and a 12-hour clock
        // with AM/PM; a non-empty app pattern replaces it.
        String datePattern = "MMMM dd, yyyy hh:mm aa";
        if (!TextUtils.isEmpty(AppUtils.getDateFormatPattern()))
            datePattern = AppUtils.getDateFormatPattern();

        SimpleDateFormat sdf = AppUtils.createDateFormat(datePattern);
        // DateTime turns the raw string into epoch milliseconds for Date.
        Date date = new Date(new DateTime(time).getMillis());
        return sdf.format(date);
    }

    /**
     * Every text view in a row goes through here, so font, size, colour (black fallback) and text
     * all come from the given style entity each time.
     */
    private void styleText(TextView textView, BaseEntity style, String text) {
        textView.setTypeface(AppUtils.parseTypeface(style.getFontFamily()), AppUtils.parseFontStyle(style.getFontStyle()));
        textView.setTextSize(AppUtils.parseTextSizeUnit(style.getFontSizeUnit()), AppUtils.parseTextSize(style.getFontSize()));
        textView.setTextColor(AppUtils.parseColorOrDefault(style.getFontColor(), Color.BLACK));
        textView.setText(text);
    }

    private String getDefaultString(String param, int res) {
        return AppUtils.defaultIfEmpty(param, getContext().getString(res));
    }

    /**
     * Lookups happen once per inflated row; the same holder is returned so getView can store it as
     * the tag.
     */
    private ViewHolder initViews(ViewHolder holder, View convertView) {
        holder.ticketNumber = (TextView) convertView.findViewById(R.id.uc_ticketNumberTextView);
        holder.openedTime = (TextView) convertView.findViewById(R.id.uc_openedTimeTextView);
        holder.closedTime = (TextView) convertView.findViewById(R.id.uc_closedTimeTextView);
        holder.bonuses = (TextView) convertView.findViewById(R.id.uc_bonusesTextView);
        holder.messagesWaiting = (TextView) convertView.findViewById(R.id.uc_messagesWaitingTextView);
        holder.bonusesIcon = (ImageView) convertView.findViewById(R.id.uc_ticketBonusesImageView);
        holder.messagesIcon = (ImageView) convertView.findViewById(R.id.uc_ticketMessagesImageView);
        holder.emptySpace = convertView.findViewById(R.id.uc_ticketItemEmptySpace);
        holder.container = (LinearLayout) convertView.findViewById(R.id.uc_myTicketContainer);
        return holder;
    }

    /**
     * Static nested class, so a holder held in a view's tag keeps no reference to the adapter.
     */
    private static class ViewHolder {
        public TextView ticketNumber;
        public TextView openedTime;
        public TextView closedTime;
        public TextView bonuses;
        public TextView messagesWaiting;
        public ImageView bonusesIcon;
        public ImageView messagesIcon;
        public View emptySpace;
        public LinearLayout container;
    }
}
