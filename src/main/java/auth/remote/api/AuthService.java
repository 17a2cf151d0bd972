package auth.remote.api;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The account app's bound service (action org.zx.AuthComp.IMyService): the signed-in user and the
 * intents of its login and account screens.
 */
public interface AuthService extends IInterface {
    /** JSON with uid, token, mobile, email and nickname. */
    String getUserInfo() throws RemoteException;

    /** The user's photo, or null. */
    Bitmap getAvatar() throws RemoteException;

    /** The login screen's Intent under "intent". */
    Bundle getLoginBundle() throws RemoteException;

    /** The account screen's Intent under "intent". */
    Bundle getBindBundle() throws RemoteException;
}
