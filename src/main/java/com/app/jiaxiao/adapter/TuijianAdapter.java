/*
 * Shows a ranking of recommenders. Each row has an avatar loaded through ImageFetcher, the name
 * with a gray 教练 suffix, how many coaches or students the person recommended, their total reward,
 * and a rank taken from the row position. fromActivity picks the caption for the count. Rows reuse
 * a ViewHolder kept in the view tag.
 */
package com.app.jiaxiao.adapter;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.jiaxiao.R;
import com.app.jiaxiao.base.MyBaseAdapter;
import com.app.jiaxiao.imageutil.ImageFetcher;
import com.app.jiaxiao.util.AppUtil;
import com.app.jiaxiao.view.CircleImageView;

import java.util.Map;

public class TuijianAdapter extends MyBaseAdapter<Map<String, Object>> {
	private String fromActivity;
	/**
	 * Supplied by the caller. It is asked on every bind to load the row's photo URL into the round
	 * head image.
	 */
	private ImageFetcher mImageFetcher;

	public TuijianAdapter(ImageFetcher mImageFetcher, String fromActivity) {
		this.mImageFetcher = mImageFetcher;
		this.fromActivity = fromActivity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.tuijian_list_item, null);
			holder.headPic = (CircleImageView) convertView
					.findViewById(R.id.head_pic);
			holder.name = (TextView) convertView
					.findViewById(R.id.tuijian_name);
			holder.count = (TextView) convertView
					.findViewById(R.id.tuijian_count);
			holder.price = (TextView) convertView
					.findViewById(R.id.tuijian_price);
			holder.tjpm = (TextView) convertView.findViewById(R.id.tuijian_pm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = dataList.get(position);
		mImageFetcher.loadImage(AppUtil.getString(map, "personalPhotoUrl"),
				holder.headPic);
		holder.name.setText(Html.fromHtml(AppUtil.getString(map, "name")
				+ "<small><font color=\"#717071\">&nbsp;教练</font></small>"));

		// Only "coaches" and "student" set the count text. Any other value leaves whatever a
		// recycled row held.
		if (fromActivity.equals("coaches")) {
			holder.count.setText("已推荐教练:" + AppUtil.getString(map, "count"));
		} else if (fromActivity.equals("student")) {
			holder.count.setText("已推荐学员:" + AppUtil.getString(map, "count"));
		}
		// The "allPrice" value is drawn orange and two sizes larger after the "已奖励：" label.
		holder.price.setText(Html.fromHtml("已奖励："
				+ "<big><big><font color=\"#ef8200\">"
				+ AppUtil.getString(map, "allPrice") + "</font></big></big>"));
		// The rank is the position plus one, so the list order itself is the ranking. For example,
		// position 2 reads 第3名.
		holder.tjpm.setText(Html.fromHtml("<font color=\"#717071\">第</font>"
				+ (position + 1) + "<font color=\"#717071\">名</font>"));
		return convertView;
	}

	class ViewHolder {
		CircleImageView headPic;
		TextView name;
		TextView count;
		TextView price;
		TextView tjpm;
	}

}
