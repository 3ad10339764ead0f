/*
 * One quick-reply choice. type, title and selected carry serialize = false, so an @Expose-aware
 * Gson reads them from JSON but writes only payload when the reply is sent back; selected can also
 * be set locally.
 */
package com.soldanix;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplyEntity implements SoldaNixUtils.DeepCloneable {
  @SerializedName("type")
  @Expose(serialize = false)
  private @Nullable
  String type;
  @SerializedName("title")
  @Expose(serialize = false)
  private @Nullable
  String title;
  @SerializedName("payload")
  @Expose
  private @Nullable
  String payload;
  @SerializedName("selected")
  @Expose(serialize = false)
  private @Nullable
  boolean selected;

  public @Nullable String getTitle() {
    return title;
  }

  public @Nullable String getPayload() {
    return payload;
  }

  @Override
  public String toString() {
    return "ReplyEntity{" +
            "type='" + type + '\'' +
            ", title='" + title + '\'' +
            ", payload='" + payload + '\'' +
            ", selected=" + selected +
            '}';
  }

  /**
   * Builds a fresh instance instead of calling super.clone and copies type, title and payload;
   * selected is not copied, so the clone starts unselected.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    ReplyEntity cloneEntity = new ReplyEntity();
    cloneEntity.type = this.type;
    cloneEntity.title = this.title;
    cloneEntity.payload = this.payload;
    return cloneEntity;
  }

  public @Nullable boolean isSelected() {
    return selected;
  }

  public void setSelected(@Nullable boolean selected) {
    this.selected = selected;
  }
}
