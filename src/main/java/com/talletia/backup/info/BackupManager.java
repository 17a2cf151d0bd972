/*
 * Keeps one shared set of per-component item counts for a backup folder and moves it between
 * memory and disk. load clears the counts, then takes one of two paths. With backup.xml present,
 * it parses the file with android.sax listeners: each component element sets currentType, and the
 * count inside it goes through setCount. Otherwise it falls back to the VersionInfo loader and the
 * okbConfig.txt lines. applyItem copies totals from a finished BackupComposer, and backup
 * serializes the counts to XML and writes them as backup.xml.
 */
package com.talletia.backup.info;

import android.os.Build;
import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.talletia.backup.util.file.BackupFileHelper;
import com.talletia.backup.composer.BackupComposer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the per-component item counts for one backup folder, read from backup.xml or the older
 * okbConfig format and written back as backup.xml. Shared through getInstance, so every caller
 * sees and overwrites the same counts.
 */
public final class BackupManager extends VersionInfo {
    /**
     * Created on the first getInstance call and returned unchanged afterwards; only its counts are
     * ever reset.
     */
    private static BackupManager instance = null;
    /**
     * Package-visible so RemarkListener can store the remark text straight into it.
     */
    BackupCounts counts = new BackupCounts();
    /**
     * Name attribute of the component element being parsed. setCount reads it to pick a field, so
     * it must be set before that element's count text ends. The initial empty value matches no
     * branch in setCount.
     */
    String currentType = "";

    private BackupManager()
    {
    }

