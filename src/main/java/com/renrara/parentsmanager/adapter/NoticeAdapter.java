/*
 * Turns a list of notices into list rows, reusing row views through a cached view holder. Each row
 * shows the notice title followed by the sender's name in parentheses, the time, and a type label.
 * The first newCount rows show a "new" marker.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.Notice;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Number of leading rows that show the new-message icon; for example, 2 marks positions 0 and
	 * 1 only.
	 */
	private int newCount;

	private ArrayList<Notice> data;

	public NoticeAdapter(Context context, ArrayList<Notice> data, int newCount) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.newCount = newCount;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewWrapper wrapper = null;
		if (convertView == null) {
			// Reused rows take their views from the tag set here, so lookups run once per inflated
			// row.
			convertView = inflater.inflate(R.layout.listview_remind, null);
			wrapper = new ViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) convertView.getTag();
		}
		if (data != null && data.size() > 0) {
			if (position < newCount) {
				wrapper.getNewMsgImg().setVisibility(View.VISIBLE);
			} else {
				wrapper.getNewMsgImg().setVisibility(View.INVISIBLE);
			}
			Notice remind = data.get(position);
			// Builds the row title as title + "(" + userName + ")"; a null part prints as "null".
			wrapper.getTitle().setText(remind.getTitle()+"("+remind.getUserName()+")");
			wrapper.getTime().setText(remind.getTime());
			// msgisurgent "1" selects the urgent label and "0" the ordinary label. The string
			// comparison is safe when the value is null.
			if("1".equals(remind.getMsgisurgent())){
				wrapper.getType().setText("紧急通知");
			}else if("0".equals(remind.getMsgisurgent())){
				wrapper.getType().setText("通知");
			}
			
		}
		return convertView;
	}

	/**
	 * Caches the row's child views, looking each one up only on first use.
	 */
	class ViewWrapper {

		private View view;
		private TextView time;
		private TextView title;
		private ImageView newMsgImg;
		private TextView type;

		public ViewWrapper(View view) {
			this.view = view;
		}

		public ImageView getNewMsgImg() {
			if (newMsgImg == null) {
				newMsgImg = (ImageView) view.findViewById(R.id.newMsgImg);

			}
			return newMsgImg;

		}

		public TextView getTitle() {
			if (title == null)
				title = (TextView) view.findViewById(R.id.title);
			return title;
		}

		public TextView getTime() {
			if (time == null)
				time = (TextView) view.findViewById(R.id.time);
			return time;
		}

		public TextView getType() {
			if (type == null) {
				type = (TextView) view.findViewById(R.id.type);
			}
			return type;
		}

	}
}
