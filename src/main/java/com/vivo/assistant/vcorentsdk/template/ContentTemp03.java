/*
 * Carries the data for an icon card with a button as a Parcelable: icon, title, body, subtitle,
 * footer, button text, two ARGB colors and a highlight flag. Instances come only from a Parcel
 * through CREATOR, and writeToParcel writes the same fields in the same order that the Parcel
 * constructor reads them. Content, icon and action text can be read through getters.
 */
package com.vivo.assistant.vcorentsdk.template;

import android.graphics.drawable.Icon;
import android.os.Parcel;

/**
 * 带有按钮的图标
 */
public final class ContentTemp03 implements ContentTemp {
    private Icon icon;
    private String title;
    private String content;
    private String subtitle;
    private String footer;
    private String actionText;
    /**
     * ARGB defaults: opaque black text and opaque red highlight; both are replaced when read from
     * a Parcel.
     */
    private int textColor = 0xff000000;
    private int highlightColor = 0xffff0000;
    private boolean highlighted = false;

    public String getContent() {
        return content;
    }

    public Icon getIcon() {
        return icon;
    }

    protected ContentTemp03(Parcel in) {
        this.icon = in.readParcelable(Icon.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.subtitle = in.readString();
        this.footer = in.readString();
        this.actionText = in.readString();
        this.textColor = in.readInt();
        this.highlightColor = in.readInt();
        // The flag travels as a single byte; any nonzero value reads as true, matching the 1/0
        // written by writeToParcel.
        this.highlighted = in.readByte() != 0;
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
        dest.writeString(this.footer);
        dest.writeString(this.actionText);

        // The two colors are written text color first, then highlight color, and must be read in
        // that order.
        dest.writeInt(this.textColor);
        dest.writeInt(this.highlightColor);
        dest.writeByte(highlighted ? (byte) 1 : (byte) 0);
    }

    /**
     * Required by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ContentTemp03> CREATOR = new Creator<ContentTemp03>() {
        @Override
        public ContentTemp03 createFromParcel(Parcel in) {
            return new ContentTemp03(in);
        }

        @Override
        public ContentTemp03[] newArray(int size) {
            return new ContentTemp03[size];
        }
    };

    public String getActionText() {
        return actionText;
    }


}
