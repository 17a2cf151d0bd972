/*
 * Entry point that copies identity values (tn config, device info, uid) from IdentityManager into
 * PcsApiBase's static settings, then sets up or tears down the shared TaskManager. Because those
 * settings are static, every construction or initialize call overwrites them for all clients at
 * once.
 */
package com.baidu.download;

import android.content.Context;

import com.baidu.identity.IdentityManager;

public class BaiduPCSClient extends BaiduPCSClientBase
{
	public BaiduPCSClient() {
		configureClient(null);
	}

	public BaiduPCSClient(Context paramContext, String token) {
		super(token);
		configureClient(paramContext);
	}

	private static void configureClient(Context paramContext) {
		PcsApiBase.setTnConfig(IdentityManager.getInstance(paramContext).getTnConfig());
		PcsApiBase.setDeviceInfo(IdentityManager.getInstance(paramContext).getDeviceInfo());
		PcsApiBase.setUid(IdentityManager.getInstance(paramContext).getUid());
	}

	/**
	 * Logs and returns null when userName or context is null; accessToken is passed on without any
	 * check.
	 */
	public TaskManager initialize(Context paramContext, int uploadThreads, int downloadThreads, String accessToken, String userName) {
		TaskManager localTaskManager = null;
		if (null == userName) {
			PcsLog.error("BaiduPCSClient", "userName is null");
		}
		else if (null == paramContext) {
			PcsLog.error("BaiduPCSClient", "context is null");
		}
		else {
			configureClient(paramContext);
			localTaskManager = TaskManager.initialize(paramContext, uploadThreads, downloadThreads, accessToken, userName);
		}
		return localTaskManager;
	}

	public void destroyBaiduPCSFileClient() {
		// TaskManager.getInstance creates a manager when none exists, so the null check always
		// passes and destroy always runs.
		TaskManager localTaskManager = TaskManager.getInstance();
		if (null != localTaskManager)
			localTaskManager.destroy();
	}
}
