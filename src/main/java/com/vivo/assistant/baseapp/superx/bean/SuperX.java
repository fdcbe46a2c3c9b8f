/*
 * Holds one notification-style record and carries it between processes as an Android Parcelable.
 * Only id and packageName decide identity: equals and hashCode both use just these two fields, so
 * records that differ in priority, category or other fields still match in sets and maps. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them, or every
 * later field shifts.
 */
package com.vivo.assistant.baseapp.superx.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vivo.assistant.vcorentsdk.entity.VCoreNtVTO;

import java.util.Objects;

public class SuperX implements Parcelable {
    private String id;

    private String businessKey;

    private String category;

    private long timestamp;

    /**
     * New instances start enabled; the Parcel constructor replaces this with the stored byte.
     */
    private boolean enabled = true;

    private int priority;

    private String packageName;

    private String channel;

    /**
     * transient only keeps the field out of Java serialization; the Parcel methods below still
     * write and read it.
     */
    private transient VCoreNtVTO vcoreNtInfo;

    public SuperX() {

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // An exact class comparison rather than instanceof means a subclass instance never equals
        // a plain SuperX, which keeps equals symmetric.
        if (obj == null || SuperX.class != obj.getClass()) {
            return false;
        }

        SuperX other = (SuperX) obj;
        return (TextUtils.equals(this.id, other.id) && TextUtils.equals(
                this.packageName, other.packageName));
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal records always hash alike.
        return Objects.hash(packageName, id);
    }

    @Override
    public String toString() {
        return "SuperX{" +
                "packageName='" + packageName + '\'' +
                ", id='" + id + '\'' +
                ", businessKey='" + businessKey + '\'' +
                ", priority='" + priority +
                '}';
    }

    protected SuperX(Parcel in) {
        id = in.readString();
        businessKey = in.readString();
        category = in.readString();
        timestamp = in.readLong();
        // Booleans travel as one byte written as 1 or 0; any nonzero byte reads back as true.
        enabled = in.readByte() != 0;
        priority = in.readInt();
        packageName = in.readString();
        channel = in.readString();
        // Uses the VCoreNtVTO class loader so the nested Parcelable class can be resolved; a null
        // written by writeToParcel reads back as null.
        vcoreNtInfo = in.readParcelable(VCoreNtVTO.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(businessKey);
        dest.writeString(category);
        dest.writeLong(timestamp);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(priority);
        dest.writeString(packageName);
        dest.writeString(channel);
        dest.writeParcelable(vcoreNtInfo, flags);
    }

    public static final Creator<SuperX> CREATOR = new Creator<SuperX>() {
        @Override
        public SuperX createFromParcel(Parcel in) {
            return new SuperX(in);
        }

        @Override
        public SuperX[] newArray(int size) {
            return new SuperX[size];
        }
    };
}
