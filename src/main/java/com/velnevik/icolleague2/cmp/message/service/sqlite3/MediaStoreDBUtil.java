/*
 * Finds document, video, audio and image files through the Android MediaStore content provider and
 * packs them into list and group objects for a file picker. A single lazily built instance holds
 * the application context and the selection clauses that init builds and caches. queryAllDocFile
 * sorts rows into four fixed groups by extension. queryAllPicFile groups images by the name of
 * their parent folder. The video and audio queries return flat lists. Each query turns cursor rows
 * into items through MediaStoreFactory, prints and swallows any exception, always closes its
 * cursor, and returns whatever it has collected.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileType;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: 查询Android系统媒体数据库的帮助类
 */
public class MediaStoreDBUtil {
	/**
	 * Created under the class lock in getInstance; init runs before the instance is returned, so
	 * callers never see it without a context.
	 */
	private static MediaStoreDBUtil instance;	
	private Context context;
	/**
	 * Map keys for the query arguments that getArg returns.
	 */
	private static final String SELECTION = "SELECTION";
	private static final String URI ="URI"; 
	/**
	 * Cached selection clauses. Each getter builds its clause only while the field is null or
	 * empty, so after init every later call returns the same string.
	 */
	private String wordSelection;
	private String excelSelection;
	private String pptSelection;
	private String visioSelection;
	private String projectSelection;
	private String pdfSelection;
	protected MimeTypeMap mimeTypeMap;

	private MediaStoreDBUtil(){}
	
	/**
	 * Synchronized, so two threads calling this at once cannot build two instances or run init
	 * twice.
	 */
	public synchronized static MediaStoreDBUtil getInstance() {
		if(instance == null) {
			instance = new MediaStoreDBUtil();
			instance.init();
		}
		return instance;
	}
	/**
	 * Reads the Android context from ICContext once; the singleton keeps that context for the rest
	 * of its life. The getter calls here only fill the cached selection fields, and their return
	 * values are dropped.
	 */
	private void init() {
		context = ICContext.getInstance().getAndroidContext();
		mimeTypeMap = MimeTypeMap.getSingleton();
		getWordSelection();
		getExcelSelection();
		getPdfSelection();
		getPptSelection();
		getProjectSelection();
		getVisioSelection();
	}
	
