/*
 * Zips a file or directory tree into one archive and extracts an archive into a directory, copying
 * data in 1024-byte chunks. zip goes through zipFile, which owns the output stream, into the
 * recursive zipEntry. unzip walks the archive's entries, creates folders itself and hands each
 * file to extractEntry. Every instance method is synchronized, so calls on one ZipUtils instance
 * run one at a time.
 */
package com.talletia.clouddisk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 *  ZIP 压缩与解压工具
 */
public final class ZipUtils 
{    
    /**
     * Opens the archive at name, writes the tree from an empty base, and closes the stream even
     * when writing fails. An IOException leaves through sneakyThrow unchanged and unwrapped,
     * although this method declares none.
     */
    private synchronized void zipFile(File file, String name) 
    {
        ZipOutputStream zipOut = null;
        
        try
        {
            try
            {
                /** 获取ZIP输出流 **/
                zipOut = new ZipOutputStream(new FileOutputStream(name));            
                zipEntry(file, zipOut, "");
            } 
            finally
            {
                if (zipOut != null){
                    zipOut.close();
                }
            }
        }
        catch(IOException ioe) 
        {
            /** 不声明受检异常，原样抛出 **/
            throw ZipUtils.<RuntimeException>sneakyThrow(ioe);
        }
    }
    
    /**
     * Copies one entry into the directory given as the first argument and creates missing parent
     * folders. createNewFile skips an existing file, but FileOutputStream then overwrites it.
     */
    private static void extractEntry(File zipFile, ZipFile file, ZipEntry entry) throws IOException
    {
        /** 在文件系统中创建文件 **/
        File entryfile = new File(zipFile.getPath()+File.separator+entry.getName());
        entryfile.getParentFile().mkdirs();
        entryfile.createNewFile();
        
        /** 获取实体输入流 **/
        InputStream in = file.getInputStream(entry);
        FileOutputStream out = new FileOutputStream(entryfile);
        
        try {
            /** 输出实体数据 **/
            byte[] buffer = new byte[1024];
            while (true) 
            {
              /** 读取数据 **/
              int readCount = in.read( buffer );
              
              /** 无数据停止 **/
              if (readCount == -1) 
              { break;}

              /** 写入数据 **/
              out.write( buffer, 0, readCount );
            }
        } catch (IOException e) {
            throw e;
        } finally {
                // Both streams are closed whether the copy finished or threw.
                out.close();
                in.close();
        }
    }

    /**
     * 递归写入ZIP项
     *
     * @param file File
     * @param zipOut ZipOutputStream 
     * @param base String
     */
    private synchronized void zipEntry(File file, ZipOutputStream zipOut, String base) throws IOException
    {
        // Folder entries are named base + "/". Files use base, or their own name at top level.
        // Zipping folder docs that holds a.txt and sub/b.txt gives "/", "a.txt", "sub/" and
        // "sub/b.txt", so the top folder's own name is not stored.
        try 
        {
            /** 是否文件夹？ **/
            if(file.isDirectory())
            { 
                /** 获取子文件 **/
                File[] subFiles = file.listFiles(); 
                
                /** 添加文件夹项 **/
                zipOut.putNextEntry( new ZipEntry( base + "/" ) );
                
                /** 检验是否有文件夹前置 **/
                String prefix = base.length() == 0 ? "" : base + "/";
                
                /** 遍历所有子文件，创建ZipEntry **/
                for( int i = 0; i < subFiles.length; i++ ) 
                {
                    /** 递归创建ZipEntry **/
                    zipEntry( subFiles[i], zipOut, prefix + subFiles[i].getName() );
                } 
            }
            /** 压缩单个文件 **/
            else
            {
                /** 添加ZIP输出流 **/
                if( base.length() > 0 ) 
                {
                    zipOut.putNextEntry( new ZipEntry( base ) );
                }
                else
                {
                    // A single file zipped directly is stored under its bare name.
                    zipOut.putNextEntry( new ZipEntry( file.getName() ) );
                }
                
                /** 获取文件输入流 **/
                FileInputStream in = new FileInputStream( file );
                
                try 
                {
                    /** 输出文件数据 **/
                    byte[] buffer = new byte[1024];
                    while (true) 
                    {
                      /** 读取数据 **/
                      int readCount = in.read( buffer );
                      
                      /** 无数据停止 **/
                      if (readCount == -1) 
                      { break; }

                      /** 写入数据 **/
                      zipOut.write( buffer, 0, readCount );
                    }
                } 
                catch (IOException e) 
                {
                    throw e;
                } 
                finally 
                {
                    /** 关闭文件输入流 **/
                    in.close();
                }
            }
        } 
        catch(IOException e){            
            // The catch blocks only rethrow, so I/O errors reach the caller unchanged.
            throw e;
        }
    }  
         
    /**
    *  压缩 ZIP 文件
    *
    *  @param 源文件路径
    *  @param 压缩文件名
    */
    public synchronized void zip(String source, String name) throws IOException
    {
        /** 文件对象 **/
        File file = new File( source );
        
        /** 压缩文件 **/
        zipFile(file, name);
    }
    
    /**
     *  解压 ZIP 文件 
     *
     *  @param 源zip文件路径 
     *  @param 解压目标地址 
     */
    public synchronized void unzip(String source, String target) throws IOException 
    {
        // The target folder tree is created first if it does not exist.
        File fileDir = new File(target);
        if(!fileDir.exists()) 
        { 
            fileDir.mkdirs(); 
        }
        /** 文件句柄 **/
        ZipFile zipFile = null;
        try
        {   
            /* zip文件句柄 */
            zipFile = new ZipFile(source);     
            
            /** 获取zip内项 **/
            Enumeration< ? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements())
            {  
                /** 获取zip项**/
                ZipEntry entry = entries.nextElement(); 
                
                /** 拒绝解压到目标目录之外的项 **/
                String entryPath = new File(fileDir.getPath()+File.separator+entry.getName()).getCanonicalPath();
                // Both sides are canonical, so ".." parts and symbolic links are resolved before
                // comparing. With target /out, entry ../a.txt resolves to /a.txt.
                String dirPath = fileDir.getCanonicalPath();
                // Only the target itself or paths under it pass, and the separator suffix stops
                // /out2 from matching /out. A rejected entry stops the whole unzip with
                // IOException, and entries already written stay on disk.
                if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator))
                {
                    throw new IOException("Zip entry outside target directory: " + entry.getName());
                }
                
                /** 文件夹？ **/
                if (entry.isDirectory())
                {  
                    /** 获取全名 **/
                    String fullName = entry.getName();
                    /** 去掉后缀'/' **/
                    fullName = fullName.substring(0, fullName.length() - 1);
                    /** 创建文件夹 **/
                    File dirFile = new File(fileDir.getPath()+File.separator+fullName);
                    // mkdirs also builds missing parent folders, and its false result for an
                    // existing folder is ignored.
                    dirFile.mkdirs();                   
                }
                else
                {
                    // A file entry needs no folder entry before it, because extractEntry creates
                    // parents itself.
                    extractEntry(fileDir, zipFile, entry);
                }
            } 
        }
        catch(IOException ioe) 
        {
        	throw ioe;
        }
        finally
        {
            if(null != zipFile) 
            {
                // The archive is closed whether extraction finished or threw.
                zipFile.close();
            }      
        }
    } 

    /**
     * The cast to T is erased at runtime, so the original checked exception is thrown unchanged.
     * The RuntimeException return type only lets callers write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
