/*
 * Holds process-wide static values: a second server base address, a page size of 5, and mutable
 * shared maps and selection fields.
 */
package com.renrara.parentsmanager.domain;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

public class BaseData {

	/** 服务器地址 */
	public static final String url = "http://203.0.113.20:10001/anjiaobanService";
	public static final int pageSize = 5;
	/**
	 * These HashMaps and the static fields below are unsynchronized globals. Any class can change
	 * them, and the values persist for the life of the process.
	 */
	public static Map<String, Handler> mapHanlder = new HashMap<String, Handler>();
	public static String SelectStudentName = "";
	public static String SelectStudentID = "";
	public static Map<String, Boolean> mapRefresh = new HashMap<String, Boolean>();
	public static int answerPicturesCount = 0;

	public static final int AddBimapPath = 100;
	public static final int ClearBimapPath = 101;
	public static final String MAINDO = url + "/welcomeLoad/welcomeLoad_maindo.action";
	public static final String ALLQUESTIONS = url + "/askManage/ask_loadByParam.action";
}
