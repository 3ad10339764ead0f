package com.soldanix.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldanix.BusEvents;
import com.soldanix.SoldaNix;
import com.soldanix.R;
import com.soldanix.SdkTestSupport;
import com.soldanix.managers.SoldaNixAppStatusManager;
import com.soldanix.managers.SoldaNixCallbackManager;
import com.soldanix.stub.StubBackend;
import java.util.ArrayList;
import java.util.List;
import net.jokubasdargis.rxbus.Queue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import rx.Observer;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private static final String CUSTOMER = "customer-1";

    private StubBackend backend;
    private ActivityController<MessagingActivity> chat;

    @Before
    public void start() {
        backend = SdkTestSupport.freshStart();
        SdkTestSupport.init(CUSTOMER);
        List<Boolean> finished = new ArrayList<>();
        SoldaNixCallbackManager.getInstance().setSdkInitializationFinishedListener(finished::add);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SoldaNixAppStatusManager manager = new SoldaNixAppStatusManager(host, CUSTOMER, SdkTestSupport.APP_ID);
        manager.setNeedCheckPushNotifications(false);
        manager.updateAppStatus();
        assertTrue(SdkTestSupport.await(() -> !finished.isEmpty()));
    }

    @After
    public void stop() {
        if (chat != null) {
            chat.pause().stop().destroy();
        }
    }

    private MessagingActivity openChat() {
        chat = Robolectric.buildActivity(MessagingActivity.class).setup();
        assertTrue("no socket", SdkTestSupport.await(() -> backend.socketCount(CUSTOMER) == 1));
        return chat.get();
    }

    private static JsonObject agentText(String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        return body;
    }

    /** Every text shown in the message list. */
    static List<String> shownTexts(MessagingActivity activity) {
        RecyclerView list = activity.findViewById(R.id.uc_messagesRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> texts = new ArrayList<>();
        collect(list, texts);
        return texts;
    }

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
        SoldaNix.getInstance().getBus().subscribe(queue, new Observer<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(T value) {
                into.add(value == null ? "-" : value);
            }
        });
    }

    /** Types a text into the send bar and presses send, as the customer does. */
    static void type(MessagingActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.messages_edtxt)).setText(text);
        activity.findViewById(R.id.send_btn).performClick();
    }

    /** The customer's texts stored by the backend, over all conversations. */
    private List<String> storedCustomerTexts() {
        List<String> texts = new ArrayList<>();
        for (JsonElement c : backend.conversations(CUSTOMER)) {
            for (JsonElement m : c.getAsJsonObject().getAsJsonArray("messages")) {
                JsonObject message = m.getAsJsonObject();
                if (message.getAsJsonArray("roles").toString().contains("customer")) {
                    texts.add(message.getAsJsonObject("message").get("text").getAsString());
                }
            }
        }
        return texts;
    }

    @Test
    public void aFirstAndAFurtherTextAreShownAndStored() {
        List<Object> refreshed = new ArrayList<>();
        record(BusEvents.REFRESH, refreshed);
        MessagingActivity activity = openChat();
        assertTrue(SdkTestSupport.await(() -> activity.isReady()));

        type(activity, "My order is late");
        assertTrue(shownTexts(activity).contains("My order is late"));
        // The backend's answer to initiate_chat names the conversation.
        assertTrue(SdkTestSupport.await(() -> !refreshed.isEmpty()));
        type(activity, "Order 4711");

        assertTrue(SdkTestSupport.await(() -> storedCustomerTexts().size() == 2));
        assertEquals(List.of("My order is late", "Order 4711"), storedCustomerTexts());
        assertEquals(1, backend.conversations(CUSTOMER).size());
        assertTrue(shownTexts(activity).contains("Order 4711"));
    }

    @Test
    public void theChatLoadsTheConversationHistory() {
        backend.postAgentMessage(CUSTOMER, agentText("Welcome back"));
        MessagingActivity activity = openChat();
        assertTrue(SdkTestSupport.await(() -> shownTexts(activity).contains("Welcome back")));
    }
}
