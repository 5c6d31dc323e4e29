/*
 * Shows one page of the file manager as an expandable list of file groups, each with its child
 * files. The "position" argument and the host activity's file range pick a title from
 * FileManagerActivity's title arrays, and that title decides which queries fill groupUiVos and
 * childs. The queries run in an AsyncTask's background step, and initAdpater binds the results on
 * the main thread behind a progress dialog. The lists stay on the fragment, so a recreated view
 * can be bound again without a new query.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListView;

import com.velnevik.icolleague2.cmp.message.activity.FileManagerActivity;
import com.velnevik.icolleague2.cmp.message.adapter.FileListAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MediaStoreDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileManagerListVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileType;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FileManagerFragment extends Fragment {
    private Context context;
    private ExpandableListView fileList;
    private String currentTitle;
    public int current;

    /**
     * Keeps the index in the arguments bundle, which the framework restores when it recreates the
     * fragment; onCreate reads it back under the same "position" key.
     */
    public static FileManagerFragment newInstance(int position) {
        FileManagerFragment fragment = new FileManagerFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Expects creation through newInstance, because without arguments getArguments() returns
        // null and reading the index fails. The host activity is kept for the adapter, the
        // progress dialog and the cast to FileManagerActivity.
        context = getActivity();
        current = getArguments().getInt("position");
        Log.i("FileManager", " current : "+current);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_file_list, null);
        // initView must run first, because initAdpater, reached through initData, sets the adapter
        // on fileList.
        initView(inflate);//初始化View
        initData();//初始化数据
        return inflate;
    }

    /**
     * 初始化View
     */
    private void initView(View inflate) {
        fileList = (ExpandableListView) inflate.findViewById(R.id.file_list_lv);
    }


    /**
     * Group headers. This field and childs are null until the first initData and outlive the view.
     */
    private ArrayList<FileListGroupUiVo> groupUiVos;

    /**
     * Children keyed by group position: key 0 belongs to groupUiVos.get(0), key 1 to the next
     * group, so the keys must follow the group order.
     */
    private HashMap<Integer, ArrayList<FileListItemUiVo>> childs;


    private FileListAdapter fileListAdapter;

    private FileManagerActivity.FileRange fileRange;

    private static final int VEDIO_MUSIC = 0;
    private static final int IMAGE = 1;
    private static final int DOCUMENT = 2;
    private static final int OTHER = 3;


    private void initData() {
        // Queries only when either list is missing or empty; when both already hold data, the
        // adapter is rebuilt from them. Fresh empty lists are set first, so a range that loads
        // nothing, such as CLOUD, still binds an empty adapter.
        if (groupUiVos == null || groupUiVos.isEmpty() || childs == null || childs.isEmpty()) {
            groupUiVos = new ArrayList<>();
            childs = new HashMap<>();
            fileRange = ((FileManagerActivity) context).getFileRange();
            switchInitData();
        } else {
            initAdpater();
        }
    }

    /**
     * Opens the first group only when there are at least two groups and both the adapter and the
     * list exist. API 14 and later also get a fade from 0.8 to full alpha.
     */
    private void expandGroup() {
        if (fileListAdapter != null && fileList != null && groupUiVos != null && groupUiVos.size() > 1) {
            if (Build.VERSION.SDK_INT >= 14) {
                fileList.setAnimation(new AlphaAnimation(0.8f, 1.0f));
                fileList.expandGroup(0, true);
            } else {
                fileList.expandGroup(0);
            }
        }
    }


    /**
     * doInBackground only writes the fields; onPostExecute runs on the main thread, where the
     * adapter can be bound and the dialog closed.
     */
    private void switchInitData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {

                switch (fileRange) {
                    case LOCAL:
                        initLocalData();
                        break;
                    case RECENT:
                        initRecentData();
                        break;
                    case CLOUD:
                        initCloudData();
                        break;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                initAdpater();
                DialogUtil.getInstance().cancelProgressDialog();
            }
        }.execute();
        // Shown after execute() returns. onPostExecute is posted to the main thread, so it cannot
        // run before this call completes, and the cancel always follows the show.
        DialogUtil.getInstance().showProgressDialog(context);
    }

    /**
     * Builds a new adapter from the current field values on every call, passing the page index and
     * title. currentTitle stays null for CLOUD, because only the local and recent loaders set it.
     */
    private void initAdpater() {
        fileListAdapter = new FileListAdapter(groupUiVos, childs, context);
        fileListAdapter.setCurrent(current);
        fileListAdapter.setCurrentTitle(currentTitle);
        fileList.setAdapter(fileListAdapter);
    }


    /**
     * current must be a valid index into localTitle. A title that matches no branch leaves the
     * empty lists from initData. Each branch logs its query time in milliseconds.
     */
    private void initLocalData() {
        currentTitle = FileManagerActivity.localTitle[current];
        Log.i("FileManager", " initLocalData currentTitle: " + currentTitle);
        if ("文档".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            FileManagerListVo fileManagerListVo = MediaStoreDBUtil.getInstance().queryAllDocFile();
            groupUiVos = fileManagerListVo.getGroupList();
            childs = fileManagerListVo.getListHashMap();
            Log.i("query time", "doc time :  " + (System.currentTimeMillis() - t));
        }
        if ("影音".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            // Two fixed groups, video then music, so the video query goes under key 0 and the
            // music query under key 1.
            groupUiVos = new ArrayList<>();
            groupUiVos.add(new FileListGroupUiVo(FileType.VIDEO, "视频"));
            groupUiVos.add(new FileListGroupUiVo(FileType.MUSIC, "音乐"));

            ArrayList<FileListItemUiVo> vedio = MediaStoreDBUtil.getInstance().queryAllVideoFile();
            ArrayList<FileListItemUiVo> music = MediaStoreDBUtil.getInstance().queryAllMusicFile();
            Log.i("query time", "media time :  " + (System.currentTimeMillis() - t));
            childs = new HashMap<>();
            childs.put(0, vedio);
            childs.put(1, music);

        }
        if ("图片".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            FileManagerListVo fileManagerListVo = MediaStoreDBUtil.getInstance().queryAllPicFile();
            groupUiVos = fileManagerListVo.getGroupList();
            childs = fileManagerListVo.getListHashMap();
            Log.i("query time", "pic time :  " + (System.currentTimeMillis() - t));
        }

    }

    /**
     * Uses the same branches as initLocalData, but the title comes from recentTitle, and the "全部"
     * page loads attachments ordered by time through AttachDBUtil.
     */
    private void initRecentData() {
        currentTitle = FileManagerActivity.recentTitle[current];
        Log.i("FileManager", " initRecentData currentTitle: " + currentTitle);

        if ("全部".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            FileManagerListVo fileManagerListVo = AttachDBUtil.getInstance().queryAttachByTime();
            groupUiVos = fileManagerListVo.getGroupList();
            childs = fileManagerListVo.getListHashMap();
            Log.i("query time", "全部 time :  " + (System.currentTimeMillis() - t));
        }
        if ("文档".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            FileManagerListVo fileManagerListVo = MediaStoreDBUtil.getInstance().queryAllDocFile();
            groupUiVos = fileManagerListVo.getGroupList();
            childs = fileManagerListVo.getListHashMap();
            Log.i("query time", "doc time :  " + (System.currentTimeMillis() - t));
        }
        if ("影音".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            groupUiVos = new ArrayList<>();
            groupUiVos.add(new FileListGroupUiVo(FileType.VIDEO, "视频"));
            groupUiVos.add(new FileListGroupUiVo(FileType.MUSIC, "音乐"));

            ArrayList<FileListItemUiVo> vedio = MediaStoreDBUtil.getInstance().queryAllVideoFile();
            ArrayList<FileListItemUiVo> music = MediaStoreDBUtil.getInstance().queryAllMusicFile();
            Log.i("query time", "media time :  " + (System.currentTimeMillis() - t));
            childs = new HashMap<>();
            childs.put(0, vedio);
            childs.put(1, music);

        }
        if ("图片".equals(currentTitle)) {
            long t = System.currentTimeMillis();
            FileManagerListVo fileManagerListVo = MediaStoreDBUtil.getInstance().queryAllPicFile();
            groupUiVos = fileManagerListVo.getGroupList();
            childs = fileManagerListVo.getListHashMap();
            Log.i("query time", "pic time :  " + (System.currentTimeMillis() - t));
        }
    }

    private void initCloudData() {

    }


    /**
     * Only the view goes away here; groupUiVos and childs stay on the fragment, which lets
     * initData skip the query when the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
