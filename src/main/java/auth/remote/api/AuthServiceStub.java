/*
 * Lets a caller in another process use AuthService over a Binder. The service extends this stub,
 * and onTransact maps each of four transaction codes to the matching method, then writes an
 * exception header and the result into the reply. Clients pass the service's IBinder to
 * asInterface. In the same process they get the stub itself; otherwise they get a Proxy that
 * writes the interface token, sends the code and reads the reply back. Both sides must agree on
 * DESCRIPTOR and the code numbers, and whoever reads a reply Parcel recycles it.
 */
package auth.remote.api;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder side of AuthService: the service extends it, and clients get a proxy from asInterface,
 * or the object itself in the same process.
 */
public abstract class AuthServiceStub extends Binder implements AuthService {
    /**
     * Interface token written first into every request; enforceInterface rejects a request that
     * carries a different token.
     */
    static final String DESCRIPTOR = "auth.remote.api.AuthService";
    /**
     * The codes run consecutively from FIRST_CALL_TRANSACTION, so onTransact's range check covers
     * exactly these four; a new method needs the range, the dispatch and the Proxy extended
     * together.
     */
    static final int GET_USER_INFO = IBinder.FIRST_CALL_TRANSACTION;
    static final int GET_AVATAR = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int GET_LOGIN_BUNDLE = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int GET_BIND_BUNDLE = IBinder.FIRST_CALL_TRANSACTION + 3;

    public AuthServiceStub() {
        // Registers this object under DESCRIPTOR so queryLocalInterface can find it when caller
        // and service share a process.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null; a binder owned by this process yields the service object itself,
     * so its calls skip marshalling entirely.
     */
    public static AuthService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof AuthService) {
            return (AuthService) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes outside the four fall through to Binder's default handling, which answers system
        // transactions such as the interface descriptor query.
        if (code < GET_USER_INFO || code > GET_BIND_BUNDLE) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        if (code == GET_USER_INFO) {
            String user = getUserInfo();
            reply.writeNoException();
            reply.writeString(user);
            return true;
        }
        // The three remaining codes all return a Parcelable, so they share one write path;
        // writeTypedObject puts a zero marker in place of a null value such as a missing avatar.
        Parcelable value = code == GET_AVATAR ? getAvatar()
                : code == GET_LOGIN_BUNDLE ? getLoginBundle() : getBindBundle();
        reply.writeNoException();
        reply.writeTypedObject(value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        return true;
    }

    private static final class Proxy implements AuthService {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /** Sends the call and returns the reply after its exception header; the caller recycles it. */
        private Parcel call(int code) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(code, data, reply, 0);
                // readException rethrows any exception the service wrote into the reply header, so
                // a failure on the service side surfaces here as that exception.
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        }

        @Override
        public String getUserInfo() throws RemoteException {
            Parcel reply = call(GET_USER_INFO);
            try {
                return reply.readString();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public Bitmap getAvatar() throws RemoteException {
            return read(call(GET_AVATAR), Bitmap.CREATOR);
        }

        @Override
        public Bundle getLoginBundle() throws RemoteException {
            return read(call(GET_LOGIN_BUNDLE), Bundle.CREATOR);
        }

        @Override
        public Bundle getBindBundle() throws RemoteException {
            return read(call(GET_BIND_BUNDLE), Bundle.CREATOR);
        }

        /**
         * readTypedObject pairs with writeTypedObject: a zero marker gives null, otherwise creator
         * rebuilds the object; the reply is recycled whether reading succeeds or throws.
         */
        private static <T> T read(Parcel reply, Parcelable.Creator<T> creator) {
            try {
                return reply.readTypedObject(creator);
            } finally {
                reply.recycle();
            }
        }
    }
}