	/**
	 * MediaStoreFactory.buildFileListItemUiVo reads this projection by position (title at 1, path
	 * at 2, size at 3, modified date at 4), so reordering these columns changes what each item
	 * holds.
	 */
	String[] columns = { MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED };
	/**
	 * Builds the fixed Word, Excel, PowerPoint and PDF groups and fills them from one query over
	 * the external Files table, newest modification first.
	 */
	@TargetApi(11)
	public FileManagerListVo queryAllDocFile() {
		ArrayList<FileListGroupUiVo> groupList = new ArrayList<FileListGroupUiVo>();
		FileListGroupUiVo groupVo0 = new FileListGroupUiVo(FileType.WORD , "Word");
		FileListGroupUiVo groupVo1 = new FileListGroupUiVo(FileType.EXCEL , "Excel");
		FileListGroupUiVo groupVo2 = new FileListGroupUiVo(FileType.PPT , "Power Point");
		FileListGroupUiVo groupVo3 = new FileListGroupUiVo(FileType.PDF , "PDF");
		groupList.add(groupVo0);
		groupList.add(groupVo1);
		groupList.add(groupVo2);
		groupList.add(groupVo3);
		
		ArrayList<FileListItemUiVo> words = new ArrayList<FileListItemUiVo>();
		ArrayList<FileListItemUiVo> excels = new ArrayList<FileListItemUiVo>();
		ArrayList<FileListItemUiVo> ppts = new ArrayList<FileListItemUiVo>();
		ArrayList<FileListItemUiVo> pdfs = new ArrayList<FileListItemUiVo>();
		// Keys 0 to 3 match the positions of the four groups added to groupList above.
		HashMap<Integer,ArrayList<FileListItemUiVo>> listHashMap = new HashMap<Integer, ArrayList<FileListItemUiVo>>();
		Cursor cursor = null;
	    try {
			// The doc, xls and ppt patterns allow trailing text after the extension, so "a.docx"
			// matches '%.doc%'. The pdf pattern has no trailing wildcard, so the path must end in
			// ".pdf".
			String selection ="_data like '%.doc%' or  _data like '%.xls%' or  _data like '%.ppt%'  or  _data like '%.pdf'";
	        Uri uri = MediaStore.Files.getContentUri("external");
	        cursor = context.getContentResolver().query(
	        		uri,
	                columns,
	                selection,
	                null,
	                MediaStore.Files.FileColumns.DATE_MODIFIED+" desc");
	        // With no rows, or no cursor, the map stays empty while groupList still holds all four
	        // groups.
	        if(cursor != null && cursor.getCount() > 0){
        		while(cursor.moveToNext()){
        			FileListItemUiVo fileListItemUiVo = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);
        			String path = fileListItemUiVo.getFilePath();
        			// The checks run in this order, and the first match wins. For example, "docx"
        			// contains "doc" and becomes WORD, and "xlsx" contains "xl" and becomes EXCEL.
        			// An extension that matches none of the checks leaves the item in no list.
        			String eName = FileUtil.getExtentionName(path) ;
        			if (eName.contains("doc")) {
        				fileListItemUiVo.setFileType(FileType.WORD);
        				words.add(fileListItemUiVo);
					}else if (eName.contains("xl")) {
						excels.add(fileListItemUiVo);
						fileListItemUiVo.setFileType(FileType.EXCEL);
					}else if(eName.contains("ppt")){
						fileListItemUiVo.setFileType(FileType.PPT);
						ppts.add(fileListItemUiVo);
					}else if(eName.contains("pdf")){
						fileListItemUiVo.setFileType(FileType.PDF);
						pdfs.add(fileListItemUiVo);
					}
        		}
        		// The map is filled only after the loop, so an exception part-way through leaves
        		// it empty.
        		listHashMap.put(0, words);
        		listHashMap.put(1, excels);
        		listHashMap.put(2, ppts);
        		listHashMap.put(3, pdfs);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return new FileManagerListVo(groupList, listHashMap);
	}
	
	/**
	 * Returns every row of the external video table, newest modification first, with each item
	 * marked as VIDEO.
	 */
	public ArrayList<FileListItemUiVo> queryAllVideoFile(){
		List<FileListItemUiVo> videos = new ArrayList<FileListItemUiVo>();
		Cursor cursor = null;
		try {
			// Only the URI entry is used, so the selection that getArg sets for VIDEO plays no
			// part in this query.
			String uri = getArg(FileType.VIDEO).get(URI);
			cursor = context.getContentResolver().query(
            		Uri.parse(uri),
                    columns,
                    null,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED+" desc");
			if(cursor != null && cursor.getCount() > 0){
    			while(cursor.moveToNext()){
    				FileListItemUiVo fileListItemUiVo = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);
    				fileListItemUiVo.setFileType(FileType.VIDEO);
    				videos.add(fileListItemUiVo);
    			}
			}
		} catch (Exception e) {
		     e.printStackTrace();
		}finally {
		   if (cursor != null) {
		       cursor.close();
		   }
		}        
		// The cast holds because the list was created as an ArrayList.
		return (ArrayList<FileListItemUiVo>) videos;
	}
	
	/**
	 * Same flow as queryAllVideoFile, but over the external audio table, with each item marked as
	 * MUSIC.
	 */
	public ArrayList<FileListItemUiVo> queryAllMusicFile() {
		List<FileListItemUiVo> musics = new ArrayList<FileListItemUiVo>();
		Cursor cursor = null;
		try {
			String uri = getArg(FileType.MUSIC).get(URI);
			cursor = context.getContentResolver().query(
            		Uri.parse(uri),
                    columns,
                    null,
                    null,
                    MediaStore.Files.FileColumns.DATE_MODIFIED+" desc");
			if(cursor != null && cursor.getCount() > 0){
    			while(cursor.moveToNext()){
    				FileListItemUiVo fileListItemUiVo = MediaStoreFactory.getInstance().buildFileListItemUiVo(cursor);
    				fileListItemUiVo.setFileType(FileType.MUSIC);
    				musics.add(fileListItemUiVo);
    			}
			}
		} catch (Exception e) {
		     e.printStackTrace();
		}finally {
		   if (cursor != null) {
		       cursor.close();
		   }
		}        
		return (ArrayList<FileListItemUiVo>) musics;
	}
	
