/*
 * Empty class; ImageLoader keeps one instance in its static lock field.
 */
package com.talletia.clouddisk.util;

public final class CacheLock
{
}
