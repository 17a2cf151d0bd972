package com.talletia.backup.application;

import com.talletia.backup.logging.BackupLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * general copy file performer
 *
 */
public final class  FileCopier{

	/* source file */
	private File sourceFile = null;
	/* target file */
    private File targetFile = null;
    
    /**
     * Constructor FileCopier
     */
    public FileCopier(){
    	
    }

    /**
     * prepare files, then we can use the file as target and source
     * 
     * @param sourcepath  source file string
     * @param trunkpath  target path
     * @param filePath   file name
     * @return      prepare files successfully or not
     */
    private boolean prepareFiles(String sourcepath,String trunkpath,String filePath){
    	// Returns false when the source is missing; creates only one missing directory level and
    	// an empty target file.
    	boolean state = false;
    	boolean bDel = true;
    	sourceFile = new File(sourcepath);
    	if(sourceFile.exists()){
    		File trunkFile = new File(trunkpath);
    		// The target is trunkpath and filePath joined with no separator.
    		targetFile = new File(trunkpath+filePath);
    		try{
    			if(!trunkFile.exists()){
    				bDel = trunkFile.mkdir();
    				BackupLog.logDebug("Create the path:"+trunkpath + "result is "+bDel);
    			}
    			if(!targetFile.exists()){
    				bDel = targetFile.createNewFile();
    				BackupLog.logDebug("Create the path:"+trunkpath + "result is "+bDel);
    			}
    			state = true;
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			state = false;
    		}
    	}
    	return state;
    }
    	
    /**
     * copy a file to a target place
     * 
     * @param sourcepath   source file string
     * @param trunkpath    target path
     * @param filePath    file name
     * @return       copy successfully or not
     */
	public boolean copyFile(String sourcepath,String trunkpath,String filePath) {

        if(sourcepath == null || trunkpath == null || filePath == null)
        	return false;
        else if(!prepareFiles(sourcepath,trunkpath,filePath))
        	return false;
        else{
        	FileInputStream fis = null;
        	FileOutputStream fos = null;
        
        	try{
        		fis = new FileInputStream(sourceFile);
        		fos = new FileOutputStream(targetFile);    		
				byte[] buffer = new byte[1024 * 5];
				int b = 0;
				// read returns -1 at end of stream; a 0-byte read simply loops again.
				while((b = fis.read(buffer))>=0){
					fos.write(buffer,0,b);
				}
				fos.flush();
			}catch(Exception e){
				e.printStackTrace();
				return false;			 
			}finally{
				try {
					if (fis != null)
						fis.close();
					if (fos != null)
						fos.close();
				} catch (IOException ie) {
					// A close failure also reports the copy as failed, even after all bytes were
					// written.
					return false;
				}
			}
				return true;	
        }	
	}
}
