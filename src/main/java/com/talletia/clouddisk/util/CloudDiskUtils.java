/*
 * Static helpers shared by the cloud disk screens. They build remote paths under "/apps/zte" and
 * local cache and thumbnail paths under the download directory from AppPreferences. They format
 * sizes and dates, and pick list icons and media types by file extension. Storage and network
 * checks chain together: isStorageReady checks the SD card and download directory, then calls
 * isNetworkUsable, which may call isNetworkConnected. Each failing step shows a toast. Several
 * helpers read directory listings that the application singleton caches per key, expecting
 * PcsFileEntry items.
 */
package com.talletia.clouddisk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.baidu.download.PcsFileEntry;
import com.baidu.download.MediaType;
import com.baidu.download.TransferTask;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.StoragePaths;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.FileEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class CloudDiskUtils
{
  /**
   * Appends a localized folder name to "/apps/zte/". isNotSpecialFolder compares paths against
   * exactly these strings.
   */
  public static String buildAppPath(int resId)
  {
    return "/apps/zte/" + ZteCloudDiskApplication.getInstance().getResources().getString(resId);
  }

  /**
   * Depth-first delete: a directory's children are removed before the directory itself, since
   * File.delete fails on a non-empty directory. A path that does not exist is left alone.
   */
  public static void deleteRecursive(File file)
  {
    if (file.exists())
    {
      if (file.isFile())
      {
        file.delete();
        return;
      }
      File[] arrayOfFile = file.listFiles();
      int i = 0;
      while (i < arrayOfFile.length)
      {
        deleteRecursive(arrayOfFile[i]);
        i++;
      }
      file.delete();
    }
  }

  /**
   * Saves path as the download directory only when it already exists and is writable, or when
   * mkdirs creates it. An existing but read-only directory makes mkdirs return false, so the
   * method returns false without saving.
   */
  public static boolean ensureDirectory(String path)
  {
    File localFile = new File(path);
    if ((localFile.exists()) && (localFile.canWrite()))
    {
      AppPreferences.setDownloadDir(path);
      return true;
    }
    if (localFile.mkdirs())
    {
      AppPreferences.setDownloadDir(path);
      return true;
    }
    return false;
  }

  /**
   * Uses a new formatter on each call, with the default locale and time zone. For example, a time
   * value gives "2000-01-02 03:04"-style text down to minutes.
   */
  public static String formatDate(long time)
  {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
  }

  /**
   * Picks the largest unit that keeps the value at 1 or above, using 1024-based thresholds. For
   * example, 512 gives "512.0B", 1536 gives "1.5K", and 3145728 gives "3.0M".
   */
  public static String formatSize(long size)
  {
    // Zero is special-cased as "0K" rather than going through the byte branch.
    if (size == 0L)
      return "0K";
    String result;
    // "#.0" always prints one decimal place, so whole values still end in ".0".
    DecimalFormat localDecimalFormat = new DecimalFormat("#.0");
    if (size < 1024L)
    {
      String value = localDecimalFormat.format((double) size);
      result = value + "B";
    }
    else if (size < 1048576L)
    {
      String value = localDecimalFormat.format(size / 1024.0);
      result = value + "K";
    }
    else if (size < 1073741824L)
    {
      String value = localDecimalFormat.format(size / 1048576.0);
      result = value + "M";
    }
    else
    {
      String value = localDecimalFormat.format(size / 1073741824.0);
      result = value + "G";
    }
    return result;
  }

  /**
   * Returns a fresh builder on each call, so callers can append to it without affecting other
   * callers.
   */
  public static StringBuilder getCacheDirPath()
  {
    StringBuilder localStringBuilder = new StringBuilder(AppPreferences.getDownloadDir());
    localStringBuilder.append(File.separator).append(".cache");
    return localStringBuilder;
  }

  /**
   * With download directory D and name "abc", this gives D/.cache/abc.jpg.
   */
  public static String getCacheImagePath(String name)
  {
    StringBuilder localStringBuilder = getCacheDirPath();
    String separator = File.separator;
    String path = localStringBuilder.append(separator).append(name).append(".jpg").toString();
    return path;
  }

  /**
   * Tries the groups in a fixed order: images, office and text, audio, video, then apk/vcf. Each
   * group is tried only if the earlier ones left -1. Matching is by lowercase suffix, so case does
   * not matter.
   */
  public static int getFileIcon(String fileName)
  {
    String str1 = fileName.toLowerCase();
    int i;
    if (str1.endsWith(".gif"))
      i = R.drawable.ic_img_gif_list;
    else if (str1.endsWith(".jpg"))
      i = R.drawable.ic_img_jpg_list;
    else if (str1.endsWith(".png"))
      i = R.drawable.ic_img_png_list;
    else if (str1.endsWith(".jpeg"))
      i = R.drawable.ic_img_jpeg_list;
    else if (str1.endsWith(".bmp"))
      i = R.drawable.ic_img_bmp_list;
    else
      i = -1;
    if (i == -1)
    {
      String str2 = str1.toLowerCase();
      if ((str2.endsWith(".doc")) || (str2.endsWith(".docx")))
        i = R.drawable.ic_office_doc_list;
      else if (str2.endsWith(".pdf"))
        i = R.drawable.ic_office_pdf_list;
      else if ((str2.endsWith(".ppt")) || (str2.endsWith(".pptx")))
        i = R.drawable.ic_office_ppt_list;
      else if ((str2.endsWith(".xls")) || (str2.endsWith(".xlsx")))
        i = R.drawable.ic_office_xls_list;
      else if (str2.endsWith(".txt"))
        i = R.drawable.ic_txt_list;
      else
        i = -1;
      if (i == -1)
      {
        if (str1.endsWith(".mp3"))
          i = R.drawable.ic_sound_mp3_list;
        else if (str1.endsWith(".3ga"))
          i = R.drawable.ic_sound_3ga_list;
        else if (str1.endsWith(".3gpp"))
          i = R.drawable.ic_sound_3gpp_list;
        else if (str1.endsWith(".awb"))
          i = R.drawable.ic_sound_awb_list;
        else if (str1.endsWith(".aac"))
          i = R.drawable.ic_sound_aac_list;
        else if (str1.endsWith(".mpeg"))
          i = R.drawable.ic_sound_mpeg_list;
        else if (str1.endsWith(".smf"))
          i = R.drawable.ic_sound_smf_list;
        else if (str1.endsWith(".wav"))
          i = R.drawable.ic_sound_wav_list;
        else if (str1.endsWith(".wma"))
          i = R.drawable.ic_sound_wma_list;
        else if (str1.endsWith(".xmf"))
          i = R.drawable.ic_sound_xmf_list;
        else
          i = -1;
        if (i == -1)
        {
          // The .asf, .dat, .flv, .swf and .mkv suffixes share the generic video icon instead of a
          // format-specific one.
          if (str1.endsWith(".3gp"))
            i = R.drawable.ic_video_3gp_list;
          else if (str1.endsWith(".avi"))
            i = R.drawable.ic_video_avi_list;
          else if (str1.endsWith(".mov"))
            i = R.drawable.ic_video_mov_list;
          else if (str1.endsWith(".mp4"))
            i = R.drawable.ic_video_mp4_list;
          else if (str1.endsWith(".mpg"))
            i = R.drawable.ic_video_mpg_list;
          else if (str1.endsWith(".rmvb"))
            i = R.drawable.ic_video_rmvb_list;
          else if (str1.endsWith(".wmv"))
            i = R.drawable.ic_video_wmv_list;
          else if ((!str1.endsWith(".asf")) && (!str1.endsWith(".dat")) && (!str1.endsWith(".flv")) && (!str1.endsWith(".swf")) && (!str1.endsWith(".mkv")))
            i = -1;
          else
            i = R.drawable.ic_video_list;
          if (i == -1)
          {
            if (str1.endsWith(".apk"))
              i = R.drawable.ic_app_apk_list;
            else if (str1.endsWith(".vcf"))
              i = R.drawable.ic_app_vcf_list;
            else
              i = -1;
            // Anything unmatched gets the plain text icon, so the method never returns -1.
            if (i == -1)
              i = R.drawable.ic_ascii_list;
          }
        }
      }
    }
    return i;
  }

  /**
   * Avoids a name clash with the cached listing for cacheKey. If any cached entry has the same
   * last path segment as remoteFile, the method tries "(1)", "(2)" and so on before the extension.
   * It stops at the first candidate that no cached path ends with. For example, with "/d/b.txt"
   * and "/d/b(1).txt" cached, "/x/b.txt" becomes "/x/b(2).txt".
   */
  public static String getUniqueFileName(String cacheKey, String remoteFile)
  {
    // With no cached list for the key, remoteFile is returned unchanged.
    List localList = ZteCloudDiskApplication.getInstance().getCachedList(cacheKey);
    if (localList != null)
    {
      Iterator localIterator = localList.iterator();
      String existingName;
      // Walks the list until a last segment matches. Running out of entries returns remoteFile
      // unchanged.
      do
      {
        if (!localIterator.hasNext())
          return remoteFile;
        PcsFileEntry localFileEntry = (PcsFileEntry)localIterator.next();
        existingName = localFileEntry.path.substring(1 + localFileEntry.path.lastIndexOf("/"), localFileEntry.path.length());
      }
      while (!remoteFile.substring(1 + remoteFile.lastIndexOf("/"), remoteFile.length()).equals(existingName));
      boolean searching = true;
      // Splits at the last dot. "archive.tar.gz" gives base "archive.tar" and extension "gz", so
      // the result is "archive.tar(1).gz". "notes" has no dot and becomes "notes(1)". ".cfg" has
      // its dot at index 0 and becomes "(1).cfg".
      int dotIndex = existingName.lastIndexOf(".");
      String extension;
      String baseName;
      if (dotIndex >= 0)
      {
        extension = existingName.substring(dotIndex + 1, existingName.length());
        baseName = existingName.substring(0, existingName.lastIndexOf("."));
      }
      else
      {
        baseName = existingName;
        extension = "";
      }
      String candidate = null;
      int j = 0;
      // Append "(n)" with increasing n until no cached entry ends with the candidate name
      while (searching)
      {
        if ((extension != null) && (!extension.equals("")))
        {
          j++;
          candidate = baseName + "(" + j + ")." + extension;
        }
        else
        {
          j++;
          candidate = baseName + "(" + j + ")";
        }
        int k = 0;
        // The endsWith test means any cached path ending in the candidate blocks it, including one
        // in another folder or with a longer name such as "ab(1).txt".
        while ((k < localList.size()) && (!((PcsFileEntry)localList.get(k)).path.endsWith(candidate)))
          k++;
        if (k == localList.size())
          searching = false;
      }
      // Only the last name is swapped; parent folder names stay as they are.
      remoteFile = remoteFile.substring(0, 1 + remoteFile.lastIndexOf("/")) + candidate;
    }
    return remoteFile;
  }

  /**
   * Keeps only the directory entries and returns their display names, in list order.
   */
  public static List getSelectedPaths(List entries)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = entries.iterator();
    while (localIterator.hasNext())
    {
      PcsFileEntry localFileEntry = (PcsFileEntry)localIterator.next();
      if (!localFileEntry.isDirectory)
        continue;
      localArrayList.add(getDisplayName(localFileEntry.path));
    }
    return localArrayList;
  }

  /**
   * Same layout as getCacheImagePath, but under the ".thumb" folder.
   */
  public static String getThumbImagePath(String name)
  {
    StringBuilder localStringBuilder = getThumbDirPath();
    String separator = File.separator;
    String path = localStringBuilder.append(separator).append(name).append(".jpg").toString();
    return path;
  }

  /**
   * Returns the first visible, listable, writable entry under the mount root whose name contains "sdcard",
   * or "" when none is found.
   */
  private static String findSdCardPath()
  {
	  // An unreadable mount root gives a null listing, which skips the loop and yields "".
	  File[] arrayOfFile = new File(StoragePaths.getMountRoot()).listFiles();
	    for (int i = 0; arrayOfFile != null && i < arrayOfFile.length; i++)
	    {
	      if (!arrayOfFile[i].getName().contains("sdcard"))
	        continue;
	      if (arrayOfFile[i].listFiles() == null)
	        continue;
	      if (!arrayOfFile[i].canWrite())
	        continue;
	      if (!arrayOfFile[i].exists())
	        continue;
	      if (arrayOfFile[i].isHidden())
	        continue;
	      return arrayOfFile[i].getPath();
	    }
    return "";
  }

  /**
   * Takes the first account of that type. With no such account, it returns the localized "unknown"
   * string.
   */
  public static String getAccountName()
  {
    Account[] arrayOfAccount = AccountManager.get(ZteCloudDiskApplication.getInstance()).getAccountsByType("org.zx.authenticator.ztecloud");
    if ((arrayOfAccount != null) && (arrayOfAccount.length > 0))
      return arrayOfAccount[0].name;
    return ZteCloudDiskApplication.getInstance().getResources().getString(R.string.unknown);
  }

  /**
   * Null or empty input gives "". The app root "/apps/zte" gives its localized label. Otherwise
   * the text after the last slash is returned, so "/a/b" gives "b" and "/a/" gives "". Input
   * without any slash also gives "".
   */
  public static String getDisplayName(String path)
  {
    String name = "";
    if ((path != null) && (!path.isEmpty()))
    {
      if (path.equals("/apps/zte"))
      {
        name = ZteCloudDiskApplication.getInstance().getResources().getString(R.string.app_root);
      }
      else
      {
        int slashIndex = path.lastIndexOf("/");
        if (slashIndex != -1)
          name = path.substring(slashIndex + 1);
      }
    }
    return name;
  }

  /**
   * Any type other than audio, video or image, including null, falls back to the plain text icon.
   */
  public static int getMediaTypeIcon(MediaType mediaType)
  {
    if (mediaType == MediaType.Media_Audio)
      return R.drawable.ic_sound_list;
    if (mediaType == MediaType.Media_Video)
      return R.drawable.ic_video_list;
    if (mediaType == MediaType.Media_Image)
      return R.drawable.ic_img_list;
    return R.drawable.ic_ascii_list;
  }

  /**
   * Returns a fresh builder each call: the download directory plus "/.thumb".
   */
  public static StringBuilder getThumbDirPath()
  {
    StringBuilder localStringBuilder = new StringBuilder(AppPreferences.getDownloadDir());
    localStringBuilder.append(File.separator).append(".thumb");
    return localStringBuilder;
  }

  /**
   * Returns true when some record has exactly dirPath as its path and a state other than 110. The
   * nested do-while loops skip records with a different path, then skip matching ones in state
   * 110.
   */
  public static boolean hasActiveTask(String dirPath, List records)
  {
    Iterator localIterator = records.iterator();
    while (true)
    {
       TransferTask tempTask;
      do
      {
        do
        {
          if (!localIterator.hasNext())
            return false;
           tempTask = (TransferTask)localIterator.next();
        }
        while (!tempTask.getPath().equals(dirPath));
      }
      while (tempTask.getState() == 110);
      return true;
    }
  }

  /**
   * Returns true as soon as any entry's path equals one of the three special folder paths. An
   * empty list gives false.
   */
  public static boolean hasSpecialFolder(List files)
  {
    Iterator localIterator = files.iterator();
    while (localIterator.hasNext())
    {
       PcsFileEntry localFileEntry = (PcsFileEntry)localIterator.next();
        String path = localFileEntry.path;
        boolean isNot = isNotSpecialFolder(path);
        if (!isNot)
          return true;
    }
    return false;
  }

  /**
   * Same checks as findSdCardPath; a mount root that cannot be listed gives false.
   */
  public static boolean hasExternalSdCard()
  {
    boolean result = true;
    File[] files = new File(StoragePaths.getMountRoot()).listFiles();
    for (int i = 0; files != null && i < files.length; i++)
    {
      if (!files[i].getName().contains("sdcard"))
        continue;
      if (files[i].listFiles() == null)
        continue;
      if ((files[i].exists()) && (files[i].canWrite()) && (!files[i].isHidden()))
        return result;
    }
    // Reached only when no entry under the mount root passed every check.
    result = false;
    return result;
  }

  /**
   * Exact string comparison, so a path with a trailing slash or different case is treated as not
   * special.
   */
  public static boolean isNotSpecialFolder(String path)
  {
    return (!path.equals(buildAppPath(R.string.my_received))) && (!path.equals(buildAppPath(R.string.my_notes))) && (!path.equals(buildAppPath(R.string.my_albums)));
  }

  /**
   * Needs an external SD card first, and then a writable download directory. A failure at either
   * step shows the no-SD-card toast and returns false without checking the network.
   */
  public static boolean isStorageReady()
  {
    boolean ready = true;
    if (hasExternalSdCard())
    {
      String downloadDir = AppPreferences.getDownloadDir();
      boolean canWrite;
      // With no saved download directory, ensureDirectory creates the default local root and also
      // stores it as the download directory.
      if (downloadDir != null)
      {
        File localFile = new File(downloadDir);
        // The mkdirs result is ignored; canWrite alone decides whether the directory is usable.
        if (!localFile.exists())
          localFile.mkdirs();
        canWrite = localFile.canWrite();
      }
      else
      {
        canWrite = ensureDirectory(StoragePaths.localRootPath);
      }
      if (!canWrite)
      {
        Toast loadToast = Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG);
        loadToast.show();
        ready = false;
      }
    }
    else
    {
      Toast loadToast = Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG);
      loadToast.show();
      ready = false;
    }
    // Storage being ready is not enough on its own; the network rule from isNetworkUsable must
    // also pass.
    return ready ? isNetworkUsable() : false;
  }

  /**
   * Shows a short toast when neither Wi-Fi nor mobile data is connected. Returns true when at
   * least one of them is.
   */
  public static boolean isNetworkConnected()
  {
    ConnectivityManager localConnectivityManager = (ConnectivityManager)ZteCloudDiskApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A device without one of these networks returns null, which counts as not connected.
    NetworkInfo wifiInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
    NetworkInfo mobileInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
    if ((wifiState != NetworkInfo.State.CONNECTED) && (mobileState != NetworkInfo.State.CONNECTED))
    {
      Toast loadToast =  Toast.makeText(ZteCloudDiskApplication.getInstance(), ZteCloudDiskApplication.getInstance().getResources().getString(R.string.check_net_connect), Toast.LENGTH_SHORT);
      loadToast.show();
    }
    boolean summaryConnected = false;
    if (wifiState != NetworkInfo.State.CONNECTED)
    {
      boolean mobileConnected = mobileState == NetworkInfo.State.CONNECTED;
      if (!mobileConnected)
      {
        return summaryConnected;
      }
    }
    summaryConnected = true;
    return summaryConnected;
  }

  /**
   * When the Wi-Fi-only preference is on, only the application's Wi-Fi check counts, and mobile
   * data is not considered. Otherwise it falls back to isNetworkConnected, which has its own
   * toast.
   */
  public static boolean isNetworkUsable()
  {
    boolean action = true;
    if (AppPreferences.isNetByWifiOnly()) {
      if (!ZteCloudDiskApplication.getInstance().isWifiConnected())
      {
        String msg = ZteCloudDiskApplication.getInstance().getString(R.string.wifi_disconnected);
        Toast loadToast =  Toast.makeText(ZteCloudDiskApplication.getInstance(), msg, Toast.LENGTH_LONG);
        loadToast.show();
        action = false;
      }
    }
    else {
      action = isNetworkConnected();
    }
    return action;
  }

  /**
   * "/a/b" gives "/a" and "/a" gives "". A path with no slash makes substring(0, -1) throw
   * StringIndexOutOfBoundsException.
   */
  public static String getParentPath(String path)
  {
    return path.substring(0, path.lastIndexOf('/'));
  }

  /**
   * True when some cached entry has exactly this path and an isDirectory flag equal to isParent.
   * The loop scans the whole list without stopping early. A missing list gives false.
   */
  public static boolean containsItem(String cacheKey, String path, boolean isParent)
  {
    boolean contains = false;
    List cachedList = ZteCloudDiskApplication.getInstance().getCachedList(cacheKey);
    if (cachedList != null)
    {
      contains = false;
      Iterator iterator = cachedList.iterator();
      while (iterator.hasNext())
      {
        PcsFileEntry fileEntry = (PcsFileEntry)iterator.next();
        if (fileEntry.path.equals(path)) {
      	  if (fileEntry.isDirectory == isParent) {
      		  contains = true;
      	  }
        }
      }
    }
    return contains;
  }

  /**
   * Uses the standard external storage directory unless it is missing, unwritable or hidden. In
   * that case it scans the mount root, which may give "".
   */
  public static String getStorageRoot()
  {
    String sRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    if (sRoot != null)
    {
      File f = new File(sRoot);
      if ((!f.exists()) || (!f.canWrite()) || (f.isHidden()))
        sRoot = findSdCardPath();
    }
    else
    {
      sRoot = findSdCardPath();
    }
    return sRoot;
  }

  public static boolean isNotEmpty(String text)
  {
    return (text != null) && (text.length() > 0);
  }

  /**
   * Keeps only entries that getMediaType classes as images. Each one is copied into a FileEntry
   * carrying the path, the blockList value as its name, and the size.
   */
  public static List toImageItems(List allItems)
  {
    ArrayList localArrayList = new ArrayList();
    Iterator localIterator = allItems.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return localArrayList;
      PcsFileEntry oldEntry = (PcsFileEntry)localIterator.next();
      String path = oldEntry.path;
      MediaType type = getMediaType(path);
      if (type != MediaType.Media_Image)
        continue;
      FileEntry newEntry = new FileEntry();
      newEntry.setPath(oldEntry.path);
      newEntry.setName(oldEntry.blockList);
      long size = oldEntry.size;
      newEntry.setSize(size);
      localArrayList.add(newEntry);
    }
  }

  /**
   * Extension-based only; file contents are never read. Unlisted suffixes give Media_Unknown.
   */
  public static MediaType getMediaType(String path)
  {
    MediaType mType = MediaType.Media_Unknown;
    String fName = path.toLowerCase();
    if ((fName.endsWith(".png")) || (fName.endsWith(".jpg")) || (fName.endsWith(".jpeg")) || (path.endsWith(".bmp")) || (fName.endsWith(".webp")) || (fName.endsWith(".gif")))

    {
      mType = MediaType.Media_Image;
    }
    else if ((fName.endsWith(".mp3")) || (fName.endsWith(".midi")) || (fName.endsWith(".wav")))

    {
      mType = MediaType.Media_Audio;
    }
    else if ((fName.endsWith(".avi")) || (fName.endsWith(".dat")) || (fName.endsWith(".wmv")) || (fName.endsWith(".mpeg")) || (fName.endsWith(".3gp")))

    {
      mType = MediaType.Media_Video;
    }
    return mType;
  }

  /**
   * A null text skips the toast, but the exit still happens 2 seconds later. Handler() binds to
   * the calling thread's Looper, so the caller must be a thread that has one, such as the UI
   * thread.
   */
  public static void showToastAndExit(String text)
  {
    if (text != null)
    {
      Toast.makeText(ZteCloudDiskApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
    new Handler().postDelayed(new AppExitRunnable(), 2000L);
  }

  /**
   * dirpath is created with mkdir, which makes only one level, so its parent must already exist.
   * filename is used as a full path on its own and is not joined to dirpath. The bitmap is written
   * as JPEG at quality 90, and the stream is closed in finally even when compress fails.
   */
  public static void saveBitmap(Bitmap bitmap, String dirpath, String filename)
  {
    if ((dirpath != null) && (filename != null))
    {
      File f = new File(dirpath.toString());
      if (f.exists() || f.mkdir()) {
        File file = new File(filename);
        if (!file.exists()) {
          try
          {
            file.createNewFile();
          }
          catch (IOException e)
          {
            e.printStackTrace();
            return;
          }
        }
        FileOutputStream os = null;
        try
        {
          os = new FileOutputStream(filename);
          Bitmap.CompressFormat cformat = Bitmap.CompressFormat.JPEG;
          int imgsize = 90;
          bitmap.compress(cformat, imgsize, os);
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
        }
        finally
        {
          if (os != null)
          {
            try
            {
              os.close();
            }
            catch (IOException e1)
            {
              e1.printStackTrace();
            }
          }
        }
      }
    }
  }

  /**
   * Returns 0 if the package manager cannot find this app's own package.
   */
  public static int getVersionCode()
  {
    int versionCode = 0;
    try
    {
      String packageName = ZteCloudDiskApplication.getInstance().getPackageName();
      PackageInfo info = ZteCloudDiskApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      versionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e1) {
      e1.printStackTrace();
    }
    return versionCode;
  }

  /**
   * Falls back to "0.0.0" when the package lookup fails.
   */
  public static String getVersionName()
  {
    String version = "0.0.0";
    try
    {
      String packageName = ZteCloudDiskApplication.getInstance().getPackageName();
      PackageInfo info = ZteCloudDiskApplication.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      version = info.versionName;
    } catch (PackageManager.NameNotFoundException e1) {
      e1.printStackTrace();
    }
    return version;
  }
}
