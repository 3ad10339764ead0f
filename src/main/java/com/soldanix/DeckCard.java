/*
 * Read-only holder for one card of a deck, filled by Gson from the keys title, subtitle,
 * click_url, image_url and buttons. There are no setters, so the values come only from
 * deserialization. Every getter may return null.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of one card in a deck. Any key absent from the JSON leaves its field null, including
 * buttons.
 */
public class DeckCard {
  @SerializedName("title")
  @Expose
  private
  @Nullable
  String title;
  @SerializedName("subtitle")
  @Expose
  private
  @Nullable
  String subtitle;
  @SerializedName("click_url")
  @Expose
  private
  @Nullable
  String clickUrl;
  @SerializedName("image_url")
  @Expose
  private
  @Nullable
  String imageUrl;
  @SerializedName("buttons")
  @Expose
  private
  @Nullable
  ArrayList<ButtonMessage> buttons;

  public @Nullable String getTitle() {
    return title;
  }

  public @Nullable String getSubtitle() {
    return subtitle;
  }

  public @Nullable String getClickUrl() {
    return clickUrl;
  }

  public @Nullable String getImageUrl() {
    return imageUrl;
  }

  /**
   * Returns the card's own list, not a copy, so changes to it are seen by every reader of this
   * card.
   */
  public @Nullable ArrayList<ButtonMessage> getButtons() {
    return buttons;
  }

}
