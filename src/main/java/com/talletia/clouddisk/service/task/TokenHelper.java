/*
 * Holds a shared message handler and the transfer state manager; both are created once, when the
 * class is first initialised. It also handles an invalid token by stopping the transfer service
 * and clearing notifications before the refresh screen opens.
 */
package com.talletia.clouddisk.service.task;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

public final class TokenHelper
{
    public static Handler refreshHandler;

    static TransferStateManager manager;

    static
    {
        manager = TransferStateManager.getInstance();
        refreshHandler = new TaskMessageHandler();
    }

    // Notifies the user of an invalid token and opens the refresh screen
    static void handleInvalidToken()
    {
        Toast.makeText( ZteCloudDiskApplication.getInstance(),
                        ZteCloudDiskApplication.getInstance().getResources()
                                        .getString( R.string.invalid_token ),
                        Toast.LENGTH_SHORT ).show();
        ZteCloudDiskApplication.getInstance().stopTransferService();
        ZteCloudDiskApplication.cancelNotifications();

        final Intent intent = new Intent( "com.talletia.clouddisk.REFRESH" );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // together with it removes the existing activities of that task.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        intent.putExtra( "isRefreshToken", true );
        ZteCloudDiskApplication.getInstance().startActivity( intent );
    }
}
