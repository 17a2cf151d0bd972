/*
 * Turns an incoming share into an upload. handleIntent sorts the intent: non-share actions and
 * logged-out users go to the auth component installer, link shares and shares with no usable file
 * are refused with a toast, and otherwise shared URIs or plain text become local paths in
 * selectedFiles. A worker thread running ShareUploadRunnable then prepares the remote folder and
 * posts to handler, whose ShareMessageHandler reads selectedFiles and queues the upload.
 */
package com.talletia.clouddisk.service.task;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.util.AuthCompInstaller;
import com.talletia.clouddisk.util.CloudDiskUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 第三方分享进来后处理分享
 */
public final class ShareIntentHandler {

	Activity activity;
	private Intent intent;
	List selectedFiles;

	/**
	 * Created on the constructing thread's Looper, so this object must be built on a thread with a
	 * Looper, normally the main one, for the toasts and finish calls made later.
	 */
	Handler handler = new ShareMessageHandler(this);

	public ShareIntentHandler(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * 根据uri获取文件路径
	 * @param uri 文件uri
	 * @return java.lang.String 文件路径
	 */
	private static String getFilePath(Uri uri) {

		String path = null;

		// file URIs give their path directly; other URIs, except those whose authority contains
		// contacts, are looked up in the DATA column, and null comes back when no row or column is
		// found.
		if (uri.getScheme().equals("file")) {
			path = uri.getPath();
		} else if (!uri.getAuthority().contains(
				"contacts")) {
			String[] sourceCol = { MediaStore.MediaColumns.DATA };
			Cursor cursor = ZteCloudDiskApplication.getInstance()
					.getContentResolver()
					.query(uri, sourceCol, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(sourceCol[0]);
				if (columnIndex >= 0) {
					path = cursor.getString(columnIndex);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return path;
	}

	/**
	 * 
	 * @param intent 分享的内容
	 * @return java.util.List 复合分享类型下文件路径集合
	 */
	@SuppressWarnings("unchecked")
	private static List getStreamPaths(Intent intent) {
		List stringList = new ArrayList();

		List<Uri> uriList = (List<Uri>) intent.getExtras().get(
				Intent.EXTRA_STREAM);
		if (uriList != null) {
			Iterator<Uri> uriIterator = uriList.iterator();
			while (uriIterator.hasNext()) {
				Uri uri = uriIterator.next();
				String filePath = getFilePath(uri);
				// Unresolvable URIs are skipped, so the list may be shorter than the shared set or
				// empty.
				if (filePath != null) {
					stringList.add(filePath);
				}
			}
		}

		return stringList;
	}

	/**
	 * 从text保存文件
	 * @param intent 分享的内容
	 * @return java.lang.String 文件路径
	 */
	private static String saveTextToFile(Intent intent) {
		byte[] stringArr;
		String string = intent.getExtras().getString(Intent.EXTRA_TEXT);
		stringArr = string.getBytes();

		// The file name is the current local time as yyyyMMddHHmmss plus .txt, placed in the
		// download directory.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		String nowTime = formatter.format(date);
		String filePath = AppPreferences.getDownloadDir()
				+ "/" + nowTime
				+ ".txt";

		File file = new File(filePath);
		if (!file.exists()) {
			try {
				// A failed create is only printed; the write below reports its own error and the
				// path is still returned.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(filePath);
			fos.write(stringArr);
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filePath;
	}

	private void openTransferPage() {
		AuthCompInstaller authCompInstaller = new AuthCompInstaller(activity);
		authCompInstaller.ensureAuthComp();
	}

	/**
	 * 处理分享
	 */
	public final void handleIntent() {
		boolean isContentShare = false;
		if (intent != null
				&& intent.getAction() != null
				&& (intent.getAction().equals(Intent.ACTION_SEND) || intent
						.getAction().equals(Intent.ACTION_SEND_MULTIPLE))) {
			isContentShare = true;
		}

		if (!isContentShare) {
			openTransferPage();
		} else {
			if (intent.getBooleanExtra("isLinkShare", false)) {
				Toast.makeText(
						activity,
						activity.getResources().getString(
								R.string.not_share_self), Toast.LENGTH_SHORT)
						.show();
				activity.finish();
			} else {
				boolean isLogin = false;
				// A non-null transfer manager is taken as the logged-in state.
				if (ZteCloudDiskApplication.getInstance().getTransferManager() != null) {
					isLogin = true;
				}

				if (isLogin) {
					final Intent tempIntent = this.intent;
					// handle intent from ContentShare
					selectedFiles = new ArrayList();
					if (tempIntent.getAction().equals(
							Intent.ACTION_SEND)) {
						Uri contentFileUri = (Uri) tempIntent.getExtras().get(
								Intent.EXTRA_STREAM);
						String filePath = null;
						if (contentFileUri != null) {
							filePath = getFilePath(contentFileUri);
						} else if (tempIntent.getType().equals(
								"text/plain")) {
							filePath = saveTextToFile(tempIntent);
						}
						if (filePath != null) {
							selectedFiles.add(filePath);
						}
					} else if (tempIntent.getAction().equals(
							Intent.ACTION_SEND_MULTIPLE)) {
						selectedFiles = getStreamPaths(tempIntent);
					}
					// An empty list covers unresolved URIs and unsupported types alike.
					if (selectedFiles.size() <= 0) {
						Toast.makeText(
								activity,
								activity.getResources().getString(
										R.string.unsupport_current_do),
								Toast.LENGTH_SHORT).show();
						activity.finish();
					} else {
						// Offline, the activity finishes without a message.
						if (!CloudDiskUtils.isNetworkConnected()) {
							activity.finish();
						} else {
							// The folder request runs off the main thread; its result returns
							// through handler.
							new Thread(new ShareUploadRunnable(this)).start();
						}
					}
				} else {
					// When not logged in, the intent is parked on the application object before
					// the installer flow starts.
					ZteCloudDiskApplication.getInstance().setIntent(intent);
					openTransferPage();
				}
			}
		}
	}
}
