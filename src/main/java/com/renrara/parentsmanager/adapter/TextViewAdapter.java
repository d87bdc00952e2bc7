/*
 * Shows each string of a fixed array, the version update notes, as one text row. The array length
 * is the row count, so an empty array gives an empty list.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;

/**
 * 版本更新内容,每行一条
 */
public class TextViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] contents;

	public TextViewAdapter(Context context, String[] contents) {
		this.contents = contents;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return contents.length;
	}

	@Override
	public Object getItem(int position) {
		return contents[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_text, null);
			holder = new ViewHolder();
			holder.tvText = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row views are recycled, so the text is set again on every bind.
		holder.tvText.setText(contents[position]);
		return convertView;
	}

	class ViewHolder {
		private TextView tvText;
	}
}
