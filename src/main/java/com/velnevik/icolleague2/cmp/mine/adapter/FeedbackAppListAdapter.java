/*
 * Backs the app picker list of the feedback screen with AppInfoVo rows that show only the app
 * name. Either loadData overload replaces the whole list and notifies the view. One builds rows
 * from a server category tree; the other copies the concerned apps stored in the local database.
 */
package com.velnevik.icolleague2.cmp.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.service.bean.AllAppListBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 意见反馈-选择应用的列表适配器
 */
public class FeedbackAppListAdapter extends BaseAdapter {

	private Context mContext;
	private List<AppInfoVo> mList = new ArrayList<AppInfoVo>();

	public FeedbackAppListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * 用服务器返回的关注应用列表填充，各分类下的应用按appCode去重
	 */
	public void loadData(AllAppListBean bean) {
		// Cleared even when bean is null, so a missing answer leaves an empty list.
		mList.clear();
		// Codes already added; an app listed under several categories keeps only its first
		// occurrence, so its type name is the first category's. Example: code A under X and then Y
		// gives one row typed X. A null code is kept once, since HashSet accepts one null.
		Set<String> codes = new HashSet<String>();
		if (bean != null && bean.categoryList != null) {
			for (AllAppListBean.CategoryListEntity category : bean.categoryList) {
				if (category.oneLevelAppList == null) {
					continue;
				}
				for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity app : category.oneLevelAppList) {
					if (!codes.add(app.appCode)) {
						continue;
					}
					AppInfoVo vo = new AppInfoVo();
					vo.setAppCode(app.appCode);
					vo.setAppName(app.appName);
					vo.setAppTypeName(category.name);
					vo.setVersionName(app.version);
					vo.setIconUrl(app.appIco);
					vo.setInstallUrl(app.installUrl);
					// String concatenation turns the module id into the text form the setter
					// takes.
					vo.setModuleId(app.moduleId + "");
					vo.setModuleCode(app.moduleCode);
					vo.setModuleName(app.moduleName);
					vo.setModuleIco(app.moduleIco);
					mList.add(vo);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 用本地数据库中已关注的应用填充
	 */
	public void loadData() {
		mList.clear();
		mList.addAll(AppInfoDBUtil.getInstance().queryAllConcernedApps());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public AppInfoVo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_item_feedback_app, parent, false);
		}
		TextView nameTv = (TextView) convertView.findViewById(R.id.mine_feedback_app_name_tv);
		nameTv.setText(getItem(position).getAppName());
		return convertView;
	}
}
