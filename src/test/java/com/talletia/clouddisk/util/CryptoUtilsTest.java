/*
 * Checks CryptoUtils and ZipUtils: a DES round trip with a six-digit key gives back the vCard
 * text, an algorithm name encrypt does not handle yields null, and unzip writes an entry whose
 * folder has no entry of its own.
 */
package com.talletia.clouddisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void desRoundTripRestoresTheBackupText() {
        String vcard = "BEGIN:VCARD\nFN:Ann\nTEL:123\nEND:VCARD\n";
        byte[] sealed = CryptoUtils.encrypt(vcard, "123456", "DES");
        assertEquals(vcard, CryptoUtils.decrypt(sealed, "123456", "DES"));
    }

    @Test
    public void unknownAlgorithmGivesNothing() {
        assertNull(CryptoUtils.encrypt("x", "123456", "RC4"));
    }

    @Test
    public void backupArchiveWithoutFolderEntriesUnpacks() throws Exception {
        File dir = Files.createTempDirectory("restore").toFile();
        File zip = new File(dir, "b.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Contact/contact.vcf.bak"));
            out.write(7);
        }
        // The archive holds only the file entry, so unzip must create cache/Contact itself; the
        // expected length of 1 is the single byte written.
        new ZipUtils().unzip(zip.getPath(), dir + "/cache");
        assertEquals(1, new File(dir, "cache/Contact/contact.vcf.bak").length());
    }
}
