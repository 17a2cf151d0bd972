/*
 * Restores MMS messages from vMsg text files into the device through VmsgCodec.importMms. execute
 * prefers a single mms.vmsg and otherwise opens the split inbox and send files. It feeds each
 * reader to readMessages in turn. processedCount is shared across both readers, so progress
 * continues from the first file into the second. readMessages scans for BEGIN:VMSG, collects lines
 * up to END:VMSG and imports each block, stopping at the first non-8193 result or on cancellation.
 */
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

public final class MmsRestoreComposer extends BackupComposer
{
  /**
   * Returns 8193 when input runs out and every block was imported with 8193. It returns the first
   * other import result, 8195 on cancellation, or 8194 when reading throws.
   */
  private int readMessages(BufferedReader reader)
  {
    int i;
    try
    {
      // 8195 remains the result only when the cancellation check below breaks out of the outer
      // loop; every other exit copies j into i.
      i = 8195;
      String line = reader.readLine();
      int j = 8193;
      while (true)
      {
        if ((line != null) && (j == 8193))
        {
          if (isCancelled()) {
            break;
          }
          // Lines outside a BEGIN:VMSG/END:VMSG pair are skipped.
          if (!"BEGIN:VMSG".equals(line))
          {
            line = reader.readLine();
            continue;
          }
          this.listener.onFinish(this);
          List<String> block = new LinkedList<>();
          // The BEGIN and END lines are not added, so block holds only the body, and a missing END
          // closes the block at end of input.
          for (String blockLine = reader.readLine(); (blockLine != null) && (!"END:VMSG".equals(blockLine)); blockLine = reader.readLine())
          {
            if (isCancelled())
            {
              j = 8195;
              break;
            }
            block.add(blockLine);
          }
          if (j == 8193)
          {
            // A result other than 8193 ends the loop at the next check, yet processedCount still
            // counts that block.
            j = VmsgCodec.importMms(block, this.context);
            this.processedCount = (1 + this.processedCount);
            line = reader.readLine();
            continue;
          }
        }
        i = j;
        break;
      }
      // The final onFinish is sent only for a run ending in 8193.
      if (i == 8193) {
        this.listener.onFinish(this);
      }
      return i;
    }
    catch (Exception localException)
    {
      BackupLog.logError(localException.getMessage());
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
    String dir = getBackupDir();
    BufferedReader firstReader;
    BufferedReader secondReader;
    // Files are tried in this order: mms.vmsg; then mmsinbox_bak.vmsg, with mmssend_bak.vmsg as
    // the second reader; then mmssend_bak.vmsg alone.
    if ((firstReader = BackupFileHelper.openReader(dir + "mms" + ".vmsg")) == null)
    {
      // fall back to the older split inbox/sent files
      firstReader = BackupFileHelper.openReader(dir + "mmsinbox" + "_bak" + ".vmsg");
      if (firstReader == null)
      {
        firstReader = BackupFileHelper.openReader(dir + "mmssend" + "_bak" + ".vmsg");
        secondReader = null;
      }
      else
      {
        secondReader = BackupFileHelper.openReader(dir + "mmssend" + "_bak" + ".vmsg");
      }
    }
    else
    {
      secondReader = null;
    }
    if (firstReader == null) {
      // When none of the files opens, 8197 is returned before any import.
      return 8197;
    }
    this.processedCount = 0;
    int result = readMessages(firstReader);
    try
    {
      firstReader.close();
    }
    catch (IOException localIOException1)
    {
      BackupLog.logError(localIOException1.getMessage());
    }
    // The second file is read only if the first finished with 8193, but it is always closed.
    if (secondReader != null)
    {
      result = (result == 8193) ? readMessages(secondReader) : result;
      try
      {
        secondReader.close();
      }
      catch (IOException localIOException2)
      {
        BackupLog.logError(localIOException2.getMessage());
      }
    }
    return result;
  }
  
  public MmsRestoreComposer(Context context, String backupDir)
  {
    super(context);
    setRootPathOnly(backupDir);
    this.appType = BackupType.MMS;
    this.moduleName = "Mms";
    // totalCount comes from BackupManager, so it does not depend on how many blocks the files
    // actually hold.
    this.totalCount = BackupManager.getInstance().getMmsNumber();
    this.processedCount = 0;
  }
}
