/*
 * Lists ScoreItem entries as rows of subject and score for one exam. Row views are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.renrara.parentsmanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.ScoreItem;

import java.util.List;

/**
 * 一次考试的各科成绩:科目、分数
 */
public class StudentScoreAdapter extends BaseAdapter {

	private Context mContext;
	private List<ScoreItem> scores;

	public StudentScoreAdapter(Context context, List<ScoreItem> scores) {
		mContext = context;
		this.scores = scores;
	}

	@Override
	public int getCount() {
		return scores.size();
	}

	@Override
	public Object getItem(int position) {
		return scores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_score, null);
			holder = new ViewHolder();
			holder.tvSubject = (TextView) convertView.findViewById(R.id.tv_score_subject);
			holder.tvScore = (TextView) convertView.findViewById(R.id.tv_score_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind reads the entry fresh from the list, so rows follow changes once the adapter
		// is notified.
		ScoreItem score = scores.get(position);
		holder.tvSubject.setText(score.getSubject());
		holder.tvScore.setText(score.getScore());
		return convertView;
	}

	class ViewHolder {
		private TextView tvSubject;
		private TextView tvScore;
	}
}
