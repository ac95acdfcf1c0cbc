/*
 * Defines a Binder IPC interface for memory and process operations: a version query, stopping a
 * package, reading a memory map and a running-app list, saving a package through saveMemoryWhite,
 * and checking whether a package runs for a user. Stub is the receiving side; onTransact reads
 * arguments in the same order Proxy writes them and writes results back. Proxy is the calling side
 * and turns each method into one synchronous transaction. Both halves must agree on the
 * descriptor, the transaction codes and the argument order.
 */
package com.mibelor.maid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ggz.moe.SignatureUtil;

import java.util.List;
import java.util.Map;

public interface IMemoryCleaner extends IInterface {

    void empty() throws RemoteException;

    int getVersion() throws RemoteException;

    boolean stopApp(String packageName, int type) throws RemoteException;

    Map getMemoryList() throws RemoteException;

    List getRunningAppMemoryInfos(int flag) throws RemoteException;

    void saveMemoryWhite(String packageName) throws RemoteException;

    boolean isRunning_64(String packageName, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IMemoryCleaner {
        /**
         * Proxy writes this token and the stub checks it, so both ends must be built with this
         * exact string.
         */
        private static final String DESCRIPTOR = "com.galtenor.kxqp.ISmtServComp";
        /**
         * Codes 1 to 7 form the wire protocol; renumbering any of them breaks peers built with the
         * old numbers.
         */
        static final int TRANSACTION_empty = 1;
        static final int TRANSACTION_getVersion = 2;
        static final int TRANSACTION_stopApp = 3;
        static final int TRANSACTION_getMemoryList = 4;
        static final int TRANSACTION_getRunningAppMemoryInfos = 5;
        static final int TRANSACTION_saveMemoryWhite = 6;
        static final int TRANSACTION_isRunning_64 = 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in this process that already implements the interface
         * is returned as is, so its calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static IMemoryCleaner asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IMemoryCleaner) {
                return ((IMemoryCleaner) localInterface);
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case returns true; unknown codes fall through to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_empty:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    this.empty();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVersion:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    int getVersion_result = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(getVersion_result);
                    return true;
                case TRANSACTION_stopApp:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    // The string is read before the int because Proxy writes the package name
                    // first; the int is called type on the interface and userId here.
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean stopApp_result = this.stopApp(packageName, userId);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; Proxy reads any
                    // non-zero value as true.
                    reply.writeInt(stopApp_result ? 1 : 0);
                    return true;
                case TRANSACTION_getMemoryList:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    Map map = this.getMemoryList();
                    reply.writeNoException();
                    // The map is written with writeMap, and Proxy reads it back with readHashMap.
                    reply.writeMap(map);
                    return true;
                case TRANSACTION_getRunningAppMemoryInfos:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    int flag = data.readInt();
                    List list = this.getRunningAppMemoryInfos(flag);
                    reply.writeNoException();
                    // The list is written with writeList; Proxy reads it with readArrayList using
                    // its own class loader, so element classes must be loadable from there.
                    reply.writeList(list);
                    return true;
                case TRANSACTION_saveMemoryWhite:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    String pkg = data.readString();
                    // Nothing follows the no-exception marker, so the caller only learns whether
                    // the call threw.
                    saveMemoryWhite(pkg);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isRunning_64:
                    SignatureUtil.enforceInterface(data, DESCRIPTOR);
                    String pkg1 = data.readString();
                    int userId1 = data.readInt();
                    boolean isRunning_result = isRunning_64(pkg1, userId1);
                    reply.writeNoException();
                    reply.writeInt(isRunning_result ? 1 : 0);
                    return true;
                // Descriptor queries from the framework get DESCRIPTOR back without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Holds the remote binder and packs each call into a fresh pair of parcels, recycling both
         * in finally so they are released even when transact or readException throws.
         */
        private static class Proxy implements IMemoryCleaner {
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
                    this.mRemote.transact(Stub.TRANSACTION_empty, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int version_result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // The int is read only after readException, because the stub writes the
                    // no-exception marker before the value.
                    version_result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return version_result;
            }

            /**
             * type is sent as the second int, which the stub reads into userId.
             */
            public boolean stopApp(String packageName, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean stop_result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_stopApp, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero reply means true: 1 gives true, 0 gives false.
                    stop_result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return stop_result;
            }

            public Map getMemoryList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_getMemoryList, _data, _reply, 0);
                    _reply.readException();
                    // Values are unmarshalled with this class's loader into a HashMap of whatever
                    // types the stub wrote.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public List getRunningAppMemoryInfos(int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flag);
                    this.mRemote.transact(Stub.TRANSACTION_getRunningAppMemoryInfos, _data, _reply, 0);
                    _reply.readException();
                    // The reply is unmarshalled into an ArrayList using the same class loader as
                    // getMemoryList.
                    _result = _reply.readArrayList(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void saveMemoryWhite(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    this.mRemote.transact(Stub.TRANSACTION_saveMemoryWhite, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isRunning_64(String packageName, int userId) throws RemoteException {
                boolean _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    // Code 7 is taken from Stub directly because Proxy is nested inside it.
                    mRemote.transact(TRANSACTION_isRunning_64, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
