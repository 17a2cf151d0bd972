package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.statistics.client.StatisticsClient;

/**
 * 获取验证信息线程
 */
final class AccountVerifyThread extends Thread{

	final AccountVerifier owner;
	
	AccountVerifyThread(AccountVerifier owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		try {
			StatisticsClient.init(ZteCloudDiskApplication.getInstance());
			StatisticsClient.flush();
			StatisticsClient.setCallback(new AccountVerifyCallback(owner));
		} catch (Exception e) {
			System.out.println("dbg" + e.getMessage());
		}
	}
}
