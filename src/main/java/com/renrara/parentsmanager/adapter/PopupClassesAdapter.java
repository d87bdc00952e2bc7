/*
 * Fills a popup grid of ClassBean names and highlights the cell at clickTemp in blue with white
 * text. The rest are left white with dark grey text.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.ClassBean;

import java.util.List;

/**
 * 弹出框中的班级、科目格子,选中的一格高亮
 */
public class PopupClassesAdapter extends BaseAdapter {

	private Context mContext;
	private List<ClassBean> classes;
	/*** 选中的位置,-1为未选中*/
	private int clickTemp = -1;

	public PopupClassesAdapter(Context context, List<ClassBean> classes) {
		mContext = context;
		this.classes = classes;
	}

	/**
	 * Only records the position; the grid shows it after the adapter is refreshed. -1, the
	 * starting value, selects nothing.
	 */
	public void setSelection(int position) {
		clickTemp = position;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_grid_class, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_grid_class_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(classes.get(position).getClassName());
		// Both branches always set colors, since a recycled cell may carry the highlight of the
		// previously selected position.
		if (clickTemp == position) {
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
