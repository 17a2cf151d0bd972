/*
 * On the account-removed action, wipes the stored account table and cached file list, then exits
 * the app; any other action is only logged.
 */
package com.talletia.clouddisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.db.DatabaseHelper;

/**
 * 监听登录移除广播
 * 清除帐号表，文件列表
 */
public class ZteAccountChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		Log.d("ZteAccountChangeReceiver", "action is " + action);

		// The action string is matched exactly and case-sensitively against the literal.
		if (action.equals("zte_account_removed")) {

			DatabaseHelper.getInstance().clearAccountTable();
			DatabaseHelper.getInstance().clearFileList();
			ZteCloudDiskApplication.getInstance().exitApp();
		}
	}
}
