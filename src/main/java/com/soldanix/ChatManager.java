/*
 * Drives a socket chat session: on connect it asks the server to continue the last conversation,
 * passes that history and any pushed "new_messages" through handleMessageJson to the message
 * handler, and tells the load listener once history is in. Outgoing text goes through sendText,
 * which starts a conversation with initiate_chat while no conversation ID is known and posts to it
 * with the message event afterwards. The conversationId field is the shared state: acknowledgement
 * callbacks fill it and reset clears it. Every payload is wrapped by ChatFragment before it is
 * emitted.
 */
package com.soldanix;

import android.content.Context;
import android.util.Log;

import com.soldanix.messaging.entities.BaseEntity;
import com.soldanix.messaging.entities.FaqEntity;
import com.soldanix.data.model.message.TextMessageContent;
import com.soldanix.messaging.LiveChatSystemMessage;
import com.soldanix.network.socket.AckCallback;
import com.soldanix.network.socket.SocketEventHandler;
import com.soldanix.network.socket.SocketIOClient;
import com.soldanix.network.socket.SocketIOClientListener;
import com.soldanix.network.socket.SocketIOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the chat with the SoldaNix backend.
 * Takes care of sending messages and receiving them.
 */
public class ChatManager implements SocketEventHandler {
    private static final String TAG = "SoldaNix." + ChatManager.class.getSimpleName();
    /**
     * Receives each parsed incoming message, and a confirmation for each sent one once the server
     * acknowledges it.
     */
    private SocketIOClientListener messageHandler;
    private ConversationLoadListener listener;
    private SocketIOClient client;
    /**
     * Server conversation ID; null, empty or the text "null" all mean no conversation is open, so
     * the next send starts one.
     */
    private String conversationId;
    /**
     * Used only to read device_id and app_key from SettingsStore when a chat is started.
     */
    private Context context;

    public ChatManager(Context context, SocketIOClient client, SocketIOClientListener messageHandler, ConversationLoadListener listener) {
        this.context = context;
        this.client = client;
        this.messageHandler = messageHandler;
        this.listener = listener;
    }

    /**
     * Plain and JSON events are ignored; only named socket events reaching onSocketEvent are acted
     * on.
     */
    @Override
    public void onJsonEvent(JSONObject jsonObject, AckCallback ack) {}

    @Override
    public void onEvent(String data, AckCallback ack) {}

    @Override
    public void onError(SocketIOException error) {
        // Errors are only printed; no state changes and no reconnect is attempted here.
        error.printStackTrace();
    }

    public void onClose() {}

    /**
     * Called when connected. Try to get last conversation info.
     */
    @Override
    public void onConnected() {
        // Runs on each connect, so the last conversation is requested again after every reconnect.
        requestLastConversation();
    }

    @Override
    public void onSocketEvent(String data, AckCallback ack, Object... arg) {
        // Only "new_messages" is handled, and its first argument is expected to be an array of
        // message objects.
        if(data.equals("new_messages"))
            handleNewMessages(arg);
    }

