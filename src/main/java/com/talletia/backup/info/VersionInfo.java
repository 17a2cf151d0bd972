/*
 * Reads a backup directory's metadata file into a shared VersionData, and answers device-model
 * checks against Build.MODEL. load resets the data, picks eBackup.xml or else version.xml, and
 * records which one in the newFormat flag. parseXml then uses that flag to choose the expected
 * root element and attaches one listener per field; each listener writes its value straight into
 * data as the element closes. The getters read whatever the last load left there. The model checks
 * are static and compare the exact model string.
 */
package com.talletia.backup.info;

import android.os.Build;
import android.sax.RootElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlSerializer;

public class VersionInfo {
    /**
     * Shared with the element listeners, which write into it through their owner reference while a
     * parse runs.
     */
    VersionData data;
    private static final String U788_MODELS[] = {"ZTE U788+"};
    private static final String SUPPORTED_MODELS[] = {
            "ZTE U795",
            "ZTE U880F1",
            "ZTE U795+",
            "ZTE U817",
            "ZTE U960s3",
            "ZTE U935",
            "ZTE N983",
            "ZTE P903SW03",
            "ZTE U807",
            "ZTE U807N",
            "ZTE V965",
            "ZTE V987",
            "ZTE U819",
            "ZTE V967S",
            "ZTE U960E",
            "ZTE N986",
    };

    /**
     * Every entry here also appears in SUPPORTED_MODELS, so a special model is always a supported
     * one too.
     */
    private static final String SPECIAL_MODELS[] = {
            "ZTE N983",
            "ZTE U819",
            "ZTE U807N",
            "ZTE U960E",
            "ZTE N986",
    };

    private static boolean specialModel = false;
    static {
        for(int i = 0; i < SPECIAL_MODELS.length; i++) {
            if (Build.MODEL.equals(SPECIAL_MODELS[i])) {
                specialModel = true;
            }
        }
    }

    protected VersionInfo() {
        data = new VersionData();
    }

    public static VersionInfo getInstance() {
        return BackupManager.getInstance();
    }

    /**
     * Writes one un-namespaced element, e.g. label "SMS_NUMBER" and value "3" produce
     * <SMS_NUMBER>3</SMS_NUMBER>.
     */
    protected static void writeTag(XmlSerializer s, String label, String value) throws IOException {
        s.startTag(null, label);
        s.text(value);
        s.endTag(null, label);
    }

    /**
     * Returns true only if the whole parse completes; any exception, including a count listener's
     * NumberFormatException, yields false, and fields already set before the failure keep their
     * values.
     */
    private boolean parseXml(File file) {
        FileInputStream is = null;

        try {
            is = new FileInputStream(file);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // android.sax matches elements by local name, which only a namespace-aware parser reports
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // external entities are never loaded
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // An empty source is handed back in place of any referenced DTD or entity, so
                    // the parse continues without fetching anything.
                    return new InputSource(new StringReader(""));
                }
            });

            RootElement root;
            // newFormat must already be set by load, because the root name has to match the file's
            // actual root element.
            if (data.newFormat) {
                root =  new RootElement("NewDataSet");
            } else {
                root = new RootElement("eBackup");
            }

            // Only direct children of the root are matched; these element names nested deeper, or
            // under a different root, are ignored and their fields keep the values set by reset.
            root.getChild("Phone_Manufacturer").setEndTextElementListener(new ManufacturerListener(this));
            root.getChild("Hardware_Version").setEndTextElementListener(new HardwareVersionListener(this));
            root.getChild("Android_Version").setEndTextElementListener(new AndroidVersionListener(this));
            root.getChild("Phone_Version").setEndTextElementListener(new PhoneVersionListener(this));
            root.getChild("SMS_NUMBER").setEndTextElementListener(new SmsNumberListener(this));
            root.getChild("MMS_NUMBER").setEndTextElementListener(new MmsNumberListener(this));

            xr.setContentHandler(root.getContentHandler());
            xr.parse(new InputSource(is));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on both success and failure; a failed close is only logged and
            // does not change the result.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * A linear scan with an exact, case-sensitive match, so "zte u795" does not count.
     */
    public static boolean isSupportedModel() {
        boolean ret = false;
        for (int i = 0; i < SUPPORTED_MODELS.length; i++) {
            if (Build.MODEL.equals(SUPPORTED_MODELS[i]))
                ret = true;
        }
        return ret;
    }

    public static boolean isP60Model() {
        return Build.MODEL.equals("P60");
    }

    public static boolean isSpecialModel() {
        return specialModel;
    }

    /**
     * Example: if the directory holds both files, eBackup.xml wins and newFormat stays false; if
     * it holds only version.xml, newFormat becomes true and the root must be NewDataSet; if it
     * holds neither, the method returns false with the data left at its reset values.
     */
    public boolean load(String path) {
        // Must come first, so the flags and fields from an earlier load cannot leak into this one.
        reset();
        File file = new File(path, "eBackup.xml");
        if (!file.exists()) {
            file = new File(path, "version.xml");
            if (file.exists()) {
                data.newFormat = true;
            }
        }
        if (!file.exists()) {
            return false;
        }

        return parseXml(file);
    }

    /**
     * Sets the defaults that the getters return whenever an element is missing from the file:
     * counts 0 and strings empty.
     */
    protected final void reset() {
        data.newFormat = false;
        data.smsNumber = 0;
        data.mmsNumber = 0;
        data.androidVersion = "";
        data.hardwareVersion = "";
        data.manufacturer = "";
        data.phoneVersion = "";
    }

    public int getSmsNumber() {
        return data.smsNumber;
    }

    public int getMmsNumber() {
        return data.mmsNumber;
    }
}
