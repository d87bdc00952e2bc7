/*
 * Feeds a list of daily school in/out records into list rows and lets the parent confirm any
 * record that is not yet confirmed. getView inflates or reuses a row and shows its date, the
 * morning and afternoon in/out times and one status icon per time. Tapping an unconfirmed icon
 * calls doDetermine, which sends an HTTP GET with the card and organisation ids held by the
 * application object. On a positive reply, doDetermine marks that School as confirmed and redraws
 * the list. The first newCount rows also show a "new" marker.
 */
package com.renrara.parentsmanager.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.renrara.parentsmanager.ParentsManagerApp;
import com.renrara.parentsmanager.R;
import com.renrara.parentsmanager.domain.InOutSchool;
import com.renrara.parentsmanager.domain.NewAttendance;
import com.renrara.parentsmanager.domain.School;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAttendanceAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private  ArrayList<NewAttendance> data;
	private ProgressDialog progressDialog;
	/**
	 * Number of leading positions that get the "new" marker; for example, 3 marks positions 0, 1
	 * and 2.
	 */
	private int newCount;
	/**
	 * Source of the card id and organisation id sent with every confirmation request.
	 */
	private ParentsManagerApp app;
	
	
	public NewAttendanceAdapter(Context context,ArrayList<NewAttendance> data,int newCount) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
		this.newCount = newCount;
		// The application context must be a ParentsManagerApp, or this cast throws
		// ClassCastException when the adapter is built.
		app=(ParentsManagerApp)this.context.getApplicationContext();
		progressDialog = new ProgressDialog(context);
		System.out.println("newCount"+newCount);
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
		
		// Final so the click listeners below can capture it; each listener acts on the row this
		// wrapper belongs to.
		final ViewWrapper wrapper;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_new_attendance, null);
			wrapper = new ViewWrapper(convertView);
			convertView.setTag(wrapper);
		}else{
			wrapper = (ViewWrapper) convertView.getTag();
		}
		if(data!=null&&data.size()>0){
			
			// Rows are in the order of data, so the first newCount rows count as new.
			if(position<newCount){
				wrapper.getNewMsgImg().setVisibility(View.VISIBLE);
			}else{
				wrapper.getNewMsgImg().setVisibility(View.INVISIBLE);
			}
			
			// Final so the confirm listeners read this record when tapped. A reused row gets new
			// listeners, so they never act on a record the row showed before.
			final NewAttendance attendance = data.get(position);
		
			wrapper.getAttendance_time().setText(attendance.getDate()+"进出校记录");
			// Only element 0 of the morning and afternoon lists is read, so each list needs at
			// least one element or get(0) throws. A null in or out record leaves its text empty
			// instead of showing a time.
			wrapper.getMoring_in_school().setText(null==attendance.getMorings().get(0).getInSchool()?"":attendance.getMorings().get(0).getInSchool().getSchoolDate()+"进校");
			wrapper.getMoring_out_school().setText(null==attendance.getMorings().get(0).getOutSchool()?"":attendance.getMorings().get(0).getOutSchool().getSchoolDate()+"出校");
			wrapper.getAfternoon_in_school().setText(null==attendance.getAfternoon().get(0).getInSchool()?"":attendance.getAfternoon().get(0).getInSchool().getSchoolDate()+"进校");
			wrapper.getAfternoon_out_school().setText(null==attendance.getAfternoon().get(0).getOutSchool()?"":attendance.getAfternoon().get(0).getOutSchool().getSchoolDate()+"出校");
			// Tapping the title shows or hides the details block and flips the arrow to match. The
			// listener is set again on every bind, so it always drives this row's own wrapper.
			wrapper.getTitle().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(View.GONE==wrapper.getAttendacen_details().getVisibility()){
						wrapper.getAttendacen_details().setVisibility(View.VISIBLE);
						wrapper.getArrow().setBackgroundResource(R.drawable.arrow_up);
						
					}else if(wrapper.getAttendacen_details().getVisibility() == View.VISIBLE){
						wrapper.getAttendacen_details().setVisibility(View.GONE);
						wrapper.getArrow().setBackgroundResource(R.drawable.arrow_down);
					}
					
				}
			});
			
			// Unconfirmed records can be confirmed by tapping their icon
			// (a recycled row first drops the icons and taps of the record it showed before)
			wrapper.getIv_morning_in().setImageDrawable(null);
			wrapper.getIv_morning_in().setOnClickListener(null);
			wrapper.getIv_morning_out().setImageDrawable(null);
			wrapper.getIv_morning_out().setOnClickListener(null);
			wrapper.getIv_afternoon_in().setImageDrawable(null);
			wrapper.getIv_afternoon_in().setOnClickListener(null);
			wrapper.getIv_afternonn_out().setImageDrawable(null);
			wrapper.getIv_afternonn_out().setOnClickListener(null);
			// A status of exactly "1" shows the confirmed icon with no tap action. Any other
			// status, including null, shows the unconfirmed icon and makes it tappable.
			if(attendance.getMorings().get(0).getInSchool()!=null){
				if("1".equals(attendance.getMorings().get(0).getInSchool().getStatu())){
					wrapper.getIv_morning_in().setImageResource(R.drawable.check_yes);
				}else{
					wrapper.getIv_morning_in().setImageResource(R.drawable.check_no);
					wrapper.getIv_morning_in().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The time sent is the record's date, a space, then the in/out time,
							// the same two values shown in the row.
							doDetermine(attendance.getDate()+" "+attendance.getMorings().get(0).getInSchool().getSchoolDate(),attendance.getMorings().get(0).getInSchool(),wrapper.getIv_morning_in());
						}
					});
				}	
			}
			
			if(attendance.getMorings().get(0).getOutSchool()!=null){
				if("1".equals(attendance.getMorings().get(0).getOutSchool().getStatu())){
					wrapper.getIv_morning_out().setImageResource(R.drawable.check_yes);
				}else{
					wrapper.getIv_morning_out().setImageResource(R.drawable.check_no);
					wrapper.getIv_morning_out().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doDetermine(attendance.getDate()+" "+attendance.getMorings().get(0).getOutSchool().getSchoolDate(),attendance.getMorings().get(0).getOutSchool(),wrapper.getIv_morning_out());
						}
					});
				}
			}
			
			if(attendance.getAfternoon().get(0).getInSchool()!=null){
				if("1".equals(attendance.getAfternoon().get(0).getInSchool().getStatu())){
					wrapper.getIv_afternoon_in().setImageResource(R.drawable.check_yes);
				}else{
					wrapper.getIv_afternoon_in().setImageResource(R.drawable.check_no);
					wrapper.getIv_afternoon_in().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doDetermine(attendance.getDate()+" "+attendance.getAfternoon().get(0).getInSchool().getSchoolDate(),attendance.getAfternoon().get(0).getInSchool(),wrapper.getIv_afternoon_in());
						}
					});
				}	
			}
			
			if(attendance.getAfternoon().get(0).getOutSchool()!=null){
				if("1".equals(attendance.getAfternoon().get(0).getOutSchool().getStatu())){
					wrapper.getIv_afternonn_out().setImageResource(R.drawable.check_yes);
				}else{
					wrapper.getIv_afternonn_out().setImageResource(R.drawable.check_no);
					wrapper.getIv_afternonn_out().setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							doDetermine(attendance.getDate()+" "+attendance.getAfternoon().get(0).getOutSchool().getSchoolDate(),attendance.getAfternoon().get(0).getOutSchool(),wrapper.getIv_afternonn_out());
						}
					});
				}
			}
			
			
			
		}
		
		return convertView;
	}
	
	/**
	 * Asks the server to confirm one in/out record, identified by card id, organisation id and the
	 * combined date-time. school is the model object to mark as confirmed, and iv is the icon to
	 * switch on success. The request is asynchronous, so the method returns before any reply
	 * arrives.
	 */
	private  void doDetermine(String stuDate, final School school, final ImageView iv){
		
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("cardidy", app.getCardidy());
		params.addQueryStringParameter("orgid", app.getOrgidl());
		params.addQueryStringParameter("stuinoutdate", stuDate);
		
		System.out.println(" ============cardidy== "+app.getCardidy());
		System.out.println(" ============orgid== "+app.getOrgidl());
		System.out.println(" ============stuDate== "+stuDate);
		
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, "http://203.0.113.10:10006/anjiaobanService/AppInit/AppInit_confirmInOutSchool.action",params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				System.out.println("  =======doDetermine= "+responseInfo.result);
				// A null or empty body is not parsed, so no toast appears and only the dialog is
				// dismissed.
				if(responseInfo.result!=null&&!"".equals(responseInfo.result)){
					try {
						JSONObject jsonObj=new JSONObject(responseInfo.result);
						// getBoolean throws JSONException if "flag" is missing or not a boolean.
						// The catch below then logs it and shows no message.
						if(jsonObj.getBoolean("flag")){
							Toast.makeText(context, "恭喜您，确认成功", Toast.LENGTH_LONG).show();
							// The model is updated before notifyDataSetChanged. On the redraw,
							// getView sees status "1", shows the confirmed icon and leaves no tap
							// action, so the same record cannot be sent twice from the list.
							school.setStatu("1");
							iv.setImageResource(R.drawable.check_yes);
							notifyDataSetChanged();
						}else{
							Toast.makeText(context, "确认失败请稍后再试", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Network or HTTP failures only show the timeout message; the record stays
				// unconfirmed and can be tapped again.
				progressDialog.dismiss();
				Toast.makeText(context, R.string.timeout, Toast.LENGTH_SHORT).show();
			}
			
		});
	}

	/**
	 * Holds one row's views, set as the row's tag so a reused row skips inflation. Each getter
	 * calls findViewById the first time it is asked, then returns the cached view.
	 */
	class ViewWrapper{
		
		private View view;
		private ImageView newMsgImg;
		
		private LinearLayout title;
		private TextView moring_in_school;
		private TextView moring_out_school;
		private TextView afternoon_in_school;
		private TextView afternoon_out_school;
		private LinearLayout attendacen_details;
		private TextView attendance_time;
		private ImageButton arrow;
		
		private ImageView iv_morning_in;
		private ImageView iv_morning_out;
		private ImageView iv_afternoon_in;
		private ImageView iv_afternonn_out;
		
		public ImageView getIv_morning_in() {
			if(iv_morning_in==null){
				iv_morning_in=(ImageView) view.findViewById(R.id.iv_morning_in);
			}
			return iv_morning_in;
		}

		public ImageView getIv_morning_out() {
			
			if(iv_morning_out==null){
				iv_morning_out=(ImageView) view.findViewById(R.id.iv_morning_out);
			}
			return iv_morning_out;
		}
		public ImageView getIv_afternoon_in() {
			if(iv_afternoon_in==null){
				iv_afternoon_in=(ImageView) view.findViewById(R.id.iv_afternoon_in);
			}
			return iv_afternoon_in;
		}

		public ImageView getIv_afternonn_out() {
			if(iv_afternonn_out==null){
				// The field is spelled differently, but it looks up the view with id
				// iv_afternoon_out.
				iv_afternonn_out=(ImageView) view.findViewById(R.id.iv_afternoon_out);
			}
			return iv_afternonn_out;
		}


		public ViewWrapper(View view){
			this.view = view;
		}

		public ImageView getNewMsgImg() {
			if(newMsgImg == null){
				newMsgImg = (ImageView) view.findViewById(R.id.newMsgImg);
			}
			return newMsgImg;
		}
		
		public LinearLayout getTitle(){
			if(title==null){
				title=(LinearLayout) view.findViewById(R.id.title);
			}
			return title;
		}

		public TextView getMoring_in_school() {
			if(moring_in_school==null){
				moring_in_school=(TextView)view.findViewById(R.id.morning_in_school);
			}
			return moring_in_school;
		}

		public TextView getMoring_out_school() {
			if(moring_out_school==null){
				moring_out_school=(TextView)view.findViewById(R.id.moring_out_school);
			}
			return moring_out_school;
		}

		public TextView getAfternoon_in_school() {
			if(afternoon_in_school==null){
				afternoon_in_school=(TextView)view.findViewById(R.id.after_in_school);
			}
			return afternoon_in_school;
		}

		public TextView getAfternoon_out_school() {
			if(afternoon_out_school == null)
				afternoon_out_school = (TextView)view.findViewById(R.id.after_out_school);
			return afternoon_out_school;
		}


		/**
		 * This layout's visibility is read by the title listener. Only GONE and VISIBLE are
		 * toggled, so if it is INVISIBLE a tap changes nothing.
		 */
		public LinearLayout getAttendacen_details() {
			if(attendacen_details == null)
				attendacen_details = (LinearLayout) view.findViewById(R.id.attendance_details);
			return attendacen_details;
		}
		
		public TextView getAttendance_time() {
			if(attendance_time == null)
				attendance_time = (TextView) view.findViewById(R.id.attendance_time);
			return attendance_time;
		}

		public ImageButton getArrow() {
			if(arrow == null)
				arrow = (ImageButton) view.findViewById(R.id.ib_arrow);
			return arrow;
		}
		
	}

}
