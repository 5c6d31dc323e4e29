/*
 * Translates attachment data between the forms the message store uses: AttachEntity objects become
 * ContentValues for SQLite writes, Cursor rows become AttachUiVo objects, and local file details
 * or a received IcolleagueProtocol.Attachment become new AttachEntity objects. Stored mime and
 * download codes are integers that private switch helpers turn back into enums, falling back to
 * TEXT or DEFAULT for unknown codes. Protocol attachments use a different numbering, mapped
 * separately by bulidAttachEntity and getMimeEntityType. The class holds no per-call state and is
 * reached through a lazily created singleton.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.model.DownloadStatus;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachContentVo;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.File;
import java.io.IOException;

public class AttachFactory {
	private static AttachFactory instance;
	
	
	private AttachFactory() {
	}
	
	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized AttachFactory getInstance(){
		if(instance==null){
			instance=new AttachFactory();
		}
		return instance;
	}
	
	/**
	 * Builds the column map for inserting or updating an attachment row; the download status
	 * column is never written here.
	 */
	public ContentValues buildContentValues(AttachEntity attachEntity){
		
		ContentValues values=new ContentValues();
		String attachId=attachEntity.getAttachId();
		String fileName=attachEntity.getFileName();
		String filePath=attachEntity.getFilePath();
		int mimeType=attachEntity.getMimeType().getValue();
		String voiceTime=attachEntity.getVoiceTime();
		long fileSize=attachEntity.getFileSize();
		String md5 = attachEntity.getMd5();
		// Null or empty strings are skipped rather than stored, so an update built from a partial
		// entity leaves those columns as they were.
		if(!TextUtils.isEmpty(attachId)){
			values.put("attach_id", attachId);
		}
		if(!TextUtils.isEmpty(fileName)){
			values.put("file_name", fileName);
		}
		if(!TextUtils.isEmpty(filePath)){
			values.put("file_path", filePath);
		}
		// mime_type, file_size and add_time are always written, even as 0; getMimeType() above is
		// dereferenced unconditionally, so an entity without a mime type throws a
		// NullPointerException.
		values.put("mime_type", mimeType);
		if(!TextUtils.isEmpty(voiceTime)){
			values.put("voice_time", voiceTime);
		}
		if(!TextUtils.isEmpty(md5)){
			values.put("md5", md5);
		}
		values.put("file_size", fileSize);
		values.put("add_time", attachEntity.getAddTime());
		return values;
	}
	
	/**
	 * Reads columns by position, so the query must select, in order: attach id, file name, file
	 * path, mime code, md5, voice time, file size, download code and add time; md5 comes before
	 * voice time here.
	 */
	public AttachUiVo bulidAttachUiVo(Cursor cursor){
		AttachUiVo attachUiVo=new AttachUiVo();
		attachUiVo.setAttachId(cursor.getString(0));
		attachUiVo.setFileName(cursor.getString(1));
		attachUiVo.setFilePath(cursor.getString(2));
		// Stored mime code, e.g. 2 becomes IMAGE and an unknown 7 becomes TEXT.
		attachUiVo.setMimeType(getMimeType(cursor.getInt(3)));
		attachUiVo.setMd5(cursor.getString(4));
		attachUiVo.setVoiceTime(cursor.getString(5));
		attachUiVo.setFileSize(cursor.getLong(6));
		attachUiVo.setDownloadStatus(getDownloadEntityStatus(cursor.getInt(7)));
		attachUiVo.setAddTime(cursor.getLong(8));
		return attachUiVo;
	}
	
	/**
	 * 创建文件类型附件
	 * @param attachId
	 * @param fileName
	 * @param filePath
	 * @param md5
	 * @return
	 */
	public AttachEntity buildFileAttachEntity(String attachId,String fileName,String filePath, String md5){
		// Only id, name, path, md5, type and a current-time addTime are set; file size and voice
		// time keep whatever AttachEntity starts with. The image and video builders below differ
		// only in mime type.
		AttachEntity attachEntity=new AttachEntity();
		attachEntity.setAttachId(attachId);
		attachEntity.setFileName(fileName);
		attachEntity.setFilePath(filePath);
		attachEntity.setMd5(md5);
		//mime 类型
		attachEntity.setMimeType(MimeEntityType.APPLICATION);
	    attachEntity.setAddTime(System.currentTimeMillis());
		return attachEntity;
	}
	/**
	 * 创建图片类型附件
	 * @param attachId
	 * @param fileName
	 * @param filePath
	 * @param md5
	 * @return
	 */
	public AttachEntity buildImageAttachEntity(String attachId,String fileName,String filePath, String md5){
		AttachEntity attachEntity=new AttachEntity();
		attachEntity.setAttachId(attachId);
		attachEntity.setFileName(fileName);
		attachEntity.setFilePath(filePath);
		attachEntity.setMd5(md5);
		//mime 类型
		attachEntity.setMimeType(MimeEntityType.IMAGE);
		attachEntity.setAddTime(System.currentTimeMillis());
		return attachEntity;
	}
	/**
	 * 创建视频类型附件
	 * @param attachId
	 * @param fileName
	 * @param filePath
	 * @param md5
	 * @return
	 */
	public AttachEntity buildVideoAttachEntity(String attachId,String fileName,String filePath, String md5){
		AttachEntity attachEntity=new AttachEntity();
		attachEntity.setAttachId(attachId);
		attachEntity.setFileName(fileName);
		attachEntity.setFilePath(filePath);
		attachEntity.setMd5(md5);
		//mime 类型
		attachEntity.setMimeType(MimeEntityType.VIDEO);
		attachEntity.setAddTime(System.currentTimeMillis());
		return attachEntity;
	}

	/**
	 * Only id, mime type and addTime are set; name, path and md5 stay at whatever AttachEntity
	 * starts with.
	 */
	public AttachEntity buildExpandAttachEntity(String attachId){
		AttachEntity attachEntity=new AttachEntity();
		attachEntity.setAttachId(attachId);
		//mime 类型
		attachEntity.setMimeType(MimeEntityType.EXPANDTEXT);
		attachEntity.setAddTime(System.currentTimeMillis());
		return attachEntity;
	}

	/**
	 * Audio variant of the builders above, and the only one that also records the voice duration
	 * string.
	 */
	public AttachEntity buildAttachEntity(String attachId,String fileName,String filePath, String md5,String voiceTime){
		AttachEntity attachEntity=new AttachEntity();
		attachEntity.setAttachId(attachId);
		attachEntity.setFileName(fileName);
		attachEntity.setFilePath(filePath);
		attachEntity.setMd5(md5);
		//mime 类型
		attachEntity.setMimeType(MimeEntityType.AUDIO);
		attachEntity.setVoiceTime(voiceTime);
	    attachEntity.setAddTime(System.currentTimeMillis());
		return attachEntity;
	}
	
	/**
	 * Converts a received attachment; everything except rich text is parsed from its JSON content
	 * before the mime type is chosen from the protocol type number.
	 */
	public AttachEntity bulidAttachEntity(IcolleagueProtocol.Attachment attachmemt){
		AttachEntity attachEntity=new AttachEntity();
		String attachId=attachmemt.getAttachId();
		attachEntity.setAttachId(attachId);
		String content = attachmemt.getContent();
		//当是文本的时候，没有content内容
		String voiceTime="";
		// Every non-rich-text attachment needs content JSON that Gson can read as AttachContentVo;
		// malformed JSON makes fromJson throw.
		if(!attachmemt.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)){
			AttachContentVo attachContentVo=new Gson().fromJson(content, AttachContentVo.class);
			String md5 = attachContentVo.getMd5();
			attachEntity.setMd5(md5);
			String voiceFileName=attachContentVo.getFileName();
			attachEntity.setFileName(voiceFileName);
			String audioPath = FilePathUtil.getInstance().getAudioPath();
			// The audio folder is the base for every non-rich-text type; the path is set only when
			// the received file name resolves inside it, while fileName is stored either way.
			if(isInsideFolder(audioPath, voiceFileName)){
				attachEntity.setFilePath(audioPath+voiceFileName);
			}
			attachEntity.setFileSize(attachContentVo.getFileSize());
			voiceTime = attachContentVo.getTime();
		}
		attachEntity.setAddTime(System.currentTimeMillis());
		// These protocol numbers (3, 5, 2, 102) are not the stored mime codes used by getMimeType;
		// any other number falls to APPLICATION.
		switch (attachmemt.getAttachmentType().getNumber()) {
		case 3://图片
			attachEntity.setMimeType(MimeEntityType.IMAGE);
			break;
		case 5://文件
			attachEntity.setMimeType(MimeEntityType.APPLICATION);
			break;
		case 2://语音
			// Creates the audio folder, with any missing parents, when it is absent; the boolean
			// result of mkdirs is ignored.
			File aduioFilePath = new File(FilePathUtil.getInstance().getAudioPath());
			if(!aduioFilePath.exists()){
				aduioFilePath.mkdirs();
			}
			attachEntity.setVoiceTime(voiceTime);
			attachEntity.setMimeType(MimeEntityType.AUDIO);
			break;
        case 102://富文本
            attachEntity.setMimeType(MimeEntityType.EXPANDTEXT);
            break;
        default:
            attachEntity.setMimeType(MimeEntityType.APPLICATION);
            break;
		}	
		return attachEntity;
	}
	
	
	/**
	 * Null names count as inside. Otherwise both paths are canonicalised, resolving '..' and
	 * symlinks, and the target must start with the base plus a separator: folder "/a/audio/" with
	 * "x.amr" gives "/a/audio/x.amr", inside, while "../x.amr" gives "/a/x.amr", outside. The name
	 * is appended directly, so the folder must end with a separator for any name to pass; an
	 * IOException counts as outside.
	 */
	private boolean isInsideFolder(String folder, String fileName){
		if(fileName==null){
			return true;
		}
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder+fileName).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Maps stored codes 0 TEXT, 1 AUDIO, 2 IMAGE, 3 VIDEO, 4 APPLICATION, 102 EXPANDTEXT into the
	 * entity enum; any other code yields TEXT.
	 */
	private MimeEntityType getEntityMimeType(int mimeType){
		MimeEntityType mimeEntityType=MimeEntityType.TEXT;
		switch (mimeType) {
		case 0:
			mimeEntityType=MimeEntityType.TEXT;
			break;
		case 2:
			mimeEntityType=MimeEntityType.IMAGE;
			break;
		case 4:
			mimeEntityType=MimeEntityType.APPLICATION;
			break;
		case 1:
			mimeEntityType=MimeEntityType.AUDIO;
			break;
		case 3:
			mimeEntityType=MimeEntityType.VIDEO;
			break;
        case 102:
            mimeEntityType=MimeEntityType.EXPANDTEXT;
            break;
		}
		return mimeEntityType;
		
	}
	
	/**
	 * Same code table as getEntityMimeType, but into the model MimeType that AttachUiVo holds.
	 */
	private MimeType getMimeType(int mimeType){
		MimeType mType=MimeType.TEXT;
		switch (mimeType) {
		case 0:
			mType=MimeType.TEXT;
			break;
		case 2:
			mType=MimeType.IMAGE;
			break;
		case 4:
			mType=MimeType.APPLICATION;
			break;
		case 1:
			mType=MimeType.AUDIO;
			break;
        case 3:
            mType=MimeType.VIDEO;
            break;
        case 102:
            mType=MimeType.EXPANDTEXT;
            break;
		}
		return mType;
		
	}
	
	/**
	 * Compares against protocol enum constants in turn; RICHTEXT becomes EXPANDTEXT and anything
	 * unmatched becomes TEXT. A null argument throws NullPointerException.
	 */
	public MimeEntityType getMimeEntityType(IcolleagueProtocol.AttachmmentType attachType){
		return  attachType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION)?
				MimeEntityType.APPLICATION:attachType.equals(IcolleagueProtocol.AttachmmentType.AUDIO)?
						MimeEntityType.AUDIO:attachType.equals(IcolleagueProtocol.AttachmmentType.IMAGE)?
								MimeEntityType.IMAGE:attachType.equals(IcolleagueProtocol.AttachmmentType.TEXT)?
										MimeEntityType.TEXT:attachType.equals(IcolleagueProtocol.AttachmmentType.VIDEO)?
												MimeEntityType.VIDEO:attachType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)?MimeEntityType.EXPANDTEXT:MimeEntityType.TEXT;
	}
	
	
	
	/**
	 * Stored download codes: 0 DOWNLOAD_FAIL, 1 DOWNLOAD_SUCCESS, 2 DOWNLOADING; -1 and every
	 * unlisted code give DEFAULT.
	 */
	private DownloadEntityStatus getDownloadEntityStatus(int downloadStaus){
		DownloadEntityStatus downloadEntityType=DownloadEntityStatus.DEFAULT;
		switch (downloadStaus) {
		case 0://显示下载
			downloadEntityType=DownloadEntityStatus.DOWNLOAD_FAIL;
			break;
		case 1://下载成功
			downloadEntityType=DownloadEntityStatus.DOWNLOAD_SUCCESS;
			break;
		case 2://正在下载
			downloadEntityType=DownloadEntityStatus.DOWNLOADING;
			break;
		case -1://默认状态
			downloadEntityType=DownloadEntityStatus.DEFAULT;
			break;
		}
		return downloadEntityType;
		
	}

	/**
	 * Public twin of getDownloadEntityStatus with the same code table, returning the model
	 * DownloadStatus instead.
	 */
	public DownloadStatus getDownloadStatus(int downloadStaus){
		DownloadStatus downloadStatus = DownloadStatus.DEFAULT;
		switch (downloadStaus) {
		case 0://显示下载
			downloadStatus=DownloadStatus.DOWNLOAD_FAIL;
			break;
		case 1://下载成功
			downloadStatus=DownloadStatus.DOWNLOAD_SUCCESS;
			break;
		case 2://正在下载
			downloadStatus=DownloadStatus.DOWNLOADING;
			break;
		case -1://默认状态
			downloadStatus=DownloadStatus.DEFAULT;
			break;
		}
		return downloadStatus;
	}
}
