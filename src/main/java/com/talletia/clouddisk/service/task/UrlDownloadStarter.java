/*
 * Starts an offline download of a URL into a localized folder under /apps/zte, first extracting
 * the URL from pasted text and creating that folder when the cached listing of /apps/zte lacks it.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.download.PcsFileEntry;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.task.CreateFolderTask;
import com.talletia.clouddisk.task.OfflineDownloadTask;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 启动离线下载任务
 */
public final class UrlDownloadStarter {

	private Activity activity;

	public UrlDownloadStarter(Activity activity) {
		this.activity = activity;
	}

	public final void startDownload(String url) {

		Pattern p = Pattern
				.compile("(?i)http://[^\u4e00-\u9fa5]+");
		Matcher m = p.matcher(url);
		if (m.find()) {
			url = m.group();
		}

		// Inputs shorter than four characters are rejected with a toast.
		if (url == null || url.length() < 4) {
			Toast.makeText(
					ZteCloudDiskApplication.getInstance(),
					ZteCloudDiskApplication.getInstance().getResources()
							.getString(R.string.input_right_adr),
					Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isHasDownloadFloder = false;
		// Only the cached listing is checked, matching any directory whose path ends with the
		// folder name.
		List<PcsFileEntry> list = ZteCloudDiskApplication.getInstance()
				.getCachedList("/apps/zte");
		Iterator<PcsFileEntry> iter = list.iterator();
		while (iter.hasNext()) {
			PcsFileEntry entry = iter.next();
			if (entry.isDirectory) {
				if (entry.path.endsWith(ZteCloudDiskApplication.getInstance()
						.getResources().getString(R.string.outLineDownload))) {
					isHasDownloadFloder = true;
					break;
				}
			}

		}
		if (!isHasDownloadFloder) {
			new CreateFolderTask(
					"/apps/zte/"
							+ ZteCloudDiskApplication.getInstance()
									.getResources()
									.getString(R.string.outLineDownload),
					activity, false).execute();
		}

		OfflineDownloadTask offlineDownloadTask = new OfflineDownloadTask(url,
				"/apps/zte/"
						+ ZteCloudDiskApplication.getInstance().getResources()
								.getString(R.string.outLineDownload));
		offlineDownloadTask.execute();

	}
}
