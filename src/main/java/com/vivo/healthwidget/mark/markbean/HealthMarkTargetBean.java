/*
 * Holds a check-in item's target setting: its id, sync state, display name, target count and type.
 * The bean is mutable and Parcelable. writeToParcel writes a long, an int, a string, an int and an
 * int, and both the Parcel constructor and readFromParcel read that same order back, so a change
 * to one must be matched in the others.
 */
package com.vivo.healthwidget.mark.markbean;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthMarkTargetBean implements Parcelable {

    private long id;
    private int syncState;
    /**
     * Has no initializer, so it is null until it is set or read from a parcel.
     */
    private String itemName;
    private int targetTimes;
    private int type;

    public HealthMarkTargetBean() {

    }

    public long getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public int getSyncState() {
        return syncState;
    }

    public int getTargetTimes() {
        return targetTimes;
    }

    public int getType() {
        return type;
    }

    /**
     * Refills this instance in place. The string sits third, between syncState and targetTimes,
     * and is read with readString, which returns null if null was written.
     */
    public void readFromParcel(Parcel in) {
        id = in.readLong();
        syncState = in.readInt();
        itemName = in.readString();
        targetTimes = in.readInt();
        type = in.readInt();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setTargetTimes(int targetTimes) {
        this.targetTimes = targetTimes;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "HealthMarkTargetBean{" +
                "id=" + id +
                ", syncState=" + syncState +
                ", itemName=" + itemName +
                ", targetTimes=" + targetTimes +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeInt(syncState);
        parcel.writeString(itemName);
        parcel.writeInt(targetTimes);
        parcel.writeInt(type);
    }

    /**
     * Required by Parcelable; the framework calls it to rebuild single beans and typed arrays.
     */
    public static final Creator<HealthMarkTargetBean> CREATOR = new Creator<HealthMarkTargetBean>() {
        @Override
        public HealthMarkTargetBean createFromParcel(Parcel parcel) {
            return new HealthMarkTargetBean(parcel);
        }

        @Override
        public HealthMarkTargetBean[] newArray(int size) {
            return new HealthMarkTargetBean[size];
        }
    };

    /**
     * Called by CREATOR; uses the same read order as readFromParcel.
     */
    protected HealthMarkTargetBean(Parcel in) {
        id = in.readLong();
        syncState = in.readInt();
        itemName = in.readString();
        targetTimes = in.readInt();
        type = in.readInt();
    }

}
