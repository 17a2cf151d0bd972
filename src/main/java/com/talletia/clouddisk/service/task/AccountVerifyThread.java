/*
 * Runs on its own thread: initialises the statistics agent with the application, registers a fresh
 * retry callback for the owning verifier and flushes, printing any exception's message instead of
 * propagating it.
 */
package com.talletia.clouddisk.service.task;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.statistics.StatisticsAgent;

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
			StatisticsAgent.init(ZteCloudDiskApplication.getInstance());
			StatisticsAgent.setCallback(new AccountVerifyCallback(owner));
			StatisticsAgent.flush();
		} catch (Exception e) {
			System.out.println("dbg" + e.getMessage());
		}
	}
}
