/*
 * Binds a list of HomeworkItem answers to rows showing the title as the name, a week-style time
 * from AppUtil.getTimeWeek, the content, and a grid of picture thumbnails. Rows are recycled
 * through a ViewHolder kept in the view tag, so every field is reset on each bind, including the
 * grid's visibility and adapter. Tapping a thumbnail hands its index and the item's URL list to
 * AppUtil.imageBrower.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.HomeworkItem;
import com.renrara.parentsmanager.util.AppUtil;
import com.renrara.parentsmanager.view.NoScrollGridView;

import java.util.ArrayList;

/**
 * 问题的回答列表:回答人、时间、内容、图片
 */
public class AnswerAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomeworkItem> items;

	public AnswerAdapter(Context context, ArrayList<HomeworkItem> items) {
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
		// Child views are inflated and looked up only once per row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_answer, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_answer_name);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_answer_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_answer_content);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gv_answer_pictures);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeworkItem item = items.get(position);
		holder.tvName.setText(item.getTitle());
		holder.tvTime.setText(AppUtil.getTimeWeek(item.getTime()));
		holder.tvContent.setText(item.getContent());
		// A null or empty URL list hides the grid and drops its adapter, so a recycled row does
		// not keep showing another answer's pictures.
		if (item.getImageUrls() == null || item.getImageUrls().size() == 0) {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview.setAdapter(null);
		} else {
			holder.gridview.setVisibility(View.VISIBLE);
			holder.gridview.setAdapter(new NoScrollGridAdapter(mContext, item.getImageUrls()));
			// The listener captures this row's item, so rebinding a recycled row replaces it with
			// one pointing at the new URLs. arg2 is the tapped thumbnail's position.
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					AppUtil.imageBrower(mContext, arg2, item.getImageUrls());
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tvName;
		private TextView tvTime;
		private TextView tvContent;
		private NoScrollGridView gridview;
	}
}
