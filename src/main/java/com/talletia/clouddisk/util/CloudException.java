/*
 * Checked exception that carries a numeric error code with its message, read back through
 * getErrorCode.
 */
package com.talletia.clouddisk.util;

public final class CloudException extends Exception
{
    private int errorCode;
    
    public CloudException(String msg, int errorCode)
    {
        super(msg);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode()
    {
        return this.errorCode;
    }
}
