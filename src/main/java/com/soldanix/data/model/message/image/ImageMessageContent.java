/*
 * Image chat payload of type "image" that holds an image location, a caption and a file ID. Gson
 * reads the image URL from incoming JSON but never writes it. It writes the file ID but never
 * reads it, and it handles the caption in both directions. The class also travels through Android
 * Parcels, which write and read its three strings in the same order.
 */
package com.soldanix.data.model.message.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.soldanix.PrettyLogger;
import com.soldanix.data.model.message.ChatMessageContent;

import java.io.File;

public class ImageMessageContent extends ChatMessageContent implements Parcelable {

    public ImageMessageContent() {
        super("image");
    }

    /**
     * Reads the fields in the order writeToParcel writes them: URL, then caption, then file ID;
     * conversationMessageId is not carried and comes back as 0.
     */
    protected ImageMessageContent(Parcel in) {
        super("image");
        imageUrl = in.readString();
        caption = in.readString();
        fileId = in.readString();
    }

    public static final Creator<ImageMessageContent> CREATOR = new Creator<ImageMessageContent>() {
        @Override
        public ImageMessageContent createFromParcel(Parcel in) {
            return new ImageMessageContent(in);
        }

        @Override
        public ImageMessageContent[] newArray(int size) {
            return new ImageMessageContent[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The 4096 limit is only logged; unlike setCaption, this setter stores the URL without cutting
     * it.
     */
    public void setImageUrl(String imageUrl) {
        if (imageUrl != null && imageUrl.length() > 4096) {
            PrettyLogger.info(" ImageMessageContent->  imageUrl length more then limit = 4096");
        }
        this.imageUrl = imageUrl;
    }

    /**
     * serialize = false keeps this field out of Gson output, whether it holds a remote URL or a
     * local path.
     */
    @SerializedName("image_url")
    @Expose(serialize = false)
    private  @Nullable String imageUrl;

    @SerializedName("caption")
    @Expose
    private @Nullable String caption;

    @SerializedName("file_id")
    @Expose(deserialize = false)
    private @Nullable String fileId;

    @Override
    public @Nullable String getCaption() {
        return caption;
    }

    /**
     * Sets the same field as setImageUrl but skips the length check.
     */
    public void setTempSource(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public boolean isImageLocalStorage() {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        if (URLUtil.isHttpUrl(imageUrl) || URLUtil.isHttpsUrl(imageUrl)) {
            return false;
        }
        File file = new File(imageUrl);
        return file != null && file.exists() && file.isFile();
    }

    /**
     * Captions longer than 512 characters are cut, so a 600-character caption keeps only its first
     * 512.
     */
    public void setCaption(String caption) {
        if (caption != null && caption.length() > 512) {
            PrettyLogger.info(" ImageMessageContent->  caption length more then limit = 512  ");
            caption = caption.substring(0, 512);
        }
        this.caption = caption;
    }

    /**
     * Valid content needs a non-empty image URL, whether that is a local path or a remote link.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && imageUrl != null && !imageUrl.isEmpty();
    }

    public void setFileId(@Nullable String fileId) {
        this.fileId = fileId;
    }

    @Override
    public int describeContents() {
        // No file descriptors: Android refuses to start a service with an intent that claims any.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(caption);
        dest.writeString(fileId);
    }

    @Override
    public String toString() {
        return "ImageMessageContent{" +
                "type='" + getType() + '\'' +
                "imageUrl='" + imageUrl + '\'' +
                ", caption='" + caption + '\'' +
                ", fileId='" + fileId + '\'' +
                '}';
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ImageMessageContent contentClone = (ImageMessageContent)super.clone();
        contentClone.imageUrl = this.imageUrl;
        contentClone.caption = this.caption;
        contentClone.fileId = this.fileId;
        return contentClone;
    }
}