    /**
     * Returns the integer after the first line that starts with key. For example, the line "SmsNum
     * = 12" with key "SmsNum = " gives 12. Later matching lines are never looked at, and a missing
     * key gives 0. An unparsable remainder such as "SmsNum = x", or one with trailing spaces that
     * Integer.valueOf rejects, is logged and also gives 0.
     */
    private static int parseCount(List<String> list, String key)
    {
        int len = key.length();
        for (String line : list)
        {
            if (line.startsWith(key))
            {
                int num = 0;

                try
                {
                    num = Integer.valueOf(line.substring(len));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                return num;
            }
        }

        return 0;
    }

    /**
     * Emits one component element whose name and id attributes both carry the component name, with
     * folder and count children written through writeTag. The name attribute is the one
     * ComponentListener reads back on load.
     */
    private static void writeComponent(XmlSerializer serializer, String name, int count) throws IOException
    {
        // Components with zero or negative counts are left out, so a reload of the file sees them
        // as 0 through resetCounts rather than as explicit entries.
        if (count > 0)
        {
            serializer.startTag(null, "component");
            serializer.attribute(null, "name", name);
            serializer.attribute(null, "id", name);
            writeTag(serializer, "folder", name);
            writeTag(serializer, "count", String.valueOf(count));
            serializer.endTag(null, "component");
        }
    }

    /**
     * Wires listeners onto the root/component_list/component path and streams the file through
     * them, so elements elsewhere are ignored. Any failure ends the parse and returns false,
     * including count text that CountListener cannot parse. Counts set before the failure stay in
     * place.
     */
    private boolean parseXml(File file)
    {
        InputStream input = null;
        boolean parsesucess = true;

        try
        {
            input = new FileInputStream(file);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // android.sax matches elements by local name, which only a namespace-aware parser reports
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            XMLReader xmlreader = parser.getXMLReader();
            // The document element has to be named root for the listeners below to fire.
            RootElement root = new RootElement("root");
            root.getChild("reMark").setEndTextElementListener(new RemarkListener(this));
            Element componentList = root.getChild("component_list");
            Element component = componentList.getChild("component");
            // The start listener fires before the count child is read, which is how CountListener
            // knows which field the number belongs to.
            component.setStartElementListener(new ComponentListener(this));
            component.getChild("count").setEndTextElementListener(new CountListener(this));
            xmlreader.setContentHandler(root.getContentHandler());
            xmlreader.parse(new InputSource(input));
        } catch (Exception ex)
        {
            ex.printStackTrace();
            parsesucess = false;
        } finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return parsesucess;
    }

    /**
     * Overwrites path/backup.xml with the given text, encoded as UTF-8 to match the declaration
     * written by buildBackupXml. Returns false when opening or writing throws.
     */
    private static boolean writeBackupFile(String path, String strFileinfo)
    {
        FileOutputStream fileoutput = null;
        OutputStreamWriter output = null;
        boolean issucess = true;

        try
        {
            fileoutput = new FileOutputStream(new File(path, "backup.xml"));
            output = new OutputStreamWriter(fileoutput, "UTF-8");
            output.write(strFileinfo);
        } catch (IOException ex)
        {
            ex.printStackTrace();
            issucess = false;
        } finally
        {
            try
            {
                // Closing the writer first flushes its buffered characters into the file stream
                // and closes that stream too; the second close then has nothing left to do.
                if (output != null) {
                    output.close();
                }
                if (fileoutput != null) {
                    fileoutput.close();
                }
            } catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }


        return issucess;
    }

    // Reads the item counts from the legacy okbConfig.txt in the backup folder.
    private boolean loadOkbConfig(String path)
    {
        boolean result = false;
        // When openReader returns null, the method returns false and leaves every count as it was.
        BufferedReader reader = BackupFileHelper.openReader(path + "/okbConfig.txt");
        if (reader != null)
        {
            List<String> lines = new LinkedList<String>();
            try
            {
                String line;
                // All lines are collected first, so each parseCount call scans the whole file
                // regardless of the order the keys appear in.
                for (; (line = reader.readLine()) != null; lines.add(line));

                // Each key includes its " = ", so only lines written as "Key = value" match. Any
                // key absent from the file leaves its field at 0. The picture count and the second
                // browser count have no key here and keep the 0 from resetCounts.
                counts.contacts = parseCount(lines, "ContactNum = ");
                counts.sms = parseCount(lines, "SmsNum = ");
                counts.mms = parseCount(lines, "MmsNum = ");
                counts.calendar = parseCount(lines, "CalendarNum = ");
                counts.callHistory = parseCount(lines, "CallHistory = ");
                counts.browser = parseCount(lines, "Browser = ");
                counts.settings = parseCount(lines, "Settings = ");
                counts.alarms = parseCount(lines, "Alarms = ");
                counts.notes = parseCount(lines, "NotePad = ");
                counts.desktop = parseCount(lines, "Favorite = ");
                // Reached only after every line was read. An IOException from readLine skips all
                // assignments, so the counts stay untouched and false is returned.
                result = true;
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                try
                {
                    reader.close();
                } catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * More than one SIM slot: the platform's multi-SIM setting (dsds, dsda, tsts) is set.
     */
    public static boolean isMultiSim()
    {
        try
        {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Any
            // lookup or invocation failure is reported as a single SIM.
            String config = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "persist.radio.multisim.config");
            return "dsds".equals(config) || "dsda".equals(config) || "tsts".equals(config);
        } catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * SIMs are keyed by subscription id (telephony/siminfo), from Android 5.1 on.
     */
    public static boolean isSubIdMode()
    {
        return Build.VERSION.SDK_INT >= 22;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * one.
     */
    public static BackupManager getInstance()
    {
        if (instance == null)
        {
            instance = new BackupManager();
        }

        return instance;
    }

    /**
     * Builds the whole document in memory first, so backup writes a file only when serialization
     * finished; any serializer error returns null. Of what is written here, parseXml reads back
     * only reMark and the component counts.
     */
    private String buildBackupXml()
    {
        String result = null;
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try
        {
            serializer.setOutput(writer);
            // The output is a StringWriter, so "UTF-8" only goes into the XML declaration;
            // writeBackupFile does the actual byte encoding.
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag(null, "root");
            Date curDate = Calendar.getInstance().getTime();
            // The pattern yields a 14-digit local timestamp, year first, with 24-hour hours and no
            // separators.
            SimpleDateFormat adf = new SimpleDateFormat("yyyyMMddHHmmss");
            writeTag(serializer, "backupdate", adf.format(curDate));
            writeTag(serializer, "devicetype", Build.MODEL);
            writeTag(serializer, "system", Build.VERSION.RELEASE);
			// After resetCounts the remark is "", so a backup made without a prior load of a
			// remark writes an empty reMark element.
			writeTag(serializer, "reMark", counts.remark);
            serializer.startTag(null, "component_list");
            // Each name written here must equal a string that setCount tests, or a reload drops
            // that component's count.
            writeComponent(serializer, "contacts", counts.contacts);
            writeComponent(serializer, "sms", counts.sms);
            writeComponent(serializer, "mms", counts.mms);
            writeComponent(serializer, "calendar", counts.calendar);
            writeComponent(serializer, "callHistory", counts.callHistory);
            writeComponent(serializer, "browser", counts.browser);
            writeComponent(serializer, "settings", counts.settings);
            writeComponent(serializer, "alarms", counts.alarms);
            writeComponent(serializer, "notes", counts.notes);
            writeComponent(serializer, "desktop", counts.desktop);
            writeComponent(serializer, "picture", counts.picture);
            writeComponent(serializer, "zteBrowser", counts.zteBrowser);
            serializer.endTag(null, "component_list");
            serializer.endTag(null, "root");
            serializer.endDocument();
            result = writer.toString();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            result = null;
        }


        return result;
    }

    /**
     * Routes a parsed count to the field named by currentType. An unknown or empty type is
     * ignored, so counts of unrecognized components are discarded. Matching is exact and
     * case-sensitive: "SMS" would not reach counts.sms.
     */
    protected final void setCount(int count)
    {
        if (currentType.equals("contacts"))
        {
            counts.contacts = count;
            return;
        }
        if (currentType.equals("sms"))
        {
            counts.sms = count;
            return;
        }
        if (currentType.equals("mms"))
        {
            counts.mms = count;
            return;
        }
        if (currentType.equals("calendar"))
        {
            counts.calendar = count;
            return;
        }
        if (currentType.equals("callHistory"))
        {
            counts.callHistory = count;
            return;
        }
        if (currentType.equals("browser"))
        {
            counts.browser = count;
            return;
        }
        if (currentType.equals("settings"))
        {
            counts.settings = count;
            return;
        }
        if (currentType.equals("alarms"))
        {
            counts.alarms = count;
            return;
        }
        if (currentType.equals("notes"))
        {
            counts.notes = count;
            return;
        }
        if (currentType.equals("desktop"))
        {
            counts.desktop = count;
            return;
        }
        if (currentType.equals("picture"))
        {
            counts.picture = count;
            return;
        }
        if (currentType.equals("zteBrowser"))
        {
            counts.zteBrowser = count;
            return;
        }
    }

    /**
     * Copies the total of a finished composer into the field for its app type; a type without a
     * case leaves every count unchanged.
     */
    public final void applyItem(BackupComposer composer)
    {
        switch (composer.getAppType())
        {
            default:
                break;

            case PHONEBOOK:
                counts.contacts = composer.getTotalCount();
                break;

            case SMS:
                counts.sms = composer.getTotalCount();
                break;

            case MMS:
                counts.mms = composer.getTotalCount();
                break;

            case CALENDAR:
                counts.calendar = composer.getTotalCount();
                break;

            case CALLHISTORY:
                counts.callHistory = composer.getTotalCount();
                break;

            case BROWSER:
                counts.browser = composer.getTotalCount();
                break;

            case SETTINGS:
                // Settings and favorites store getTotalSize narrowed to int, not getTotalCount.
                counts.settings = (int) (composer.getTotalSize());
                break;

            case ALARM:
                counts.alarms = composer.getTotalCount();
                break;

            case NOTES:
                counts.notes = composer.getTotalCount();
                break;

            case FAVORITES:
                counts.desktop = (int) (composer.getTotalSize());
                break;

            case GALLERY:
                counts.picture = composer.getTotalCount();
                break;

            case ZTEBROWSER:
                counts.zteBrowser = composer.getTotalCount();
                break;
        }
    }

    // Uses backup.xml when present, otherwise falls back to the older backup format.
    @Override
    public final boolean load(String path)
    {
        // Clears every count first, so values from a previously loaded folder do not survive into
        // fields the chosen format does not carry.
        resetCounts();
        File file = new File(path, "backup.xml");

        boolean isloadSuccess;
        if (file.exists())
        {
            // A present but unparsable backup.xml returns false without trying the older format.
            isloadSuccess = parseXml(file);
        } else
        {
            if (super.load(path))
            {
                // Whenever okbConfig.txt opens, loadOkbConfig then sets sms and mms from its
                // lines, or to 0 if those keys are absent. The values taken here therefore remain
                // only when that file cannot be opened.
                counts.mms = super.getMmsNumber();
                counts.sms = super.getSmsNumber();
            }
            isloadSuccess = loadOkbConfig(path);
        }
        return isloadSuccess;
    }

    public final boolean backup(String path)
    {
        // Returns before touching the disk when the XML could not be built, leaving any existing
        // backup.xml as it was.
        String strBackupFilInfo = buildBackupXml();
        if(strBackupFilInfo == null)
        {
            return false;
        }
        return writeBackupFile(path, strBackupFilInfo);
    }

    /**
     * Answers from the counts held here rather than from the superclass, so values set by
     * backup.xml or applyItem are what callers see.
     */
    @Override
    public final int getSmsNumber()
    {
        return counts.sms;
    }

    @Override
    public final int getMmsNumber()
    {
        return counts.mms;
    }

    /**
     * Sets every count to 0 and the remark to empty; these are the values a component missing from
     * a loaded file keeps.
     */
    public final void resetCounts()
    {
        super.reset();
        counts.contacts = 0;
        counts.sms = 0;
        counts.mms = 0;
        counts.calendar = 0;
        counts.callHistory = 0;
        counts.browser = 0;
        counts.settings = 0;
        counts.alarms = 0;
        counts.notes = 0;
        counts.desktop = 0;
        counts.picture = 0;
        counts.zteBrowser = 0;
        counts.remark = "";
    }

    public final int getContactsCount()
    {
        return counts.contacts;
    }

    public final int getCalendarCount()
    {
        return counts.calendar;
    }

    public final int getCallHistoryCount()
    {
        return counts.callHistory;
    }

    public final int getBrowserCount()
    {
        return counts.browser;
    }

    public final int getZteBrowserCount()
    {
        return counts.zteBrowser;
    }

    public final int getSettingsCount()
    {
        return counts.settings;
    }

    public final int getAlarmsCount()
    {
        return counts.alarms;
    }

    public final int getNotesCount()
    {
        return counts.notes;
    }

    public final int getDesktopCount()
    {
        return counts.desktop;
    }

    /**
     * The picture count is filled only from backup.xml or applyItem; the okbConfig.txt path leaves
     * it at 0.
     */
    public final int getPictureCount()
    {
        return counts.picture;
    }

}
