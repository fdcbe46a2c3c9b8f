/*
 * Holds the display data for one content card (icon, title, body text, subtitle, footer, ARGB
 * color, image and click PendingIntent) and carries it between processes as a Parcelable. An
 * instance is made either by ContentTemp01Builder.build(), which copies the builder's fields, or
 * by CREATOR, which reads them back from a Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order. The builder shown has setters only for content, icon, title and
 * image, so a built template keeps null subtitle, footer and intent and a black color.
 */
package com.vivo.assistant.vcorentsdk.template;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public final class ContentTemp01 implements ContentTemp {

    private Icon icon;
    private String title;
    private String content;
    private String subtitle;
    private String footer;
    /**
     * ARGB opaque black; both constructors overwrite it, so this default matters only as a
     * fallback.
     */
    private int color = 0xff000000;
    private Icon image;
    private PendingIntent intent;

    /**
     * Copies field references from the builder, so later setter calls on the same builder do not
     * change a template already built.
     */
    public ContentTemp01(ContentTemp01Builder builder) {
        this.icon = builder.icon;
        this.title = builder.title;
        this.content = builder.content;
        this.subtitle = builder.subtitle;
        this.footer = builder.footer;
        // Copies the builder's color; both default to opaque black.
        this.color = builder.color;
        this.image = builder.image;
        this.intent = builder.intent;
    }

    public String getContent() {
        return content;
    }

    public Icon getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format: the Parcel constructor reads icon, four
        // strings, an int and two parcelables in exactly this sequence, and any reorder shifts
        // every later field.
        dest.writeParcelable(this.icon, flags);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.subtitle);
        dest.writeString(this.footer);
        dest.writeInt(this.color);
        dest.writeParcelable(this.image, flags);
        dest.writeParcelable(this.intent, flags);
    }

    /**
     * Mirror of writeToParcel, read field by field in the same order; Icon and PendingIntent class
     * loaders are passed so the parcelables can be rebuilt.
     */
    protected ContentTemp01(Parcel in) {
        this.icon = in.readParcelable(Icon.class.getClassLoader());
        this.title = in.readString();
        this.content = in.readString();
        this.subtitle = in.readString();
        this.footer = in.readString();
        this.color = in.readInt();
        this.image = in.readParcelable(Icon.class.getClassLoader());
        this.intent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR by name to unmarshal instances and typed arrays of this
     * class.
     */
    public static final Parcelable.Creator<ContentTemp01> CREATOR = new Parcelable.Creator<ContentTemp01>() {
        @Override
        public ContentTemp01 createFromParcel(Parcel source) {
            return new ContentTemp01(source);
        }

        @Override
        public ContentTemp01[] newArray(int size) {
            return new ContentTemp01[size];
        }
    };


    /**
     * 构造器
     */
    public static class ContentTemp01Builder {

        /**
         * 图标
         */
        private Icon icon;

        /**
         * 标题
         */
        private String title;

        /**
         * <p>
         * 段落内容
         */
        private String content;

        /**
         * 副标题
         */
        private String subtitle;

        /**
         * 页脚
         */
        private String footer;

        /**
         * 主题色
         */
        private int color = 0xff000000;

        /**
         * 图片
         */
        private Icon image;

        /**
         * 点击事件
         */
        private PendingIntent intent;

        /**
         * build
         */
        public ContentTemp01 build() {
            // Passes the builder itself, so build() can be called repeatedly and each call yields
            // a separate template from the current builder values.
            return new ContentTemp01(this);
        }


        /**
         * Each setter returns the builder so calls can be chained before build().
         */
        public ContentTemp01Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public ContentTemp01Builder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public ContentTemp01Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ContentTemp01Builder setImage(Icon image) {
            this.image = image;
            return this;
        }


    }


}
