package com.talletia.backup.manager;

import com.talletia.backup.composer.BackupComposer;
import com.talletia.backup.info.BackupManager;

/**
 * The backup record (backup.xml and its counts) under the name the cloud-disk side uses; it is
 * the shared info.BackupManager.
 */
public final class BackupRecordManager {
    /**
     * Created eagerly, so getInstance needs no locking; it holds no state and every call goes to
     * the single info.BackupManager.
     */
    private static final BackupRecordManager instance = new BackupRecordManager();

    public static BackupRecordManager getInstance() {
        return instance;
    }

    /** Clears the counts and the version data. */
    public void reset() {
        BackupManager.getInstance().resetCounts();
    }

    public boolean load(String path) {
        return BackupManager.getInstance().load(path);
    }

    public void applyItem(BackupComposer composer) {
        BackupManager.getInstance().applyItem(composer);
    }

    public boolean backup(String path) {
        return BackupManager.getInstance().backup(path);
    }
}
