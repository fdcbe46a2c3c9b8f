/*
 * Carries one check-in item's state: target and current counts, sync, revoke and change flags, a
 * record timestamp, an id, a skin and a display name. It is a mutable bean with a getter and
 * setter for each field, and it implements Parcelable so it can travel through an Intent or
 * Binder. writeToParcel fixes the field order. Both the protected Parcel constructor and
 * readFromParcel read the fields back in that same order, so all three must change together or
 * later fields are read from the wrong bytes.
 */
package com.vivo.healthwidget.mark.markbean;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthMarkBean implements Parcelable {

    private int markType;
    private int targetTimes;
    private int currentTimes;
    private int syncState;
    private long recordStamp;
    private int isRevoke;
    private long id;
    private int skinType;
    private int dataChangeState;
    private int dataTargetChangeState;
    /**
     * Starts as an empty string rather than null, but a value read back from a parcel is null if
     * null was written.
     */
    private String itemName = "";

    /**
     * Sets only markType; every numeric field stays 0 and itemName stays empty.
     */
    public HealthMarkBean(int type) {
        this.markType = type;
    }

    public HealthMarkBean() {

    }

    public int getCurrentTimes() {
        return currentTimes;
    }

    public int getDataTargetChangeState() {
        return dataTargetChangeState;
    }

    public long getId() {
        return id;
    }

    public int getIsRevoke() {
        return isRevoke;
    }

    public String getItemName() {
        return itemName;
    }

    public int getMarkType() {
        return markType;
    }

    public long getRecordStamp() {
        return recordStamp;
    }

    public int getSkinType() {
        return skinType;
    }

    public int getSyncState() {
        return syncState;
    }

    public int getTargetTimes() {
        return targetTimes;
    }

    /**
     * Returns the value stored by setDataChange.
     */
    public int isDataChange() {
        return dataChangeState;
    }

    /**
     * Refills an existing instance in place instead of creating a new one. The read order must
     * match writeToParcel exactly: four ints, a long, an int, a long, three ints, then the string.
     */
    public void readFromParcel(Parcel in) {
        markType = in.readInt();
        targetTimes = in.readInt();
        currentTimes = in.readInt();
        syncState = in.readInt();
        recordStamp = in.readLong();
        isRevoke = in.readInt();
        id = in.readLong();
        skinType = in.readInt();
        dataChangeState = in.readInt();
        dataTargetChangeState = in.readInt();
        itemName = in.readString();
    }

    public void setCurrentTimes(int currentTimes) {
        this.currentTimes = currentTimes;
    }

    public void setDataChange(int isDataChange) {
        this.dataChangeState = isDataChange;
    }

    public void setDataTargetChangeState(int dataTargetChangeState) {
        this.dataTargetChangeState = dataTargetChangeState;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRevoke(int isRevoke) {
        this.isRevoke = isRevoke;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public void setRecordStamp(long recordStamp) {
        this.recordStamp = recordStamp;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    public void setSyncState(int syncState) {
        this.syncState = syncState;
    }

    public void setTargetTimes(int targetTimes) {
        this.targetTimes = targetTimes;
    }

    @Override
    public String toString() {
        return "HealthMarkBean{" +
                "type=" + markType +
                ", targetTimes=" + targetTimes +
                ", currentTimes=" + currentTimes +
                ", syncState=" + syncState +
                ", recordStamp=" + recordStamp +
                ", isRevoke=" + isRevoke +

                ", skinType=" + skinType +
                ", dataChangeState=" + dataChangeState +
                ", dataTargetChangeState=" + dataTargetChangeState +

                ", itemName=" + itemName +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The int and long widths matter here: reading a long slot as an int would shift every
        // later field.
        parcel.writeInt(markType);
        parcel.writeInt(targetTimes);
        parcel.writeInt(currentTimes);
        parcel.writeInt(syncState);
        parcel.writeLong(recordStamp);
        parcel.writeInt(isRevoke);
        parcel.writeLong(id);
        parcel.writeInt(skinType);
        parcel.writeInt(dataChangeState);
        parcel.writeInt(dataTargetChangeState);
        parcel.writeString(itemName);
    }

    /**
     * Required by the Parcelable contract; the framework uses it to rebuild single instances and
     * typed arrays when unmarshalling.
     */
    public static final Creator<HealthMarkBean> CREATOR = new Creator<HealthMarkBean>() {
        @Override
        public HealthMarkBean createFromParcel(Parcel parcel) {
            return new HealthMarkBean(parcel);
        }

        @Override
        public HealthMarkBean[] newArray(int size) {
            return new HealthMarkBean[size];
        }
    };

    /**
     * Called by CREATOR. It repeats readFromParcel's read sequence, so both must be kept in step
     * with writeToParcel.
     */
    protected HealthMarkBean(Parcel in) {
        markType = in.readInt();
        targetTimes = in.readInt();
        currentTimes = in.readInt();
        syncState = in.readInt();
        recordStamp = in.readLong();
        isRevoke = in.readInt();
        id = in.readLong();
        skinType = in.readInt();
        dataChangeState = in.readInt();
        dataTargetChangeState = in.readInt();
        itemName = in.readString();
    }
}
