/*
 * Gives singleton access to the attachtbl table of the message database. It can insert an
 * attachment, replace a temporary attach id with the final one, look up a row by id, and list all
 * files or only images newest first for the file manager. getInstance creates the helper and
 * registers it with AttachDBManager, so every method depends on getInstance having run. Each
 * method opens the database through the manager and closes it in finally only if the open
 * succeeded. Errors are printed and become default results: -1, an empty AttachUiVo or a
 * FileManagerListVo without items.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.context.ICContext;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachDBUtil extends BaseDBUtil {

    private AttachDBUtil(){
    }

    /**
     * init runs inside the same synchronized call, so no caller gets an instance whose helper or
     * manager is not yet set up.
     */
    public static synchronized AttachDBUtil getInstance() {
        if (attachInstance == null) {
            attachInstance = new AttachDBUtil();
            attachInstance.init();
        }
        return attachInstance;
    }

    private MessageDBOpenHelper helper;
    private Context context;

    private void init() {
        context = ICContext.getInstance().getAndroidContext();
        helper = new MessageDBOpenHelper(context);
        // every method opens and closes the connection through the shared counter of the manager
        AttachDBManager.initializeInstance(helper);
    }

    /**
     * 增加附件数据
     *
     * @param attachEntity
     */
    public long addAttach(AttachEntity attachEntity){

        SQLiteDatabase db = null;
        // Stays -1 when building values or opening throws; SQLiteDatabase.insert itself returns
        // the new row id, or -1 on failure.
        long ret = -1;

        ContentValues cv = AttachFactory.getInstance().buildContentValues(attachEntity);

        try {
            db = AttachDBManager.getInstance().openDatabase();
            ret = db.insert("attachtbl",null,cv);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                // Closing only after a successful open keeps the manager's open and close calls
                // paired.
                if (db != null) {
                    AttachDBManager.getInstance().closeDatabase();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 修改临时附件的数据库附件Id为正式的附件 Id
     *
     * @param tempAttachId
     * @param attachId
     * @return
     */
    public int updateAttach(String tempAttachId ,String attachId){

        SQLiteDatabase db = null;
        // db.update returns the number of changed rows, so 0 means no row had tempAttachId and -1
        // means an exception occurred.
        int ret = -1;

        try {
            db = AttachDBManager.getInstance().openDatabase();
            ContentValues cv = new ContentValues();
            cv.put("attach_id",attachId);
            ret = db.update("attachtbl",cv,
                    " attach_id = ? ",
                    new String[]{tempAttachId});
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (db != null) {
                    AttachDBManager.getInstance().closeDatabase();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * 根据附件Id 查询附件
     *
     * @param attachId
     * @return
     */
    public AttachUiVo queryAttachById(String attachId){

        SQLiteDatabase db = null;
        Cursor cs = null;
        // Starts as an empty object, so callers get a non-null result when no row matches, the
        // helper is missing or the query fails.
        AttachUiVo attachUiVo = new AttachUiVo();

        if (helper == null) {
            return attachUiVo;
        }

        try {
            db = AttachDBManager.getInstance().openDatabase();
            cs = db.query("attachtbl",
                    null, " attach_id = ? ", new String[]{attachId}, null, null, null);
            if (cs != null && cs.getCount() > 0) {
                // If several rows share the attach id, the last row read overwrites the earlier
                // ones.
                while (cs.moveToNext()) {
                    attachUiVo = AttachFactory.getInstance().bulidAttachUiVo(cs);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (cs != null) {
                    cs.close();
                }
                if(db != null){
                    AttachDBManager.getInstance().closeDatabase();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return attachUiVo;
    }

    /**
     * 查询所有聊天收发的文件
     * @return
     */
    public FileManagerListVo queryAttachByTime(){

        SQLiteDatabase db = null;
        Cursor cs = null;
        ArrayList<FileListGroupUiVo> listGroupUiVos = new ArrayList<>();
        String stringListGroup = "\u5168\u90e8";
        // A single group with the TODAY time type heads the list, and every row is placed under it
        // regardless of its date.
        FileListGroupUiVo fileListGroupUiVo = new FileListGroupUiVo(FileListGroupUiVo.TimeType.TODAY,stringListGroup);
        listGroupUiVos.add(fileListGroupUiVo);

        ArrayList<FileListItemUiVo> toDay = new ArrayList<>();
        // Key 0 matches the index of that single group and is added only when the query returns
        // rows, so an empty table gives one group with no item list.
        HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap = new HashMap<>();
        AttachUiVo attachUiVo = new AttachUiVo();

        if (helper == null) {
            return new FileManagerListVo(listGroupUiVos, listHashMap);
        }

        try {
            db = AttachDBManager.getInstance().openDatabase();
            cs = db.query("attachtbl",
                    null, null, null, null, null, " add_time DESC ");
            if (cs != null && cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    FileListItemUiVo fileListItemUiVo = MediaStoreFactory.getInstance().attachToFileListItemUiVo(cs);
                    String timeStamp = fileListItemUiVo.getDate();
                    // Long.parseLong throws if a row's date is not numeric; the loop then stops,
                    // key 0 is never added, and the caller gets no items.
                    TimeUtil.compareTime(Long.parseLong(timeStamp),1);
                    toDay.add(fileListItemUiVo);
                }
                listHashMap.put(0, toDay);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (cs != null) {
                    cs.close();
                }
                if(db != null){
                    AttachDBManager.getInstance().closeDatabase();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return new FileManagerListVo(listGroupUiVos, listHashMap);
    }

    /**
     * 查询所有聊天收发的图片
     * @return
     */
    public FileManagerListVo queryPicAttachByTime(){

        SQLiteDatabase db = null;
        Cursor cs = null;
        ArrayList<FileListGroupUiVo> listGroupUiVos = new ArrayList<>();
        String stringListGroup = "\u5168\u90e8";
        FileListGroupUiVo fileListGroupUiVo = new FileListGroupUiVo(FileListGroupUiVo.TimeType.TODAY,stringListGroup);
        listGroupUiVos.add(fileListGroupUiVo);

        ArrayList<FileListItemUiVo> toDay = new ArrayList<>();
        HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap = new HashMap<>();
        AttachUiVo attachUiVo = new AttachUiVo();

        if (helper == null) {
            return new FileManagerListVo(listGroupUiVos, listHashMap);
        }

        try {
            db = AttachDBManager.getInstance().openDatabase();
            cs = db.query("attachtbl",
                    null, "mime_type = ?", new String[]{"2"}, null, null, " add_time DESC ");
            if (cs != null && cs.getCount() > 0) {
                while (cs.moveToNext()) {
                    FileListItemUiVo fileListItemUiVo = MediaStoreFactory.getInstance().attachToFileListItemUiVo(cs);
                    String timeStamp = fileListItemUiVo.getDate();
                    TimeUtil.compareTime(Long.parseLong(timeStamp),1);
                    toDay.add(fileListItemUiVo);
                }
                // As in queryAttachByTime, the list is stored under key 0 only after every row has
                // been read, so a parse failure leaves the map empty.
                listHashMap.put(0, toDay);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if (cs != null) {
                    cs.close();
                }
                if(db != null){
                    AttachDBManager.getInstance().closeDatabase();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return new FileManagerListVo(listGroupUiVos, listHashMap);
    }
}
