/*
 * Carries a help banner between Android components as a Parcelable. writeToParcel writes
 * originUrl, outUrl and description as strings, and the Parcel constructor reads them back in that
 * same order. That order is the only link between the two, so adding or moving a field means
 * changing both.
 */
package com.qh.tesla.pad.qh_tesla_pad.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A help banner: its image (originUrl), its link (outUrl) and the button text (description).
 */
public class HelpBean implements Parcelable {

    private String originUrl;
    private String outUrl;
    private String description;

    public HelpBean() {
    }

    protected HelpBean(Parcel in) {
        originUrl = in.readString();
        outUrl = in.readString();
        description = in.readString();
    }

    /**
     * Used by the platform to rebuild HelpBean instances from a Parcel and to create arrays of
     * them.
     */
    public static final Creator<HelpBean> CREATOR = new Creator<HelpBean>() {
        @Override
        public HelpBean createFromParcel(Parcel in) {
            return new HelpBean(in);
        }

        @Override
        public HelpBean[] newArray(int size) {
            return new HelpBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(originUrl);
        dest.writeString(outUrl);
        dest.writeString(description);
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getOutUrl() {
        return outUrl;
    }

    public void setOutUrl(String outUrl) {
        this.outUrl = outUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
