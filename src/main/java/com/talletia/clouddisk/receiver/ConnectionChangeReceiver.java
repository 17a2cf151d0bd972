/*
 * Keeps the application's Wi-Fi flag in step with connectivity broadcasts by reading the Wi-Fi
 * network state each time one arrives.
 */
package com.talletia.clouddisk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;

/**
 * 监听网络变化广播
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获取网络状态
		NetworkInfo wifiInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A missing Wi-Fi NetworkInfo counts as disconnected, so the flag is false on devices that
		// report no Wi-Fi network.
		ZteCloudDiskApplication.getInstance().setWifiConnected(
				wifiInfo != null && wifiInfo.isConnected());
	}
}
