/*
 * Holds the outcome of a bus request: a success flag and one string, which carries the data or an
 * error message. The Parcelable form lets it travel through a Parcel.
 */
package com.vivo.vipc.databus.request;

import android.os.Parcel;
import android.os.Parcelable;

/** The reply to a request: whether it succeeded, and its text (the error's message on failure). */
public final class Response implements Parcelable {
    private final boolean success;
    private final String data;

    Response(boolean success, String data) {
        this.success = success;
        this.data = data;
    }

    /**
     * The message may be null, for instance from an exception that has none.
     */
    public static Response obtainError(String message) {
        return new Response(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getStringData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{success=" + success + ", data=" + data + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as an int. createFromParcel reads the same two fields in the same
        // order, so both sides must change together.
        dest.writeInt(success ? 1 : 0);
        dest.writeString(data);
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel in) {
            // Any non-zero int reads as true.
            return new Response(in.readInt() != 0, in.readString());
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
