/*
 * Retries verification after a false result: retryCount starts at 1 and restarts happen at counts
 * 1, 2 and 3, so at most three retries follow the first attempt.
 */
package com.talletia.clouddisk.service.task;

import com.talletia.statistics.StatisticsCallback;

/**
 * 监听验证回调
 */
public final class AccountVerifyCallback implements StatisticsCallback {

	final AccountVerifier owner;
	
	public AccountVerifyCallback(AccountVerifier owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(boolean result) {
		if (!result) {
			if (owner.retryCount <= 3) {
				owner.retryCount += 1;
				owner.startVerification();
			}
		}
	}
}
