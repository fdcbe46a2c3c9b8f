/*
 * Holds one audio recording's start time, file path, Uri, a normal flag and duration, and lets it
 * cross process or component boundaries as a Parcelable. writeToParcel, the Parcel constructor and
 * readFromParcel all share one field order: duration, path, Uri, flag, start time.
 */
package com.vivo.healthwidget.sleep.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AudioData implements Parcelable {
    private long startTime;
    private String path;
    private Uri uri;
    private boolean normal;
    private long duration;

    /**
     * Only the Uri is set; start time and duration stay 0, path stays null and normal stays false.
     */
    public AudioData(Uri uri) {
        this.uri = uri;
    }

    public AudioData(long startTime, String path, Uri uri, boolean normal, long duration) {
        this.startTime = startTime;
        this.path = path;
        this.uri = uri;
        this.normal = normal;
        this.duration = duration;
    }

    /**
     * Reads back in exactly the order writeToParcel wrote, since Parcel has no field names; a
     * reordering on either side would read the wrong values.
     */
    protected AudioData(Parcel in) {
        duration = in.readLong();
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        normal = in.readByte() != 0;
        startTime = in.readLong();
    }

    /**
     * Android uses this to rebuild instances and arrays when unparcelling.
     */
    public static final Creator<AudioData> CREATOR = new Creator<AudioData>() {
        @Override
        public AudioData createFromParcel(Parcel in) {
            return new AudioData(in);
        }

        @Override
        public AudioData[] newArray(int size) {
            return new AudioData[size];
        }
    };

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isNormal() {
        return normal;
    }

    /**
     * Overwrites every field of an existing object in place, using the same order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel in) {
        duration = in.readLong();
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        normal = in.readByte() != 0;
        startTime = in.readLong();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "AudioData{"
                + "startTime=" + startTime
                + ", path='" + path + '\''
                + ", uri=" + uri
                + ", normal=" + normal
                + ", duration=" + duration
                + '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        // Stored as one byte, 1 or 0; when reading, any non-zero byte counts as true.
        dest.writeByte((byte) (normal ? 1 : 0));
        dest.writeLong(startTime);
    }
}
