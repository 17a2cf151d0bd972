/*
 * Reads the signed-in user and the avatar from the remote auth service held by the application,
 * and launches that service's login and bind screens. The two static loaders need no instance. The
 * instance methods use the stored activity, so both screens return their results to it under
 * request codes 1 and 2. Each method reads remoteService again when called. A missing service
 * makes the app exit in the user loader and in both launchers, while the avatar loader falls back
 * to the bundled photo.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.CloudConfig;

import org.json.JSONObject;

import auth.remote.api.AuthService;

/**
 * 从账户服务读取用户信息和头像，并启动账户服务的界面
 */
public final class AccountInfoProvider {

	private Activity activity;

	public AccountInfoProvider(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Stores uid as userId, token as zteToken, mobile as userName, email as emailName and nickname
	 * as nickname. Null or absent JSON keys leave the field unset.
	 */
	public static CloudConfig loadUserFromService() {
		CloudConfig conf = new CloudConfig();
		try {
			AuthService service = ZteCloudDiskApplication.getInstance().remoteService;
			if (service == null) {
				// With no bound service the app exits and an empty CloudConfig is still returned;
				// callers see null userId and treat it as invalid.
				ZteCloudDiskApplication.getInstance().exitApp();
			} else {
				String res = service.getUserInfo();
				Log.d("ZteAccountManagerService", "get user form service");

				// Any parse failure or remote error lands in the catch below and makes the result
				// null, including a null reply whose toString throws. That null is different from
				// the empty config returned when no service is bound.
				JSONObject obj = new JSONObject(res.toString());
				if (!obj.isNull("uid")) {
					String value = obj.getString("uid");
					conf.userId = value;
				}
				if (!obj.isNull("token")) {
					String value = obj.getString("token");
					conf.zteToken = value;
				}
				if (!obj.isNull("mobile")) {
					String value = obj.getString("mobile");
					conf.userName = value;
				}
				if (!obj.isNull("email")) {
					String value = obj.getString("email");
					conf.emailName = value;
				}
				if (!obj.isNull("nickname")) {
					String value = obj.getString("nickname");
					conf.nickname = value;
				}
			}
		} catch (Exception e) {
			conf = null;
		}
		return conf;
	}

	public static Bitmap loadAvatar() {
		// The bundled default photo is decoded first, so it is what gets returned when the service
		// is absent, returns null or throws RemoteException.
		Bitmap bitmap = BitmapFactory.decodeStream(ZteCloudDiskApplication
				.getInstance().getResources()
				.openRawResource(R.drawable.photo_default));
		AuthService service = ZteCloudDiskApplication.getInstance().remoteService;
		if (service != null) {
			try {
				Bitmap temp;
				temp = service.getAvatar();
				bitmap = temp == null ? bitmap : temp;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void startAccountActivity() throws RemoteException {
		AuthService service = ZteCloudDiskApplication.getInstance().remoteService;
		if (service == null) {
			ZteCloudDiskApplication.getInstance().exitApp();
		} else {
			Bundle loginBundle = service.getLoginBundle();
			// The service supplies the login screen as a parcelable intent under the key intent,
			// and it is tagged with the invoker extra before launch.
			Intent loginIntent = loginBundle.getParcelable("intent");
			loginIntent.putExtra("invoker", "clouddisk");
			// Request code 1 here and 2 in startAuthActivity let the activity's onActivityResult
			// tell the login result from the bind result.
			activity.startActivityForResult(loginIntent, 1);
		}

	}

	public void startAuthActivity() throws RemoteException {
		AuthService service = ZteCloudDiskApplication.getInstance().remoteService;
		if (service == null) {
			ZteCloudDiskApplication.getInstance().exitApp();
		} else {
			// Same flow as startAccountActivity, but with the bind bundle and without the invoker
			// extra.
			Bundle loginBundle = service.getBindBundle();
			Intent loginIntent = loginBundle.getParcelable("intent");
			activity.startActivityForResult(loginIntent, 2);
		}
	}
}
