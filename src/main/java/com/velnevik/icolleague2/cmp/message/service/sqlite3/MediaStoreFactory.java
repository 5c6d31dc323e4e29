/*
 * Turns the current cursor row into a FileListItemUiVo, either from a MediaStore file row or from
 * a row of the attach table. Both methods read columns by position, so the caller's projection
 * must put the columns in the expected order.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.Cursor;

import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileType;

public class MediaStoreFactory {

	private static MediaStoreFactory instance = null;

	private MediaStoreFactory() {

	}

	/**
	 * Lazily created single instance, guarded by the class lock.
	 */
	public synchronized static MediaStoreFactory getInstance() {
		if (null == instance) {
			instance = new MediaStoreFactory();
		}
		return instance;
	}

	/**
	 * Reads columns 1 to 4 of the projection in MediaStoreDBUtil.columns; the _ID column at 0 is
	 * ignored. The file type is left for the caller to set.
	 */
	public FileListItemUiVo buildFileListItemUiVo(Cursor cursor) {
		FileListItemUiVo fileListItemUiVo = new FileListItemUiVo();
			fileListItemUiVo.setTitle(cursor.getString(1));
			fileListItemUiVo.setFilePath(cursor.getString(2));
			fileListItemUiVo.setSize(cursor.getString(3));
			// DATE_MODIFIED 以秒计，列表按毫秒显示（与附件行一致）
			fileListItemUiVo.setDate(String.valueOf(cursor.getLong(4) * 1000));
		return fileListItemUiVo;
	}
	
	/**
	 * Expects the attach table layout, with the id at 0, title at 1, path at 2, mime type at 3, size
	 * at 6 and date at 8.
	 */
	public FileListItemUiVo attachToFileListItemUiVo (Cursor cursor){
		FileListItemUiVo fileListItemUiVo = new FileListItemUiVo();
		fileListItemUiVo.setAttachId(cursor.getString(0));
		fileListItemUiVo.setTitle(cursor.getString(1));
		fileListItemUiVo.setFilePath(cursor.getString(2));
		// Size and date are copied as stored, as strings, without the scaling that
		// buildFileListItemUiVo applies.
		fileListItemUiVo.setSize(cursor.getString(6));
		fileListItemUiVo.setDate(cursor.getString(8));
		// mime_type 在第3列：1 语音、2 图片、3 视频，其余为文件
		int mimeType = cursor.getInt(3);
		// For example, a value of 2 gives IMAGE, while 0 or 4 gives OTHER.
		fileListItemUiVo.setFileType(mimeType == 1 ? FileType.MUSIC : mimeType == 2 ? FileType.IMAGE : mimeType == 3 ? FileType.VIDEO : FileType.OTHER);
		return fileListItemUiVo;
	}

}
