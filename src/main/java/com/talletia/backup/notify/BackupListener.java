/*
 * Receives a backup composer's start, its numeric progress and its finish.
 */
package com.talletia.backup.notify;

import com.talletia.backup.composer.BackupComposer;

public interface BackupListener {
	public void onStart(BackupComposer composer);
	public void onProgress(int current, int total);
	public void onFinish(BackupComposer composer);
}
