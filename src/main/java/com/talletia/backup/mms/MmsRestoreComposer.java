package com.talletia.backup.mms;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.mms.message.VmsgCodec;
import com.talletia.backup.info.BackupManager;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Restores MMS from vmsg files, one BEGIN:VMSG / END:VMSG block per message.
 */
public final class MmsRestoreComposer extends BackupComposer
{
  private int readMessages(BufferedReader paramBufferedReader)
  {
    int i;
    try
    {
      // Starts as 8195 so a cancel seen between blocks returns 8195.
      i = 8195;
      String str1 = paramBufferedReader.readLine();
      int j = 8193;
      while (true)
      {
        if ((str1 != null) && (j == 8193))
        {
          if (isCancelled()) {
            break;
          }
          // Lines outside a block are skipped until the next BEGIN:VMSG.
          if (!"BEGIN:VMSG".equals(str1))
          {
            str1 = paramBufferedReader.readLine();
            continue;
          }
          this.listener.onFinish(this);
          List<String> localLinkedList = new LinkedList<>();
          // A missing END:VMSG at end of file still imports the lines read so far.
          for (String str2 = paramBufferedReader.readLine(); (str2 != null) && (!"END:VMSG".equals(str2)); str2 = paramBufferedReader.readLine())
          {
            if (isCancelled())
            {
              j = 8195;
              break;
            }
            localLinkedList.add(str2);
          }
          if (j == 8193)
          {
            // The import result decides whether the loop goes on; any result other than 8193 stops
            // at the next check and is returned.
            j = VmsgCodec.importMms(localLinkedList, this.context);
            this.processedCount = (1 + this.processedCount);
            str1 = paramBufferedReader.readLine();
            continue;
          }
        }
        i = j;
        break;
      }
      // A final update on success reports the last processedCount.
      if (i == 8193) {
        this.listener.onFinish(this);
      }
      return i;
    }
    catch (Exception localException)
    {
      BackupLog.logError(localException.getMessage());
      // Any exception while reading, including from the import, gives 8194.
      i = 8194;
    }
    return i;
  }
  
  @Override
  public final boolean prepare()
  {
    return true;
  }
  
  @Override
  public final String getModuleName()
  {
    return "Mms";
  }
  
  @Override
  public final int execute()
  {
    String str1 = getBackupDir();
    BufferedReader localBufferedReader1;
    BufferedReader localBufferedReader2;
    // mms.vmsg is preferred; otherwise mmsinbox_bak.vmsg is read first and mmssend_bak.vmsg
    // second, or mmssend_bak.vmsg alone.
    if ((localBufferedReader1 = BackupFileHelper.openReader(str1 + "mms" + ".vmsg")) == null)
    {
      // fall back to the older split inbox/sent files
      localBufferedReader1 = BackupFileHelper.openReader(str1 + "mmsinbox" + "_bak" + ".vmsg");
      if (localBufferedReader1 == null)
      {
        localBufferedReader1 = BackupFileHelper.openReader(str1 + "mmssend" + "_bak" + ".vmsg");
        localBufferedReader2 = null;
      }
      else
      {
        localBufferedReader2 = BackupFileHelper.openReader(str1 + "mmssend" + "_bak" + ".vmsg");
      }
    }
    else
    {
      localBufferedReader2 = null;
    }
    if (localBufferedReader1 == null) {
      // 8197 means no readable vmsg file was found.
      return 8197;
    }
    // processedCount is reset once and keeps rising across both files.
    this.processedCount = 0;
    int j = readMessages(localBufferedReader1);
    try
    {
      localBufferedReader1.close();
    }
    catch (IOException localIOException1)
    {
      BackupLog.logError(localIOException1.getMessage());
    }
    // The second file is read only if the first finished with 8193, but it is always closed.
    if (localBufferedReader2 != null)
    {
      j = (j == 8193) ? readMessages(localBufferedReader2) : j;
      try
      {
        localBufferedReader2.close();
      }
      catch (IOException localIOException2)
      {
        BackupLog.logError(localIOException2.getMessage());
      }
    }
    return j;
  }
  
  public MmsRestoreComposer(Context paramContext, String paramString)
  {
    super(paramContext);
    setRootPathOnly(paramString);
    this.appType = BackupType.MMS;
    this.moduleName = "Mms";
    BackupManager localBackupManager = BackupManager.getInstance2();
    this.totalCount = localBackupManager.getMmsNumber();
    this.processedCount = 0;
  }
}
