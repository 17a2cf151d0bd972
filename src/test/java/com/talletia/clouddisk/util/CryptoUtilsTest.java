package com.talletia.clouddisk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
}
