package com.mibelor.maid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface RemoteServiceHelper extends IInterface {

    abstract class Stub extends Binder implements RemoteServiceHelper {
        private static final String DESCRIPTOR = "com.galtenor.kxqp.ISmtServService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static RemoteServiceHelper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof RemoteServiceHelper) {
                return (RemoteServiceHelper) localInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements RemoteServiceHelper {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
