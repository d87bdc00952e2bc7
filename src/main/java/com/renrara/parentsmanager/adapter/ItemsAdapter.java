/*
 * Shows a list of menu strings, one TextView per row, with row views recycled through a ViewHolder
 * kept in the view tag.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;

import java.util.ArrayList;

/**
 * 功能菜单列表,每行一个功能名
 */
public class ItemsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> items;

	public ItemsAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// The text view is looked up once per inflated row and cached in the holder.
			convertView = inflater.inflate(R.layout.item_items, null);
			holder = new ViewHolder();
			holder.tvItemName = (TextView) convertView.findViewById(R.id.tv_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row text is the string at this position, shown as is.
		holder.tvItemName.setText(items.get(position));
		return convertView;
	}

	class ViewHolder {
		private TextView tvItemName;
	}
}
