/*
 * Shows SystemMessage entries as rows of title, content and time, each copied as text from the
 * message's string getters. Row views are inflated once and then recycled, with the three text
 * views cached in a ViewHolder stored in the view tag.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.SystemMessage;

import java.util.List;

/**
 * 系统消息列表:标题、内容、时间
 */
public class SystemMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<SystemMessage> messages;

	public SystemMessageAdapter(Context context, List<SystemMessage> messages) {
		mContext = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its text views; recycled rows take them from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_system_message, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_message_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMessage message = messages.get(position);
		holder.tvTitle.setText(message.getStrTitle());
		holder.tvContent.setText(message.getStrContent());
		// The time string is displayed as given, with no parsing.
		holder.tvTime.setText(message.getStrTime());
		return convertView;
	}

	class ViewHolder {
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvTime;
	}
}
