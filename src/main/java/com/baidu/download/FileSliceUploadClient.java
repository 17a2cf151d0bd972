/*
 * Tries to create a remote file without sending its bytes. upload reads the local file once and
 * computes its length, full MD5, CRC32 and the MD5 of its first SLICE_SIZE bytes. It then posts
 * these with the rapidupload method and parses the reply as an upload result. If reading or
 * hashing fails, the result carries only the exception message.
 */
package com.baidu.download;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Rapid upload: the store makes the file from content it already holds, known by its length,
 * md5, md5 of the first 256 KiB and crc32. A miss answers with a code other than 0 and 31061.
 */
public class FileSliceUploadClient extends PcsApiBase {
    /**
     * 256 KiB: the slice MD5 covers this many leading bytes, and uploadFile only tries rapid
     * upload for files at least this long.
     */
    static final long SLICE_SIZE = 262144L;

    public FileSliceUploadClient(String token) {
        setAccessToken(token);
    }

    public final UploadResult upload(String localPath, String remotePath) {
        UploadResult result = new UploadResult();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            MessageDigest sliceMd5 = MessageDigest.getInstance("MD5");
            CRC32 crc = new CRC32();
            long length = 0;
            InputStream in = new FileInputStream(localPath);
            try {
                byte[] buffer = new byte[8192];
                // length counts the bytes before the current chunk, so the slice digest takes only
                // what still fits under the limit; e.g. at length 258048 with an 8192-byte chunk,
                // min(8192, 4096) adds 4096 bytes.
                for (int n; (n = in.read(buffer)) > 0; length += n) {
                    md5.update(buffer, 0, n);
                    crc.update(buffer, 0, n);
                    if (length < SLICE_SIZE)
                        sliceMd5.update(buffer, 0, (int) Math.min(n, SLICE_SIZE - length));
                }
            } finally {
                in.close();
            }
            List params = new ArrayList();
            params.add(new BasicNameValuePair("method", "rapidupload"));
            params.add(new BasicNameValuePair("access_token", getAccessToken()));
            params.add(new BasicNameValuePair("path", remotePath));
            params.add(new BasicNameValuePair("content-length", String.valueOf(length)));
            params.add(new BasicNameValuePair("content-md5", FileUtils.toHex(md5.digest())));
            params.add(new BasicNameValuePair("slice-md5", FileUtils.toHex(sliceMd5.digest())));
            // CRC32 goes out as hex without leading zeros, while both MD5 values are zero-padded
            // lowercase hex.
            params.add(new BasicNameValuePair("content-crc32", Long.toHexString(crc.getValue())));
            // ondup is sent only when setOnDupMode was given a mode.
            if (ondupValue != null)
                params.add(new BasicNameValuePair("ondup", ondupValue));
            HttpResult httpResult = executeRequest(new HttpPost(PCS_HOST + "/rest/2.0/pcs/file?" + buildQueryString(params)));
            result.status.message = httpResult.errorMessage;
            // parseUploadResult builds a new result, so the transport message survives only when
            // no response arrived.
            if (httpResult.response != null)
                result = parseUploadResult(httpResult.response);
        } catch (Exception e) {
            result.status.message = e.getMessage();
        }
        return result;
    }
}
