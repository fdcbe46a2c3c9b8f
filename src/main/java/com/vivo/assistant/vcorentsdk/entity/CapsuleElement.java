/*
 * Holds the content of one capsule message (type, title, color, icon, time and a pending intent),
 * filled in through setters and carried across processes as a Parcelable. writeToParcel and the
 * protected Parcel constructor must handle the fields in the same order, because the Parcel stores
 * no field names. CREATOR passes each incoming Parcel to that constructor.
 */
package com.vivo.assistant.vcorentsdk.entity;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 胶囊消息的内容封装对象
 */
public final class CapsuleElement implements Parcelable {
    /**
     * Starts at -1, so an element whose setType is never called carries -1 in the Parcel.
     */
    private int type = -1;
    private PendingIntent pendingIntent;
    private String title;
    /**
     * Android ARGB int: alpha FF with RGB 000000, which is opaque black. It stays that way unless
     * setColor replaces it.
     */
    private int color = 0xFF000000;
    private Icon icon;
    private long timeMillis;

    public CapsuleElement() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is type, title, color, icon, time, intent, and the Parcel constructor reads
        // in exactly that order. Adding or moving a field needs the same change in both places.
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeInt(this.color);
        dest.writeParcelable(this.icon, flags);
        dest.writeLong(this.timeMillis);
        dest.writeParcelable(this.pendingIntent, flags);
    }

    protected CapsuleElement(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.color = in.readInt();
        // readParcelable rebuilds the class named in the Parcel. It gives back null where
        // writeParcelable recorded a null icon or intent.
        this.icon = in.readParcelable(Icon.class.getClassLoader());
        this.timeMillis = in.readLong();
        this.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public static final Creator<CapsuleElement> CREATOR = new Creator<CapsuleElement>() {
        @Override
        public CapsuleElement createFromParcel(Parcel source) {
            return new CapsuleElement(source);
        }

        @Override
        public CapsuleElement[] newArray(int size) {
            return new CapsuleElement[size];
        }
    };
}
