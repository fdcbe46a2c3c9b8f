/*
 * Links a check-in item, by its HealthMarkBean id, to a widget and to its position on that widget,
 * along with a type and two timestamps. It implements Parcelable with a fixed order of long, int,
 * int, int, long, long, shared by writeToParcel, the Parcel constructor and readFromParcel. It
 * also implements Comparable so a list of these can be sorted by index.
 */
package com.vivo.healthwidget.mark.markbean;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthMarkSortBean implements Parcelable, Comparable<HealthMarkSortBean> {

    //HealthMarkBean中的id
    private long id;
    //引用该打卡项的桌面id
    private int widgetID;
    //打卡项在桌面的排序
    private int index;
    //打卡项类型
    private int type;
    //打卡项对应插入时间
    private long stampTime;
    private long createTime;

    public HealthMarkSortBean() {

    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public long getStampTime() {
        return stampTime;
    }

    public int getType() {
        return type;
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void readFromParcel(Parcel in) {
        id = in.readLong();
        widgetID = in.readInt();
        index = in.readInt();
        type = in.readInt();
        stampTime = in.readLong();
        createTime = in.readLong();
    }

    /**
     * A null argument throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setStampTime(long stampTime) {
        this.stampTime = stampTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    @Override
    public String toString() {
        return "HealthMarkSortBean{" +
                "id=" + id +
                ", widgetId=" + widgetID +
                ", index=" + index +
                ", type =" + type +
                ", stampTime =" + stampTime +
                ", stampTime =" + createTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeInt(widgetID);
        parcel.writeInt(index);
        parcel.writeInt(type);
        parcel.writeLong(stampTime);
        parcel.writeLong(createTime);
    }

    public static final Creator<HealthMarkSortBean> CREATOR = new Creator<HealthMarkSortBean>() {
        @Override
        public HealthMarkSortBean createFromParcel(Parcel parcel) {
            return new HealthMarkSortBean(parcel);
        }

        @Override
        public HealthMarkSortBean[] newArray(int size) {
            return new HealthMarkSortBean[size];
        }
    };

    /**
     * Called by CREATOR; reads the fields in the exact order that writeToParcel writes them.
     */
    protected HealthMarkSortBean(Parcel in) {
        id = in.readLong();
        widgetID = in.readInt();
        index = in.readInt();
        type = in.readInt();
        stampTime = in.readLong();
        createTime = in.readLong();
    }

    @Override
    public int compareTo(HealthMarkSortBean info) {
        // Orders beans ascending by index. For indexes 2 and 5 the result is -3, so the first bean
        // sorts before the second. Two beans with the same index compare as equal, whatever their
        // ids.
        return this.index - info.getIndex();
    }

}
