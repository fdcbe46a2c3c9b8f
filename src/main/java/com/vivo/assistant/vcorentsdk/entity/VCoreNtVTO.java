/*
 * Carries one notification request, with its content template, capsule and lock-screen parts, as a
 * single Parcelable. Callers build it through the nested Builder: the id, business key and action
 * go in up front and everything else goes through chained setters. build copies the Builder's
 * fields into an object that exposes only getters. Before parcelling, the sender stores a callback
 * binder in extras. The Parcel constructor then reads fields back in exactly the order
 * writeToParcel writes them, starting with version.
 */
package com.vivo.assistant.vcorentsdk.entity;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.assistant.vcorentsdk.sender.TransferCallback;
import com.vivo.assistant.vcorentsdk.template.ContentTemp;

public final class VCoreNtVTO implements Parcelable {

    /**
     * 版本，默认2
     */
    private int version = 2;

    /**
     * 唯一ID
     */
    private String id;

    /**
     * Like id, it must be non-empty for VCoreNtChecker to accept the object. It is set only
     * through the Builder constructor or a Parcel.
     */
    private String businessKey;

    /**
     * 动作，0或1
     */
    private int action = -1;

    /**
     * 优先级
     */
    private int priority = -1;

    /**
     * 场景，默认-1
     */
    private int scene = -1;

    /**
     * 图片
     */
    private Bitmap image;

    /**
     * 通知的有效时长
     */
    private long timeout;

    /**
     * 通知展示位置
     */
    private int locations = 0;

    /**
     * 是否展示详情，默认为true
     */
    private boolean showDetail = true;

    /**
     * 是否静默，默认为false
     */
    private boolean silent = false;

    /**
     * 是否可删除，默认为true
     */
    private boolean dismissable = true;

    /**
     * 通知的点击事件
     */
    private PendingIntent clickIntent;

    private PendingIntent closeIntent;

    /**
     * 扩展PendingIntent
     */
    private PendingIntent extraIntent;

    /**
     * 内容模版
     */
    private ContentTemp contentTemp;

    /**
     * 模版类型定义
     */
    private int tempType;

    /**
     * 胶囊模型
     */
    private CapsuleElement capsule;

    /**
     * 锁屏模型
     */
    private NewLockScreen lockScreen;

    /**
     * Holds the callback binder under the key ITransferCallback once attachTransferCallback has
     * run. That method needs this Bundle to be non-null.
     */
    private Bundle extras;

    /**
     * 用户ID
     */
    private int userId;

    /**
     * 接收错误反馈的PendingIntent
     */
    private PendingIntent errorIntent;

    /**
     * 背景色
     */
    private int bgColor;

    /**
     * 点击后是否消失
     */
    private boolean supportClickDisappear;

    /**
     * Copies every Builder field except version, so objects made here always carry version 2 from
     * the field initializer. The other initializers in this class are overwritten. For example,
     * priority becomes the Builder's 0, not -1, when setPriority was never called.
     */
    public VCoreNtVTO(Builder builder) {
        this.id = builder.id;
        this.businessKey = builder.businessKey;
        this.action = builder.action;
        this.priority = builder.priority;
        this.scene = builder.scene;
        this.image = builder.image;
        this.timeout = builder.timeout;
        this.locations = builder.locations;
        this.showDetail = builder.showDetail;
        this.silent = builder.silent;
        this.dismissable = builder.dismissable;
        this.clickIntent = builder.clickIntent;
        this.closeIntent = builder.closeIntent;
        this.extraIntent = builder.extraIntent;
        this.contentTemp = builder.contentTemp;
        this.tempType = builder.tempType;
        this.capsule = builder.capsule;
        this.lockScreen = builder.lockScreen;
        this.extras = builder.extras;
        this.userId = builder.userId;
        this.errorIntent = builder.errorIntent;
        this.bgColor = builder.bgColor;
        this.supportClickDisappear = builder.supportClickDisappear;
    }

