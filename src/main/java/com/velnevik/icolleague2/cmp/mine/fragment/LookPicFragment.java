/*
 * Shows one picture, chosen by the PhotoBean handed to newInstance, scaled to fit inside the image
 * view. The bean's isNetResource flag decides whether sourcePath is loaded as a URL or as a local
 * file path.
 */
package com.velnevik.icolleague2.cmp.mine.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.bean.PhotoBean;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 查看大图的一页：显示一张本地或网络图片
 */
public class LookPicFragment extends Fragment {

	private static final String KEY_PHOTO = "photo";

	/**
	 * The bean travels in the arguments bundle, so it is still there when the system recreates the
	 * fragment.
	 */
	public static Fragment newInstance(PhotoBean photoBean) {
		LookPicFragment fragment = new LookPicFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_PHOTO, photoBean);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_fragment_look_pic, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.mine_look_pic_iv);
		PhotoBean photoBean = (PhotoBean) getArguments().getSerializable(KEY_PHOTO);
		// With no bean or no path the view keeps whatever the layout shows; a failed load shows
		// the default picture.
		if (photoBean != null && photoBean.sourcePath != null) {
			if (photoBean.isNetResource) {
				Picasso.with(getActivity()).load(photoBean.sourcePath).fit().centerInside()
						.error(R.drawable.mine_default_pic).into(imageView);
			} else {
				Picasso.with(getActivity()).load(new File(photoBean.sourcePath)).fit().centerInside()
						.error(R.drawable.mine_default_pic).into(imageView);
			}
		}
		return view;
	}
}
