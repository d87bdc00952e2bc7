/*
 * Shows a list of exams, one row per ExamItem, with a single text label per row. The label
 * combines the exam year, a semester name chosen from examsemester and an exam type chosen from
 * examtype. Rows are reused through a tagged view holder that looks up the text view once.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.ExamItem;

import java.util.List;

public class ResultListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	private List<ExamItem> data;

	public ResultListAdapter(Context context, List<ExamItem> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return data == null ? 0 : data.size();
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
			convertView = inflater.inflate(R.layout.result_list_adapter, null);
			wrapper = new ViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else {
			wrapper = (ViewWrapper) convertView.getTag();
		}
		if (data != null && data.size() > 0) {

			ExamItem examItem = data.get(position);
			// Only "1" picks the first option in each choice; any other value, including null,
			// picks the second. For example, semester "2" and type "1" give the year, then the
			// second-semester text, then the ordinary-exam text.
			wrapper.getItemName()
					.setText(examItem.getExamyear()+"年"+" "+(("1".equals(examItem.getExamsemester()))?"第一学期":"第二学期")+" "+(("1".equals(examItem.getExamtype()))?"普通考试":"期末考试"));
		}
		return convertView;
	}

	class ViewWrapper {

		private View view;
		private TextView tv_exam_name;

		public ViewWrapper(View view) {
			this.view = view;
		}

		/**
		 * Looks up the text view with id tvClass on first call and returns the cached view after
		 * that.
		 */
		public TextView getItemName() {
			if (tv_exam_name == null)
				tv_exam_name = (TextView) view.findViewById(R.id.tvClass);
			return tv_exam_name;
		}
		

	}
}
