/*
 * Drives login against the remote account service. tryLogin reads the user through
 * AccountInfoProvider and stores a valid one in the local account table and in the application
 * config. It then moves the current activity on to the guide screen or the login screen. When no
 * valid user is available, autoLogin opens the service's login screen, while manualLogin shows an
 * error and exits. switchUser replaces the stored account, and when a different user arrives it
 * stops transfers and clears notifications, accounts and file lists first.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.CloudConfig;
import com.talletia.clouddisk.db.AccountDao;
import com.talletia.clouddisk.db.DatabaseHelper;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.view.activity.LoginActivity;
import com.talletia.clouddisk.view.activity.UserGuidlineActivity;

public final class AccountLoginHelper {
	// 账户服务
	private AccountInfoProvider accountService;

	private Activity activity;

	public AccountLoginHelper(Activity activity) {
		accountService = new AccountInfoProvider(activity);
		this.activity = activity;
	}

	// 同一用户则更新，否则清空旧用户的数据后写入新用户
	public static void switchUser(CloudConfig tempUser) {
		CloudConfig currUser = AccountDao.getInstance().queryAccount();
		// queryAccount must return an object even when nothing is stored, since it is dereferenced
		// here. A stored account without userId counts as none, so the new user is inserted
		// without clearing anything.
		if (currUser.userId == null) {
			AccountDao.getInstance().insertAccount(tempUser);
		} else {
			if (currUser.userId.equals(tempUser.userId)) {
				AccountDao.getInstance().updateAccount(tempUser);
			} else {
				// For a different user, transfers are stopped and notifications cancelled before
				// the tables are cleared and the new account inserted, in that order.
				ZteCloudDiskApplication.getInstance().stopTransferService();
				ZteCloudDiskApplication.cancelNotifications();
				DatabaseHelper.getInstance().clearAccountTable();
				DatabaseHelper.clearFileList();
				AccountDao.getInstance().insertAccount(tempUser);
			}
		}
	}

	/**
	 * 自动登录，若获取不到用户信息，就使用startAccountLogin显示登录界面给用户登录
	 */
	public void autoLogin() {
		tryLogin(true);
	}

	/**
	 * 手动登录，获取不到用户信息时提示错误
	 */
	public void manualLogin() {
		tryLogin(false);
	}

	/**
	 * 读取账户服务中的当前用户信息
	 * 
	 * @return CloudConfig，用户信息，其中userId是用户的uid号，zteToken是token；读取出错时为null
	 */
	public CloudConfig getUser() {
		return AccountInfoProvider.loadUserFromService();
	}

	/**
	 * 调用账户服务中的登录界面进行登录
	 */
	public void startAccountLogin() {
		try {
			accountService.startAccountActivity();
		} catch (RemoteException e) {
			CloudDiskUtils.showToastAndExit(e.toString());
		}
	}

	/**
	 * 登录逻辑： 先判断有没有获取得到相应的用户信息，没有的话，needLogin为true时使用startAccountLogin()调用登录界面，否则提示错误；
	 * 如果成功获取到用户信息就写入数据库，然后如果是第一次打开，就启动新手引导界面，如果不是，则启动LoginActivity
	 */
	private void tryLogin(boolean needLogin) {
		// A user is valid only with both userId and zteToken; any missing field counts as not
		// logged in.
		CloudConfig conf = AccountInfoProvider.loadUserFromService();
		boolean valid = conf != null && conf.userId != null
				&& conf.zteToken != null;
		if (valid) {
			AccountLoginHelper.switchUser(conf);
			ZteCloudDiskApplication.getInstance().setConfig(conf);
			// On first launch the guide is opened with isRefreshToken false and the first-launch
			// flag is reset after the switch. Otherwise LoginActivity opens with the same extra.
			// Either way finish() removes this activity, so back does not return to it.
			if (AppPreferences.isFirstLaunch()) {
				Intent launchIntent = new Intent(activity,
						UserGuidlineActivity.class);
				launchIntent.putExtra("isRefreshToken", false);
				activity.startActivity(launchIntent);
				activity.finish();
				AppPreferences.resetLaunchProperty();
			} else {
				Intent tent = new Intent(activity, LoginActivity.class);
				tent.putExtra("isRefreshToken", false);
				activity.startActivity(tent);
				activity.finish();
			}
		} else if(needLogin){
			startAccountLogin();
		} else {
			CloudDiskUtils.showToastAndExit(activity.getResources().getString(R.string.unknow_error));
		}
	}
}
