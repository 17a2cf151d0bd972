package com.baidu.download;

public abstract class ProgressListener {

    /**
     * 数据进度
     * 
     * @param progress     已经下载或上传字节数
     * @param total        总字节数
     */
    public abstract void onProgress(long progress, long total);
}
