/*
 * Two notification kinds: one for uploads, one for downloads.
 */
package com.talletia.clouddisk.common;

public enum NotificationType
{
  uploadNotification, downloadNotification;
}
