/*
 * Builds fixed directory paths under external storage once, at class load, and creates each
 * directory only when its getter is called. Each getter tries mkdirs and then returns the path
 * string, ending in "/", without checking whether creation succeeded. Instances come from
 * getInstance, which also tries to create a directory named FOLDER_ICOLLEAGUE on its first call.
 * getFileName is a plain path helper that touches nothing on disk.
 */
package com.velnevik.icolleague2.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 获取或创建文件路径
 */
public class FilePathUtil {
    
    private static FilePathUtil instance;
    
    public static final String FOLDER_ICOLLEAGUE = "com.velnevik.icolleague2";
    
    /**
     * Folder names are joined under FOLDER_ICOLLEAGUE to form the DIRPATH_* constants below.
     */
    public static final String FOLDER_AUDIO = "autios";//录音路径
    public static final String FOLDER_WC = "wcfiles";   //wc图片/文件路径
    public static final String FOLDER_VIDEO = "videos";//视频路径
    public static final String FOLDER_IMAGE = "images";//图片路径
    public static final String FOLDER_TEMP_IMAGE = "temps";//临时图片路径
    public static final String FOLDER_APPLICATION = "applications";//应用路径
    
	/**
	 * Computed once when the class loads; for example a storage root "/storage" gives "/storage/"
	 * + FOLDER_ICOLLEAGUE + "/autios/".
	 */
	public static final String DIRPATH_AUDIO = Environment
			.getExternalStorageDirectory().getPath() + "/"+ FOLDER_ICOLLEAGUE + "/" + FOLDER_AUDIO + "/";
	
    public final static String DIRPATH_WC = Environment
            .getExternalStorageDirectory().getPath() + "/"+ FOLDER_ICOLLEAGUE + "/" + FOLDER_WC + "/";

	public final static String DIRPATH_VIDEO = Environment
			.getExternalStorageDirectory().getPath() + "/"+FOLDER_ICOLLEAGUE +"/"+ FOLDER_VIDEO + "/";

	public final static String DIRPATH_IMAGE = Environment
			.getExternalStorageDirectory().getPath() + "/"+FOLDER_ICOLLEAGUE +"/"+ FOLDER_IMAGE + "/";
	
	public final static String DIRPATH_TEMP_IMAGE = Environment
			.getExternalStorageDirectory().getPath() + "/"+FOLDER_ICOLLEAGUE +"/"+ FOLDER_TEMP_IMAGE + "/";
	
	public final static String DIRPATH_APPLICATION = Environment
			.getExternalStorageDirectory().getPath() + "/"+FOLDER_ICOLLEAGUE +"/"+ FOLDER_APPLICATION + "/";
	
	/**
	 * The camera folder sits directly under the storage root, outside the app folder.
	 */
	public final static String DIRPATH_CAMERA = Environment
			.getExternalStorageDirectory().getPath() + "/DCIM/" + "Camera" + "/";


	/**
	 * Private constructor, so getInstance is the only way to get an instance.
	 */
	private FilePathUtil(){}
	
    /**
     * 获取单例方法
     * 同时创建该应用所需要的文件夹
     * @return
     */
    public static synchronized FilePathUtil getInstance() {
        // The method is synchronized, so concurrent first calls create only one instance.
        if (instance == null) {
            instance = new FilePathUtil();
            File dir = new File(FilePathUtil.FOLDER_ICOLLEAGUE);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        return instance;
    }
    
    /**
	 * 获取录音文件存放的路径, 在后面加上filename
	 * 
	 * @return
	 */
    public String getAudioPath() {
		File audioFile = new File(DIRPATH_AUDIO);
		// mkdirs also creates missing parent folders. Its result is ignored, so the path is
		// returned even when creation fails.
		if (!audioFile.exists()) {
			audioFile.mkdirs();
		}
		return DIRPATH_AUDIO;
	}
            
    public String getWCFilePath() {
        File audioFile = new File(DIRPATH_WC);
        if (!audioFile.exists()) {
            audioFile.mkdirs();
        }
        return DIRPATH_WC;
    }
    
    /**
     * Returns FOLDER_ICOLLEAGUE itself, without the storage-root prefix that the other getters'
     * paths carry.
     */
    public String getIColeagueFilePath() {
        File audioFile = new File(FOLDER_ICOLLEAGUE);
        if (!audioFile.exists()) {
            audioFile.mkdirs();
        }
        return FOLDER_ICOLLEAGUE;
    }
    
    
    public String getVideoPath() {
		File videoFile = new File(DIRPATH_VIDEO);
		if (!videoFile.exists()) {
			videoFile.mkdirs();
		}
		return DIRPATH_VIDEO;
	}
    
    
    
	public String getImagePath() {
		File DIRPATH_Image = new File(DIRPATH_IMAGE);
		if (!DIRPATH_Image.exists()) {
			DIRPATH_Image.mkdirs();
		}
		return DIRPATH_IMAGE;
	}
	
	
	 public String getImageTempPath() {
	        File DIRPATH_Image = new File(DIRPATH_TEMP_IMAGE);
	        if (!DIRPATH_Image.exists()) {
	        	DIRPATH_Image.mkdirs();
	        }
	        return DIRPATH_TEMP_IMAGE;
	   }
	 
	 public String getApplicationPath() {
	        File DIRPATH_Image = new File(DIRPATH_APPLICATION);
	        if (!DIRPATH_Image.exists()) {
	        	DIRPATH_Image.mkdirs();
	        }
	        return DIRPATH_APPLICATION;
	   }
	
    /**
     * 相机文件目录
     *
     * @return
     */
    public String getCameraPath() {
        // Can create DCIM/Camera under the storage root when it is missing.
        File cameraFile = new File(DIRPATH_CAMERA);
        if (!cameraFile.exists()) {
            cameraFile.mkdirs();
        }
        return DIRPATH_CAMERA;
    }
    
    /**
     * 截取文件名
     * @param attachPath 附件的地址名称
     * @return
     */
    public String getFileName(String attachPath){
    	// "a/b/c.jpg" gives "c.jpg"; with no slash, lastIndexOf returns -1, so the whole string is
    	// returned; a trailing slash gives ""; null or empty input gives null.
    	return !TextUtils.isEmpty(attachPath)?attachPath.substring(attachPath.lastIndexOf("/") + 1):null;
    }
    
}