    public int getAction() {
        return action;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public PendingIntent getClickIntent() {
        return clickIntent;
    }

    public ContentTemp getContentTemp() {
        return contentTemp;
    }

    public String getId() {
        return id;
    }

    public int getLocations() {
        return locations;
    }

    public int getPriority() {
        return priority;
    }

    public int getTempType() {
        return tempType;
    }

    public long getTimeout() {
        return timeout;
    }


    /**
     * Stores the binder inside extras, so it is parcelled together with the rest of the object.
     * Call this before writeToParcel, because extras is written at that moment. A null callback
     * leaves extras unchanged.
     */
    public void attachTransferCallback(TransferCallback.Stub callback) {
        if (callback != null) {
            extras.putBinder("ITransferCallback", callback);
        }
    }

    /**
     * Lists only part of the state. The image, scene, flags, capsule, lock screen, extras and
     * background color are left out.
     */
    @Override
    public String toString() {
        return "VCoreNtVTO{" +
                "id='" + id + '\'' +
                ", businessKey='" + businessKey + '\'' +
                ", action=" + action +
                ", priority=" + priority +
                ", timeout=" + timeout +
                ", locations=" + locations +
                ", clickResp=" + clickIntent +
                ", contentTemp=" + contentTemp +
                ", tempType=" + tempType +
                ", userId=" + userId +
                ", errorPendingIntent=" + errorIntent +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order is the wire format: version, id, key, action, priority, scene, image,
        // timeout, locations, three flag bytes, three intents, template, template type, capsule,
        // lock screen, extras, user id, error intent, background color, and the click-disappear
        // byte. The Parcel constructor must read in this same order.
        dest.writeInt(this.version);
        dest.writeString(this.id);
        dest.writeString(this.businessKey);
        dest.writeInt(this.action);
        dest.writeInt(this.priority);
        dest.writeInt(this.scene);
        // Nested Parcelables may be null. writeParcelable writes a null marker in that slot, so
        // the following fields stay aligned.
        dest.writeParcelable(this.image, flags);
        dest.writeLong(this.timeout);
        dest.writeInt(this.locations);
        // Each boolean takes one byte, 1 for true and 0 for false. The reader maps any nonzero
        // byte back to true.
        dest.writeByte(this.showDetail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.silent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.dismissable ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.clickIntent, flags);
        dest.writeParcelable(this.closeIntent, flags);
        dest.writeParcelable(this.extraIntent, flags);
        dest.writeParcelable(this.contentTemp, flags);
        dest.writeInt(this.tempType);
        dest.writeParcelable(this.capsule, flags);
        dest.writeParcelable(this.lockScreen, flags);
        dest.writeBundle(this.extras);
        dest.writeInt(this.userId);
        dest.writeParcelable(this.errorIntent, flags);
        dest.writeInt(this.bgColor);
        dest.writeByte(this.supportClickDisappear ? (byte) 1 : (byte) 0);
    }

    /**
     * Also restores version from the Parcel, so an object read back keeps the writer's version
     * rather than the initializer's 2.
     */
    protected VCoreNtVTO(Parcel in) {
        this.version = in.readInt();
        this.id = in.readString();
        this.businessKey = in.readString();
        this.action = in.readInt();
        this.priority = in.readInt();
        this.scene = in.readInt();
        this.image = in.readParcelable(Bitmap.class.getClassLoader());
        this.timeout = in.readLong();
        this.locations = in.readInt();
        this.showDetail = in.readByte() != 0;
        this.silent = in.readByte() != 0;
        this.dismissable = in.readByte() != 0;
        this.clickIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.closeIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.extraIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        // readParcelable instantiates the class named in the Parcel. A ContentTemp subclass
        // written by the sender therefore comes back as that subclass, which VCoreNtChecker's
        // instanceof tests rely on.
        this.contentTemp = in.readParcelable(ContentTemp.class.getClassLoader());
        this.tempType = in.readInt();
        this.capsule = in.readParcelable(CapsuleElement.class.getClassLoader());
        this.lockScreen = in.readParcelable(NewLockScreen.class.getClassLoader());
        this.extras = in.readBundle();
        this.userId = in.readInt();
        this.errorIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.bgColor = in.readInt();
        this.supportClickDisappear = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the protected Parcel
     * constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<VCoreNtVTO> CREATOR = new Creator<VCoreNtVTO>() {
        @Override
        public VCoreNtVTO createFromParcel(Parcel source) {
            return new VCoreNtVTO(source);
        }

        @Override
        public VCoreNtVTO[] newArray(int size) {
            return new VCoreNtVTO[size];
        }
    };


    /**
     * Collects values for one VCoreNtVTO, and each setter returns this so calls can be chained.
     * Every call to build makes a new object that shares this Builder's Bundle, template, capsule
     * and lock-screen references. A callback attached to one built object is therefore visible in
     * the others.
     */
    public static class Builder {
        private String id;
        private String businessKey;
        /**
         * Only the constructor sets this. The checker accepts 0 or 1, and it inspects the
         * remaining fields only when the action is 0.
         */
        private int action;
        /**
         * Starts at 0, which is outside the checker's range of 1 to 6. An action-0 request that
         * never calls setPriority fails validation.
         */
        private int priority;
        private int scene = -1;
        private Bitmap image;
        /**
         * Timeout and locations also start at 0, and for action 0 the checker requires both to be
         * positive.
         */
        private long timeout;
        private int locations;
        private boolean showDetail = true;
        private boolean silent = false;
        private boolean dismissable = true;
        private PendingIntent clickIntent;
        private PendingIntent closeIntent;
        private PendingIntent extraIntent;
        private ContentTemp contentTemp;
        private int tempType;
        /**
         * Each Builder gets a fresh Bundle, so attachTransferCallback has somewhere to store the
         * binder even when setExtras is never called.
         */
        private Bundle extras= new Bundle();
        private CapsuleElement capsule;
        private NewLockScreen lockScreen;
        private int userId;
        private PendingIntent errorIntent;
        private int bgColor;
        private boolean supportClickDisappear;

        /**
         * For the checker to accept the result, id and businessKey must be non-empty and action
         * must be 0 or 1.
         */
        public Builder(String id, String businessKey, int action) {
            this.id = id;
            this.businessKey = businessKey;
            this.action = action;
        }

        public Builder setLocations(int locations) {
            this.locations = locations;
            return this;
        }

        public Builder setDismissable(boolean dismissable) {
            this.dismissable = dismissable;
            return this;
        }

        public Builder setContentTemp(ContentTemp contentTemp) {
            this.contentTemp = contentTemp;
            return this;
        }

        public Builder setTempType(int tempType) {
            this.tempType = tempType;
            return this;
        }

        /**
         * Replaces the default Bundle. The passed Bundle is kept by reference and later receives
         * the callback binder.
         */
        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setShowDetail(boolean showDetail) {
            this.showDetail = showDetail;
            return this;
        }

        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setClickIntent(PendingIntent clickIntent) {
            this.clickIntent = clickIntent;
            return this;
        }

        public Builder setCapsule(CapsuleElement capsule) {
            this.capsule = capsule;
            return this;
        }

        public Builder setLockScreen(NewLockScreen lockScreen) {
            this.lockScreen = lockScreen;
            return this;
        }

        public Builder setScene(int scene) {
            this.scene = scene;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder setSupportClickDisappear(boolean supportClickDisappear) {
            this.supportClickDisappear = supportClickDisappear;
            return this;
        }

        public VCoreNtVTO build(){
            return new VCoreNtVTO(this);
        }
    }
}
