/*
 * Uploads a local file or directory tree to a remote PCS path, keeping progress in the task
 * database so a stopped run can resume. run walks a growing list of FileEntry items: directories
 * are expanded into children and saved through TaskDbManager, and empty ones are created remotely.
 * Files go either to FileSliceUploadClient (fresh files of at least SLICE_SIZE), one POST
 * (uploadSmallFile) or a series of temporary pieces merged by createSuperFile. md5List is shared
 * state: restored from data2, appended per piece, persisted by reportProgress, and cleared when a
 * file starts fresh or completes. data3 holds the ondup string sent with every upload request.
 */
package com.baidu.download;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.baidu.download.task.TaskCallback;
import com.baidu.download.task.TaskDbManager;

/**
 * 文件或文件夹上传
 */
public final class PcsFileUploader extends TransferTask { 
	/**
	 * Block identifiers returned for each uploaded piece of the current file, kept in upload order
	 * because createSuperFile merges them in list order.
	 */
	private List md5List;
	private OnDupMode onDupMode;
	/**
	 * Set per file in run from the file length, then possibly enlarged inside uploadInPiece.
	 */
	private int maxPieceSize;

	/**
	 * Rebuilds a saved task: data2 carries the "|"-joined piece md5s, data3 the dup mode, data1
	 * the saved progress value.
	 */
	public PcsFileUploader(Cursor cursor) {
		super(cursor);
		md5List = new ArrayList();
		onDupMode = null;
		maxPieceSize = 0x4b000;
		setFileName(FileUtils.getFileName(url));
		if(data2!=null && !data2.equalsIgnoreCase("")){
			PcsLog.info("BaiduPCSFileUpload", (new StringBuilder()).append("data2----").append(data2).toString());
			// split takes a regex, so the pipe must be escaped; trimmed pieces of two characters
			// or fewer are dropped.
			String subs[] = data2.split("\\|");
			for(int i=0;i<subs.length;i++){
				String tempStr = subs[i].trim();
				if(!tempStr.equalsIgnoreCase("") && tempStr.length()>2){
					md5List.add(tempStr);
				}
			}
		}
		type = 2;
		applyOnDupMode();
		// An unparsable data1 becomes -1, so no item is skipped in run, not even the root with id
		// 0.
		if (!TextUtils.isEmpty(data1))
			try {
				setProgress(Long.parseLong(data1));
			} catch (Exception e) {
				setProgress(-1L);
			}
	}

	/**
	 * Creates a new task; trailing slashes are removed so later joins such as this.path + subpath
	 * don't double them, e.g. "/sdcard/a/" becomes "/sdcard/a".
	 */
	public PcsFileUploader(String localPath, String remoteDir,TaskCallback listener) {
		super(localPath, remoteDir);
		md5List = new ArrayList();
		onDupMode = null;
		maxPieceSize = 0x4b000;
		if (localPath != null && localPath.endsWith("/")) {
			this.url = localPath.substring(0, localPath.length() - 1);
		}
		if (remoteDir != null && remoteDir.endsWith("/")) {
			this.path = remoteDir.substring(0, remoteDir.length() - 1);
		}
		this.listener = listener;
		type = 2;
		// "-1" matches the progress the cursor constructor falls back to, meaning nothing is done
		// yet.
		data1 = "-1";
	}

