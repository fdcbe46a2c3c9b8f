/*
 * Declares a two-call Binder interface for audio data and its server-side Stub, which unpacks
 * incoming Parcels and forwards them to the implementation. onTransact maps code 1 to
 * getAudioDataList, reading and writing AudioData lists through its CREATOR, and code 2 to
 * isSnoreExisted, which returns its boolean as an int. Each call first checks the interface
 * descriptor, so the caller and the Stub must use the identical string.
 */
package com.vivo.healthwidget.sleep.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.healthwidget.sleep.bean.AudioData;

import java.util.List;

public interface AudioServiceAidl extends IInterface {
    List<AudioData> getAudioDataList(List<AudioData> parseList) throws RemoteException;
    boolean isSnoreExisted(String uuid) throws RemoteException;

    public abstract class Stub extends Binder implements AudioServiceAidl {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, "com.vivo.healthwidget.sleep.service.AudioServiceAidl");
        }


        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.vivo.healthwidget.sleep.service.AudioServiceAidl");
                    return true;
                case 1: {
                    data.enforceInterface("com.vivo.healthwidget.sleep.service.AudioServiceAidl");
                    List<AudioData> _arg0 = data.createTypedArrayList(AudioData.CREATOR);
                    List<AudioData> _result = this.getAudioDataList(_arg0);
                    // The no-exception header must come before the result, because that is the
                    // order in which a caller reads the reply.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.vivo.healthwidget.sleep.service.AudioServiceAidl");
                    String _arg0 = data.readString();
                    boolean _result = this.isSnoreExisted(_arg0);
                    reply.writeNoException();
                    // The boolean travels as 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
