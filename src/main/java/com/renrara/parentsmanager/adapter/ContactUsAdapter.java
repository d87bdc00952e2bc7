/*
 * Backs an expandable list where group i shows mGroupStrings[i] and its single child shows
 * mData[i], the number to call. The two lists are matched by index, so mData needs at least as
 * many entries as mGroupStrings. The child's call button opens a confirm dialog, and only the
 * confirm button passes the number to AppUtil.call.
 */
package com.renrara.parentsmanager.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.util.AppUtil;

import java.util.List;

/**
 * 联系电话:一级为名称,二级为该名称的电话和拨打按钮
 */
public class ContactUsAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private List<String> mGroupStrings;
	private List<String> mData;
	private Context context;

	public ContactUsAdapter(Context context, List<String> groupStrings, List<String> data) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		mGroupStrings = groupStrings;
		mData = data;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every group has one child, so the child position is ignored and the group index picks
		// the number.
		return mData.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact_us_child, null);
			holder = new ChildViewHolder();
			holder.phonenum = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			holder.telephone = (Button) convertView.findViewById(R.id.btn_contact_call);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.phonenum.setText(mData.get(groupPosition));
		// A new listener is set on each bind so a recycled child row calls the number of the group
		// it now shows. groupPosition is final so the listener can capture it.
		holder.telephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog alertDialog = new AlertDialog.Builder(context).
						setTitle("是否拨打电话").
						setMessage("您确定拨打该电话吗？").
						setIcon(R.drawable.icon).
						setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The number is read from mData when the button is confirmed, not
								// when the row was bound.
								AppUtil.call(context, mData.get(groupPosition));
							}
						}).
						setNegativeButton("取消", new DialogInterface.OnClickListener() {

							// Cancel does nothing beyond closing the dialog.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).
						create();
				alertDialog.show();
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at one child per group, matching the one-number-per-name layout.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupStrings.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupStrings.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_contact_us_group, null);
			holder = new GroupViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.tvName.setText(mGroupStrings.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift if the lists change, so they are not reported as
		// stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; the call button handles its own clicks.
		return false;
	}

	private class GroupViewHolder {
		private TextView tvName;
	}

	private class ChildViewHolder {
		private TextView phonenum;
		private Button telephone;
	}
}
