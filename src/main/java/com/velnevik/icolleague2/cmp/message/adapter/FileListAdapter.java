/*
 * Backs the file manager's expandable list, with group headers from groupArray and each group's
 * files from childArray, keyed by group position. The child layout depends on the activity's file
 * range and the tab index set through setCurrent. When that tab is the picture tab, each group
 * gets one child holding a grid of all its files, backed by a FileImageAdapter. Otherwise each
 * file gets a row with icon, date, size and a checkbox. Selection state lives in the activity, so
 * rows read and toggle it there. The context must be a FileManagerActivity, because it is cast to
 * one.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.activity.FileManagerActivity;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.FileUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 文件资源适配器
 */
public class FileListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;
    public static final int PIC = 0;
    public static final int LIST = 1;
    /**
     * Static and rewritten by every getChildType call, so all instances share the last computed
     * type.
     */
    public static int CHILD_TYPE = LIST;
    /**
     * Index into the activity's local or recent title array, read by getChildType; it starts at 0.
     */
    private int current;
    private String currentTitle;
    ArrayList<FileListGroupUiVo> groupArray;
    /**
     * Keyed by group position, so key i must hold the files of groupArray element i.
     */
    HashMap<Integer,ArrayList<FileListItemUiVo>> childArray;


    /**
     * The caller's collections are kept by reference, so changes made to them appear after the
     * list is refreshed.
     */
    public FileListAdapter(ArrayList<FileListGroupUiVo> groupArray, HashMap<Integer,ArrayList<FileListItemUiVo>> childArray, Context context) {
        this.groupArray = groupArray;
        this.childArray = childArray;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return groupArray != null ? groupArray.size() : 0;
    }

    /**
     * getChildType ignores its arguments, so (0,0) just asks for the adapter-wide mode; in list
     * mode a group with no map entry has zero children.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // the picture view shows a whole group in a single grid child
        return getChildType(0,0) == PIC ? 1 : (childArray.get(groupPosition) != null ? childArray.get(groupPosition).size() : 0);
    }

    @Override
    public FileListGroupUiVo getGroup(int groupPosition) {
        return groupArray != null ? groupArray.get(groupPosition) : null;
    }

    /**
     * There is no null guard here; in list mode this is only reached for positions below
     * getChildrenCount, which is 0 when the key is absent.
     */
    @Override
    public FileListItemUiVo getChild(int groupPosition, int childPosition) {
        return childArray.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Rows are recycled through the view tag, so the indicator drawable must be set on every bind
     * to match the expansion state.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder vh;
        if (convertView == null) {
            View view = inflater.inflate(R.layout.file_group, parent, false);
            vh = GroupViewHolder.create((RelativeLayout) view);
            view.setTag(vh);
        } else {
            vh = (GroupViewHolder) convertView.getTag();
        }
        if(isExpanded) {
            vh.indicatorIv.setImageDrawable(context.getResources().getDrawable(R.drawable.fold_fewe));
        }else {
            vh.indicatorIv.setImageDrawable(context.getResources().getDrawable(R.drawable.fold_unfold));
        }
        vh.fileGroupTitle.setText(getGroup(groupPosition).getGroupName());
        return vh.rootView;
    }

    /**
     * Both positions are ignored. The result comes from the activity's range and the title at
     * index current in the matching array. For example, range LOCAL with the picture title at
     * localTitle[current] gives PIC (0). Any other range, or a different title, gives LIST (1).
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        FileManagerActivity.FileRange fileRange = ((FileManagerActivity) context).getFileRange();
        if((FileManagerActivity.FileRange.LOCAL.equals(fileRange) && "图片".equals(FileManagerActivity.localTitle[current])) || (FileManagerActivity.FileRange.RECENT.equals(fileRange) && "图片".equals(FileManagerActivity.recentTitle[current]))) {
            CHILD_TYPE = PIC;
        }else {
            CHILD_TYPE = LIST;
        }
        return CHILD_TYPE;

    }

    /**
     * PIC = 0 and LIST = 1 must stay inside the range [0, 2) that this count declares.
     */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder vh = null;
        ItemGridHolder vGh = null;
        // The type is computed again on each bind, so a change to current takes effect on the next
        // refresh.
        int childType = getChildType(groupPosition,childPosition);
        if (convertView == null) {
            if(childType == PIC) {
                View view = inflater.inflate(R.layout.file_list_grid_item, parent, false);
                vGh = ItemGridHolder.create(view);
                view.setTag(vGh);
            }else {
                View view = inflater.inflate(R.layout.file_list_item, parent, false);
                vh = ItemViewHolder.create((RelativeLayout) view);
                view.setTag(vh);
            }
        } else {
            // The holder class stored in the tag decides which branch below runs for a recycled
            // view.
            if(convertView.getTag() instanceof ItemGridHolder) {
                vGh = (ItemGridHolder) convertView.getTag();
            }else {
                vh = (ItemViewHolder) convertView.getTag();
            }
        }
        if(vh != null){
            final FileListItemUiVo child = getChild(groupPosition, childPosition);
            vh.fileTitle.setText(child.getTitle());
            // Date and size arrive as strings and are parsed as long values, so non-numeric text
            // throws NumberFormatException.
            vh.fileDate.setText(TimeUtil.getTime(Long.parseLong(child.getDate())));
            vh.fileSize.setText(FileUtil.bytes2kb(Long.parseLong(child.getSize())));
            setFileIco(vh.fileIco,child,groupPosition);
            // The checkbox is set from the activity's selection on every bind, because recycled
            // rows still carry the previous file's state.
            boolean contains = ((FileManagerActivity) context).containItem(child);
            Log.i("filemanager",child.getFilePath()+" contains: "+ contains);
            vh.fileChoseCb.setChecked(contains);
            final ItemViewHolder finalVh1 = vh;
            // The listener is replaced on every bind so it captures this row's child.
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is queried again at click time rather than reused from bind time,
                    // since it may have changed in between.
                    boolean contains = ((FileManagerActivity) context).containItem(child);
                    if (contains) {
                        ((FileManagerActivity) context).removeSelect(child);
                        contains = false;
                    } else {
                        ((FileManagerActivity) context).addSelect(child);
                        contains = true;
                    }
                    finalVh1.fileChoseCb.setChecked(contains);
                }
            });
        }else if(vGh != null) {
            final GridView gridView = vGh.gridView;
            // A fresh adapter holding the whole group's list is built on each bind; childPosition
            // plays no part in grid mode.
            final FileImageAdapter adapter = new FileImageAdapter(context);
            adapter.showSelectIndicator(true);
            adapter.setData(childArray.get(groupPosition));
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    Picasso mPicasso = Picasso.with(context);
                    // Picasso requests tagged with the context resume when the grid is idle or
                    // being dragged, and pause during a fling.
                    if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        mPicasso.resumeTag(context);
                    } else {
                        mPicasso.pauseTag(context);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            gridView.setAdapter(adapter);
            // The grid's width is only known after layout, so item sizing waits for the first
            // global layout pass.
            gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    int width = gridView.getWidth();
                    int height = gridView.getHeight();
                    // Before measurement the width is 0; returning here keeps the listener
                    // registered so a later pass retries.
                    if (width <= 0) {
                        return;
                    }
                    int desireSize = context.getResources().getDimensionPixelOffset(R.dimen.image_size);
                    // Column count is the width divided by the desired image size, never less than
                    // 1.
                    final int colum = Math.max(1, (width)/ desireSize);
                    int filedSize = context.getResources().getDimensionPixelOffset(R.dimen.space_size);
                    // Example: width 1080, image_size 300 and space_size 10 give 3 columns, and
                    // (1080 - 2*10)/3 = 353 px per item.
                    int stretchWidth = (width - (colum - 1) * filedSize) / colum;
                    adapter.setItemSize(stretchWidth);
                    // The listener is removed after one successful sizing, using the API 16 method
                    // name where available and the older name below it.
                    if (Build.VERSION.SDK_INT >= 16){
                        gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }else{
                        gridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
        // In picture mode the grid itself is returned, not the inflated layout that holds it.
        return childType == PIC ? vGh.gridView : (vh != null) ? vh.rootView : vGh.gridView;
    }

    /**
     * The icon is chosen by file type first. Path checks then override it: a path containing
     * ".rar" gets the archive icon, and one containing ".txt" gets the text icon, with ".txt"
     * winning when both match.
     */
    private void setFileIco(ImageView fileIco, FileListItemUiVo child,int position) {
        String filePath = child.getFilePath();
        switch (child.getFileType()) {
            case EXCEL:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_excel));
                break;
            case WORD:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_doc));
                break;
            case PPT:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_ppt));
                break;

            case PDF:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_pdf));
                break;

            case IMAGE:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_default));
                break;

            case VIDEO:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_video));
                break;

            case MUSIC:
                fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_music));
                break;
        }
        if (filePath.contains(".rar")) {
            fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_rar));
        }
        if (filePath.contains(".txt")) {
            fileIco.setImageDrawable(context.getResources().getDrawable(R.drawable.file_txt));
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This does not refresh the list; getChildType and getChildrenCount pick up the new index on
     * the next refresh.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }


    /**
     * Holds the group row's views, looked up once per inflated view.
     */
    private static class GroupViewHolder {

        public final RelativeLayout rootView;
        public final TextView fileGroupTitle;
        public final ImageView indicatorIv;

        private GroupViewHolder(RelativeLayout rootView, TextView fileGroupTitle, ImageView indicatorIv) {
            this.rootView = rootView;
            this.fileGroupTitle = fileGroupTitle;
            this.indicatorIv = indicatorIv;
        }

        public static GroupViewHolder create(RelativeLayout rootView) {
            TextView fileGroupTitle = (TextView) rootView.findViewById(R.id.file_group_title);
            ImageView indicatorIv = (ImageView) rootView.findViewById(R.id.indicator_iv);
            return new GroupViewHolder(rootView, fileGroupTitle, indicatorIv);
        }
    }

    /**
     * Holds a list row's views, looked up once per inflated view.
     */
    private static class ItemViewHolder {

        public final RelativeLayout rootView;
        public final CheckBox fileChoseCb;
        public final ImageView fileIco;
        public final TextView fileTitle;
        public final TextView fileSize;
        public final TextView fileDate;
        public final TextView fileFrom;

        private ItemViewHolder(RelativeLayout rootView, CheckBox fileChoseCb, ImageView fileIco, TextView fileTitle, TextView fileSize, TextView fileDate, TextView fileFrom) {
            this.rootView = rootView;
            this.fileChoseCb = fileChoseCb;
            this.fileIco = fileIco;
            this.fileTitle = fileTitle;
            this.fileSize = fileSize;
            this.fileDate = fileDate;
            this.fileFrom = fileFrom;
        }

        public static ItemViewHolder create(RelativeLayout rootView) {
            CheckBox fileChoseCb = (CheckBox) rootView.findViewById(R.id.file_chose_cb);
            ImageView fileIco = (ImageView) rootView.findViewById(R.id.file_ico);
            TextView fileTitle = (TextView) rootView.findViewById(R.id.file_title);
            TextView fileSize = (TextView) rootView.findViewById(R.id.file_size);
            TextView fileDate = (TextView) rootView.findViewById(R.id.file_date);
            TextView fileFrom = (TextView) rootView.findViewById(R.id.file_from);
            return new ItemViewHolder(rootView, fileChoseCb, fileIco, fileTitle, fileSize, fileDate, fileFrom);
        }
    }

    /**
     * Holds the grid found by id in the picture-mode child layout.
     */
    private static class ItemGridHolder{
        public final GridView gridView;

        private ItemGridHolder(GridView gridView) {
            this.gridView = gridView;
        }

        public static ItemGridHolder create(View rootView) {
            GridView gridView = (GridView) rootView.findViewById(R.id.grid);
            return new ItemGridHolder(gridView);
        }
    }
}
