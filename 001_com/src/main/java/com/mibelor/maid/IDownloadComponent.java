/*
 * Defines a Binder IPC interface in the usual AIDL shape, with one no-argument call, empty. Stub
 * is the receiving side: a subclass implements empty, and onTransact unpacks transaction code 1
 * and calls it. Proxy is the sending side: it writes the interface token, sends code 1 and reads
 * back any exception. asInterface picks between them, returning the local object when the binder
 * already implements this interface in the same process.
 */
package com.mibelor.maid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ggz.moe.SignatureUtil;

public interface IDownloadComponent extends IInterface {

    void empty() throws RemoteException;

    abstract class Stub extends Binder implements IDownloadComponent {
        /**
         * Proxy writes this token and the stub checks incoming parcels against it, so both ends
         * must carry the same string.
         */
        private static final String DESCRIPTOR = "com.galtenor.kxqp.IDownloadComponent";
        static final int TRANSACTION_empty = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDownloadComponent asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IDownloadComponent) {
                return (IDownloadComponent) localInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_empty) {
                // The incoming parcel and DESCRIPTOR go to SignatureUtil.enforceInterface before
                // empty runs, matching the token Proxy writes first.
                SignatureUtil.enforceInterface(data, DESCRIPTOR);
                this.empty();
                reply.writeNoException();
            } else if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        private static class Proxy implements IDownloadComponent {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void empty() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a synchronous call that waits for the reply; readException
                    // rethrows an exception the stub wrote into the reply.
                    this.mRemote.transact(Stub.TRANSACTION_empty, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, even when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
