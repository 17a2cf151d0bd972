/*
 * Static helpers for the backup code. They convert SIM identifiers between stored values, slot
 * numbers and subscription ids by querying the telephony siminfo provider, create and delete
 * directory trees, extract a single zip entry, and guess a text file's charset. Small string
 * helpers cover SQL quoting, file names and joining fields. The SIM conversions ask SmsMessage
 * which id columns the platform has and BackupManager whether multi-SIM or sub-id mode is active.
 */
package com.talletia.backup.logging;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.talletia.backup.composer.BackupType;
import com.talletia.backup.info.BackupManager;
import com.talletia.backup.mms.message.SmsMessage;
import com.talletia.backup.socket.ServiceClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class BackupUtils implements BaseColumns {
    public static boolean enabled = false;
    private static final Uri simInfoUri = Uri.parse("content://telephony/siminfo");
    private static int slotCounter = 0;
    private static int subIdCounter = 0;
    /**
     * This is evaluated once at class load, so isSupported keeps returning that first answer even
     * if the service's state changes later.
     */
    static final boolean supportFlag = new ServiceClient().isServiceAlive();

    /**
     * Close failures are printed and otherwise ignored, so it can be called on cleanup paths,
     * including with null.
     */
    private static final void closeStreamQuietly(BufferedInputStream bufferedInput) {
        if (bufferedInput != null) {
            try {
                bufferedInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts a stored SIM id string into the value to write back, following the steps below.
     * Null counts as 0, and a non-numeric string throws NumberFormatException from parseLong.
     */
    public static final String convertSimIdString(String simIdInput, Context context) {
        long simIdValue;
        if (simIdInput == null) {
            simIdValue = 0;
        } else {
            simIdValue = Long.parseLong(simIdInput);
        }
        // When sub_id columns exist, stored ids 1 and 2 become 0 and 1, and other values pass
        // through unchanged.
        if (SmsMessage.isSubIdSupported() && (simIdValue == 1 || simIdValue == 2)) {
            simIdValue--;
        }
        
        BackupManager.getInstance();
        if (BackupManager.isMultiSim()) {
            // The id is read as a 1-based slot number, so 1 gives slot 0. An id of 0 or null gives
            // slot -1 and a result of -1, unless sub-id mode then replaces it.
            long slotIndex = simIdValue - 1;
            if (slotIndex < 0) {
                simIdValue = -1;
            }
            BackupManager.getInstance();
            // In sub-id mode the result is the slot's subscription id from siminfo, or 1 when the
            // slot is negative or has no row. For example, "3" without sub_id support gives slot
            // 2, and that row's _id is returned.
            if (BackupManager.isSubIdMode()) {
                if (slotIndex < 0) {
                    simIdValue = 1;
                } else {
                    simIdValue = querySubIdForSlot(context, slotIndex).longValue();
                }
            }
        }
        return String.valueOf(simIdValue);
    }

    /**
     * Walks the path from the root, creating each missing level in turn. It returns false at the
     * first level that neither exists nor can be created, and levels already made are left in
     * place. A null path throws.
     */
    public static final boolean createDirectories(String dirPath) {
        boolean result = false;
        
        // An absolute path splits with an empty first segment, so "/a/b" checks "/", then "/a/",
        // then "/a/b/". Doubled slashes give empty segments whose prefix names the same directory
        // again.
        String[] pathSegments = dirPath.split("/");
        StringBuffer pathBuffer = new StringBuffer();
        int i = 0;
        while (i < pathSegments.length) {
            pathBuffer.append(pathSegments[i] + "/");
            File dir = new File(pathBuffer.toString());
            if (dir.exists() || dir.mkdir()) {
                i++;
            } else {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Returns false only when the path is not a directory. Otherwise it deletes files depth-first,
     * logging each outcome, then deletes the directory itself, and returns true even if some
     * deletions failed.
     */
    public static final boolean deleteRecursively(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return false;
        }
        
        String[] entries = dir.list();
        for (String entry : entries) {
            File subDir = new File(dir, entry);
            if (subDir.isDirectory()) {
                // The child's own directory delete is logged inside the recursive call, and its
                // return value is ignored here.
                deleteRecursively(subDir.getAbsolutePath());
            } else {
                StringBuilder logMsg = new StringBuilder();
                logMsg.append("bDel:").append(subDir.delete());
                BackupLog.logInfo(logMsg.toString());
            }
        }
        
        StringBuilder logMsg = new StringBuilder();
        // This runs after the children so that the directory can be empty; if any child failed,
        // this delete fails and logs false.
        logMsg.append("bDel:").append(dir.delete());
        BackupLog.logInfo(logMsg.toString());
        return true;
    }

    /**
     * Returns true only when the entry exists, is a file and was fully copied. Any exception is
     * swallowed and gives false; the zip file, its entry stream and the output file are closed.
     */
    public static final boolean extractZipEntry(String zipPath, String entryName, String outPath) {
        boolean result = false;
        FileOutputStream fileOut = null;
        
        // try-with-resources closes the ZipFile on every path, including when the entry is absent.
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            ZipEntry zipEntry = zipFile.getEntry(entryName);
            
            if (zipEntry != null && !zipEntry.isDirectory()) {
                File outFile = new File(outPath);
                StringBuilder logMsg = new StringBuilder();
                // createNewFile returns false when the file already exists. That is only logged,
                // and the FileOutputStream below truncates the existing file.
                logMsg.append("bCreat:").append(outFile.createNewFile());
                BackupLog.logInfo(logMsg.toString());
                
                InputStream zipIn = zipFile.getInputStream(zipEntry);
                fileOut = new FileOutputStream(outFile);
                // Copies in 1 KB chunks until read returns -1 at the end of the entry.
                byte[] buffer = new byte[1024];
                
                while (true) {
                    int bytesRead = zipIn.read(buffer);
                    if (bytesRead == -1) {
                        break;
                    }
                    fileOut.write(buffer, 0, bytesRead);
                }
                
                fileOut.close();
                zipIn.close();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If the failure comes after the output file was opened, a partly written file stays
            // on disk.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        
        return result;
    }

    /**
     * Guesses a file's encoding. A byte order mark gives UTF-16LE, UTF-16BE or UTF-8. Without one,
     * it returns UTF-8 only when the first 3-byte lead met is followed by two continuation bytes.
     * Every other case returns GBK, including an empty or missing file and any read error.
     */
    public static final String detectFileCharset(String filePath) {
        File file = new File(filePath);
        BufferedInputStream inputStream = null;
        byte[] buffer = new byte[3];
        int byte1 = 0;
        String defaultCharset = "GBK";
        
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            // Mark and reset rewind the stream, so when no BOM matches, the scan below starts
            // again from the first byte.
            inputStream.mark(3);
            int bytesRead = inputStream.read(buffer, 0, 3);
            inputStream.reset();
            
            // A result of -1 means the file is empty.
            if (bytesRead == -1) {
                closeStreamQuietly(inputStream);
                return defaultCharset;
            }
            
            // Byte order marks
            if (buffer[0] == -1 && buffer[1] == -2) {
                closeStreamQuietly(inputStream);
                return "UTF-16LE";
            }
            
            if (buffer[0] == -2 && buffer[1] == -1) {
                closeStreamQuietly(inputStream);
                return "UTF-16BE";
            }
            
            if (buffer[0] == -17 && buffer[1] == -69 && buffer[2] == -65) {
                closeStreamQuietly(inputStream);
                return "UTF-8";
            }
            
            // Without a BOM: skip ASCII and valid 2-byte sequences until the first
            // 3-byte sequence, which decides for UTF-8 if it is well formed
            while (true) {
                // Reaching end of file without a deciding 3-byte sequence leaves GBK, so a file of
                // pure ASCII reports GBK.
                byte1 = inputStream.read();
                if (byte1 == -1) {
                    break;
                }
                
                // read() returns 0 to 255, so this test passes only ASCII bytes and leads from 192
                // to 239. A stray continuation byte (128 to 191) or a byte of 240 or more ends the
                // scan with GBK.
                if (byte1 < 240 && (128 > byte1 || byte1 > 191)) {
                    // A 2-byte lead followed by a continuation byte, such as C3 A9, is skipped;
                    // any other following byte stops the scan.
                    if (192 <= byte1 && byte1 <= 223) {
                        byte1 = inputStream.read();
                        if (128 <= byte1 && byte1 <= 191) {
                            continue;
                        }
                        break;
                    }
                    
                    // Any 3-byte lead ends the scan. Two continuation bytes after it, such as E4
                    // B8 AD, set UTF-8; otherwise GBK stays.
                    if (224 <= byte1 && byte1 <= 239) {
                        byte1 = inputStream.read();
                        if (128 <= byte1 && byte1 <= 191) {
                            byte1 = inputStream.read();
                            if (128 <= byte1 && byte1 <= 191) {
                                defaultCharset = "UTF-8";
                            }
                        }
                        break;
                    }
                    continue;
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs after the early returns, so the stream is closed twice there; a
            // second close has no effect under the Closeable contract.
            closeStreamQuietly(inputStream);
        }
        
        return defaultCharset;
    }

    /**
     * Doubles each single quote for a SQL string literal, so it's becomes it''s. A null input
     * throws.
     */
    public static final String escapeSqlQuote(String input) {
        if (input.contains("'")) {
            input = input.replace("'", "''");
        }
        return input;
    }

    /**
     * Returns the text after the last / or \ of the trimmed path. It returns the whole string when
     * there is no separator and an empty string when the path ends in one, so " a\b/c.txt " gives
     * "c.txt".
     */
    public static final String getFileNameFromPath(String path) {
        String trimmedPath = path.trim();
        if (!trimmedPath.endsWith("/") && !trimmedPath.endsWith("\\")) {
            int lastIndex = trimmedPath.length() - 1;
            int slashIndex = 0;
            
            while (lastIndex >= 0) {
                if (trimmedPath.charAt(lastIndex) == '/' || trimmedPath.charAt(lastIndex) == '\\') {
                    slashIndex = lastIndex + 1;
                    break;
                }
                lastIndex--;
            }
            return trimmedPath.substring(slashIndex, trimmedPath.length());
        }
        return "";
    }

    /**
     * Reads the SIM of the current row as a 1-based slot number string, and returns null for a
     * null cursor. A value of 0 means unknown and becomes 1 in sub-id mode.
     */
    public static final String getSimIdFromCursor(Cursor cursor, Context context) {
        if (cursor == null) {
            return null;
        }
        
        long simId = 0;
        if (SmsMessage.isSubIdSupported()) {
            // The stored sub_id is treated as 0-based, so 0 gives "1".
            simId = cursor.getLong(cursor.getColumnIndex("sub_id")) + 1;
        }
        
        if (SmsMessage.isSimIdSupported()) {
            long simIdValue = cursor.getLong(cursor.getColumnIndex("sim_id"));
            if (simIdValue > 0) {
                // A positive sim_id overrides the sub_id value with its siminfo slot plus one.
                // When the slot is not found, the lookup gives -1, so simId becomes 0.
                simId = querySlotForSubId(context, simIdValue) + 1;
            }
        }
        
        BackupManager.getInstance();
        if (BackupManager.isSubIdMode() && simId == 0) {
            simId = 1;
        }
        
        return String.valueOf(simId);
    }

    /**
     * Each type reads its count from the BackupManager singleton. FAVORITES uses the desktop count
     * and GALLERY the picture count. A type with no case returns 0, and a null type throws at the
     * switch.
     */
    public static final int getCategoryCount(BackupType backupType) {
        int count = 0;
        switch (backupType) {
            case PHONEBOOK:
                count = BackupManager.getInstance().getContactsCount();
                break;
            case SMS:
                count = BackupManager.getInstance().getSmsNumber();
                break;
            case MMS:
                count = BackupManager.getInstance().getMmsNumber();
                break;
            case CALENDAR:
                count = BackupManager.getInstance().getCalendarCount();
                break;
            case CALLHISTORY:
                count = BackupManager.getInstance().getCallHistoryCount();
                break;
            case BROWSER:
                count = BackupManager.getInstance().getBrowserCount();
                break;
            case SETTINGS:
                count = BackupManager.getInstance().getSettingsCount();
                break;
            case ALARM:
                count = BackupManager.getInstance().getAlarmsCount();
                break;
            case NOTES:
                count = BackupManager.getInstance().getNotesCount();
                break;
            case FAVORITES:
                count = BackupManager.getInstance().getDesktopCount();
                break;
            case GALLERY:
                count = BackupManager.getInstance().getPictureCount();
                break;
            case ZTEBROWSER:
                count = BackupManager.getInstance().getZteBrowserCount();
                break;
        }
        return count;
    }

    public static boolean isSupported() {
        return supportFlag;
    }

    /**
     * Joins the fields with semicolons, and a null field appears as "null", so ("a", null, "b",
     * "c") gives "a;null;b;c".
     */
    public static final String joinFields(String field1, String field2, String field3, String field4) {
        StringBuilder joined = new StringBuilder();
        joined.append(field1).append(";").append(field2).append(";").append(field3).append(";").append(field4);
        return joined.toString();
    }

    /**
     * Returns the _id of the first siminfo row whose slot equals slotIndex. It falls back to 1 for
     * a negative slot, a null cursor or no matching row.
     */
    private static final Long querySubIdForSlot(Context context, long slotIndex) {
        if (slotIndex < 0) {
            return 1L;
        }
        
        Long subId = null;
        Cursor cursor = context.getContentResolver().query(simInfoUri, null, "slot=?", new String[]{String.valueOf(slotIndex)}, null);
        
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // If the row has no _id column this throws IllegalArgumentException, and the
                    // finally block still closes the cursor.
                    subId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        if (subId == null) {
            subId = 1L;
        }
        
        return subId;
    }

    /**
     * Returns the slot column of the siminfo row for subId, or -1 for a non-positive id, a null
     * cursor or no row.
     */
    private static final int querySlotForSubId(Context context, long subId) {
        if (subId <= 0) {
            return -1;
        }
        
        int slotIndex = -1;
        Cursor cursor = context.getContentResolver().query(ContentUris.withAppendedId(simInfoUri, subId), new String[]{"slot"}, null, null, null);
        
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    slotIndex = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return slotIndex;
    }
}
