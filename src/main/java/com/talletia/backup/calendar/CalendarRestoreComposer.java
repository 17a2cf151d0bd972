/*
 * Restores calendar events from a vCalendar file in the backup folder, importing one VEVENT block
 * at a time through VEventCodec. execute picks the file, opens it in its detected charset and
 * hands the reader to parseEvents, which returns the status. execute closes the reader afterwards.
 */
package com.talletia.backup.calendar;

import android.content.Context;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.calendar2.VEventCodec;
import com.talletia.backup.info.BackupManager;
import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public final class CalendarRestoreComposer extends BackupComposer {
    public CalendarRestoreComposer(Context context, String pathName) {
        super(context);
        this.setRootPathOnly(pathName);
        this.appType = BackupType.CALENDAR;
        this.moduleName = "Calendar";
        // The total comes from BackupManager, while processedCount counts the blocks actually read
        // from the file.
        this.totalCount = BackupManager.getInstance().getCalendarCount();
        this.processedCount = 0;
    }

    /**
     * Lines are compared whole and exactly, so a VERSION or BEGIN:VEVENT line with different case
     * or trailing spaces is ignored. A VEVENT that comes before any VERSION line is skipped. Each
     * import's result feeds the loop condition, so the first import that returns anything but 8193
     * stops parsing and is returned. An exception gives 8194, and cancellation overrides any
     * result with 8195.
     */
    private int parseEvents(BufferedReader reader) {
        listener.onFinish(this);

        int version = -1;
        int result = 8193;

        try {
            String line = reader.readLine();

            while (!isCancelled() && result == 8193 && line != null) {

                if (line.equals("VERSION:2.0")) {
                    version = 2;
                } else if (line.equals("VERSION:1.0")) {
                    version = 1;
                } else if (version > 0 && line.equals("BEGIN:VEVENT")) {
                    // collect the lines of one event up to END:VEVENT
                    List<String> events = new LinkedList<String>();
                    // Stops at END:VEVENT, end of file or cancel; an unterminated last event is
                    // still imported with the lines read, a cancelled one is not.
                    for (line = reader.readLine(); !isCancelled() && line != null && !line.equals("END:VEVENT"); line = reader.readLine()) {
                        events.add(line);
                    }
                    if (isCancelled()) {
                        break;
                    }

                    if (version == 2) {
                        result = VEventCodec.importEventWithTzId(events, context);
                    } else {
                        result = VEventCodec.importEvent(events, context);
                    }

                    // The count goes up whether or not the import succeeded.
                    processedCount++;
                    listener.onFinish(this);
                }

                // After a block, line holds END:VEVENT or null, and this read moves past it. At
                // end of file readLine keeps returning null, which ends the loop.
                line = reader.readLine();
            }
        } catch (Exception e) {
            BackupLog.logError(e.getMessage());
            result = 8194;
        }

        if (isCancelled()) {
            result = 8195;
        }

        return result;
    }

    @Override
    public final boolean prepare() {
        return true;
    }

    @Override
    public final int execute() {
        String backupDir = getBackupDir();
        File calendarFile = new File(backupDir + "calendar.vcs");
        // calendar.vcs, the name the backup composer writes, is tried first, then event_bak.vcal.
        // If neither exists, 8197 is returned without opening anything.
        if (!calendarFile.exists()) {
            calendarFile =  new File(backupDir + "event_bak.vcal");
            if (!calendarFile.exists()) {
                return 8197;
            }
        }

        BufferedReader reader;
        try {
            // A failure in charset detection or in opening the file returns 8194 before any
            // parsing starts.
            String charset = BackupUtils.detectFileCharset(calendarFile.getAbsolutePath());

            FileInputStream inputStream = new FileInputStream(calendarFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, charset);
            reader = new BufferedReader(inputStreamReader);
        } catch (IOException e) {
            BackupLog.logError(e.getMessage());
            return 8194;
        }

        int result = parseEvents(reader);

        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final String getModuleName() {
        return "Calendar";
    }
}
