/*
 * Relays backup events to an Android Handler, so the code that owns that Handler learns about them
 * on its thread. Each event becomes one Message whose what code names the kind: 0 start, 1 finish,
 * 2 progress, 3 error, 4 cancel. arg1 and arg2 carry the counts or codes.
 */
package com.talletia.backup.notify;

import android.os.Handler;
import android.os.Message;

import junit.framework.Assert;

import com.talletia.backup.composer.BackupComposer;

public final class HandlerBackupListener implements BackupListener {
	private Handler handler = null;
	
	public HandlerBackupListener(Handler h) {
		handler = h;
		// A null handler fails here with a JUnit AssertionFailedError, rather than on the first
		// send.
		Assert.assertNotNull(handler);
	}
	
	public void sendCancel() {
		Message msg = new Message();
		msg.what = 4;
		handler.sendMessage(msg);
	}
	
	public void sendError(int result) {
		Message msg = new Message();
		msg.what = 3;
		msg.arg1 = result;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onProgress(int current, int total) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = current;
		msg.arg2 = total;
		handler.sendMessage(msg);
	}

	@Override
	public void onStart(BackupComposer composer) {
		Message msg = new Message();
		msg.what = 0;
		// The app type travels as its enum ordinal; the receiver turns it back with
		// values()[arg1], so reordering that enum changes what is decoded.
		msg.arg1 = composer.getAppType().ordinal();
		msg.arg2 = composer.getTotalCount();
		handler.sendMessage(msg);		
	}

	@Override
	public void onFinish(BackupComposer composer) {
		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = composer.getAppType().ordinal();
		msg.arg2 = composer.getProcessedCount();
		// The composer's result object goes in obj, alongside the processed count in arg2.
		msg.obj = composer.getResult();
		handler.sendMessage(msg);		
	}
}
