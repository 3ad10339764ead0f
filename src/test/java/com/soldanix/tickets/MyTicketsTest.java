/*
 * Checks the ticket screens built from the backend's conversations. It covers row counters and
 * their visibility, which tap leads to the chat and which to ticket details, the empty state with
 * its new-ticket button, and the adapter clearing a recycled row. Agent messages posted before the
 * screen opens decide which tickets exist and whether they are open or closed.
 */
package com.soldanix.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soldanix.R;
import com.soldanix.SdkTestSupport;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.stub.StubBackend;
import com.soldanix.tickets.entities.TicketEntity;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    private StubBackend backend;

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        SdkTestSupport.init("customer-1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The session must be started before any test opens the ticket screen.
        SdkTestSupport.startSession(host, "customer-1");
    }

    private void agentSays(JsonObject message) {
        backend.postAgentMessage("customer-1", message);
    }

    private static JsonObject message(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private ListAdapter awaitTickets(MyTicketsActivity activity) {
        ListView list = activity.findViewById(R.id.uc_ticketsListView);
        // The adapter is set only once the tickets have loaded, so a null adapter means still
        // loading.
        assertTrue(SdkTestSupport.await(() -> list.getAdapter() != null));
        return list.getAdapter();
    }

    @Test
    public void myTicketsListsTheTicketsAndOpensEach() {
        agentSays(message("text", "Your refund is on its way"));
        // The close ends the first conversation, so the following text and bonus open a second
        // one: one closed ticket and one open ticket.
        agentSays(message("messageType", "ticket-closed"));
        agentSays(message("text", "Anything else?"));
        JsonObject bonus = message("messageType", "bonus-presented");
        bonus.addProperty("text", "100 coins");
        agentSays(bonus);

        MyTicketsActivity activity = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();
        ListAdapter tickets = awaitTickets(activity);

        assertEquals(2, tickets.getCount());
        View closedRow = tickets.getView(0, null, null);
        View openRow = tickets.getView(1, null, null);
        // INVISIBLE hides the closed row's counters but keeps their space in the row.
        assertEquals(View.INVISIBLE, closedRow.findViewById(R.id.ticket_counter_lyt).getVisibility());
        // The open ticket holds the text and the bonus, giving two waiting messages, one of which
        // is a bonus.
        assertEquals("2", ((TextView) openRow.findViewById(R.id.messages_waiting_txtv)).getText().toString());
        assertEquals("1", ((TextView) openRow.findViewById(R.id.bonus_counter_txtv)).getText().toString());
        // An open ticket goes on in the chat, so no new one is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.new_ticket_btn).getVisibility());

        ListView list = activity.findViewById(R.id.uc_ticketsListView);
        // Tapping the open ticket opens the chat, while tapping the closed one opens details.
        shadowOf(list).performItemClick(1);
        assertEquals(MessagingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(list).performItemClick(0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyTicketsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The first stored conversation is the closed one, and its id must travel as the
        // uc_ticket_id extra.
        int closedId = backend.conversations("customer-1").get(0).getAsJsonObject().get("conversationId").getAsInt();
        assertEquals(closedId, details.getIntExtra("uc_ticket_id", 0));

        MyTicketsDetailsActivity detailsActivity = Robolectric.buildActivity(MyTicketsDetailsActivity.class, details).setup().get();
        // The details title is "#" followed by the ticket id.
        assertEquals("#" + closedId, ((TextView) detailsActivity.findViewById(R.id.uc_myTicketsDetailsTitleTextView)).getText().toString());
        assertEquals("Ticket details", ((TextView) detailsActivity.findViewById(R.id.uc_ticketDetailsTextView)).getText().toString());
    }

    @Test
    public void withoutTicketsTheEmptyStateOffersANewTicket() {
        MyTicketsActivity activity = Robolectric.buildActivity(MyTicketsActivity.class).setup().get();

        // Zero rows after loading is the state that shows the empty container and the new-ticket
        // button.
        assertEquals(0, awaitTickets(activity).getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.uc_ticketsEmptyContainer).getVisibility());
        assertEquals("No tickets yet", ((TextView) activity.findViewById(R.id.uc_ticketsEmptyTitleTextView)).getText().toString());
        assertEquals("Start a conversation with our support team.",
                ((TextView) activity.findViewById(R.id.uc_ticketsEmptyMessageTextView)).getText().toString());

        View newTicket = activity.findViewById(R.id.new_ticket_btn);
        assertEquals(View.VISIBLE, newTicket.getVisibility());
        newTicket.performClick();
        assertEquals(MessagingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReusedRowShowsNothingOfTheTicketBefore() {
        Gson gson = new Gson();
        // The second ticket has only a status, so its subject, assignee and time are all absent.
        TicketListAdapter tickets = new TicketListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                gson.fromJson("{\"status\":\"OPEN\",\"subject\":\"Refund\",\"assigneeName\":\"Anna\","
                        + "\"lastMessageTime\":\"2026-03-02T10:00:00Z\"}", TicketEntity.class),
                gson.fromJson("{\"status\":\"CLOSED\"}", TicketEntity.class)));
        View row = tickets.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.subject_txtv).getVisibility());

        // Passing the first row back as convertView must return that same view, and every field
        // the second ticket lacks must be GONE rather than still showing the first ticket's
        // values.
        assertEquals(row, tickets.getView(1, row, null));
        for (int id : new int[]{R.id.subject_txtv, R.id.assignee_name_txtv, R.id.date_txtv}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }
}
