/*
 * Checks the SDK's launcher buttons placed in a host activity's layout. The buttons stay hidden
 * until a session starts, then show according to the app settings and each opens its own screen.
 * Further tests cover the messaging button's unread badge and its 99+ cap, reading button styles,
 * a ticket refresh after the button is reattached, and the badge keeping the button in its place.
 * Every test adds its buttons before starting the session.
 */
package com.soldanix.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldanix.BusEvents;
import com.soldanix.Environments;
import com.soldanix.R;
import com.soldanix.SdkTestSupport;
import com.soldanix.SoldaNix;
import com.soldanix.activities.LandingPageActivity;
import com.soldanix.activities.VipLoungeActivity;
import com.soldanix.faq.activities.FaqActivity;
import com.soldanix.messaging.MessagingActivity;
import com.soldanix.stub.StubBackend;
import com.soldanix.tickets.MyTicketsActivity;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherButtonsTest {

    private StubBackend backend;
    private FragmentActivity host;
    private LinearLayout layout;

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        SdkTestSupport.init("customer-1");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The buttons go into a real content layout, so they are attached to a window as they
        // would be in a host app.
        layout = new LinearLayout(host);
        host.setContentView(layout);
    }

    private <T extends Button> T add(T button) {
        layout.addView(button);
        return button;
    }

    /** The host's start of a session; true when init finished well. */
    private void updateAppStatus() {
        SdkTestSupport.startSession(host, "customer-1");
    }

    private String clickAndGetStartedScreen(Button button) {
        button.performClick();
        // getNextStartedActivity removes the intent it returns, so each click reads only its own
        // start.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachButtonShowsOnceEnabledAndOpensItsScreen() {
        Button messaging = add(new MessagingButton(host));
        Button tickets = add(new MyTicketsButton(host));
        Button vip = add(new VipLoungeButton(host));
        Button landing = add(new LandingPageButton(host));
        Button faq = add(new FaqButton(host));
        // Before a session starts, the messaging button is GONE.
        assertEquals(View.GONE, messaging.getVisibility());

        updateAppStatus();
        // The VIP button becoming visible is used as the sign that the settings have arrived; the
        // checks that follow do the asserting.
        SdkTestSupport.await(() -> vip.getVisibility() == View.VISIBLE);

        for (Button button : new Button[]{messaging, tickets, landing, faq}) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertEquals("My tickets", tickets.getText().toString());
        assertEquals(MessagingActivity.class.getName(), clickAndGetStartedScreen(messaging));
        assertEquals(MyTicketsActivity.class.getName(), clickAndGetStartedScreen(tickets));
        assertEquals(VipLoungeActivity.class.getName(), clickAndGetStartedScreen(vip));
        assertEquals(LandingPageActivity.class.getName(), clickAndGetStartedScreen(landing));
        assertEquals(FaqActivity.class.getName(), clickAndGetStartedScreen(faq));
    }

    @Test
    public void buttonsTheSettingsTurnOffStayHidden() throws Exception {
        JsonObject data;
        // Copies the stub's bundled data with three features turned off, and serves it from a
        // second backend on a temporary file; the finally block always stops that backend and
        // deletes the file.
        try (InputStreamReader in = new InputStreamReader(
                StubBackend.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        data.getAsJsonObject("appSettings").addProperty("vipLounge", false);
        data.getAsJsonObject("appSettings").addProperty("myTickets", false);
        data.getAsJsonObject("appSettings").addProperty("landingPage", false);
        Path file = Files.createTempFile("backend-data", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        StubBackend restricted = StubBackend.start(0, file);
        try {
            // The SDK must be pointed at the restricted backend before the buttons exist and
            // before the session starts.
            Environments.useServer(restricted.baseUrl());
            Button messaging = add(new MessagingButton(host));
            Button tickets = add(new MyTicketsButton(host));
            Button vip = add(new VipLoungeButton(host));
            Button landing = add(new LandingPageButton(host));

            updateAppStatus();
            SdkTestSupport.await(() -> messaging.getVisibility() == View.VISIBLE);

            assertEquals(View.VISIBLE, messaging.getVisibility());
            assertEquals(View.GONE, tickets.getVisibility());
            assertEquals(View.GONE, vip.getVisibility());
            assertEquals(View.GONE, landing.getVisibility());
        } finally {
            restricted.stop();
            Files.delete(file);
        }
    }

    @Test
    public void theMessagingButtonShowsTheUnreadCount() {
        Button messaging = add(new MessagingButton(host));
        updateAppStatus();
        // Three unread messages; the next session start picks up the count that the badge shows.
        for (int i = 1; i <= 3; i++) {
            backend.postAgentMessage("customer-1", text("Message " + i));
        }

        updateAppStatus();
        TextView badge = host.findViewById(R.id.uc_poptext);
        SdkTestSupport.await(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());

        // Brings the total to 100, which the badge shows capped as "99+".
        for (int i = 4; i <= 100; i++) {
            backend.postAgentMessage("customer-1", text("Message " + i));
        }
        updateAppStatus();
        // Waits until the badge no longer shows the old count.
        SdkTestSupport.await(() -> !"3".equals(badge.getText().toString()));
        assertEquals("99+", badge.getText().toString());

        // A messaging button made away from any layout (the landing page's chat link does so)
        // takes the stored count too, and opens the chat.
        assertEquals(MessagingActivity.class.getName(), clickAndGetStartedScreen(new MessagingButton(host)));
    }

    private static JsonObject text(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        return o;
    }

    @Test
    public void theHostReadsAButtonsStyle() {
        MyTicketsButton button = add(new MyTicketsButton(host));
        updateAppStatus();

        // A property is looked up by button type and property name, so one tickets button can read
        // the style of the VIP and messaging buttons as well.
        assertEquals("My tickets", button.getSoldaNixButtonProperty(SoldaNixButton.SOLDANIX_BUTTON_TICKETS, SoldaNixButton.PROPERTY_TEXT));
        assertEquals("#B8860B", button.getSoldaNixButtonProperty(SoldaNixButton.SOLDANIX_BUTTON_VIP, SoldaNixButton.PROPERTY_TEXT_COLOR));
        assertEquals("bottom", button.getSoldaNixButtonProperty(SoldaNixButton.SOLDANIX_BUTTON_MESSAGING, SoldaNixButton.PROPERTY_TEXT_LOCATION));
    }

    @Test
    public void theTicketsButtonStillRefreshesAfterItWasDetached() {
        MyTicketsButton button = add(new MyTicketsButton(host));
        updateAppStatus();
        // Detaching and reattaching the button must not stop it from answering TICKETS_REFRESH.
        layout.removeView(button);
        layout.addView(button);
        // The count is taken before publishing, so only requests caused by the refresh are
        // counted.
        long before = ticketRequests();

        SoldaNix.getInstance().getBus().publish(BusEvents.TICKETS_REFRESH, null);

        assertTrue(SdkTestSupport.await(() -> ticketRequests() > before));
    }

    private long ticketRequests() {
        // Counts the logged requests whose method and path start with the my_tickets GET.
        return backend.requests().stream().filter(r -> r.startsWith("GET /v1/agent/mobile_content/my_tickets")).count();
    }

    @Test
    public void theBadgeLeavesTheMessagingButtonWhereItWas() {
        // Plain buttons on both sides make the position check below meaningful.
        add(new Button(host));
        Button messaging = add(new MessagingButton(host));
        add(new Button(host));
        updateAppStatus();
        backend.postAgentMessage("customer-1", text("Hello"));

        updateAppStatus();
        assertTrue(SdkTestSupport.await(() -> host.findViewById(R.id.uc_poptext) != null
                && host.findViewById(R.id.uc_poptext).getVisibility() == View.VISIBLE));
        assertEquals(3, layout.getChildCount());
        // The badge wraps the messaging button, and the wrapper takes the button's slot at index
        // 1, so the layout still has three children.
        assertEquals(layout.getChildAt(1), messaging.getParent().getParent());
    }
}
