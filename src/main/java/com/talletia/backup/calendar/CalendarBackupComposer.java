/*
 * Backs up calendar events by building one vCalendar text in memory and writing it to calendar.vcs
 * in the backup folder. A CalendarEngine supplies the totals and the events by index, and
 * VEventCodec turns each event into text. execute reports progress through the listener and checks
 * for cancellation before each event.
 */
package com.talletia.backup.calendar;

import android.content.Context;
import android.os.Build;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.calendar2.CalendarEngine;
import com.talletia.backup.calendar2.VEventCodec;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;
import com.talletia.backup.util.file.BackupFileHelper;

import java.io.IOException;

public final class CalendarBackupComposer extends BackupComposer {
    CalendarEngine engine = null;

    public CalendarBackupComposer(Context context, String pathName) {
        super(context);
        this.setRootPath(pathName);
        this.appType = BackupType.CALENDAR;
        this.moduleName = "Calendar";

        this.engine = new CalendarEngine(context);
        this.totalCount = this.engine.getTotalCount();
        this.totalSize = this.engine.getTotalSize();
    }

    @Override
    public final boolean prepare() {
        return true;
    }

    @Override
    public final int execute() {
        int result;
        // The totalCount field gates the run, but the loop below is bounded by the engine's event
        // count, held in a local variable with the same name.
        if (this.totalCount > 0) {
            StringBuffer buffer = new StringBuffer("");
            int totalCount = this.engine.getEventCount();
            result = 8193;

            buffer.append("BEGIN:VCALENDAR\r\n");
            buffer.append("PRODID:" + Build.MODEL + "\r\n");
            buffer.append("VERSION:2.0\r\n");
            // processedCount is the field, so the listener sees progress as it goes. For three
            // events, onFinish fires at 0, 1 and 2, then once more at 3 before the file is
            // written.
            for(this.processedCount = 0; this.processedCount < totalCount; ++this.processedCount) {
                this.listener.onFinish(this);
                if (this.isCancelled()) {
                    // Cancelling deletes the whole backup folder and reports 8195.
                    BackupUtils.deleteRecursively(this.backupDir);
                    result = 8195;
                    break;
                }

                String vCal = null;
                try {
                    vCal = VEventCodec.exportEvent(this.engine, this.processedCount);
                } catch (Exception e) {
                    BackupLog.logError(e.getMessage());
                }
                // A null export, including one caused by an exception, stops the loop with 8194,
                // and nothing is written.
                if (vCal == null) {
                    result = 8194;
                    break;
                }

                buffer.append(vCal);
            }

            buffer.append("END:VCALENDAR\r\n");
            // The footer is always appended, but the file is written only if every event was
            // exported. A write failure also yields 8194.
            if (result == 8193) {
                this.listener.onFinish(this);
                new BackupFileHelper((byte) 0);
                try {
                    String fileURI = this.getBackupDir() + "calendar.vcs";
                    BackupFileHelper.writeFile(BackupFileHelper.getFile(fileURI), buffer.toString());
                } catch (IOException e) {
                    BackupLog.logError(e.getMessage());
                    result = 8194;
                }
            }
        } else {
            result = 8197;
        }

        return result;
    }

    @Override
    public final String getModuleName() {
        return "Calendar";
    }
}
