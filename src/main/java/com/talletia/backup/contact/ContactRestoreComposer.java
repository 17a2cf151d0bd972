/*
 * Restores contacts from a vCard file in the backup directory. execute creates a fresh
 * VCardImporter bound to this composer, picks the file name and returns whatever importVCard
 * returns. notifyProgress turns a progress value of 8195 into a cancel on that importer before
 * passing the value to the base class. The total count comes from BackupUtils.getCategoryCount for
 * the phonebook type.
 */
package com.talletia.backup.contact;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.composer.BackupType;
import com.talletia.backup.vcard.contacts.VCardImporter;
import com.talletia.backup.logging.BackupUtils;

import java.io.File;

public final class ContactRestoreComposer extends BackupComposer
{
  private static String logTag = "ContactRestoreComposer";
  /**
   * This default is used when no path in the directory contains .vcf.
   */
  private String fileName = "contact.vcf";
  /**
   * This stays null until execute runs, which is why notifyProgress checks it before cancelling.
   */
  VCardImporter restorer = null;
  
  public ContactRestoreComposer(Context context, String backupDir)
  {
    super(context);
    this.appType = BackupType.PHONEBOOK;
    this.totalCount = BackupUtils.getCategoryCount(this.appType);
    setRootPathOnly(backupDir);
  }
  
  @Override
  public final int execute()
  {
    Log.d(logTag, "restore compose begin");
    this.restorer = new VCardImporter(this);
    File[] files = new File(this.backupDir).listFiles();
    // listFiles yields null when backupDir is not a readable directory, so 8197 is returned before
    // any import.
    if (files == null) {
      return 8197;
    }
    // use the first .vcf file found, otherwise keep the default file name
    for (int m = 0; m < files.length; m++)
    {
      String path = files[m].getPath();
      if (path.contains(".vcf"))
      {
        this.fileName = BackupUtils.getFileNameFromPath(path);
        break;
      }
    }
    // No separator is inserted between backupDir and the chosen file name.
    Uri localUri = Uri.parse("file://" + this.backupDir + this.fileName);
    return this.restorer.importVCard(localUri);
  }
  
  @Override
  public final String getModuleName()
  {
    return "Contact";
  }
  
  @Override
  public final void notifyProgress(int processedCount)
  {
    // Only the value 8195 triggers the cancel, and only once an importer exists; every value still
    // reaches super.notifyProgress.
    if ((processedCount == 8195) && (this.restorer != null)) {
      this.restorer.cancel();
    }
    super.notifyProgress(processedCount);
  }
  
  @Override
  public final boolean prepare()
  {
    return true;
  }
}
