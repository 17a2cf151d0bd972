/*
 * Imports SMS messages from vmsg backup files into the device, one message at a time. execute
 * picks the input: a combined sms.vmsg if present, otherwise an inbox file followed by a sent
 * file, or the sent file alone. parseMessages collects the lines between each BEGIN:VMSG and
 * END:VMSG marker and passes them to VmsgCodec.importSms. It stops at the first result other than
 * success, or when the user cancels. Afterwards SmsMessage flushes pending thread updates, and on
 * success the listener gets one final call.
 */
package com.talletia.backup.sms;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.mms.message.SmsMessage;
import com.talletia.backup.mms.message.VmsgCodec;
import com.talletia.backup.info.BackupManager;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * sms restore composer, reads messages from vmsg files.
 * Result codes: 8193 success, 8194 failed, 8195 cancelled, 8197 no data.
 */
public final class SmsRestore extends BackupComposer
{
    public SmsRestore(Context context, String rootPath)
    {
        super(context);
        setRootPathOnly(rootPath);
        this.appType = BackupType.SMS;
        this.moduleName = "Sms";
        // The expected total comes from BackupManager rather than from counting blocks in the
        // file.
        this.totalCount = BackupManager.getInstance().getSmsNumber();
        this.processedCount = 0;
    }
    
    @Override
    public final boolean prepare()
    {
        return true;
    }
    
    @Override
    public final int execute()
    {
        // 1. Get VMSG file from backup path
        BufferedReader reader = null;
        BufferedReader readerSend = null;
        int ret;
        
        reader = BackupFileHelper.openReader(getBackupDir() + "sms.vmsg");
        if (reader == null)
        {
            // sms.vmsg takes priority; the two-file layout is tried only when it cannot be opened.
            reader = BackupFileHelper.openReader(getBackupDir() + "smsinbox_bak.vmsg");
            // If the inbox file is missing, the sent file becomes the only input; otherwise the
            // sent file is opened as a second input.
            if (reader == null)
            {
                reader = BackupFileHelper.openReader(getBackupDir() + "smssend_bak.vmsg");
            }
            else 
            {
                readerSend = BackupFileHelper.openReader(getBackupDir() + "smssend_bak.vmsg");
            }
        }

        if (reader == null)
        {
            return 8197;
        }

        // 2. process and restore/import sms
        ret = 8194;
        processedCount = 0;
        
        if (reader != null)
        {
            ret = parseMessages(reader);
            closeReader(reader);
        }
        
        if (readerSend != null)
        {
            // The sent file is parsed only when the inbox pass succeeded, but it is closed in
            // either case.
            if (ret == 8193)
            {
                ret = parseMessages(readerSend);
            }
            closeReader(readerSend);
        }
        // Threads still queued for a date refresh are refreshed whatever the result.
        new SmsMessage(context).flushThreadUpdates();
        if (ret == 8193)
        {
            listener.onFinish(this);
        }
        
        return ret;
    }
    
    @Override
    public final String getModuleName()
    {
        return "Sms";
    }
    
    /**
     * Close errors are logged and never change the restore result.
     */
    private static void closeReader(BufferedReader aReader)
    {
        try
        {
            if (aReader != null)
            {
                aReader.close();
            }
        }
        catch (IOException e)
        {
            BackupLog.logError(e.getMessage());
        }
    }
    
    private int parseMessages(BufferedReader aReader)
    {
        int ret = 8193;
        
        try
        {
            String line = null;
            line = aReader.readLine();
            while (line != null)
            {
                // fail, quit parsing file
                if (ret != 8193)
                {
                    break;
                }
                
                // user cancelled.
                if (this.isCancelled())
                {
                    ret = 8195;
                    break;
                }
                
                if ("BEGIN:VMSG".equals(line))
                {
                    // The listener is called once for each message block found.
                    listener.onFinish(this);
                    // BEGIN block found.
                    List<String> lines = new LinkedList<String>();
                    line = aReader.readLine();
                    // A file that ends without END:VMSG still imports the lines read so far.
                    while (line != null && !"END:VMSG".equals(line))
                    {
                        if (this.isCancelled())
                        {
                            ret = 8195;
                            break;
                        }
                        lines.add(line);
                        line = aReader.readLine();
                    }
                    // A cancel inside a block skips that block's import.
                    if (ret != 8193)
                    {
                        break;
                    }
                    ret = VmsgCodec.importSms(lines, context);
                    // Counted even when the import did not succeed.
                    processedCount++;
                }
                // Moves past the END:VMSG line; lines outside blocks are ignored.
                line = aReader.readLine();
            }
        }
        catch (Exception e)
        {
            BackupLog.logError(e.getMessage());
            // Any exception, whether from reading or importing, ends the pass as failed.
            ret = 8194;
        }
        return ret;
    }
}
