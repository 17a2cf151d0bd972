/*
 * Starts account verification on a new thread and holds the retry counter that the callback
 * updates.
 */
package com.talletia.clouddisk.service.task;

/**
 * 启动验证认证信息的工具类
 */
public final class AccountVerifier {

	int retryCount = 1;

	public final void startVerification() {
		new AccountVerifyThread(this).start();
	}
}
