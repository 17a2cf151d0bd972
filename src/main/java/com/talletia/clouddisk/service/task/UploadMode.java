/*
 * Names the two upload modes, create and update.
 */
package com.talletia.clouddisk.service.task;

/**
 * 上传模式
 * 
 */
public enum UploadMode {
    create, update,
}
