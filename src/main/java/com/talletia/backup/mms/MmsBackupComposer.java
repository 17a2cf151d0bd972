/*
 * Writes the inbox and sent MMS messages into one UTF-8 file, mms.vmsg, under the backup
 * directory. The constructor sums the counts of both provider URIs as totalCount and estimates the
 * size. execute asks VmsgCodec.buildMms for each index from 0 to totalCount - 1 and appends the
 * returned text. It calls listener.onFinish before each message and once more after a run ending
 * in 8193. Cancellation removes backupDir and yields 8195, while a null message or a write error
 * yields 8194.
 */
package com.talletia.backup.mms;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.mms.message.MmsRestorer;
import com.talletia.backup.mms.message.VmsgCodec;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class MmsBackupComposer extends BackupComposer
{
  MmsRestorer mmsProvider = null;
  
  public MmsBackupComposer(Context context, String rootPath)
  {
    super(context);
    setRootPath(rootPath);
    this.appType = BackupType.MMS;
    this.mmsProvider = new MmsRestorer(context);
    this.moduleName = "Mms";
    int inboxCount = this.mmsProvider.countMessages("content://mms/inbox");
    this.totalCount = (this.mmsProvider.countMessages("content://mms/sent") + inboxCount);
    // The counts are queried again for the size estimate: 2 inbox plus 3 sent messages give 5 ×
    // 307200 = 1536000 bytes.
    int j = this.mmsProvider.countMessages("content://mms/inbox");
    j = this.mmsProvider.countMessages("content://mms/sent") + j;
    Log.d("backup", "getMmsCount " + j);
    // estimated size: 300 KB per message
    this.totalSize = j * 307200L;
  }
  
  @Override
  public final int execute()
  {
    if (this.totalCount == 0) {
      return 8197;
    }
    // getBackupDir() is followed directly by mms.vmsg, with no separator added between them.
    String vmsgPath = String.valueOf(getBackupDir()) + "mms" + ".vmsg";
    OutputStreamWriter localOutputStreamWriter;
    try
    {
      localOutputStreamWriter = new OutputStreamWriter(new FileOutputStream(BackupFileHelper.getFile(vmsgPath)), "utf-8");
    }
    catch (IOException localIOException)
    {
      BackupLog.logError(localIOException.getMessage());
      // When the file cannot be opened, nothing is written and 8194 is returned.
      return 8194;
    }
    int i = 8193;
    // processedCount doubles as the message index passed to buildMms, so it must start at 0 here.
    this.processedCount = 0;
    while (this.processedCount < this.totalCount)
    {
      // onFinish runs before every message, including the first one at processedCount 0.
      this.listener.onFinish(this);
      if (isCancelled())
      {
        // Cancelling deletes the whole backup directory, not only mms.vmsg.
        BackupUtils.deleteRecursively(this.backupDir);
        i = 8195;
        break;
      }
      try
      {
        String vmsg = VmsgCodec.buildMms(this.mmsProvider, this.processedCount);
        if (vmsg == null)
        {
          i = 8194;
          break;
        }
        try
        {
          localOutputStreamWriter.write(vmsg);
        }
        catch (IOException localIOException2)
        {
          BackupLog.logError(localIOException2.getMessage());
          i = 8194;
          break;
        }
      }
      catch (OutOfMemoryError localOutOfMemoryError)
      {
        // skip the message that could not be built
        localOutOfMemoryError.printStackTrace();
      }
      this.processedCount = (1 + this.processedCount);
    }
    if (i == 8193) {
      this.listener.onFinish(this);
    }
    // The writer is closed on every path out of the loop, and a close failure replaces the result
    // with 8194.
    try
    {
      localOutputStreamWriter.close();
      return i;
    }
    catch (IOException localIOException1)
    {
      BackupLog.logError(localIOException1.getMessage());
      return 8194;
    }
  }
  
  @Override
  public final String getModuleName()
  {
    return "Mms";
  }
  
  @Override
  public final boolean prepare()
  {
    return true;
  }
}
