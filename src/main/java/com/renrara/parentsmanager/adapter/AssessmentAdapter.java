/*
 * Adapts Assessment items to assessment_item rows. Each row shows the content text, the time
 * formatted by AppUtil.getTimeWeek, and a star image chosen by matching the content against three
 * rating words. A ViewHolder kept in the row's tag saves repeat lookups. The adapter also holds a
 * ProgressDialog and a request method that fetches the student names for a comment id and writes
 * them into a given TextView.
 */
package com.renrara.parentsmanager.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.Assessment;
import com.renrara.parentsmanager.util.AppUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentAdapter extends BaseAdapter {

	private Context context;
	private List<Assessment> assessments;
	/**
	 * Built from the constructor's context, so that context has to be able to show a dialog when
	 * loadStuByCommentId runs.
	 */
	private ProgressDialog progressDialog;

	public AssessmentAdapter(Context context, List<Assessment> assessments) {
		super();
		this.context = context;
		this.assessments = assessments;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows. getItem and getView still read the list directly.
		return assessments == null ? 0 : assessments.size();
	}

	@Override
	public Object getItem(int position) {
		return assessments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.assessment_item, null);
			holder = new ViewHolder();

			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.lvLevel = (ImageView) convertView.findViewById(R.id.lvLevel);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Assessment assessment = assessments.get(position);
		holder.tvContent.setText(assessment.getContent());
		holder.tvTime.setText(AppUtil.getTimeWeek(assessment.getTime()));
		// Content that matches none of the three rating words keeps 0 here.
		// setBackgroundResource(0) then removes the background, so a recycled row does not keep a
		// stale star image.
		int resid = 0;
		// The content is trimmed before comparing, so leading or trailing spaces still match a
		// rating word.
		if (assessment.getContent().trim().equals("良好")) {
			resid = R.drawable.stares_2;
		} else if (assessment.getContent().trim().equals("优秀")) {
			resid = R.drawable.stares_3;
		} else if (assessment.getContent().trim().equals("需努力")) {
			resid = R.drawable.stares_1;
		}
		holder.lvLevel.setBackgroundResource(resid);
		return convertView;
	}

	class ViewHolder {
		private TextView tvContent;
		private TextView tvTime;
		private ImageView lvLevel;
	}

	/**
	 * Posts the assessment id as "commentid". When the response has "result" true, it writes the
	 * class name in brackets followed by the student names, each with a trailing space. For
	 * example, names A and B give "【classes】A B ".
	 */
	private void loadStuByCommentId(final Assessment assessment,
			final TextView tvStus) {
		System.out.println("");
		progressDialog.setMessage("请稍候..");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("commentid", assessment.getId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.10:10006/anjiaobanService/commentManage/commentManage_loadStuByCommentId.action",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d(responseInfo.result);
						// A null or empty body skips parsing, but the dialog is still dismissed
						// after this block.
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							try {
								JSONObject obj = new JSONObject(responseInfo.result);
								// A false "result" leaves tvStus unchanged. A missing key throws
								// JSONException, which is only printed.
								if (obj.getBoolean("result")) {
									JSONArray commentlistJson = obj
											.getJSONArray("stulist");
									StringBuilder stuNames = new StringBuilder();
									for (int i = 0; i < commentlistJson
											.length(); i++) {
										JSONObject job = new JSONObject();
										JSONObject studentJson = commentlistJson
												.getJSONObject(i);
										stuNames.append(studentJson
												.getString("stuname")
												+ " ");
									}
									tvStus.setText("【" + assessment.getClasses()
											+ "】" + stuNames.toString());
									// Asks the list to redraw after tvStus is updated from outside
									// getView.
									notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						progressDialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure, the dialog is closed and the shared timeout
						// message is shown.
						progressDialog.dismiss();
						Toast.makeText(context, R.string.timeout,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
