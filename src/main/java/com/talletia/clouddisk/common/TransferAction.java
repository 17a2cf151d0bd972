/*
 * Three user actions on a transfer: start, pause, resume.
 */
package com.talletia.clouddisk.common;

public enum TransferAction
{
  start, pause, resume;
}
