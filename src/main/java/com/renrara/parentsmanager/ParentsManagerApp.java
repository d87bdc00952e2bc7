/*
 * Application subclass that keeps session values for the whole process: guardianrecord, orgidl,
 * stuid, sturecord, cardidy, province, students, msg and the isFramentLogin flag. Activities reach
 * them through getApplication(), as PersonalActivity does with getSturecord. The values live only
 * in memory and are not persisted, so they are lost when the process is recreated. onCreate also
 * sets up the ImageLoader singleton once, before any activity runs.
 */
package com.renrara.parentsmanager;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrara.parentsmanager.domain.StudentInfo;

import java.util.List;

public class ParentsManagerApp extends Application{
	/**
	 * The String fields start as "", so their getters return empty text rather than null before
	 * they are set. province and students start as null.
	 */
	private String guardianrecord="";
	private String orgidl="";
	private String stuid="";
	private String sturecord="";
	private String cardidy="";
	private boolean isFramentLogin=false;
	public boolean isFramentLogin() {
		return isFramentLogin;
	}

	public void setFramentLogin(boolean isFramentLogin) {
		this.isFramentLogin = isFramentLogin;
	}

	private String province;
	
	public List<StudentInfo> getStudents() {
		return students;
	}

	public void setStudents(List<StudentInfo> students) {
		this.students = students;
	}

	private List<StudentInfo> students;
    protected String msg = "";
    
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCardidy() {
		return cardidy;
	}

	public String getSturecord() {
		return sturecord;
	}

	public void setSturecord(String sturecord) {
		this.sturecord = sturecord;
	}
	public void setCardidy(String cardidy) {
		this.cardidy = cardidy;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getStuid() {
		return stuid;
	}

	public void setStuid(String stuid) {
		this.stuid = stuid;
	}

	public String getGuardianrecord() {
		return guardianrecord;
	}

	public String getOrgidl() {
		return orgidl;
	}

	public void setOrgidl(String orgidl) {
		this.orgidl = orgidl;
	}

	public void setGuardianrecord(String guardianrecord) {
		this.guardianrecord = guardianrecord;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		configImageLoad();
	}
	/**
	 * 配置ImageLoad
	 */
	private void configImageLoad() {
		// Any display call without its own options uses these, caching images both in memory and
		// on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheSize(50 * 1024 * 1024)  //缓存到文件的最大空间 50M
				.discCacheFileCount(100)  //文件最大绶存个数
				.writeDebugLogs().build();
		// ImageLoader must be initialised before getInstance() displays anything, which is why
		// this runs at application start.
		ImageLoader.getInstance().init(config);
	}

}
