/*
 * Defines the callback that reports a send result as an action code plus a Response over Binder.
 * Stub is the receiving side: it registers itself under a fixed interface descriptor, and
 * onTransact unpacks transaction code 1 into a call to onResponse.
 */
package com.vivo.assistant.vcorentsdk.sender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.vivo.vipc.databus.request.Response;

public interface TransferCallback extends IInterface {

    abstract class Stub extends Binder implements TransferCallback {

        public Stub() {
            attachInterface(this, "com.vivo.assistant.vcorentsdk.transfer.ITransferCallback");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the standard descriptor query with the same string that was registered in
            // the constructor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString("com.vivo.assistant.vcorentsdk.transfer.ITransferCallback");
                return true;
            } else if (code == 1) {
                data.enforceInterface("com.vivo.assistant.vcorentsdk.transfer.ITransferCallback");
                int action = data.readInt();
                Response response = null;
                // The caller writes an int flag before the Response. Nonzero means a Response
                // follows; 0 means onResponse receives null.
                if ((0 != data.readInt())) {
                    response = Response.CREATOR.createFromParcel(data);
                }
                this.onResponse(action, response);
                reply.writeNoException();
                return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The result of transmitting data to the Assistant.
     *
     * @param action The action of the sent entity.
     */
    void onResponse(int action, Response response) throws RemoteException;
}
