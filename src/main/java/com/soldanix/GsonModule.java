/*
 * Provides two named Gson configurations: "expose" reads and writes only @Expose-annotated fields,
 * and "chat_message" does the same while also mapping ChatMessageContent to concrete subtypes by a
 * "type" label. Each call builds a new Gson; the component caches one of each.
 */
package com.soldanix;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.data.model.message.TextMessageContent;
import com.soldanix.data.model.message.image.ImageMessageContent;

import dagger.Module;
import dagger.Provides;

import javax.inject.Named;

@Module
public class GsonModule {
    @Provides
    @NonNull
    @Named("expose")
    public Gson provideExposeGson() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }

    /**
     * Deserializing {"type":"image",...} as ChatMessageContent yields an ImageMessageContent; a
     * label with no registered subtype makes deserialization fail with JsonParseException.
     */
    @Provides
    @NonNull
    @Named("chat_message")
    public Gson provideChatMessageGson() {
        // maintainType: ChatMessageContent has its own "type" field, which must stay in both ways.
        RuntimeTypeAdapterFactory<ChatMessageContent> typeAdapterFactory = RuntimeTypeAdapterFactory
                .of(ChatMessageContent.class, "type", true)
                .registerSubtype(TextMessageContent.class, "text")
                .registerSubtype(ImageMessageContent.class, "image")
                .registerSubtype(QuickResponseMessage.class, "quickresponse")
                .registerSubtype(CardDeckMessage.class, "carddeck");
        // The @Expose rule applies to the subtype fields as well, so those fields need @Expose to
        // be read or written.
        return new GsonBuilder()
                .registerTypeAdapterFactory(typeAdapterFactory)
                .excludeFieldsWithoutExposeAnnotation()
                .create();
    }
}
