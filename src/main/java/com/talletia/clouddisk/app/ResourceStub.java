/*
 * Declares an empty final class with no fields or methods.
 */
package com.talletia.clouddisk.app;

public final class ResourceStub {
}
