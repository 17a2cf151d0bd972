/*
 * Writes every SMS message that SmsMessage reads into a single UTF-8 sms.vmsg file under the
 * backup folder. The constructor takes the message count and size estimate from the reader.
 * execute walks indexes from 0 up to that count, converts each message with VmsgCodec and appends
 * it to the file. The listener is notified before each message and once more when all messages
 * were written; cancelling stops the loop and removes the backup folder.
 */
package com.talletia.backup.sms;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.mms.message.SmsMessage;
import com.talletia.backup.mms.message.VmsgCodec;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * sms backup composer, writes all messages to a vmsg file.
 * Result codes: 8193 success, 8194 failed, 8195 cancelled, 8197 no data.
 */
public final class SmsBackup extends BackupComposer
{
    
    SmsMessage reader = null;
    
    public SmsBackup(Context context, String rootPath)
    {
        super(context);
        setRootPath(rootPath);
        this.appType = BackupType.SMS;
        this.reader = new SmsMessage(context);
        this.moduleName = "Sms";
        this.totalCount = this.reader.getTotalCount();
        this.totalSize = this.reader.getBackupSize();
    }
    
    @Override
    public final boolean prepare()
    {
        return false;
    }
    
    @Override
    public final int execute()
    {
        // 1. check count
        if (totalCount == 0)
        {
            return 8197;
        }
        
        // 2. create backup file and output stream for it.
        int ret = 8193;
        Writer streamWriter = null;
        
        String smsPath = getBackupDir() + "sms.vmsg";
        try
        {
            // the helper instance itself is not kept
            new BackupFileHelper((byte) 0);
            FileOutputStream stream = new FileOutputStream(BackupFileHelper.getFile(smsPath));
            // UTF-8 is named explicitly, so the output does not depend on the device's default
            // charset.
            streamWriter = new OutputStreamWriter(stream, "utf-8");
        }
        catch (IOException e)
        {
            BackupLog.logError(e.getMessage());
            return 8194;
        }

        // 3. read and write to file
        for (processedCount=0; processedCount<totalCount; processedCount++)
        {
            // Called once per message, before that message is built, with processedCount already
            // set to its index.
            listener.onFinish(this);
            
            if (this.isCancelled())
            {
                // A cancelled backup deletes the whole backup folder, not just the partial file.
                BackupUtils.deleteRecursively(this.backupDir);
                ret = 8195;
                break;
            }
            
            String strContent = VmsgCodec.buildSms(reader, processedCount);
            // A message the codec cannot build ends the backup as failed; messages already written
            // stay in the file.
            if (strContent == null)
            {
                ret = 8194;
                break;
            }
            try
            {
                streamWriter.write(strContent);
            }
            catch (IOException e)
            {
                BackupLog.logError(e.getMessage());
                ret = 8194;
                break;
            }
            
        }
        
        if (ret == 8193)
        {
            listener.onFinish(this);
        }
        
        try
        {
            // The writer is closed on every path after setup, and a failure to close replaces any
            // earlier result with 8194.
            streamWriter.close();
        }
        catch (IOException e)
        {
            BackupLog.logError(e.getMessage());
            return 8194;
        }      
           
        return ret;
    }
    
    @Override
    public final String getModuleName()
    {
        return "Sms";
    }
    
}
