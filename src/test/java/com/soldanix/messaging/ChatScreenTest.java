/*
 * Drives the chat screen end to end under Robolectric against a StubBackend. Each test starts a
 * customer session, opens MessagingActivity, posts agent messages through the backend, and then
 * checks two things: what the message list renders and what the backend stored for the customer.
 * Setup must finish the session's initialisation before any chat opens, and the after-hook tears
 * down whichever activity a test opened. The static helpers for starting a session, reading shown
 * texts, reading stored texts and finding a row are shared with other test classes.
 */
package com.soldanix.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldanix.BusEvents;
import com.soldanix.Environments;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.SoldaNixUtils;
import com.soldanix.callbacks.SoldaNixMessagingCallbacks;
import com.soldanix.faq.entities.FaqItem;
import com.soldanix.R;
import com.soldanix.SdkTestSupport;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.messaging.entities.SoldaNixMessagingSettings;
import com.soldanix.stub.StubBackend;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.jokubasdargis.rxbus.Queue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import rx.Observer;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /**
     * One id is used for the session, the socket counts and the stored-text lookups, so these
     * checks all refer to the same customer.
     */
    private static final String CUSTOMER = "customer-1";

    private StubBackend backend;
    /**
     * Kept so stop can run the teardown lifecycle; it stays null when a test opens no chat.
     */
    private ActivityController<MessagingActivity> chat;

    @Before
    public void start() {
        // Runs before every test, so each test starts on a fresh backend with a finished session.
        backend = startSession(CUSTOMER);
    }

    /** A fresh backend and a session of the customer, started as the host starts it. */
    static StubBackend startSession(String customer) {
        // The returned backend is the one the SDK talks to, and init registers the customer before
        // the status manager runs.
        StubBackend backend = SdkTestSupport.freshStart();
        SdkTestSupport.init(customer);
        List<Boolean> finished = new ArrayList<>();
        // The listener appends to finished when initialisation ends; the list is then polled
        // below, because the callback need not fire during updateAppStatus itself.
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        // A plain FragmentActivity gives the status manager the host activity it needs.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager(host, customer, SdkTestSupport.APP_ID);
        manager.setNeedCheckPushNotifications(false);
        manager.updateAppStatus();
        // Fails the setup if the finish callback never arrives, so no test runs on a half-started
        // session.
        assertTrue(SdkTestSupport.await(() -> !finished.isEmpty()));
        return backend;
    }

    @After
    public void stop() {
        if (chat != null) {
            // The lifecycle is run back in order: pause, then stop, then destroy.
            chat.pause().stop().destroy();
        }
    }

    private MessagingActivity openChat() {
        chat = Robolectric.buildActivity(MessagingActivity.class).setup();
        // Requires exactly one open socket for the customer, so a test starts on a live connection
        // and a duplicate connection fails here.
        assertTrue("no socket", SdkTestSupport.await(() -> backend.socketCount(CUSTOMER) == 1));
        return chat.get();
    }

    /**
     * The smallest agent message: a body holding only a text field.
     */
    static JsonObject agentText(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return body;
    }

    /** Every text shown in the message list. */
    static List<String> shownTexts(MessagingActivity activity) {
        RecyclerView list = activity.findViewById(R.id.uc_messagesRecyclerView);
        // Robolectric lays nothing out by itself; an exact 1080 by 20000 measure and layout makes
        // the RecyclerView bind rows for every message these tests post, not only the first few.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

    /**
     * Depth-first in child order: a visible TextView with non-empty text is recorded and not
     * walked further, while hidden or empty TextViews are skipped, and any other ViewGroup is
     * searched child by child.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** What the SDK's bus carries on a queue from now on, in order. */
    static <T> void record(Queue<T> queue, List<Object> into) {
        // The subscription lasts for the rest of the test, because nothing unsubscribes it.
        SoldaNix.getInstance().getBus().subscribe(queue, new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(T value) {
                // A null value is stored as "-" so that an event without a payload still counts as
                // one entry; for example, publishing null on the queue adds "-".
                into.add(value == null ? "-" : value);
            }
        });
    }

    /** Types a text into the send bar and presses send, as the customer does. */
    static void type(MessagingActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.messages_edtxt)).setText(text);
        // The text must be in the field before the click, because the send button works from the
        // field's content.
        activity.findViewById(R.id.send_btn).performClick();
    }

    /** The customer's texts stored by the backend, over all conversations. */
    private List<String> storedCustomerTexts() {
        return storedCustomerTexts(backend, CUSTOMER);
    }

    static List<String> storedCustomerTexts(StubBackend backend, String customer) {
        List<String> texts = new ArrayList<>();
        // Covers every conversation, so texts from a closed ticket and from a later one are both
        // returned, in conversation order.
        for (JsonElement c : backend.conversations(customer)) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                // A message counts as the customer's when its serialized roles array contains
                // "customer": ["customer"] matches and ["agent"] does not. The text is then read
                // from message.text.
                if (message.getAsJsonArray("roles").toString().contains("customer")) {
                    texts.add(message.getAsJsonObject("message").get("text").getAsString());
                }
            }
        }
        return texts;
    }

    @Test
    public void aFirstAndAFurtherTextAreShownAndStored() {
        // Recording starts before the chat opens, so the refresh that answers the first send
        // cannot be missed.
        List<Object> refreshed = new ArrayList<>();
        record(BusEvents.REFRESH, refreshed);
        MessagingActivity activity = openChat();
        // The chat must be ready before typing, or the send would have no connection to go out on.
        assertTrue(SdkTestSupport.await(() -> activity.isReady()));

        type(activity, "My order is late");
        // Checked without waiting: the sent text appears in the list at once, before the backend
        // confirms it.
        assertTrue(shownTexts(activity).contains("My order is late"));
        // The backend's answer to initiate_chat names the conversation.
        assertTrue(SdkTestSupport.await(() -> !refreshed.isEmpty()));
        // The second text is typed only after the refresh. It then joins the conversation the
        // first text opened, which the single-conversation assertion below confirms.
        type(activity, "Order 4711");

        // Waits until both texts are stored, then checks their order.
        assertTrue(SdkTestSupport.await(() -> storedCustomerTexts().size() == 2));
        assertEquals(List.of("My order is late", "Order 4711"), storedCustomerTexts());
        assertEquals(1, backend.conversations(CUSTOMER).size());
        assertTrue(shownTexts(activity).contains("Order 4711"));
    }

    /**
     * agentName is left out when null, as in the ticket-closed event, which names no agent.
     */
    private static JsonObject agentEvent(String messageType, String agentName) {
        JsonObject body = new JsonObject();
        body.addProperty("messageType", messageType);
        if (agentName != null) {
            body.addProperty("agentName", agentName);
        }
        return body;
    }

    private MessagingActivity openReadyChat() {
        MessagingActivity activity = openChat();
        assertTrue(SdkTestSupport.await(() -> activity.isReady()));
        return activity;
    }

    @Test
    public void agentAndSystemMessagesArriveLive() {
        MessagingActivity activity = openReadyChat();

        // The join event and the text are posted in order, so once the text shows, the join line
        // built from the agent name must already be there.
        backend.postAgentMessage(CUSTOMER, agentEvent("agent-joined", "Anna"));
        backend.postAgentMessage(CUSTOMER, agentText("How can I help?"));
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("How can I help?")));
        assertTrue(shownTexts(activity).contains("Anna joined the conversation"));

        backend.postAgentMessage(CUSTOMER, agentEvent("ticket-closed", null));
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("This ticket was closed. Thank you for contacting us!")));

        // The closed ticket is over: the next text starts a new conversation.
        type(activity, "One more thing");
        // A text sent after ticket-closed opens a second conversation, and only that text is
        // stored as the customer's.
        assertTrue(SdkTestSupport.await(() -> backend.conversations(CUSTOMER).size() == 2));
        assertEquals(List.of("One more thing"), storedCustomerTexts());
    }

    @Test
    public void aFaqLinkInAMessageIsShownAsALink() {
        MessagingActivity activity = openReadyChat();
        // The faq URI inside the text is shown as the label FAQ-12.
        backend.postAgentMessage(CUSTOMER, agentText("Please read soldanix://faq/12 first"));
        // The link shows under its title.
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Please read FAQ-12 first")));

        // The row is found by its shown text, and the clickable span must cover exactly the label.
        TextView row = rowShowing(activity, "Please read FAQ-12 first");
        Spanned text = (Spanned) row.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals("FAQ-12", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // The FAQ screen takes the link when it is tapped.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("soldanix://faq/12"));
        // Registers an activity in the app's own package that resolves the VIEW intent for the
        // URI, so the click has somewhere to go.
        ResolveInfo faqScreen = new ResolveInfo();
        faqScreen.activityInfo = new ActivityInfo();
        faqScreen.activityInfo.packageName = activity.getPackageName();
        faqScreen.activityInfo.name = "FaqScreen";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, faqScreen);
        // Calls the span's onClick directly; the started intent must carry the original URI, not
        // the label.
        links[0].onClick(row);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("soldanix://faq/12"), started.getData());
    }

    private int greetings(MessagingActivity activity) {
        // Counts only exact matches of the greeting text.
        return Collections.frequency(shownTexts(activity), "Hi! How can we help you today?");
    }

    @Test
    public void theGreetingShowsOnce() {
        // Posted before the chat opens, so it reaches the screen as loaded history and not as a
        // live message.
        backend.postAgentMessage(CUSTOMER, agentText("Earlier answer"));
        MessagingActivity activity = openReadyChat();
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Earlier answer")));
        type(activity, "Thanks");
        assertTrue(SdkTestSupport.await(() -> storedCustomerTexts().size() == 1));
        assertEquals(1, greetings(activity));

        // Left with back and opened again: greeted once more, once.
        activity.onBackPressed();
        // Back alone does not finish the controller's activity here, so the lifecycle is driven by
        // hand. openReadyChat then replaces the chat field, so stop tears down the second
        // activity.
        chat.pause().stop().destroy();
        MessagingActivity again = openReadyChat();
        assertTrue(SdkTestSupport.await(() -> shownTexts(again).contains("Thanks")));
        assertEquals(1, greetings(again));
    }

    @Test
    public void theSocketGoesWithTheNetworkAndComesBackReady() {
        MessagingActivity activity = openReadyChat();
        // The current network info is kept to restore the online state later.
        NetworkInfo online = connectivity().getActiveNetworkInfo();

        // A change while online leaves the socket as it is.
        network(online);
        // A condition that is never true just waits the full 500 ms, long enough for an unwanted
        // reconnect to show up in the socket count.
        SdkTestSupport.await(() -> false, 500);
        assertEquals(1, backend.socketCount(CUSTOMER));
        assertTrue(activity.isReady());

        network(null);
        // With no active network, the socket closes on the backend and the screen stops being
        // ready.
        assertTrue(SdkTestSupport.await(() -> backend.socketCount(CUSTOMER) == 0 && !activity.isReady()));
        network(online);
        assertTrue(SdkTestSupport.await(() -> backend.socketCount(CUSTOMER) == 1 && activity.isReady()));

        // A message posted after reconnecting shows that the new socket carries live traffic.
        backend.postAgentMessage(CUSTOMER, agentText("Back again?"));
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Back again?")));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The device's network set as given, and the change broadcast as Android does. */
    private static void network(NetworkInfo active) {
        // The shadow changes only what getActiveNetworkInfo returns; the broadcast is what tells
        // any registered receiver about the change. A null value means no network.
        shadowOf(connectivity()).setActiveNetworkInfo(active);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theSettingsDrawerSavesNameAndEmailAndRefusesBadInput() {
        MessagingActivity activity = openReadyChat();
        DrawerLayout drawer = activity.findViewById(R.id.uc_messagingDrawerLayout);
        // The tap only starts the drawer opening; slide then advances it to fully open.
        activity.findViewById(R.id.uc_userSettingsImageView).performClick();
        assertTrue(slide(drawer, true));
        TextInputLayout first = activity.findViewById(R.id.uc_first_name_textInputLayout);
        TextInputLayout email = activity.findViewById(R.id.uc_email_textInputLayout);
        TextView save = activity.findViewById(R.id.uc_userSettingsSaveTextView);

        // A blank first name is refused with the blank-field error, even though the email is
        // valid.
        fill(activity, "", "Doe", "jane@example.com");
        save.performClick();
        assertEquals("This field can't be blank", String.valueOf(first.getError()));

        // An email address without a domain suffix is refused with the invalid-address error.
        fill(activity, "Jane", "Doe", "jane@example");
        save.performClick();
        assertEquals("This email address is not valid", String.valueOf(email.getError()));
        // After waiting 500 ms, first_name must not have reached the backend; an empty property
        // map also passes.
        SdkTestSupport.await(() -> false, 500);
        assertTrue(backend.customerProperties(CUSTOMER).isEmpty() || !backend.customerProperties(CUSTOMER).containsKey("first_name"));

        fill(activity, "Jane", "Doe", "jane@example.com");
        save.performClick();
        // A valid save sends all three fields to the backend's customer properties.
        assertTrue(SdkTestSupport.await(() -> "Jane".equals(backend.customerProperties(CUSTOMER).get("first_name"))));
        assertEquals("Doe", backend.customerProperties(CUSTOMER).get("last_name"));
        assertEquals("jane@example.com", backend.customerProperties(CUSTOMER).get("email"));
        // The drawer closes after a save succeeds, and the first name is also stored in local
        // preferences.
        assertTrue(slide(drawer, false));
        assertEquals("Jane", new SoldaNixPreferences(activity).getValue("first_name"));
    }

    /** Robolectric draws no frames: the drawer's slide is moved on frame by frame. */
    private static boolean slide(DrawerLayout drawer, boolean open) {
        // Each poll advances the main looper by 16 ms, about one frame at 60 Hz, and computeScroll
        // applies the drawer's next slide step. Polling continues for up to 10000 ms until the end
        // drawer's open state matches.
        return StubBackend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.END) == open;
        }, 10000);
    }

    private static void fill(MessagingActivity activity, String firstName, String lastName, String email) {
        ((EditText) activity.findViewById(R.id.uc_first_name_editText)).setText(firstName);
        ((EditText) activity.findViewById(R.id.uc_last_name_EditText)).setText(lastName);
        ((EditText) activity.findViewById(R.id.uc_email_editText)).setText(email);
    }

    @Test
    public void faqFeedbackFromTheFaqScreenIsSentIntoTheChat() {
        // The item's id and title are what the sent message is built from.
        FaqItem item = new FaqItem();
        item.setId(12);
        item.setTitle("How do I reset my password?");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagingActivity.class)
                .putExtra("faq_item", item)
                .putExtra("faq_item_feedback_text", "The link in step 2 is broken");
        // Opened directly with the extras rather than through openChat, because the check is that
        // the feedback is sent, not that a socket opens.
        chat = Robolectric.buildActivity(MessagingActivity.class, intent).setup();

        assertTrue(SdkTestSupport.await(() -> storedCustomerTexts().size() == 1));
        String sent = storedCustomerTexts().get(0);
        // The stored text has the faq URI and the title on consecutive lines and ends with the
        // feedback.
        assertTrue(sent, sent.contains("soldanix://faq/12\nHow do I reset my password?"));
        assertTrue(sent, sent.endsWith("The link in step 2 is broken"));
        // On screen the URI becomes the FAQ-12 label, still followed by the title.
        assertTrue(shownTexts(chat.get()).stream().anyMatch(t -> t.contains("FAQ-12\nHow do I reset my password?")));
        // Sent once: the extras are used up.
        assertTrue(!chat.get().getIntent().hasExtra("faq_item"));
    }

    static TextView rowShowing(MessagingActivity activity, String text) {
        // Called only to force the layout, so the rows exist before the search.
        shownTexts(activity);
        List<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case.
        // The double cast is valid because found really is an ArrayList, and get(0) throws when no
        // row matches.
        activity.findViewById(R.id.uc_messagesRecyclerView).findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void theChatLoadsTheConversationHistory() {
        backend.postAgentMessage(CUSTOMER, agentText("Welcome back"));
        MessagingActivity activity = openChat();
        // Only the history loaded at open is checked, so there is no readiness wait.
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Welcome back")));
    }

    @Test
    public void richContentFromTheAgentIsReportedAsTheAgents() {
        List<String> reported = new ArrayList<>();
        // Agent and customer messages are recorded with a prefix, while system and action messages
        // are ignored, so the exact list below also shows that nothing was reported as the
        // customer's.
        SoldaNixCallbackManager.getInstance().setSoldaNixMessagingCallbacks(new SoldaNixMessagingCallbacks() {
            @Override
            public void onSystemMessageReceived(String message, String createdTime) {
            }

            @Override
            public void onSupporterMessageReceived(String message, String createdTime) {
                reported.add("agent: " + message);
            }

            @Override
            public void onCustomerMessageReceived(String message, String createdTime) {
                reported.add("customer: " + message);
            }

            @Override
            public void onActionMessageReceived(ActionEntity actionEntity) {
            }
        });
        MessagingActivity activity = openReadyChat();
        // A quick-response message with one quick reply. Its text must be shown and reported once,
        // as the agent's.
        backend.postAgentMessage(CUSTOMER, JsonParser.parseString("{\"message\":{\"type\":\"quickresponse\",\"text\":\"Which store?\","
                + "\"quick_replies\":[{\"title\":\"Google Play\",\"payload\":\"GP\"}]}}").getAsJsonObject());
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Which store?")));
        assertEquals(List.of("agent: Which store?"), reported);
    }

    @Test
    public void aChatWhoseStartFailedGoesToTheBackgroundAndComesBack() {
        // No session any more, and the server cannot be reached.
        SoldaNix.getInstance().getSession().resetSession();
        Environments.useServer("http://127.0.0.1:1");
        chat = Robolectric.buildActivity(MessagingActivity.class).setup();
        // Waits until the latest dialog has been dismissed.
        assertTrue(SdkTestSupport.await(() -> !ShadowDialog.getLatestDialog().isShowing()));

        // Passes if the whole round trip, with saved instance state, throws nothing; no assertion
        // follows.
        chat.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
    }

    @Test
    public void timestampStylesThatDoNotParseLeaveTheMessagesShown() {
        SoldaNixMessagingSettings settings = SoldaNixUtils.loadInitData(RuntimeEnvironment.getApplication())
                .getAppSettings().getMessagingSettings();
        // The agent timestamp gets a font size carrying a unit suffix, and the user timestamp
        // style is removed altogether, before the chat opens.
        settings.getAgent().getTimestamp().setFontSize("11px");
        settings.getUser().setTimestamp(null);
        MessagingActivity activity = openReadyChat();

        backend.postAgentMessage(CUSTOMER, agentText("Hello there"));
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Hello there")));
        type(activity, "Hi");
        // The customer's own message still shows even though its timestamp style is null.
        assertTrue(shownTexts(activity).contains("Hi"));
    }
}