	/**
	 * 根据一级目录获取文件属性
	 */
	private PcsFileEntry buildFileEntry() {
		// Any exception leaves the entry with its default flags and size, and it is still
		// returned.
		PcsFileEntry entry = new PcsFileEntry();
		try {
			entry.path = url;
			File file = new File(url);
			if (file.isDirectory()) {
				entry.isDirectory = true;
				entry.size = calculateDirectorySize(url);
			} else {
				entry.isDirectory = false;
				entry.size = file.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entry;
	}
	
	/**
	 * The chosen mode's string is stored in data3, which is also what buildUploadRequest and
	 * createSuperFile send as ondup.
	 */
	public final void setOnDupMode(OnDupMode o) {
		setDupMode(o);
		data3 = ondupValue;
		applyOnDupMode();
	}

	/**
	 * Only "overwrite" and "newcopy" map to a mode; any other string clears it, and a null data3
	 * leaves the current mode untouched.
	 */
	private void applyOnDupMode() {
		if (data3 != null)
			if (data3.equals("overwrite")) {
				onDupMode = OnDupMode.overWrite;
			} else if (data3.equals("newcopy")) {
				onDupMode = OnDupMode.rename;
			} else {
				onDupMode = null;
			}
	}

	@Override
	public final void run() {		
		// the end of the run is only logged once the task got past the initial stop check
		boolean started = false;
		// The lock is held for the whole run and released in finally, so two runs of the same task
		// cannot interleave.
		try{
			lock.lock();
			done = false;
			if (isStopped()) {
				return;
			}
			started = true;
			PcsLog.info("BaiduPCSFileUpload", "FileUploadTask----run start");
			startOffset = offset;
			// A task already in state 110 only reports full progress and finishes with code 0.
			if (state == 110) {
				notifyProgress(size, size);
				finish(0, null);
				return;
			}
  
			//updatestate
			updateState(104);
			finish(0, "task begin running");
			PcsStatus updateResult = new PcsStatus();
  
			updateSlashIndex(url);
  
			// Items saved by an earlier run are loaded first; only when none exist is the root
			// entry built from disk.
			if(items.size()<=0){
				items = queryBlocks(2);
				if (isStopped()) {
					return;
				}
			}
			if(items.size()<=0){
				//get one file nodes based on directory
				PcsFileEntry rootEntry = buildFileEntry();
				if (isStopped()) {
					return;
				}
				// update size
				if(this.size <= 0L){
					if(rootEntry.size > 0L)
						saveSize(rootEntry.size);
					notifyProgress(0L, this.size);
				}
				items.add(0, new FileEntry(0L, url, rootEntry.isDirectory, size, offset));
			}
			// startOffset is the byte count already counted for the task; each file's progress is
			// added to it.
			startOffset = getOffset();
			String filepath = "";
			int index = 0;
			// items grows while it is walked, since directories append their children, giving a
			// breadth-first upload; index only moves on after success or skip, and any failure
			// breaks out.
			while(index < items.size() && !isStopped()){
				FileEntry fileEntry = (FileEntry) items.get(index);
				if(fileEntry == null){
					updateResult.errorCode = 0;
					index++;
	  				continue;
				}else if(fileEntry.id <= getProgress()){
					updateResult.errorCode = 0;
					index++;
	  				continue;
				}else{
					filepath = fileEntry.path;
					if(fileEntry.isDirectory){ //文件夹
	  					List subentries = listFiles(fileEntry.path);
	  					if(subentries != null && subentries.size()>0){
	  						// Children are saved with the task before being appended, then each is
	  						// handled later in this same loop.
	  						TaskDbManager.insertSubfileTasks(this.context, this, subentries);
	  						for(int i=0; i<subentries.size(); i++){
	  							FileEntry subEntry = (FileEntry)subentries.get(i);
	  							if(subEntry != null){
	  								items.add(subEntry);
	  							}
	  						}
	  					}else{
	  						// Empty directory: the remote path is this.path followed by the local
	  						// path from slashIndex on, and it is always created with overWrite
	  						// regardless of the task's mode.
	  						String destpath = this.path + fileEntry.path.substring(slashIndex);
	  						MakeDirectoryRequest makedirrequest = new MakeDirectoryRequest();
	  		  				makedirrequest.setAccessToken(this.getRequestToken());
	  		  				makedirrequest.setOnDupMode(OnDupMode.overWrite);
	  		  				updateResult = makedirrequest.createDir(destpath).status;
	  		  				if(updateResult.errorCode != 0){
	  		  					subentries.clear();
	  		  					break;
	  		  				}else{
	  		  					subentries.clear();
	  		  					saveStatus(fileEntry.id, "data1");
	  		  					updateResult.errorCode = 0;
	  		  					index++;
	  		  					continue;
	  		  				}
	  					}
	  					subentries.clear();
	  					saveStatus(fileEntry.id, "data1");
	  					updateResult.errorCode = 0;
	  					index++;
	  				}else{
	  					// When the item is the root itself, the task is a single file, so the
	  					// destination is this.path as given and per-file status is not saved
	  					// below.
	  					if(fileEntry.path.equals(this.url)){
	  						this.resumable = false;
	  					}
						updateResult = new PcsStatus();
						String destpath = this.path + fileEntry.path.substring(slashIndex);
						if(!this.resumable){
							destpath = this.path;
						}
						startOffset = getOffset();
						
						// A file not started yet must not reuse md5s left from another file.
						if(fileEntry.uploaded<=0L){
							md5List.clear();
						}
						// break upload jumps straight to the result handling after this block,
						// skipping the generic upload path.
						upload: {
							if(fileEntry.uploaded<=0L && fileEntry.size>=FileSliceUploadClient.SLICE_SIZE){//large files
								if (isStopped())
								    break upload;
								String fromFile = fileEntry.path;
								updateResult = new PcsStatus();
								if(!TextUtils.isEmpty(fromFile) && !TextUtils.isEmpty(destpath)){
									FileSliceUploadClient fileSliceUploadClient = new FileSliceUploadClient(this.getRequestToken());
									fileSliceUploadClient.setOnDupMode(onDupMode);
									UploadResult uploadResult = fileSliceUploadClient.upload(fromFile, destpath);
									updateResult.errorCode = uploadResult.status.errorCode;
									updateResult.message = uploadResult.status.message;
								}
								if (isStopped())
									break upload;
								if (updateResult.errorCode == 0) {
								    // Progress adds the bytes sent now to startOffset, e.g. a 10
								    // MB fresh file with a 4 MB startOffset reports 14 MB.
								    saveProgress(taskId, fileEntry.size - fileEntry.uploaded + startOffset, fileEntry.id, fileEntry.size);
								    notifyProgress(fileEntry.size - fileEntry.uploaded + startOffset, size);
								    fileEntry.uploaded = fileEntry.size;
								    break upload;
								}
								// On 31061 the remote file's block list is compared with the local
								// md5s; a match counts as success. Other errors, with the task not
								// stopped, fall through to the generic upload below.
								if (updateResult.errorCode == 31061) {
								    if (checkRemoteBlockList(md5List, fileEntry.path, destpath)) {
								        saveProgress(taskId, fileEntry.size - fileEntry.uploaded + startOffset, fileEntry.id, fileEntry.size);
								        notifyProgress(fileEntry.size - fileEntry.uploaded + startOffset, size);
								        fileEntry.uploaded = fileEntry.size;
								        updateResult.errorCode = 0;
								    }
								    break upload;
								}
							}
							String fromFile = fileEntry.path;
							long fileLength = fileEntry.size;
							PcsLog.info("BaiduPCSFileUpload", (new StringBuilder()).append("upload--").append(fromFile).append(" ").append(destpath).toString());
							updateResult = new PcsStatus();
							if (fromFile != null && destpath != null) {
								if (new File(fromFile).exists()) {
									// Piece size by length: up to 1 MiB gives 307200 bytes, up to
									// 5 MiB gives 512000, larger gives 1048576. A 200 KB file is
									// smaller than its piece and goes as one POST; a 700 KB
									// (716800-byte) file is uploaded in pieces.
									if (fileLength <= 0x100000L) {
										maxPieceSize = 0x4b000;
									} else if (fileLength <= 5242880L) {
										maxPieceSize = 0x7d000;
									} else {
										maxPieceSize = 0x100000;
									}
									PcsLog.info("BaiduPCSFileUpload", (new StringBuilder()).append("length:").append(fileLength).append(" MaxPieceSize:").append(maxPieceSize).toString());
									if (maxPieceSize > fileLength) {
										updateResult = uploadSmallFile(fileEntry, destpath);
									} else {
										updateResult = uploadInPiece(fileEntry, destpath);
									}
								} else {
									PcsLog.info("BaiduPCSFileUpload", (new StringBuilder()).append("file not exist:").append(fromFile).toString());
									updateResult.errorCode = 31066;
									updateResult.message = "file not exist";
								}
							}
						}
  						// Success: for directory tasks the item's status is saved with data2
  						// cleared, so the next file starts with no md5s.
  						if(updateResult.errorCode==0){//一个文件传输完毕
  							if(resumable){
								saveStatusClearingData2(fileEntry.id, "data1");
								md5List.clear();
  							}
  							index++;
  							continue;
  						}else if(updateResult.errorCode == 31066 && fileEntry.uploaded<=0L && resumable){
							PcsLog.warn("BaiduPCSFileUpload", (new StringBuilder()).append("The file ").append(fileEntry.path).append(" not exist").toString());
							updateResult.errorCode = 0;
							updateResult.message = null;
							index++;
							continue;
  						}
  						break;
  					}
				}
			}
			// The task succeeds only if every item was consumed and the last result was 0; an
			// error message is extended with the path of the failing file.
			if(!isStopped()){
				if(index == items.size() && updateResult.errorCode == 0){
	    			updateState(110);
	    			notifyProgress(size, size);
				}else{
					updateState(106);
				}
				if(updateResult.errorCode != 0){
					updateResult.message = (new StringBuilder())
							.append(updateResult.message).append("-failed_file_path:")
							.append(filepath).toString();
				}	
				finish(updateResult.errorCode, updateResult.message);
			}
		}catch(Exception e){
			// any other error fails a running task, so its caller hears of it
			if (!isStopped() && state != 110) {
				updateState(106);
				finish(-1, String.valueOf(e));
			}
		}finally{
			// Runs on every exit, including the early returns, so the counter and lock are always
			// released.
			startCount.getAndDecrement();
			done = false;
			lock.unlock();
			if (started) {
				PcsLog.info("BaiduPCSFileUpload", "FileUploadTask----run end");
			}
		}
	}

	/**
	 * Returns true when the remote file at destPath has the same block list as blocklist. The
	 * remote string loses its first and last character, then each comma-separated entry loses its
	 * own first and last character before comparison, e.g. ["a","b"] yields a then b. All entries
	 * before the last must match in order, and the remaining text must equal the last local entry.
	 */
	private boolean checkRemoteBlockList(List blocklist,String fromfile,String destPath) {
		if (blocklist == null || fromfile == null || destPath == null) {
			return false;
		}
		FileMeta ms = new FileMeta();
		ms.setAccessToken(this.getRequestToken());
		if (isStopped()) {
			return false;
		}
		FileMetaInfo fmi = ms.getMeta(destPath, false);
		if (isStopped()) {
			return false;
		}
		if (fmi == null || fmi.status.errorCode != 0 || fmi.fileInfo == null) {
			return false;
		}
		String md5s = fmi.fileInfo.blockList;
		if (md5s != null) {
			md5s = md5s.substring(1, md5s.length() - 1);
		}
		int length = blocklist.size();
		int index = 0;
		// With no local md5s, the whole-file MD5 is computed and added to the caller's list, so it
		// compares against a single-block remote list.
		if (length <= 0) {
			String localmd5 = FileUtils.getFileMd5(fromfile);
			if (localmd5 != null) {
				blocklist.add(localmd5);
				length = blocklist.size();
			}
		}
		// For a one-entry list no comma exists, so the loop ends at once with index 0 and only the
		// tail comparison runs.
		while (index < length && md5s != null) {
			int pos = md5s.indexOf(",");
			if (pos < 0) {
				break;
			}
			String cur = md5s.substring(0, pos);
			if (cur != null) {
				cur = cur.substring(1, cur.length() - 1);
			}
			md5s = md5s.substring(pos+1);
			if (!((String) blocklist.get(index)).equals(cur)) {
				break;
			}
			index++;
		}
		// A remote list with more or fewer entries than blocklist leaves index away from length -
		// 1 and gives false.
		if (index == length - 1 && md5s != null) {
			if (md5s != null) {
				md5s = md5s.substring(1, md5s.length() - 1);
			}
			if (((String) blocklist.get(index)).equals(md5s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the whole file into one buffer sized from the entry and POSTs it directly to
	 * remotepath, naming the part after the last path segment, e.g. "/apps/x/a.jpg" gives "a.jpg".
	 */
	private PcsStatus uploadSmallFile(FileEntry fileentry,
			String remotepath) {
		RandomAccessFile raf = null;
		PcsStatus uploadresult = new PcsStatus();
		HttpClient client = null;
		try {
			// An entry already fully sent returns success, and the finally block still records its
			// progress.
			if (fileentry.uploaded >= fileentry.size && fileentry.size > 0) {
				uploadresult.errorCode = 0;
				return uploadresult;
			} else {
				File file = new File(fileentry.path);
				raf = new RandomAccessFile(file, "r");
				byte[] buff = new byte[(int) fileentry.size];
				raf.readFully(buff);
				String fileName = remotepath;
				int index = remotepath.lastIndexOf("/");
				if (index != -1)
					fileName = remotepath.substring(index + 1,
							remotepath.length());
				client = createHttpClient();
				HttpPost httppost = buildUploadRequest(remotepath);
				uploadresult = uploadBlock(buff, fileName, httppost, client).status;
				if (!isStopped() && uploadresult.errorCode == 31061
						&& checkRemoteBlockList(md5List, fileentry.path, remotepath)) {
					uploadresult.errorCode = 0;
					uploadresult.message = null;
				}
			}
		} catch (FileNotFoundException e) {
			uploadresult.message = e.getMessage();
		} catch (IOException e1) {
			uploadresult.message = e1.getMessage();
		} finally {
			closeQuietly(raf);
			// Progress is saved and the entry marked complete only on code 0, including the early
			// success return above.
			if (uploadresult.errorCode == 0) {
				saveProgress(this.taskId, fileentry.size + startOffset,
						fileentry.id, fileentry.size);
				fileentry.uploaded = fileentry.size;
				if (!isStopped()) {
					notifyProgress(fileentry.size + startOffset, this.size);
				}
			}
		}
		return uploadresult;
	}

	/**
	 * 上传分割文件，生成一个完整文件
	 * @param blocklist 分割文件的标识
	 * @param fromFile 本地要上传的文件
	 * @param remotepath 上传路径
	 * @return 上传结果
	 */
	private PcsStatus createSuperFile(List blocklist,String fromFile , String remotepath) {
		HttpPost httppost = null;
		List postparams = null;
		HttpEntity httpentity = null;
		PcsStatus uploadresult = new PcsStatus();
		if (blocklist == null || blocklist.size() <= 0 || remotepath == null
				|| remotepath.length() <= 0)
			return uploadresult;
		postparams = new ArrayList();
		postparams.add(new BasicNameValuePair("method", "createsuperfile"));
		postparams.add(new BasicNameValuePair("access_token",this.getRequestToken()));
		postparams.add(new BasicNameValuePair("path", remotepath));
		if (data3 != null) {
			postparams.add(new BasicNameValuePair("ondup", data3));
		}
		String url = (new StringBuilder())
				.append(PCS_HOST + "/rest/2.0/pcs/file?")
				.append(buildQueryString(postparams)).toString();
		postparams = new ArrayList();
		JSONObject md5list = null;
		if (blocklist != null) {
			JSONArray list = new JSONArray(blocklist);
			Map map = new HashMap();
			map.put("block_list", list);
			md5list = new JSONObject(map);
			postparams.add(new BasicNameValuePair("param", md5list
					.toString()));
			PcsLog.info("BaiduPCSFileUpload", (new StringBuilder()).append("md5list----").append(md5list.toString()).toString());
		}
		httppost = new HttpPost(url);
		try {
			httpentity = new UrlEncodedFormEntity(postparams, charset);
			httppost.setEntity(httpentity);
			HttpResult httpresult = null;
			HttpClient client = createHttpClient();
			httpresult = executeRequest(httppost, client);
			if (httpresult != null && httpresult.response != null) {
				uploadresult = parseUploadResult(httpresult.response).status;
			} else {
				uploadresult.errorCode = 39008;
				uploadresult.message = "server respomse null";
			}
			// 31061 is accepted as success when the remote block list equals the one just sent.
			if (uploadresult.errorCode == 31061) {
				if (checkRemoteBlockList(blocklist, fromFile, remotepath)) {
					uploadresult.errorCode = 0;
					uploadresult.message = null;
				}
			}
		} catch (UnsupportedEncodingException e) {
			uploadresult.message = e.getMessage();
		}
		return uploadresult;
	}

	/**
	 * 分块上传切片文件
	 * @param fileentry 文件信息
	 * @param destpath 上传路径
	 */
	private PcsStatus uploadInPiece(FileEntry fileentry, String destpath) {
		PcsStatus result = new PcsStatus();
		HttpPost postrequest = null;
		HttpClient client = null;
		long lastprogress = 0L;
		boolean uploadres = true;
		byte[] buff = null;
		long start = 0L;
		if (fileentry.uploaded >= fileentry.size && fileentry.size > 0) {
			result.errorCode = 0;
			uploadres = true;
		} else {
			// Without saved md5s earlier pieces cannot be merged, so the file restarts at 0 and
			// startOffset drops by the bytes counted before, keeping progress from double
			// counting.
			if(md5List.size()<=0){
				startOffset -= fileentry.uploaded;
				fileentry.uploaded = 0L;
			}
			start = fileentry.uploaded;
			File file = new File(fileentry.path);
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				long end = fileentry.size;
				PcsLog.info("BaiduPCSFileUpload", (new StringBuilder())
						.append("upload from last stop").append(" ").append(
								start).append(" ").append(end).toString());
				// enlarge the piece size while the file would need more than 1024 pieces
				int bufSize = maxPieceSize;
				long bufLen = 1L;
				// Caps the piece count near 1024. For a 2 GiB file, 1048576 * 1024 is too small,
				// so bufLen climbs to 21 and pieces become 21 * 102400 = 2150400 bytes; a 6 MiB
				// file keeps its 1048576-byte pieces.
				for (; bufSize * 1024L < end;) {
					bufLen++;
					bufSize = (int) bufLen * 0x19000;
				}

				PcsLog.info("BaiduPCSFileUpload", (new StringBuilder())
						.append("maxSize:").append(bufSize).toString());
				buff = new byte[bufSize];
				// A null path makes every piece a tmpfile upload; the same request object is
				// reused, with uploadBlock replacing its body each time.
				postrequest = buildUploadRequest(null);
				client = createHttpClient();
				uploadres = false;
				while (!isStopped() && start < end) {
					if (!file.exists()) {
						result.errorCode = 31066;
						result.message = "file not exist";
						uploadres = false;
						break;
					}
					long pieceSize = bufSize;
					if (start + bufSize > end) {
						pieceSize = end - start;
					}
					// The last, shorter piece gets an exact-size buffer so no stale bytes from the
					// previous piece are sent.
					if (pieceSize < bufSize) {
						buff = new byte[(int) pieceSize];
					}
					raf.seek(start);
					int re = raf.read(buff);
					if (re < 0) {
						result.errorCode = 0;
						uploadres = true;
						break;
					}
					UploadResult uploadResut = uploadBlock(buff, "upload.tmp",
							postrequest, client);
					result = uploadResut.status;
					if (uploadResut == null || uploadResut.status.errorCode != 0) {
						uploadres = false;
						break;
					}
					PcsLog.info("BaiduPCSFileUpload", (new StringBuilder())
							.append("blockList:").append(uploadResut.fileInfo.blockList)
							.toString());
					// Each piece's md5 is appended in file order, the order createSuperFile needs.
					String md5 = uploadResut.fileInfo.blockList;
					if(md5 != null){
						md5 = md5.trim();
						if(!md5.equalsIgnoreCase("") && md5.length()>2){
							md5List.add(md5);
						}
					}
					start += pieceSize;
					// Progress and md5s are written to the database after every piece, so a stop
					// loses at most the piece in flight.
					reportProgress(start + startOffset, fileentry.id, fileentry.uploaded + start);//fileentry.uploaded为该任务上已经完成的值
					if (!isStopped()) {
						lastprogress = throttleProgress(lastprogress,start
								+ startOffset, size);
					} else {
						uploadres = false;
						break;
					}
				}
				if (start >= end) {
					uploadres = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result.message = e.getMessage();
				uploadres = false;
			} catch (IOException e1) {
				e1.printStackTrace();
				result.message = e1.getMessage();
				uploadres = false;
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
				// Records how far the file got, so a later run resumes from here together with the
				// saved md5s.
				fileentry.uploaded = start;
			}
		}
		// The merge runs only when every piece succeeded and the task was not stopped.
		if (result.errorCode == 0 && uploadres && !isStopped()) {
			result = createSuperFile(md5List, fileentry.path, destpath);
		}
		return result;
	}
	
	/**
	 * Stores the task offset and, unless database writes are disabled, saves it with the item's
	 * offset; md5s are joined with "|", e.g. [m1, m2] becomes "m1|m2" after the trailing pipe is
	 * cut.
	 */
	private void reportProgress(long progress, long id, long offset) {
		this.offset = progress;
		if (!dbWriteDisabled) {
			StringBuffer sb = new StringBuffer();
			if (md5List.size() > 0) {
				for (Iterator iter_md5list = md5List.iterator(); iter_md5list
						.hasNext();) {
					String cur = (String) iter_md5list.next();
					sb.append(cur);
					sb.append("|");
				}

				String data2 = sb.substring(0, sb.length() - 1);
				PcsLog.info("BaiduPCSFileUpload", (new StringBuilder())
						.append("md5list----").append(data2).toString());
				TaskDbManager.updateTaskAndSubfileOffsetData(context,
						taskId, progress, data2, id, offset);
			} else {
				TaskDbManager.updateTaskAndSubfileOffset(context,
						taskId, progress, id, offset);
			}
		}
	}
	
	/**
	 * 上传数据块
	 */
	private UploadResult uploadBlock(byte[] fileBlock,String filename, HttpPost httppost, HttpClient client) {
		UploadResult uploadresult = new UploadResult();
		if (httppost != null) {
			HttpResult httpresult = null;
			MultipartEntity multientity = new MultipartEntity();
			ByteArrayBody bodypart = new ByteArrayBody(fileBlock, filename);
			multientity.addPart("uploadedfile", bodypart);
			httppost.setEntity(multientity);
			httpresult = executeRequest(httppost, client);
			if (httpresult != null && httpresult.response != null) {
				uploadresult = parseUploadResult(httpresult.response);
			} else {
				uploadresult.status.errorCode = 39008;
				uploadresult.status.message = "server respomse null";
			}
			// With no response body the account info is fetched and its status, when it failed,
			// replaces the 39008 error, so the caller sees the account's error code.
			if (httpresult == null || httpresult.response == null) {
				ServerRequestHelper srhelper = new ServerRequestHelper();
				srhelper.setAccessToken(this.getRequestToken());
				AccountInfoResult accountInfoResult = srhelper.getAccountInfo();
				if (accountInfoResult != null && accountInfoResult.status.errorCode != 0) {
					uploadresult.status = accountInfoResult.status;
				}
			}
		}
		return uploadresult;
	}
	

	/**
	 * With a remote path the data is stored at that path; without one it is sent with
	 * type=tmpfile, as the pieces merged later are.
	 */
	private HttpPost buildUploadRequest(String remotePath) {
        List postparams = new ArrayList();
        postparams.add(new BasicNameValuePair("method", "upload"));
        postparams.add(new BasicNameValuePair("access_token", getRequestToken()));
        if (remotePath != null && remotePath.length() > 0)
            postparams.add(new BasicNameValuePair("path", remotePath));
        else
            postparams.add(new BasicNameValuePair("type", "tmpfile"));
        if (data3 != null)
            postparams.add(new BasicNameValuePair("ondup", data3));
        String url = (new StringBuilder()).append(PCS_HOST + "/rest/2.0/pcs/file?").append(buildQueryString(postparams)).toString();
        HttpPost httppost = null;
        if (url != null && url.length() > 0)
            httppost = new HttpPost(url);
        return httppost;
    }
	
	/**
	 * 获取文件夹上的文件项
	 */
	private static List listFiles(String localPath) {
		List entries = new ArrayList();
		try {
			if (TextUtils.isEmpty(localPath)) {
				return entries;
			}
			File dir = new File(localPath);
			if (dir.isDirectory()) {
				String subfiles[] = dir.list();
				if (subfiles != null && subfiles.length > 0) {
					for (int j = 0; j < subfiles.length; j++) {
						String subfile = localPath + "/" + subfiles[j];
						File file = new File(subfile);
						FileEntry entry = new FileEntry(0L, subfile,
								file.isDirectory(), file.length(), 0L);
						entries.add(entry);
					}
				}
			}
		} catch (Exception e) {
		}
		return entries;
	}

	
	/**
	 * Recursively sums file lengths under a directory; a plain file gives its own length, and a
	 * directory that cannot be listed adds 0.
	 */
	private long calculateDirectorySize(String localpath){
		long size = 0; 
		File file = new File(localpath);
		if(file.isDirectory()){
			String files[] = file.list();
			if(files != null && files.length>0){
				for(int i=files.length-1;i>=0;i--){
					String subpath = localpath + "/" + files[i];
                    File subfile = new File(subpath);
					if(subfile.isDirectory()){
                        size += calculateDirectorySize(subpath);
                    } 
                    else{
                        size += subfile.length();
                    }
				}
			}
		}else{
			size += file.length();
		}
		return size;
	}
}
