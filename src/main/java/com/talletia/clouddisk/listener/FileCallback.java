package com.talletia.clouddisk.listener;

import com.talletia.clouddisk.data.TaskRecord;

/**
 * Hands back the task record the user picked.
 */
public interface FileCallback {
    void onFileSelected(TaskRecord taskRecord);
}
