package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.soldanix.data.model.message.ChatMessageContent;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONObject;

public class ChatMessageParser {
  @Inject @Named("chat_message") Gson gson;
  /**
   * SoldaNix.init must have run first, because getInstance throws otherwise.
   */
  public ChatMessageParser() {
    SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);
  }

  /**
   * Parses a message body
   *
   * @param body raw message body {@link JSONObject}
   * @return {@link ChatMessageContent}
   */
  public @Nullable ChatMessageContent parseMessage(JSONObject body) {
    // Null bodies and bodies without a "type" key yield null.
    if (null != body && body.has("type"))
      try {
        return gson.fromJson(body.toString(), ChatMessageContent.class);
      } catch (RuntimeException e) {
        PrettyLogger.error(" ChatMessageManager-> Gson parse error : " + e.toString());
        return null;
      }

    return null;
  }

}
