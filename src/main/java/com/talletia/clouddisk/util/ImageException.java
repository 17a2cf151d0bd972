package com.talletia.clouddisk.util;

public final class ImageException extends Exception
{
    private int errorCode;
    
    public ImageException(String msg, int errorCode)
    {
        super(msg);
        this.errorCode = errorCode;
    }
    
    public int getErrorCode()
    {
        return this.errorCode;
    }
}
