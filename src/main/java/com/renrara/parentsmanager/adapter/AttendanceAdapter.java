/*
 * Adapts Attendance records to list_attendance rows. Each row shows the student name, the in/out
 * date, and a school entry or exit label chosen from the state code. The first newCount positions
 * show a new-message marker. A ViewWrapper stored in each row's tag finds child views lazily and
 * caches them.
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
import com.renrara.parentsmanager.domain.Attendance;

import java.util.ArrayList;

public class AttendanceAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Attendance> data;
	private LayoutInflater inflater;
	/**
	 * The number of leading rows flagged as new. For example, 2 shows the marker on positions 0
	 * and 1 only.
	 */
	private int newCount;

	public AttendanceAdapter(Context context, ArrayList<Attendance> data,
			int newCount) {
		super();
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.newCount = newCount;
		System.out.println("newCount" + newCount);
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
			convertView = inflater.inflate(R.layout.list_attendance, null);
			wrapper = new ViewWrapper(convertView);
			convertView.setTag(wrapper);
		} else
			wrapper = (ViewWrapper) convertView.getTag();

		if (data != null && data.size() > 0) {
			// Both branches set visibility because recycled rows would otherwise keep an old
			// marker.
			if (position < newCount)
				wrapper.getNewMsgImg().setVisibility(View.VISIBLE);
			else
				wrapper.getNewMsgImg().setVisibility(View.INVISIBLE);
			Attendance attendance = data.get(position);
			wrapper.getName().setText(attendance.getStuname());
			wrapper.getTime().setText(attendance.getStuinoutdate());
			wrapper.getName().setText(attendance.getStuname());
			// State "1" maps to entering, "2" to leaving and "0" to unknown. Any other code leaves
			// the label from the row's previous use.
			if ("1".equals(attendance.getStuinoutstate()))
				wrapper.getInorout().setText("进校");
			else if ("2".equals(attendance.getStuinoutstate()))
				wrapper.getInorout().setText("出校");
			else if ("0".equals(attendance.getStuinoutstate())) {
				wrapper.getInorout().setText("未知");
			}
		}

		return convertView;
	}

	/**
	 * Each getter runs findViewById on first use only and returns the cached view afterwards.
	 */
	class ViewWrapper {

		private TextView name;
		private TextView time;
		private TextView inorout;
		private ImageView newMsgImg;
		private View view;

		public ViewWrapper(View view) {
			super();
			this.view = view;
		}

		public ImageView getNewMsgImg() {
			if (newMsgImg == null)
				newMsgImg = (ImageView) view.findViewById(R.id.newMsgImg);
			return newMsgImg;
		}

		public TextView getInorout() {
			if (inorout == null)
				inorout = (TextView) view.findViewById(R.id.attendance_inorout);
			return inorout;
		}

		public TextView getName() {
			if (name == null)
				name = (TextView) view.findViewById(R.id.attendance_name);
			return name;
		}

		public TextView getTime() {
			if (time == null)
				time = (TextView) view.findViewById(R.id.attendance_time);
			return time;
		}

	}
}
