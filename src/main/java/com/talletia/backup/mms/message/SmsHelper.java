/*
 * Declares an empty final class with no members or behavior.
 */
package com.talletia.backup.mms.message;

public final class SmsHelper {

}