	/**
	 * Groups external images by the name of their parent folder, newest first by date added. The
	 * map key for each folder's items is that group's index in groupList.
	 */
	public FileManagerListVo queryAllPicFile(){
		final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_ADDED, 
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID
	    };
		Cursor cursor = null;
		ArrayList<FileListGroupUiVo> groupList = new ArrayList<FileListGroupUiVo>();
		HashMap<Integer,ArrayList<FileListItemUiVo>> listHashMap = new HashMap<Integer, ArrayList<FileListItemUiVo>>();
		try {
			// Sorts on IMAGE_PROJECTION[2], which is DATE_ADDED, in descending order.
			cursor = context.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					IMAGE_PROJECTION, 
					null,
					null, 
					IMAGE_PROJECTION[2] + " DESC");
			if(cursor != null && cursor.getCount() > 0){
				while (cursor.moveToNext()) { 
					String path =  cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[0])); 
					String name = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[1])); 
					long dateTime = cursor.getLong(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[2])); 
					// The size is read as a string, because the item constructor takes text.
					String size = cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_PROJECTION[3]));
					// Only the folder name is used, so two folders with the same name under
					// different parents fall into one group.
					File folderFile = new File(path).getParentFile();
					FileListGroupUiVo groupUiVo = new FileListGroupUiVo(FileType.IMAGE,folderFile.getName());
					// The date is stored here unscaled, unlike buildFileListItemUiVo, which
					// multiplies its date by 1000.
					FileListItemUiVo itemUiVo = new FileListItemUiVo(name, size, String.valueOf(dateTime));
					itemUiVo.setFilePath(path);
					itemUiVo.setFileType(FileType.IMAGE);
					// Whether a row joins an existing group depends on FileListGroupUiVo's equals
					// matching this new object to one already listed.
					if(!groupList.contains(groupUiVo)){
						groupList.add(groupUiVo);
					}
					// Groups are only ever appended, so a group's index never changes and stays
					// valid as its map key. The first item for a group creates its list, and later
					// items are added to that same list.
					if(listHashMap.get(groupList.indexOf(groupUiVo)) == null) {
						List<FileListItemUiVo> listItems = new ArrayList<FileListItemUiVo>();
						listItems.add(itemUiVo);
						listHashMap.put(groupList.indexOf(groupUiVo), (ArrayList<FileListItemUiVo>) listItems);
					}else{
						listHashMap.get(groupList.indexOf(groupUiVo)).add(itemUiVo);
					}
				} 
			}
			
		} catch (Exception e) {
		     e.printStackTrace();
		}finally {
		   if (cursor != null) {
		       cursor.close();
		   }
		}        
		return new FileManagerListVo(groupList, listHashMap);
	}
	
	/**
	 * @Description: 不同类型设置不同的media数据库的查询参数
	 * @param fileType
	 */
	@TargetApi(11)
	private HashMap<String, String> getArg(FileType fileType) {
		HashMap<String, String> map = new HashMap<String, String>();
		String selection = null;
        Uri uri = MediaStore.Files.getContentUri("external");
		switch (fileType) {
		case WORD :
			selection = getWordSelection();
			break;
		case EXCEL:
			selection = getExcelSelection();
			break;
		case PPT:
			selection = getPptSelection();
			break;
		case PDF:
			selection = getPdfSelection();
			break;
		case IMAGE:
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case MUSIC:
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			break;
		case PROJECT:
			selection = getProjectSelection();
			break;
		case VISIO:
			selection = getVisioSelection();
			break;
		case VIDEO:
			uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			selection = "(mime_type==\'mime_type\')";
			break;
		}
		map.put(SELECTION,selection);
		// The URI is stored as text, so callers must turn it back into a Uri with Uri.parse.
		map.put(URI, String.valueOf(uri));
		return map;
	}
	
	/**
	 * Builds one "(_data like 'pattern')" term for each pattern, joined by " OR ". Unlike the
	 * other getters, it skips empty patterns.
	 */
	private String getWordSelection() {
		if (TextUtils.isEmpty(wordSelection)) {
			StringBuilder selection = new StringBuilder();
			HashSet<String> sDocMimeTypesSet = new HashSet<String>();
			sDocMimeTypesSet.add("%.doc%");
			Iterator<String> iterator = sDocMimeTypesSet.iterator();
			String charSequence;
			while (iterator.hasNext()) {
				charSequence = iterator.next();
				if (!TextUtils.isEmpty(charSequence))
					selection.append("(_data like '"+charSequence+"') OR ");
			}
			// Cuts the text after the last closing bracket, which drops the trailing " OR ". For
			// example, "(_data like '%.doc%') OR " becomes "(_data like '%.doc%')".
			wordSelection = selection.substring(0,
					(selection.lastIndexOf(")") + 1));
		}
		return wordSelection;
	}
	
	private String getExcelSelection() {
		if (TextUtils.isEmpty(excelSelection)) {
			StringBuilder selection = new StringBuilder();
			HashSet<String> sDocMimeTypesSet = new HashSet<String>();
			sDocMimeTypesSet.add("%.xls%");
			Iterator<String> iterator = sDocMimeTypesSet.iterator();
			String charSequence = null;
			while (iterator.hasNext()) {
				charSequence = iterator.next();
				selection.append("(_data like '"+charSequence+"') OR ");
			}
			excelSelection = selection.substring(0, (selection.lastIndexOf(")") + 1));
		}
		return excelSelection;
	}
	
	private String getPptSelection() {
		if (TextUtils.isEmpty(pptSelection)) {
			StringBuilder selection = new StringBuilder();
			HashSet<String> sDocMimeTypesSet = new HashSet<String>();
			sDocMimeTypesSet.add("%.ppt%");
			Iterator<String> iterator = sDocMimeTypesSet.iterator();
			String charSequence = null;
			while (iterator.hasNext()) {
				charSequence = iterator.next();
				selection.append("(_data like '"+charSequence+"') OR ");
			}
			pptSelection = selection.substring(0,(selection.lastIndexOf(")") + 1));
		}
		return pptSelection;
	}
	
	/**
	 * HashSet iteration order is unspecified, so the order of the six OR terms can vary, but the
	 * set of rows they match does not.
	 */
	private String getVisioSelection() {
		if (TextUtils.isEmpty(visioSelection)) {
			StringBuilder selection = new StringBuilder();
			HashSet<String> sDocMimeTypesSet = new HashSet<String>();
			// These patterns have no trailing wildcard, so the path must end in one of these
			// extensions.
			sDocMimeTypesSet.add("%.vsd");
			sDocMimeTypesSet.add("%.vss");
			sDocMimeTypesSet.add("%.vst");
			sDocMimeTypesSet.add("%.vsx");
			sDocMimeTypesSet.add("%.vdx");
			sDocMimeTypesSet.add("%.vtx");
			Iterator<String> iterator = sDocMimeTypesSet.iterator();
			String charSequence = null;
			while (iterator.hasNext()) {
				charSequence = iterator.next();
				selection.append("(_data like '"+charSequence+"') OR ");
			}
			visioSelection = selection.substring(0, (selection.lastIndexOf(")") + 1));
		}
		return visioSelection;
	}
	
	/**
	 * Same building scheme as the Visio clause, with five Project extensions, each of which must
	 * end the path.
	 */
	private String getProjectSelection() {
		if (TextUtils.isEmpty(projectSelection)) {
			StringBuilder selection = new StringBuilder();
			HashSet<String> sDocMimeTypesSet = new HashSet<String>();
			sDocMimeTypesSet.add("%.mpp");
			sDocMimeTypesSet.add("%.mpd");
			sDocMimeTypesSet.add("%.mpt");
			sDocMimeTypesSet.add("%.mpw");
			sDocMimeTypesSet.add("%.mpx");
			Iterator<String> iterator = sDocMimeTypesSet.iterator();
			String charSequence = null;
			while (iterator.hasNext()) {
				charSequence = iterator.next();
				selection.append("(_data like '"+charSequence+"') OR ");
			}
			projectSelection = selection.substring(0, (selection.lastIndexOf(")") + 1));
		}
		return projectSelection;
	}
	
	/**
	 * Produces the single term "(_data like '%.pdf')".
	 */
	private String getPdfSelection() {
		if (TextUtils.isEmpty(pdfSelection)) {
			StringBuilder selection = new StringBuilder();
			HashSet<String> sDocMimeTypesSet = new HashSet<String>();
			sDocMimeTypesSet.add("%.pdf");
			Iterator<String> iterator = sDocMimeTypesSet.iterator();
			String charSequence = null;
			while (iterator.hasNext()) {
				charSequence = iterator.next();
				selection.append("(_data like '"+charSequence+"') OR ");
			}
			pdfSelection = selection.substring(0, (selection.lastIndexOf(")") + 1));
		}
		return pdfSelection;
	}
}
