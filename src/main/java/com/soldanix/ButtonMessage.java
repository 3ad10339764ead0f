/*
 * Holds one button of a chat message as read from JSON: a type label, a title, three candidate
 * value fields and a locally kept selected flag. getButtonType turns the label into a ButtonType
 * through fromLabel, and getValue then uses that type to choose which one of url, postback or
 * payload is the button's value.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ButtonMessage {

  @SerializedName("type")
  @Expose
  private @Nullable String type;
  @SerializedName("title")
  @Expose
  private @Nullable String title;
  @SerializedName("payload")
  @Expose
  private @Nullable String payload;
  @SerializedName("url")
  @Expose
  private @Nullable String url;
  @SerializedName("postback")
  @Expose
  private @Nullable String postback;
  @SerializedName("selected")
  @Expose
  private boolean selected;

  public @Nullable ButtonType getButtonType() {
    if (null != type)
      return ButtonType.fromLabel(type);
    else return null;
  }

  public @Nullable String getTitle() {
    return title;
  }

  /**
   * Example: type "Web_Url" resolves to WEB_URL and returns url, type "call" returns postback, and
   * an unknown or missing type returns null even when url, postback or payload hold values.
   */
  public @Nullable String getValue() {
    ButtonType buttonType = getButtonType();
    if (null != buttonType) {

      if (ButtonType.WEB_URL.ordinal() == buttonType.ordinal())
        return url;
      if (ButtonType.CALL.ordinal() == buttonType.ordinal())
        return postback;
      if (ButtonType.POST_BACK.ordinal() == buttonType.ordinal())
        return payload;

    }
    return null;
  }

  @Override
  public String toString() {
    return "ButtonMessage{" +
            "type='" + type + '\'' +
            ", title='" + title + '\'' +
            ", payload='" + payload + '\'' +
            ", url='" + url + '\'' +
            ", postback='" + postback + '\'' +
            '}';
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public enum ButtonType {
    WEB_URL("web_url"),
    CALL("call"),
    POST_BACK("postback");

    private String label;

    ButtonType(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    /**
     * Compares case-insensitively with each label in turn; a null or unmatched label gives null,
     * so callers of getButtonType must handle a null type.
     */
    static ButtonType fromLabel(String label) {
      if (null != label) {
        if (label.compareToIgnoreCase(WEB_URL.getLabel()) == 0)
          return WEB_URL;
        if (label.compareToIgnoreCase(CALL.getLabel()) == 0)
          return CALL;
        if (label.compareToIgnoreCase(POST_BACK.getLabel()) == 0)
          return POST_BACK;
      }
      return null;
    }

    @Override
    public String toString() {
      return "Type{" +
              "type='" + label + '\'' +
              '}';
    }
  }

}
