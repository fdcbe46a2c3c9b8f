package com.vivo.healthwidget.noise.logic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback binder NoiseService reports a measurement through: its start, each reading, the
 * progress (0..1) and the session average.
 */
public interface NoiseServiceAidlListener extends IInterface {
    String DESCRIPTOR = "com.vivo.healthwidget.noise.logic.NoiseServiceAidlListener";

    void onValueChange(int db) throws RemoteException;
    void onProgress(float progress) throws RemoteException;
    void onStart() throws RemoteException;
    void onFinish(int result) throws RemoteException;

    /**
     * Client-side binder. Transaction codes 1 to 4 and the order of reads and writes must match
     * the caller's parcels exactly.
     */
    public abstract class Stub extends Binder implements NoiseServiceAidlListener {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /** The widget and NoiseService share the app's process, so this is the listener itself. */
        public static NoiseServiceAidlListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof NoiseServiceAidlListener ? (NoiseServiceAidlListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    this.onValueChange(data.readInt());
                    break;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    this.onProgress(data.readFloat());
                    break;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart();
                    break;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    this.onFinish(data.readInt());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }
    }
}