    /**
     * continue_last_conversation RPC call with an empty payload.
     * On success, saves local conversation ID and handles the returned messages list
     */
    private void requestLastConversation() {
        // The acknowledgement's first argument must be a JSONObject with a "result" object; a
        // missing key throws JSONException, which is printed and ends processing.
        client.emit("continue_last_conversation", new AckCallback() {
            @Override
            public void onAck(Object... args) {
                Log.i(TAG, "continue last conversation");
                try {
                    JSONObject result = ((JSONObject) args[0]).getJSONObject("result");
                    String cid = result.optString("conversationId");
                    // A missing or null conversation ID returns here without notifying the
                    // listener, so no conversation is resumed.
                    if(cid.isEmpty() || cid.equals("null"))
                        return;
                    conversationId = cid;
                    JSONObject objects = result.getJSONObject("items");
                    // names() is null for an empty items object, so nothing is replayed; otherwise
                    // only the array under the first name is used, e.g. {"page":[m1,m2]} hands m1
                    // then m2 to handleMessageJson.
                    if(objects.names() != null) {
                        JSONArray jsonArray = objects.getJSONArray((String) objects.names().get(0));
                        for(int i = 0; i<jsonArray.length(); i++) {
                            handleMessageJson(jsonArray.getJSONObject(i));
                        }
                    }
                    // Reached only after every replayed message was delivered; a parse error above
                    // skips this notification.
                    if(listener != null)
                        listener.onConversationLoaded();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, buildPayloadJson(""));
    }

    /**
     * Parse a message and construct the entity.
     * Callback to messageHandler on successful creation
     *
     * @param jsonObject event object from server
     */
    private void handleMessageJson(JSONObject jsonObject) {
        String systemMessage = jsonObject.optString("systemMessage");
        String text = jsonObject.optString("text");
        String fromRole = jsonObject.optString("fromRole");
        String imageUrl = jsonObject.optString("imageUrl");
        String timestamp = jsonObject.optString("timestamp");
        JSONObject payload = jsonObject.optJSONObject("payload");
        String description = "";
        if(payload != null) {
            description = payload.optString("data");
        }
        // Unknown or missing systemMessage values keep the regular type, since optString returns
        // an empty string that matches no case.
        int type = LiveChatSystemMessage.TYPE_REGULAR_SYSTEM_MESSAGE;
        switch (systemMessage) {
            case "regular":
                type = LiveChatSystemMessage.TYPE_REGULAR_SYSTEM_MESSAGE;
                break;
            case "bonus-presented":
                type = LiveChatSystemMessage.TYPE_BONUS_PRESENTED_MESSAGE;
                break;
            case "agent-joined":
                type = LiveChatSystemMessage.TYPE_AGENT_JOINED_MESSAGE;
                break;
            case "agent-left":
                type = LiveChatSystemMessage.TYPE_AGENT_LEFT_MESSAGE;
                break;
            case "customer-left":
                type = LiveChatSystemMessage.TYPE_CUSTOMER_LEFT_MESSAGE;
                break;
            case "internal":
                type = LiveChatSystemMessage.TYPE_INTERNAL_MESSAGE;
                break;
            case "ticket-closed":
                type = LiveChatSystemMessage.TYPE_TICKET_CLOSED;
                break;
            case "canned-response":
                type = LiveChatSystemMessage.TYPE_CANNED_RESPONSE;
                break;
        }
        BaseEntity baseEntity = new BaseEntity();
        baseEntity.setText(description);
        FaqEntity faqEntity = new FaqEntity();
        faqEntity.setTitle(text);
        faqEntity.setSubtitle(fromRole);
        faqEntity.setPosition(type);
        faqEntity.setLink(imageUrl);
        faqEntity.setDescription(timestamp);
        faqEntity.setOwnerInfo(baseEntity);
        // The handler receives a LiveChatSystemMessage built directly from the raw JSON object.
        messageHandler.newMessage(new LiveChatSystemMessage(jsonObject));
    }

    private JSONObject buildPayloadJson(Object obj) {
        // All emits wrap their data this way; an empty string is passed when a call needs no data.
        return new ChatFragment(obj).toJson();
    }

    /**
     * Initiate a chat with topic as message text
     * @param entity entity with message text set
     */
    private void initiateChat(final FaqEntity entity) {
        SettingsStore settingsStore = new SettingsStore(context);
        // The first message text travels inside the init request itself, so no separate message
        // emit follows for it.
        final ChatInitPayload initRequest = new ChatInitPayload(settingsStore.getString("device_id"), settingsStore.getString("app_key"), toMessage(entity).getChatMessageContent(), null);
        client.emit("initiate_chat", new AckCallback() {
            @Override
            public void onAck(Object... args) {
                Log.i(TAG, "init chat done");
                JSONObject resultObject = ((JSONObject)args[0]).optJSONObject("result");
                // Without a result object the ID stays unset, and the next send starts another
                // chat.
                if(resultObject != null)
                    conversationId = resultObject.optString("conversationId");
                // Confirmed with a fresh message built from the same text, whether or not an ID
                // came back.
                messageHandler.messageSent(toMessage(entity));
            }
        }, buildPayloadJson(initRequest));
    }

    /**
     * Construct new entity from jsonArray (event data)
     * @param args jsonArray (event data)
     */
    private void handleNewMessages(Object... args) {
        try {
            // A bad element throws JSONException, which is printed and skips the elements after
            // it.
            JSONArray jsonArray = (JSONArray) args[0];
            for(int i = 0; i<jsonArray.length(); i++) {
                handleMessageJson(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Message sender. Check readiness, then initiate a chat if conversation ID is not set,
     * else send the message to the current conversation
     * @param msg String to send
     */
    public void sendText(String msg) {
        final FaqEntity entity = new FaqEntity();
        entity.setTitle(msg);
        // When the client is not ready the text is dropped without any callback.
        if(!client.isReady())
            return;
        // Example: after reset() the ID is null, so the text goes to initiateChat; once its
        // acknowledgement stores "c1", later texts go to sendMessage.
        if(conversationId == null || conversationId.isEmpty() || conversationId.equals("null"))
            initiateChat(entity);
        else
            sendMessage(entity);
    }

    /**
     * Clears only the ID; the client and handlers stay as they are.
     */
    public void reset() {
        conversationId = null;
    }

    /**
     * Send message with conversation ID
     * @param entity entity with message
     */
    private void sendMessage(final FaqEntity entity) {
        // Reads conversationId at send time; sendText only calls this once an ID is set.
        SendMessagePayload request = new SendMessagePayload(conversationId, toMessage(entity).getChatMessageContent());
        ChatFragment encoder = new ChatFragment(request);
        client.emit("message", new AckCallback() {
            @Override
            public void onAck(Object... args) {
                // Confirmation happens only on acknowledgement; without one the handler hears
                // nothing.
                messageHandler.messageSent(toMessage(entity));
            }
        }, encoder.toJson());
    }

    private static LiveChatSystemMessage toMessage(FaqEntity entity) {
        // Builds an outgoing message whose only content is the entity's title as text.
        LiveChatSystemMessage message = new LiveChatSystemMessage();
        TextMessageContent content = new TextMessageContent();
        content.setText(entity.getTitle());
        message.setChatMessageContent(content);
        return message;
    }
}
