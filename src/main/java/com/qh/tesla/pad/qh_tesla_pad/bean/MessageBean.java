/*
 * Carries one message between Android components as a Parcelable. The protected constructor reads
 * ten strings from a Parcel, and writeToParcel writes the same ten in the same order. CREATOR
 * joins the two for the framework, and the remaining members are plain getters and setters.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message of the message centre. type "0"/"1" opens a page, "2" plays video; isRead is "0" or
 * "1".
 */
public class MessageBean implements Parcelable {

    /**
     * Every field is a String, including type and isRead, so callers compare against string values
     * such as "1" rather than numbers.
     */
    private String messageId;
    private String title;
    private String content;
    private String type;
    private String thumb;
    private String cover;
    private String video;
    private String isRead;
    private String marketingActivitiesId;
    private String marketingActivitiesType;

    /**
     * Lets an empty message be built and then filled through the setters, alongside the Parcel
     * constructor.
     */
    public MessageBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering or adding a field on one side only shifts every later value into the
     * wrong field.
     */
    protected MessageBean(Parcel in) {
        messageId = in.readString();
        title = in.readString();
        content = in.readString();
        type = in.readString();
        thumb = in.readString();
        cover = in.readString();
        video = in.readString();
        isRead = in.readString();
        marketingActivitiesId = in.readString();
        marketingActivitiesType = in.readString();
    }

    /**
     * The framework looks up this static field, which must be named CREATOR, to rebuild messages
     * and arrays of them from a Parcel.
     */
    public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
        @Override
        public MessageBean createFromParcel(Parcel in) {
            return new MessageBean(in);
        }

        @Override
        public MessageBean[] newArray(int size) {
            return new MessageBean[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; a field written as null is read back as
        // null.
        dest.writeString(messageId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(type);
        dest.writeString(thumb);
        dest.writeString(cover);
        dest.writeString(video);
        dest.writeString(isRead);
        dest.writeString(marketingActivitiesId);
        dest.writeString(marketingActivitiesType);
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getMarketingActivitiesId() {
        return marketingActivitiesId;
    }

    public void setMarketingActivitiesId(String marketingActivitiesId) {
        this.marketingActivitiesId = marketingActivitiesId;
    }

    public String getMarketingActivitiesType() {
        return marketingActivitiesType;
    }

    public void setMarketingActivitiesType(String marketingActivitiesType) {
        this.marketingActivitiesType = marketingActivitiesType;
    }
}
