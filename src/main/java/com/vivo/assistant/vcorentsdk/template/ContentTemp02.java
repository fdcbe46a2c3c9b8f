/*
 * Carries the data for an icon card with a badge (icon, title, body text, subtitle, image, badge
 * icon and click PendingIntent) as a Parcelable. Instances are made only from a Parcel through
 * CREATOR. writeToParcel writes the same seven fields, in the same order, that the Parcel
 * constructor reads back. Of these fields, only the content text can be read through a getter.
 */
package com.vivo.assistant.vcorentsdk.template;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Parcel;

/**
 * 带有角标的图标
 */
public final class ContentTemp02 implements ContentTemp {
    private Icon icon;
    private String title;
    private String content;
    private String subtitle;
    private Icon image;
    private Icon badge;
    private PendingIntent intent;

    public String getContent() {
        return content;
    }

    /**
     * Reads in the exact order writeToParcel writes: icon, three strings, then image, badge and
     * intent; the two Icon fields sit next to each other, so swapping them would silently exchange
     * image and badge.
     */
    protected ContentTemp02(Parcel in) {
        this.icon = in.readParcelable(Icon.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.subtitle = in.readString();
        this.image = in.readParcelable(Icon.class.getClassLoader());
        this.badge = in.readParcelable(Icon.class.getClassLoader());
        this.intent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.icon, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.subtitle);
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.badge, flags);
        dest.writeParcelable(this.intent, flags);
    }

    /**
     * Required by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ContentTemp02> CREATOR = new Creator<ContentTemp02>() {
        @Override
        public ContentTemp02 createFromParcel(Parcel in) {
            return new ContentTemp02(in);
        }

        @Override
        public ContentTemp02[] newArray(int size) {
            return new ContentTemp02[size];
        }
    };
}
