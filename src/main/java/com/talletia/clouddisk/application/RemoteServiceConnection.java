/*
 * Hands the bound auth service to the application. On connect, the binder is wrapped by
 * AuthServiceStub.asInterface into app.remoteService; on disconnect the field goes back to null,
 * so readers must check it.
 */
package com.talletia.clouddisk.application;

import auth.remote.api.AuthServiceStub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RemoteServiceConnection
  implements ServiceConnection
{

	final ZteCloudDiskApplication app;
	
	 RemoteServiceConnection(ZteCloudDiskApplication zteCloudDiskApplication)
	 {
		 app = zteCloudDiskApplication;
	}

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    app.remoteService = AuthServiceStub.asInterface(binder);
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
	  app.remoteService = null;
  }
}
