/*
 * Static helpers over named SharedPreferences files: each getter opens a file and returns the
 * stored value, or a fixed default when the key is absent, and each setter writes through an
 * editor and commits. The "user" file holds login and profile strings, "notification" holds the
 * ids the notification services read, one file per student name holds last seen category counts, a
 * file per name ending in "notificationcount" holds unread flags, and small single-key files hold
 * older counts plus the reminder and gesture switches. Readers and writers are tied together only
 * by matching file and key names.
 */
package com.renrara.parentsmanager.sharedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	/**
	 * 第一次启动软件
	 */
	public static boolean getIsFirstLogin(Context contex) {
		SharedPreferences sf = contex.getSharedPreferences("isfirstlogin",
				Context.MODE_MULTI_PROCESS);
		// Default false, so this returns true only after setIsFirstLogin has committed.
		return sf.getBoolean("isfirstlogin", false);
	}

	public static void setIsFirstLogin(Context contex) {
		SharedPreferences sf = contex.getSharedPreferences("isfirstlogin",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		editor.putBoolean("isfirstlogin", true);
		editor.commit();
	}
	
	/**
	 * 学校公告未读提示
	 */
	public static long getNoticeCount(Context contex) {
		SharedPreferences sf = contex.getSharedPreferences("newnoticecount",
				Context.MODE_MULTI_PROCESS);
		// 0 until saveNoticeCount stores a value; clearNoticeCount empties the same file.
		return sf.getLong("newnoticecount", 0);
	}
	
  public static void setHeadpic(Context contex,String url){
	  SharedPreferences sf = contex.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("headpic", url);
		editor.commit();
  }
  public static String getHeadpic(Context contex){
	  SharedPreferences sf = contex.getSharedPreferences("user",
				Context.MODE_PRIVATE);
	   // Empty string when no head picture was saved or after clearUser.
	   return 	sf.getString("headpic","");
  }
	
	public static void saveNoticeCount(Context contex, long size) {
		SharedPreferences sf = contex.getSharedPreferences("newnoticecount",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("newnoticecount", size);
		editor.commit();
	}

	/**
	 * 安全新闻未读提示
	 */
	public static long getAnnouncementsCount(Context contex) {
		SharedPreferences sf = contex.getSharedPreferences("newannouncement",
				Context.MODE_MULTI_PROCESS);
		return sf.getLong("newannouncement", 0);
	}
	
	/**
	 * newsCount
	 */
	public static void saveNewsCount(String SelectStudentName,Context contex,long size,int type) {
		// The file name is the student name, so each student's counts stay apart. The type picks
		// the key: 1 safety, 2 rescue, 3 report, 4 notice, 5 attendance, 6 homework, 7 atschool, 8
		// circleinfo, the same flags getNewsCount is read with; any other type writes nothing but
		// still commits.
		SharedPreferences sf = contex.getSharedPreferences(SelectStudentName,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		switch (type) {
		case 1:
			editor.putLong("safety", size);
			break;
		case 2:
			editor.putLong("rescue", size);
			break;
		case 3:
			editor.putLong("report", size);
			break;
		case 4:
			editor.putLong("notice", size);
			break;
		case 5:
			editor.putLong("attendance", size);
			break;
		case 6:
			editor.putLong("homework", size);
			break;
		case 7:
			editor.putLong("atschool", size);
			break;
		case 8:
			editor.putLong("circleinfo", size);
			break;
		}
		editor.commit();
	}
	
	/**
	 * Reads the count saveNewsCount stored for the same student and flag; 0 when none was saved,
	 * which makes any positive server count look new.
	 */
	public static long getNewsCount(String SelectStudentName,Context contex,String flag) {
		SharedPreferences sf = contex.getSharedPreferences(SelectStudentName,
				Context.MODE_MULTI_PROCESS);
		return sf.getLong(flag, 0);
	}
	
	/**
	 * 消息界面提示
	 */
	public static void saveNotificationCount(String type_name,Context contex,Boolean falg,int type) {
		// The file name is type_name plus "notificationcount", so type_name "s1" opens
		// "s1notificationcount". Keys follow the same 1 to 8 mapping as saveNewsCount, and other
		// values write nothing.
		SharedPreferences sf = contex.getSharedPreferences(type_name+"notificationcount",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		switch (type) {
		case 1:
			editor.putBoolean("safety", falg);
			break;
		case 2:
			editor.putBoolean("rescue", falg);
			break;
		case 3:
			editor.putBoolean("report", falg);
			break;
		case 4:
			editor.putBoolean("notice", falg);
			break;
		case 5:
			editor.putBoolean("attendance", falg);
			break;
		case 6:
			editor.putBoolean("homework", falg);
			break;
		case 7:
			editor.putBoolean("atschool", falg);
			break;
		case 8:
			editor.putBoolean("circleinfo", falg);
			break;
		}
		editor.commit();
	}
	
	/**
	 * 消息界面提示
	 */
	public static void saveNotificationCount(String type_name,Context contex,String type) {
		SharedPreferences sf = contex.getSharedPreferences(type_name+"notificationcount",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		// Sets the flag named by the string straight to true, without the numeric mapping.
		editor.putBoolean(type, true);
		editor.commit();
	}
	
	
	/**
	 * 消息界面提示
	 */
	public static boolean getNotificationCount(String type_name,Context contex,String type) {
		SharedPreferences sf = contex.getSharedPreferences(type_name+"notificationcount",
				Context.MODE_MULTI_PROCESS);
		// False for any flag that was never saved.
		return sf.getBoolean(type, false);
	}

	/**
	 * 安全新闻未读提示
	 */
	public static void saveAnnouncementsCount(Context contex, long size) {
		// Same file and key as getAnnouncementsCount; clearAnnounceCount empties it.
		SharedPreferences sf = contex.getSharedPreferences("newannouncement",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("newannouncement", size);
		editor.commit();
	}

	/**
	 * 孩子作业未读提示
	 */
	public static long getHomeworksCount(Context contex) {
		// Separate from the per-student "homework" key of saveNewsCount; they share the key name
		// but not the file.
		SharedPreferences sf = contex.getSharedPreferences("homework",
				Context.MODE_MULTI_PROCESS);
		return sf.getLong("homework", 0);
	}

	/**
	 * Writes the value getHomeworksCount reads back.
	 */
	public static void saveHomeroekCount(Context contex, long size) {
		SharedPreferences sf = contex.getSharedPreferences("homework",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("homework", size);
		editor.commit();
	}

	/**
	 * 到离校通知未读提示
	 */
	public static long getAttendanceCount(Context contex) {
		// 0 until saveAttendanceCount runs; clearAttendanceCount empties the same file.
		SharedPreferences sf = contex.getSharedPreferences("newattendances",
				Context.MODE_MULTI_PROCESS);
		return sf.getLong("newattendances", 0);
	}

	public static void saveAttendanceCount(Context contex, long size) {
		SharedPreferences sf = contex.getSharedPreferences("newattendances",
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sf.edit();
		editor.putLong("newattendances", size);
		editor.commit();
	}

	/**
	 * getUser and getPwd read these two keys back and return empty strings until they are saved.
	 */
	public static void saveUser(Context context, String name, String pwd) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("name", name);
		editor.putString("pwd", pwd);
		editor.commit();
	}
	
   public static void saveStudent(Context context, String student) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("student", student);
		editor.commit();
	}
   
   /**
    * Empty string when no student was saved or after clearUser.
    */
   public static String getStudent(Context context) {
	   SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
	return sf.getString("student", "");
   }

	public static String getUser(Context context) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sf.getString("name", "");
	}
	/**
	 * Reads the guardian record written by saveNotification; empty until then.
	 */
	public static String getGuardianrecord(Context context) {
		SharedPreferences sf = context.getSharedPreferences("notification",
				Context.MODE_PRIVATE);
		return sf.getString("guardianrecord", "");
	}

	public static String getPwd(Context context) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sf.getString("pwd", "");
	}

	public static void setUserName(Context context, String guardianname) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("guardianname", guardianname);
		editor.commit();
	}

	public static String getUserName(Context context) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		return sf.getString("guardianname", "");
	}

	public static void clearUser(Context context) {
		SharedPreferences sf = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		// Removes every key in "user", including head picture, student and guardian name, not only
		// the login pair.
		editor.clear();
		editor.commit();
	}
	
	public static void clearAnnounceCount(Context context){
		SharedPreferences sf = context.getSharedPreferences(
				"newannouncement", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		// Empties the announcement count file, so getAnnouncementsCount returns 0 afterwards.
		editor.clear();
		editor.commit();
	}
	public static void clearNoticeCount(Context context){
		SharedPreferences sf = context.getSharedPreferences(
				"newnoticecount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.clear();
		editor.commit();
	}
	public static void clearAttendanceCount(Context context){
		SharedPreferences sf = context.getSharedPreferences(
				"newattendances", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * All four ids go out in one commit; NotificationService reads orgid, cardidy and sturecord
	 * from here, and TitleRemindNotificationService reads guardianrecord.
	 */
	public static void saveNotification(Context contex, String orgid,
			String guardianrecord, String cardidy, String sturecord) {
		SharedPreferences sf = contex.getSharedPreferences("notification",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sf.edit();
		editor.putString("orgid", orgid);
		editor.putString("guardianrecord", guardianrecord);
		editor.putString("cardidy", cardidy);
		editor.putString("sturecord", sturecord);
		editor.commit();
	}

	public static boolean getRemindNotificationState(Context contex) {
		SharedPreferences sp = contex.getSharedPreferences(
				"remindnotification", Context.MODE_MULTI_PROCESS);
		// Default true, so reminders stay on until saveRemindNotificationState stores false; both
		// notification services check this on every start.
		return sp.getBoolean("remindnotification", true);
	}
	
	public static boolean getGesturesPasswords(Context contex) {
		SharedPreferences sp = contex.getSharedPreferences(
				"gesturesPasswords", Context.MODE_MULTI_PROCESS);
		// Off by default until saveGesturesPasswords stores true.
		return sp.getBoolean("gesturesPasswords", false);
	}
	

	public static void saveRemindNotificationState(Context contex, boolean sign) {
		SharedPreferences sp = contex.getSharedPreferences(
				"remindnotification", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("remindnotification", sign);
		// commit returns only after the write reaches storage; its success result is not checked.
		editor.commit();
	}
	
	public static void saveGesturesPasswords(Context contex, boolean sign) {
		SharedPreferences sp = contex.getSharedPreferences(
				"gesturesPasswords", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = sp.edit();
		// The switch that getGesturesPasswords reads.
		editor.putBoolean("gesturesPasswords", sign);
		editor.commit();
	}

}
