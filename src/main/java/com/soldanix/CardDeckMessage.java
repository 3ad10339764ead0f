/*
 * A chat message whose type label passed to ChatMessageContent is carddeck, holding DeckCard
 * entries read from the cards key and a locally tracked selected card; its caption is always null.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.data.model.message.ChatMessageContent;

import java.util.ArrayList;

public class CardDeckMessage extends ChatMessageContent {
  @SerializedName("cards")
  @Expose
  private
  @Nullable
  ArrayList<DeckCard> cards;

  private int selectedIndex = -1;

  public CardDeckMessage() {
    super("carddeck");
  }

  @Override
  public @Nullable String getCaption() {
    return null;
  }

  public @Nullable ArrayList<DeckCard> getCards() {
    return cards;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }
}
