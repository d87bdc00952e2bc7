/*
 * Sends a contact message to the contact service as a form POST through HttpNetService, tagged
 * with the guardian record held by ParentsManagerApp, and turns the JSON reply's flag into a
 * three-state Boolean.
 */
package com.renrara.parentsmanager.remote;

import android.app.Activity;
import android.content.Context;

import com.renrara.parentsmanager.ParentsManagerApp;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 对象管理类，对应接口的远程对象数据访问
 * <br/>
 */
public class RemoteDataService {
	
	/**
	 * Returns the reply's flag, or null when the reply is empty, has no flag, or any step throws,
	 * so callers must null-check before unboxing.
	 */
	public static Boolean  messageinfo(Context context,String msg){
		try {
			// The context must be an Activity whose application is ParentsManagerApp; any other
			// context throws a ClassCastException, which the catch turns into null.
			String userid=((ParentsManagerApp) ((Activity) context). getApplication()).getGuardianrecord();
			
			List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("detail", msg));
			String rst=HttpNetService.httpClientPost("http://203.0.113.10:10006/anjiaobanService/contact/contact_contactUsGuider.action", params);
			if(rst!=null&&!"".equals(rst))
			{
				JSONObject jsonObj=new JSONObject(rst);
				if(jsonObj.has("flag"))
				{
					return jsonObj.getBoolean("flag");
					
				}
				
				
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return null;
	
	}

}
