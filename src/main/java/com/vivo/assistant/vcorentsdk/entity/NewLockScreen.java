/*
 * Describes one lock-screen entry (style, icon, colors, title, subtitle and a highlight flag), set
 * through setters and sent across processes as a Parcelable. Fields are written and read back in
 * one fixed order that begins with the icon. CREATOR hands each Parcel to the protected
 * constructor that reads them.
 */
package com.vivo.assistant.vcorentsdk.entity;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新的锁屏
 */
public final class NewLockScreen implements Parcelable {
    private int style = 0;
    private Icon icon;
    /**
     * Only the Parcel constructor assigns this field. Objects made with the no-argument
     * constructor therefore always send opaque black (ARGB FF000000).
     */
    private int textColor = 0xFF000000;
    private String title;
    private String subtitle;
    /**
     * Defaults to opaque red in ARGB (alpha FF, red FF, green and blue 00) until
     * setBackgroundColor is called.
     */
    private int backgroundColor = 0xFFFF0000;
    private boolean highlighted = false;

    public NewLockScreen() {
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The icon may be null. writeParcelable records a null marker, and readParcelable in the
        // constructor turns it back into null in the same slot.
        dest.writeParcelable(this.icon, flags);
        dest.writeInt(this.style);
        dest.writeInt(this.textColor);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeInt(this.backgroundColor);
        // Parcel here gets no boolean write, so the flag goes as one byte, 1 or 0. The reader
        // treats any nonzero byte as true.
        dest.writeByte(this.highlighted ? (byte) 1 : (byte) 0);
    }

    protected NewLockScreen(Parcel in) {
        this.icon = in.readParcelable(Icon.class.getClassLoader());
        this.style = in.readInt();
        this.textColor = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.backgroundColor = in.readInt();
        this.highlighted = in.readByte() != 0;
    }

    public static final Creator<NewLockScreen> CREATOR = new Creator<NewLockScreen>() {
        @Override
        public NewLockScreen createFromParcel(Parcel source) {
            return new NewLockScreen(source);
        }

        @Override
        public NewLockScreen[] newArray(int size) {
            return new NewLockScreen[size];
        }
    };
}
