/*
 * Exercises SoldaNixMessagingClient with no screen at all: it connects, sends, hears an agent
 * message and disconnects against the stub backend, reusing ChatScreenTest's session and lookup
 * helpers. A second test checks that a message with an unsupported content type parses without its
 * content.
 */
package com.soldanix.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldanix.SdkTestSupport;
import com.soldanix.stub.StubBackend;
import com.soldanix.network.socket.SocketIOClientListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoldaNixMessagingClientTest {

    private static final String CUSTOMER = "customer-2";

    @Test
    public void theChatWithoutAScreenSendsAndHears() {
        StubBackend backend = ChatScreenTest.startSession(CUSTOMER);
        // The listener writes these lists while the test polls them, so thread-safe lists are
        // used.
        List<String> heard = new CopyOnWriteArrayList<>();
        List<String> sent = new CopyOnWriteArrayList<>();
        List<Boolean> loaded = new CopyOnWriteArrayList<>();
        // The third argument records that loading finished; the test waits for it before sending.
        SoldaNixMessagingClient client = new SoldaNixMessagingClient(RuntimeEnvironment.getApplication(),
                new SocketIOClientListener() {
                    @Override
                    public void messageSent(LiveChatSystemMessage message) {
                        sent.add(message.getText());
                    }

                    @Override
                    public void newMessage(LiveChatSystemMessage message) {
                        heard.add(message.getText());
                    }
                }, () -> loaded.add(true));

        client.connect();
        // Both loading and the connection must be complete before sendMessage is called.
        assertTrue(SdkTestSupport.await(() -> !loaded.isEmpty() && client.isConnected()));
        client.sendMessage("Hello from the app");
        assertTrue(SdkTestSupport.await(() -> sent.contains("Hello from the app")));
        // Once the sent callback fires, the backend must already hold the text as the customer's.
        assertEquals(List.of("Hello from the app"), ChatScreenTest.storedCustomerTexts(backend, CUSTOMER));

        backend.postAgentMessage(CUSTOMER, ChatScreenTest.agentText("Hello from support"));
        assertTrue(SdkTestSupport.await(() -> heard.contains("Hello from support")));
        client.disconnect();
        // After disconnect, the backend must see no socket left for the customer.
        assertTrue(SdkTestSupport.await(() -> backend.socketCount(CUSTOMER) == 0));
    }

    /** A message whose content the SDK cannot read arrives without its content and stops nothing. */
    @Test
    public void unreadableContentIsLeftOut() throws Exception {
        // Parsing needs an initialised SDK but no session.
        SdkTestSupport.freshStart();
        SdkTestSupport.init(CUSTOMER);
        LiveChatSystemMessage message = new LiveChatSystemMessage(new JSONObject(
                "{\"messageType\":\"regular\",\"conversationMessageId\":7,\"roles\":[\"agent\"],"
                        + "\"message\":{\"type\":\"video\",\"url\":\"x\"}}"));
        // The content type "video" gives null content, while the id is still read from
        // conversationMessageId.
        assertEquals(null, message.getChatMessageContent());
        assertEquals(7, message.getMessageId());
    }
}
