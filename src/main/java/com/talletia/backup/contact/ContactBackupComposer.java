/*
 * Backs up the device contacts as one vCard file. The constructor builds a ContactExporter bound
 * to this composer, takes the contact count from it and derives an estimated size from that count.
 * execute asks the exporter to write contact.vcf under backupDir. It removes that directory when
 * the exporter returns anything other than 8193.
 */
package com.talletia.backup.contact;

import android.content.Context;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.vcard.contacts.ContactExporter;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class ContactBackupComposer extends BackupComposer
{
  private static String logTag = "ContactBakcupComposer";
  private ContactExporter exporter = null;
  
  public ContactBackupComposer(Context context, String rootPath)
  {
    super(context);
    setRootPath(rootPath);
    this.appType = BackupType.PHONEBOOK;
    this.exporter = new ContactExporter(this);
    this.totalCount = this.exporter.countContacts();
    // countContacts is queried a second time, and this value feeds both the log and the size
    // estimate: 3 contacts give 512 + 3 × 6144 = 18944 bytes, and 0 contacts give 0.
    int i = this.exporter.countContacts();
    Log.d("backup", "GetPhoneBookItemNum " + i);
    // estimated size: 6144 bytes per contact plus 512 bytes when there is any contact
    this.totalSize = (i > 0 ? 512 : 0) + i * 6144;
  }
  
  public static String getExtraInfo()
  {
    return null;
  }
  
  @Override
  public final int execute()
  {
    Log.d(logTag, "backup compose begin");
    // With no contacts, nothing is written and 8197 is returned before the exporter is used.
    if (this.totalCount == 0) {
      return 8197;
    }
    String str = this.backupDir + "/contact.vcf";
    int i = this.exporter.exportToFile(str);
    // Any result other than 8193 leaves no partial backup behind, because the whole backupDir is
    // removed if it exists.
    if (i != 8193 && new File(this.backupDir).exists()) {
      BackupUtils.deleteRecursively(this.backupDir);
    }
    return i;
  }
  
  @Override
  public final String getModuleName()
  {
    return "Contact";
  }
  
  @Override
  public final int getTotalCount()
  {
    return this.totalCount;
  }
  
  @Override
  public final long getTotalSize()
  {
    return this.totalSize;
  }
  
  @Override
  public final boolean prepare()
  {
    return false;
  }
}
