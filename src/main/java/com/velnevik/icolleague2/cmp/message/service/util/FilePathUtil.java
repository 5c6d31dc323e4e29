/*
 * Hands out directory paths for the app's media and file folders on external storage. The paths
 * are fixed strings built when the class loads, each ending in a slash. Every getter creates its
 * directory with mkdirs if it is absent and returns the constant, without checking whether
 * creation worked. Callers reach the getters through the lazily built singleton from getInstance.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * 资源文件路径工具类
 *
 */
public class FilePathUtil {
	
	public static final String FOLDER_ICOLLEAGUE = "com.velnevik.icolleague2";
	public static final String FOLDER_VIDEO = "videos";
	public static final String FOLDER_AUDIO = "autios";
	public static final String FOLDER_FILE = "files";
	public static final String FOLDER_TEMP_FILE = "temp";
	public static final String FOLDER_IMAGE = "images";
	public static final String FOLDER_TEMP_IMAGE = "temps";
	public static final String FOLDER_APPLICATION = "applications";
	
	public static final String DIRPATH_AUDIO = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_AUDIO + "/";
	public static final String DIRPATH_VIDEO = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_VIDEO + "/";
	public static final String DIRPATH_FILE = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_FILE + "/";
	public static final String DIRPATH_TEMP_FILE = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_TEMP_FILE + "/";
	public static final String DIRPATH_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_IMAGE + "/";
	public static final String DIRPATH_TEMP_IMAGE = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_TEMP_IMAGE + "/";
	public static final String DIRPATH_APPLICATION = Environment.getExternalStorageDirectory().getPath() + "/" + FOLDER_ICOLLEAGUE + "/" + FOLDER_APPLICATION + "/";
	public static final String DIRPATH_CAMERA = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/";

	private FilePathUtil() {
		// FOLDER_ICOLLEAGUE is a bare name here, so this directory resolves against the process
		// working directory, not the external storage root used by the DIRPATH constants.
		File dirFirstFile = new File(FilePathUtil.FOLDER_ICOLLEAGUE);

		if (!dirFirstFile.exists()) {
			dirFirstFile.mkdir();
		}
	}

	private static FilePathUtil instance;

	/**
	 * synchronized keeps two threads that both see null from each building an instance.
	 */
	public static synchronized FilePathUtil getInstance() {

		if (instance == null) {
			instance = new FilePathUtil();
		}
		return instance;
	}

	public String getAudioPath() {
		File fd = new File(DIRPATH_AUDIO);
		if (!fd.exists()) {
			// mkdirs also creates missing parents such as the app folder, which mkdir alone would
			// not.
			fd.mkdirs();
		}
		return DIRPATH_AUDIO;
	}

	public String getVideoPath() {
		File fd = new File(DIRPATH_VIDEO);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_VIDEO;
	}

	public String getFilePath() {
		File fd = new File(DIRPATH_FILE);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_FILE;
	}

	public String getTempFilePath() {
		File fd = new File(DIRPATH_TEMP_FILE);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_TEMP_FILE;
	}

	public String getImagePath() {
		File fd = new File(DIRPATH_IMAGE);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_IMAGE;
	}

	public String getImageTempPath() {
		File fd = new File(DIRPATH_TEMP_IMAGE);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_TEMP_IMAGE;
	}

	public String getApplicationPath() {
		File fd = new File(DIRPATH_APPLICATION);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_APPLICATION;
	}

	public String getCameraPath() {
		File fd = new File(DIRPATH_CAMERA);
		if (!fd.exists()) {
			fd.mkdirs();
		}
		return DIRPATH_CAMERA;
	}

	/**
	 * 由本地文件绝对路径获取文件名称
	 */
	public String getFileName(String path) {

		// Returns the text after the last slash, e.g. "/x/images/a.jpg" gives "a.jpg". A path with
		// no slash gives lastIndexOf -1, so substring(0) returns the whole path; a trailing slash
		// gives an empty string; null or empty input gives null.
		return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf("/") + 1) : null;
	}



}
