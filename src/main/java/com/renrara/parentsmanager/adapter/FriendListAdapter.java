/*
 * Binds CircleItem entries to rows showing the class name and user name, reusing row views through
 * a ViewHolder stored in the tag. The list is kept by reference, so callers change it and then
 * notify the adapter to refresh.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.CircleItem;

import java.util.List;

/**
 * 班级圈列表:班级名、用户名
 */
public class FriendListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleItem> items;

	public FriendListAdapter(Context context, List<CircleItem> items) {
		mContext = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The two text views are looked up only when a row is first inflated.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_circle, null);
			holder = new ViewHolder();
			holder.tvClassName = (TextView) convertView.findViewById(R.id.tv_circle_class);
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_circle_user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleItem item = items.get(position);
		holder.tvClassName.setText(item.getClassName());
		holder.tvUserName.setText(item.getUsername());
		return convertView;
	}

	class ViewHolder {
		private TextView tvClassName;
		private TextView tvUserName;
	}
}
