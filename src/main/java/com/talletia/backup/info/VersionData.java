package com.talletia.backup.info;

/**
 * What eBackup.xml or version.xml says about the phone a backup came from.
 */
final class VersionData {
    boolean newFormat;
    int smsNumber, mmsNumber;
    String androidVersion, hardwareVersion, manufacturer, phoneVersion;
}
