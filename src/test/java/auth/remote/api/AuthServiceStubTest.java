package auth.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The account app's service as the app reaches it from another process: through transact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthServiceStubTest {

    @Test
    public void proxyCarriesEachCallToTheService() throws Exception {
        final Bundle login = new Bundle();
        login.putString("invoker", "clouddisk");
        final AuthServiceStub service = new AuthServiceStub() {
            public String getUserInfo() {
                return "{\"uid\":\"7\",\"token\":\"zte\"}";
            }

            public Bitmap getAvatar() {
                return null;
            }

            public Bundle getLoginBundle() {
                return login;
            }

            public Bundle getBindBundle() {
                return null;
            }
        };
        // A binder of another process has no local interface, so the app gets a proxy.
        Binder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        AuthService proxy = AuthServiceStub.asInterface(remote);
        assertEquals("{\"uid\":\"7\",\"token\":\"zte\"}", proxy.getUserInfo());
        assertNull(proxy.getAvatar());
        assertEquals("clouddisk", proxy.getLoginBundle().getString("invoker"));
        assertNull(proxy.getBindBundle());
    }
}
