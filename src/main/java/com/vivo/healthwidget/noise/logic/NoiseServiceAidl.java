package com.vivo.healthwidget.noise.logic;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of NoiseService: a client registers its NoiseServiceAidlListener under a key,
 * starts and stops a measurement, and asks for the microphone permission and the privacy state.
 */
public interface NoiseServiceAidl extends IInterface {
    String DESCRIPTOR = "com.vivo.healthwidget.noise.logic.NoiseServiceAidl";

    void addServiceListener(NoiseServiceAidlListener listener, int key) throws RemoteException;
    void removeServiceListener(int key) throws RemoteException;
    void startDetector(int value) throws RemoteException;
    void stopRecording() throws RemoteException;
    boolean recordPermissionState() throws RemoteException;
    void setFirstUsed() throws RemoteException;
    boolean recordPrivacy() throws RemoteException;

    /**
     * Server-side binder. Transaction codes 1 to 7 and the order of reads and writes must match
     * the caller's parcels exactly.
     */
    public abstract class Stub extends Binder implements NoiseServiceAidl {
        public Stub() {
            // Registers the descriptor so queryLocalInterface returns this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * NoiseService runs in the app's own process (the manifest names no other), so this is the
         * service itself.
         */
        public static NoiseServiceAidl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof NoiseServiceAidl ? (NoiseServiceAidl) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < 1 || code > 7) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            boolean result = false;
            switch (code) {
                case 1:
                    this.addServiceListener(NoiseServiceAidlListener.Stub.asInterface(data.readStrongBinder()),
                            data.readInt());
                    break;
                case 2:
                    this.removeServiceListener(data.readInt());
                    break;
                case 3:
                    this.startDetector(data.readInt());
                    break;
                case 4:
                    this.stopRecording();
                    break;
                case 5:
                    result = this.recordPermissionState();
                    break;
                case 6:
                    this.setFirstUsed();
                    break;
                default:
                    result = this.recordPrivacy();
                    break;
            }
            // Must come before the result, because the caller reads the exception header first.
            reply.writeNoException();
            if (code == 5 || code == 7) {
                reply.writeInt(result ? 1 : 0);
            }
            return true;
        }
    }
}
