/*
 * File helpers that read and write text or byte arrays by path and report failure through the
 * return value rather than by throwing. The byte helpers store the array as a serialized Java
 * object, so a file written by writeBytes can be read back only by readBytes, not as raw bytes.
 */
package com.talletia.clouddisk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;

public final class FileUtils
{
    /**
     * 将字符写入指定文件
     */
    public static int writeText(String path, String content)
    {
        /** 利用传入参数声明一个file **/
        File file = new File(path);

        /** 如果文件存在则不写入 **/
        if(file.exists())
        {
            // Never overwrites. An existing file gives -1, a file that cannot be opened gives -2,
            // and success gives 0.
            return -1;
        }
        else
        {
            PrintWriter pw;

            /* (重新)生成文件 */
            try
            {
                pw = new PrintWriter(file);
            }
            catch(FileNotFoundException e)
            {
                return -2;
            }

            /* 写入 */
            pw.print(content);
            pw.close();
        }

        return 0;
    }

    /**
     * 将字节写入指定文件
     */
    public static int writeBytes(String path, byte[] content)
    {
        try
        {
            /* 写入对象 */
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(path));
            // writeObject wraps the bytes in serialization header and type data, and an existing
            // file is replaced. A file that cannot be opened gives -1; any other I/O error gives
            // -2.
            objectOutputStream.writeObject(content);
            objectOutputStream.close();
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
            return -1;
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return -2;
        }

        /** return successful **/
        return 0;
    }

    /**
     * 从给出的路径读取本地文件并转换为字符串
     *
     * @return string:读出的字符串
     */
    public static String readText(String path)
    {
        // Stays empty when the file is missing or unreadable, so an empty result cannot tell an
        // empty file from a failure.
        String res = "";
        /* 读入TXT文件 */
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))))) {
            StringBuffer sb = new StringBuffer("");
            String line = reader.readLine();
            while(line != null) {
                // Each line, the last one included, ends in \r\n whatever terminator the file
                // used; "a\nb" reads as "a\r\nb\r\n".
                sb.append(line + "\r\n");
                line = reader.readLine();
                if(sb.length() == 0) {
                    sb.append("\r\n");
                }
            }
            res = sb.toString();
        }
        catch(FileNotFoundException e) {
            e.printStackTrace();
        }
        catch(IOException e) {
            e.printStackTrace();
        }

        //返回字符
        return res;
    }

    /**
     * 从给出的路径读取本地文件并转换为数组
     *
     * @return 读出的字节数组
     */
    public static byte[] readBytes(String path)
    {
        byte[] res = null;
        try
        {
            /* 读取对象 */
            ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(path));
            // A missing file, an I/O error or an unknown class leaves res null. A stored object
            // that is not a byte[] throws ClassCastException instead.
            res = (byte[]) objectInputStream.readObject();
            objectInputStream.close(); //关闭
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        //返回字节
        return res;
    }
}
