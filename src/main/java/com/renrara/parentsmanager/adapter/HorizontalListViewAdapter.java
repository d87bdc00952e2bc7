/*
 * Feeds a horizontal strip of StudentInfo names, one cell per child. The cell at selectIndex is
 * highlighted in blue with white text.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.StudentInfo;

import java.util.List;

/**
 * 首页横向的孩子列表,每格一个孩子的名字,选中的孩子高亮
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<StudentInfo> students;
	/*** 选中的位置,-1为未选中*/
	private int selectIndex = -1;

	public HorizontalListViewAdapter(Context context, List<StudentInfo> students) {
		mContext = context;
		this.students = students;
	}

	/**
	 * Stores the index only; the strip repaints on the next bind, so callers refresh the adapter
	 * after changing it. -1 or any out-of-range value highlights nothing.
	 */
	public void setSelectIndex(int index) {
		selectIndex = index;
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_horizontal_student, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_child_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(students.get(position).getStuname());
		// Both color pairs are set on every bind because recycled cells would otherwise keep an
		// old highlight. For example, after selecting index 2 and then 0, the cell reused for 2
		// must turn white again.
		if (selectIndex == position) {
			holder.tvName.setBackgroundColor(Color.parseColor("#2FA9E6"));
			holder.tvName.setTextColor(Color.parseColor("#FFFFFF"));
		} else {
			holder.tvName.setBackgroundColor(Color.parseColor("#FFFFFF"));
			holder.tvName.setTextColor(Color.parseColor("#333333"));
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tvName;
	}
}
