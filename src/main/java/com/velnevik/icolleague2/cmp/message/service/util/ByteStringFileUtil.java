/*
 * Moves protobuf ByteString data between files and memory. Reading pulls the file in blocks of at
 * most UPLOAD_BLOCK_SIZE bytes and joins them into one ByteString. Writing first builds the
 * missing directory chain with the recursive mkDir, then replaces whatever sits at the target
 * path. I/O errors in the stream work are caught and logged: reading then returns null and writing
 * returns false.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.util.Log;

import com.google.protobuf.ByteString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:操作ByteString文件的工具类
 *
 */
public class ByteStringFileUtil{
	public static final int UPLOAD_BLOCK_SIZE=1024*1024; // 文件上传块大小为1M  
    
    //测试方法  
    public static void main(String args[]){  
        // Prints the byte count read from a fixed test path.
        System.out.println(readByteStringFromFile("d:/icolleague-workshop/test.txt").size());
    }  
	
	
	/** 从文件解析出ByteString对象 */
	public static ByteString readByteStringFromFile(String filename){
        // Stays null if the file is absent or any exception is thrown mid-read.
        ByteString buffer=null;  
        File file=new File(filename);  
        if (file.exists()) {  
            FileInputStream fis = null;  
            BufferedInputStream bis = null;  
              
            try {  
                fis = new FileInputStream(file);  
                bis = new BufferedInputStream(fis);  
                  
                List<ByteString> bsList=new ArrayList<ByteString>();  
                byte[] buf = null;  
                int count = 0;  
                while(true){  
                    // A fresh buffer is made on each pass, and read may return fewer than its
                    // 1048576 bytes, so a 2.5 MB file might come back as pieces of 1 MB, 1 MB and
                    // 0.5 MB.
                    buf = new byte[UPLOAD_BLOCK_SIZE];  
                    count = bis.read(buf);//读出来的内容放入buf，返回读到的长度  
                    // read gives -1 at end of stream, which stops the loop, so an empty file
                    // yields an empty ByteString, not null.
                    if(count<=0) break;//读完了，结束while  
                    byte[] bufferTemp = new byte[count];//生成大小正好的byte[]  
                    System.arraycopy(buf, 0, bufferTemp, 0, count );  
                      
                    ByteString bs = ByteString.copyFrom(bufferTemp);  
                    bsList.add(bs);  
                }  
                // Joins the pieces in the order they were read.
                buffer = ByteString.copyFrom(bsList);  
            } catch (Exception e) {  
                Log.i("info","解析文件为byte文件流出错啦");  
                e.printStackTrace();
            } finally{  
                   
                try {  
                    if (fis != null) {
                        fis.close();  
                    }
                } catch (IOException e) {  
                }  
                try {  
                    if (bis != null) {
                        bis.close();  
                    }
                } catch (IOException e) {  
                }  
            }  
              
        }  
        return buffer;  
	}
	
	
	/** 将一个byteString对象写入到指定的文件中 */
	public static boolean writeByteStringToFile(String filename, ByteString byteString) {
		File file=new File(filename);
		//未创建文件夹的先创建文件夹
		mkDir(file);
		//文件存在先删除文件
		if(file.exists()){
			// mkDir has also made a directory at this very path, so this delete clears that empty
			// directory, or an older file, before a new file is opened here.
			file.delete();
		}
		
		FileOutputStream fos=null;
		BufferedOutputStream bos=null;  
		// A write error is logged and false is returned; the old file is already gone.
		try {
			fos=new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);  
			bos.write(byteString.toByteArray());
			bos.flush();
			// Success is reported only after flush has pushed the buffered bytes to the file
			// stream.
			return true;
		} catch (Exception e) {
			Log.e("info","写入byte文件流出错啦: "+filename, e);
			return false;
		} finally{
			try {  
                if (fos != null) {
                    fos.close();  
                }
            } catch (IOException e1) {  
            }  
            try {  
                if (bos != null) {
                    bos.close();  
                }
            } catch (IOException e1) {  
            }
		}
	}
	
	/** 创建文件夹 */
	public static void mkDir(File file)    	 
	{    
		//判断上级目录是否存在
	    if(file.getParentFile().exists())    
	    //如果存在直接创建    
	    file.mkdir();    
	    //如果不存在则先创建上级目录    
	    else    
	    {    
	    //递归创建上级目录    
	    mkDir(file.getParentFile());    
	    //创建上级目录后再创建本身这层目录    
	    file.mkdir();    
	    }    
	}
}
