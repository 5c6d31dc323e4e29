/*
 * Backs the list dialog of extracted files: one row per direct child of a folder, showing a folder
 * or file icon and the name.
 */
package com.velnevik.base.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.R;

import java.io.File;

public class TargetFileListAdapter extends BaseAdapter {

	private Context context;
    private File[] targetList;

    public TargetFileListAdapter(Context context, File target) {
        this.context = context;
        // The children are read once here, in the order listFiles returns them, so later changes
        // on disk do not show up. target is expected to be a directory.
        this.targetList = target.listFiles();
    }

    public int getCount() {
        return targetList.length;
    }

    public Object getItem(int position) {
        return targetList[position];
    }

    public long getItemId(int position) {
        // The position serves as the id, since rows have no other key.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            // Rows are inflated only when no recycled view is passed in. A recycled row has its
            // icon and name set again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.jq_uncompress_file_item, parent, false);
        }

        File target = targetList[position];

        ImageView icon = (ImageView) convertView.findViewById(R.id.jq_file_icon);

        if (target.isDirectory())
        {
            icon.setImageResource(R.drawable.jq_uncompress_folder);
        }
        else
        {
            icon.setImageResource(R.drawable.jq_uncompress_file);
        }

        TextView title = (TextView) convertView.findViewById(R.id.jq_file_name);
        title.setText(target.getName());

        return convertView;
    }

}
