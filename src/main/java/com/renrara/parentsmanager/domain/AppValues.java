/*
 * Collects the app's shared constants in one place: server endpoint addresses, two folder paths on
 * external storage, key strings for stored or cached values, numeric request codes, numeric type
 * markers for home-screen badges, and a list page size. The class has no methods and no instance
 * state, so callers read the static fields directly. Every field except CACHE_DIR and CACHE_PATH
 * is a compile-time constant, so its value is copied into each class that uses it.
 */
package com.renrara.parentsmanager.domain;

import android.os.Environment;

/**
 * Fields built only from literals, including those written as url plus a path, are constant
 * expressions, so callers must be recompiled after a change. CACHE_DIR and CACHE_PATH call
 * Environment when this class is first initialized and keep that result afterwards. Most endpoints
 * repeat the server base as literal text instead of appending to url, so editing url only moves
 * LOADSTUBYCOMMENTID, URLNEWCONTENT, LOADALLSTUDENTBYCLASSES, LOADTEACHERCLASS and the URLCONTACT
 * to URLATTENDANCECOUNT group. Each literal address must be edited on its own. BaseData.url is a
 * separate base with a different value.
 */
public class AppValues {

	/** 缓存文件夹 */

	public static final String CACHE_DIR = Environment
			.getExternalStorageDirectory().getPath() + "/" + "cachedir";
	
	/** app下载地址 */

	public static final String DOWNLOAD = "http://www.downloads.example/ParentsManager.apk";

	/** 消息轮询时间 */
	public static final long pollingTime = 600000;

	/** 文件缓存文件夹 */
	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/"
			+ "ParentsManager";

	/** 手势密码key值 */
	public static final String GESTURESPASSWORDS = "gesturesPasswords";

	/** Android问答详情页网站 */
	public static final String newDetals = "http://203.0.113.10:8088/anjiaoban/editor/Android.jsp";

	/** Android问答提问页网址 */
	public static final String newQuestion = "http://203.0.113.10:8088/anjiaoban/editor/Asknewinfo.jsp";

	/** 图片下载路径 */
	public static final String picUrl = "http://203.0.113.10:8088";

	/** 列表默认每页记录数 */
	public static final int pageSize = 15;

	/**
	 * NEWHOMEWORK holds the same text as HOMEWORK further down. If both are used as keys in one
	 * map or preference store, they address the same entry.
	 */
	public static final String NEWHOMEWORK = "homework";

	/** 拍照请求码 */
	public static final int TAKE_PICTURE = 10;

	/** 查看照片请求码 */
	public static final int SEE_PICTURE = 20;

	/** url域名地址 */
	public static final String url = "http://203.0.113.10:10006/anjiaobanService";

	/** 横幅接口地址 */
	public static final String BANNERURL = "http://203.0.113.10:10006/anjiaobanService/bannerurl";

	/** 发送作业接口 */
	public static final String SENDHOMEWORK = "http://203.0.113.10:10006/anjiaobanService/homeworkManage/homework_saveHomework.action";

	/** 用户注册地址 */
	public static final String Regist = "http://203.0.113.10:10006/anjiaobanService/regist";

	/** 消息公告接口地址 */
	public static final String URLANNOUNCEMENTS = "http://203.0.113.10:10006/anjiaobanService/messageLoad/messageLoad_loadByParam.action";

	/** UPLOADSCORE 年级成绩 */
	public static final String UPLOADSCORE = "http://203.0.113.10:10006/anjiaobanService/scoreLoad/scoreLoad_loadScoreList.action";

	/** 加载学生考试项目信息 */
	public static final String INITCONMMENT = "http://203.0.113.10:10006/anjiaobanService/scoreLoad/scoreLoad_loadExamStu.action";

	/** 根据学生在某次考试中某科的成绩id查询该成绩单条评论列表 */
	public static final String LOADCOMMENTSBYCLASSID = "http://203.0.113.10:10006/anjiaobanService/performanceManage/performanceManage_loadCommnetBystuid.action";

	/** 保存 添加评论 */
	public static final String SAVECOMMENTMANAGE = "http://203.0.113.10:10006/anjiaobanService/commentManage/commentManage_save.action";

	/** 根据评论id加载学生的接口 */
	public static final String LOADSTUBYCOMMENTID = url + "/commentManage/commentManage_loadStuByCommentId.action";

	/** 加载评论分页列表 */
	public static final String INITHISTORYCOMMENT = "http://203.0.113.10:10006/anjiaobanService/performanceManage/performanceManage_loadCommnetpage.action";

	/** 返回学生个体成绩和年级成绩的信息总览。 */
	public static final String UPLOADYEAREXAM = "http://203.0.113.10:10006/anjiaobanService/scoreLoad/scoreLoad_loadYearExam.action";

	/** 保存关注老师 */
	public static final String SENDFRIEND = "http://203.0.113.10:10006/anjiaobanService/relationshipManage/relationshipManage_save.action";

	/** 热点新闻列表 */
	public static final String URLNEWSLIST = "http://203.0.113.10:10006/anjiaobanService/newsManage/newsManage_getPhoneNews.action";

	/** 热点新闻内容 */
	public static final String URLNEWCONTENT = url + "/AppInit/AppInit_getOneNews.action";

	/** 个人中心接口 */
	public static final String MAINJSON = "http://203.0.113.10:10006/anjiaobanService/maindo/maindo.action";

	/*** 月考考试列表接口 */
	public static final String LOADALLSTUDENTBYCLASSES = url + "/scoreLoad/scoreLoad_loadYearExam.action";

	/*** 公告详情接口 */
	public static final String URLANNOUNCEMENTDETAILS = "http://203.0.113.10:10006/anjiaobanService/messageLoad/messageLoad_loadOne.action";

	/** 联系我们 */
	public static final String MESSAGEINFO = "http://203.0.113.10:10006/anjiaobanService/contact/contact_contactUsGuider.action";

	/*** 更新学生在校离校状态接口 */
	public static final String URLUPDATESTUINOUT = "http://203.0.113.10:10006/anjiaobanService/AppInit/AppInit_confirmInOutSchool.action";

	/*** 学生定位信息上传 */
	public static final String DOULIANWANGLOAD = "http://203.0.113.10:10006/anjiaobanService/AppInit/AppInit_saveStuLocation.action";

	/*** 首页刷新接口 */
	public static final String URLNOTIFICATION = "http://203.0.113.10:10006/anjiaobanService/maindo/maindo_execute.action";

	/*** 加载圈子用户信息接口 */
	public static final String LOADCIRCLEUSERINFO = "http://203.0.113.10:10006/anjiaobanService/relationshipManage/relationshipManage_loadCircleUserInfo.action";

	/*** 加载老师信息接口 */
	public static final String LOADTEACHERCLASS = url + "/teacherClass/teacherClass_loadTeacherClass.action";

	/*** 杜连网html页面 */
	public static final String DULIANWANGHTML = "http://203.0.113.10:10006/anjiaobanService/dulianka/index.html";

	/*** 版本地址 */
	public static final String VERSION = "http://203.0.113.10:10006/anjiaobanService/GuiderInIt/GuiderInIt_getVersion.action";

	/*** 上传照片接口 */
	public static final String UPLOADPICTURE = "http://203.0.113.10:10006/anjiaobanService/headpicManage/headpicManage_uploadHeadpic.action";

	/*** 登录接口地址 */
	public static final String LOGIN = "http://203.0.113.10:10006/anjiaobanService/guardianLoginManage/guardianlogin.action";

	/*** 获取首页数据(安全) */
	public static final String SAFETY = "safety";

	/*** 获取首页数据(救援) */
	public static final String RESCUE = "rescue";

	/*** 获取首页数据(报告) */
	public static final String REPORT = "report";

	/*** 获取首页数据(公告) */
	public static final String NOTICE = "notice";

	/*** 获取首页数据(作业) */
	public static final String HOMEWORK = "homework";

	/*** 获取首页数据(在校) */
	public static final String ATSCHOOL = "atschool";

	/*** 获取首页数据(考勤) */
	public static final String ATTENDANCE = "attendance";

	/** 通知公告 */
	public static final String NEWS = "news";

	/** 首页提醒消息类型 */
	public static final String REMINDNOTIFICATION = "remindnotification";

	/** 安全点数字 */
	public static final int SAFETYCOUNT = 1;

	/** 救援点数字 */
	public static final int RESCUECOUNT = 2;

	/** 报告点数字 */
	public static final int REPORTCOUNT = 3;

	/** 公告点数字 */
	public static final int NOTICECOUNT = 4;

	/** 作业点数字 */
	public static final int HOMEWORKCOUNT = 5;

	/** 在校点数字 */
	public static final int ATSCHOOLCOUNT = 6;

	/** 考勤点数字 */
	public static final int ATTENDANCECOUNT = 7;

	/** 杜连网点数字 */
	public static final int DOULIANWANGCOUNT = 8;

	/** 提问点数字 */
	public static final int QUESTIONCOUNT = 9;

	/** 好友点数字 */
	public static final int FRIENDSCOUNT = 10;

	/** 系统消息点数字 */
	public static final int SYSTEMMESSAGECOUNT = 11;

	/** 横幅点数字 */
	public static final int BANNERCOUNT = 12;
	
	/**
	 * Key string for new attendance data. It is distinct from ATTENDANCE, so the two do not
	 * collide as keys. The badge markers above form the series 1 to 12 with no repeats, so a new
	 * marker needs a value outside that range, such as 13, to stay distinguishable.
	 */
	public static final String NEWATTENDANCES = "newattendances";

	/** 新消息的数字 */
	public static final String NOTIFICATIONCOUNT = "notificationcount";

	/** 系统消息地址 */
	public static final String SYSTEMMESSAGE = "http://203.0.113.10:10006/anjiaobanService/messageManage/messageManage_loadByParam.action";

	/** 提问信息列表 */
	public static final String ALLQUESTIONS = "http://203.0.113.10:10006/anjiaobanService/askManage/ask_loadByParam.action";

	/** 加载回答接口 */
	public static final String ANSWER_LOADBYPARAM = "http://203.0.113.10:10006/anjiaobanService/answerManage/answer_loadByParam.action";

	/** 我的提问地址 */
	public static final String MYQUESITION = "http://203.0.113.10:10006/anjiaobanService/askManage/ask_loadByParam.action";

	/** 发表回答地址 */
	public static final String SENDANSWER = "http://203.0.113.10:10006/anjiaobanService/answerManage/answer_save.action";

	/** 提交提问地址 */
	public static final String SENDQUESTION = "http://203.0.113.10:10006/anjiaobanService/askManage/ask_save.action";

	/** 加载回复列表 */
	public static final String LOADANSWERS = "http://203.0.113.10:10006/anjiaobanService/answerManage/answer_loadAnswersByAskid.action";

	/** 我的回复列表 */
	public static final String MYANSWERS = "http://203.0.113.10:10006/anjiaobanService/answerManage/answer_loadMyAnswers.action";

	/** 发送作业 */
	public static final String NEWSENDHOMEWORK = "http://203.0.113.10:10006/anjiaobanService/homeworkManage/homework_saveHomeworkNoImage.action";

	/** 所有家庭作业的的url */
	public static final String ALLHOMEWORK = "http://203.0.113.10:10006/anjiaobanService/homeworkLoad/homeworkLoad_loadByParam.action";

	/** 所有关注好友的的url */
	public static final String LOADFRIENDLIST = "http://203.0.113.10:10006/anjiaobanService/relationshipLoad/relationshipLoad_loadCircleUserInfo.action";

	/** 关注好友的评论 */
	public static final String DOCOMMENTS = "http://203.0.113.10:10006/anjiaobanService/relationshipLoad/relationshipLoad_comments.action";
	/** 加载关注好友的消息列表 */
	public static final String LOADLISTFRIEND = "http://203.0.113.10:10006/anjiaobanService/relationshipLoad/relationshipLoad_listRelationshipMsg.action";

	/** 加载家庭作业首页数据提醒 */
	public static final String URLHOMEWORKREMIND = "http://203.0.113.10:10006/anjiaobanService/homeworkremind";

	/** 加载通知首页数据提醒 */
	public static final String URLNOTICEREMIND = "http://203.0.113.10:10006/anjiaobanService/noticeremind";

	/** 加载公告提醒 */
	public static final String URLANNOUNCEREMIND = "http://203.0.113.10:10006/anjiaobanService/announceremind";

	/** 密码验证 */
	public static final String URLCHECKPWD = "http://203.0.113.10:10006/anjiaobanService/loginManage/login_checkGuardianPwd.action";

	/** 设置新密码 */
	public static final String URLSETPWD = "http://203.0.113.10:10006/anjiaobanService/passWord/passWord_passwordManage.action";

	/** 家庭作业 */
	public static final String URLHOMEWORK = "http://203.0.113.10:10006/anjiaobanService/homework";
	/*** 家庭作业内容 */
	public static final String URLHOMEWORKDETAILS = "http://203.0.113.10:10006/anjiaobanService/homeworkDetails";

	/** 内容公告 */
	public static final String URLNOTICE = "http://203.0.113.10:10006/anjiaobanService/noticeLoad/noticeLoad_loadByParam.action";

	/** 新考勤记录 */
	public static final String URLNEWATTENDANCES = "http://203.0.113.10:10006/anjiaobanService/newattendanceManage/newattendance.action";

	/** 内容公告详情 */
	public static final String URLNOTICEDETAILS = "http://203.0.113.10:10006/anjiaobanService/noticeLoad/noticeLoad_loadOne.action";
	/** 登录地址 */
	public static final String URLUSERLOIN = "http://203.0.113.10:10006/anjiaobanService/guardianLoginManage/guardianlogin.action";

	/** 通讯录 */
	public static final String URLCONTACT = url + "/contact/contact_loadContactInfoGuiderRole.action";
	/** 地址 */
	public static final String URLADDRESS = url + "/address";
	/** 数字 */
	public static final String URLNOTICECOUNT = url + "/noticecount";
	/** 绑定子女 */
	public static final String URLBIND = url + "/bind";
	/** 学生详情 */
	public static final String URLSTUDENTDETAILS = url + "/children/children_loadChildInfo.action";
	/** 判断是否绑定子女 */
	public static final String URLISBIND = url + "/isbind";
	/** 出勤 */
	public static final String URLATTENDANCE = url + "/attendance";
	/** 已打卡记录 */
	public static final String URLATTENDANCECOUNT = url + "/attendancecount";
	
	
	/**
	 * Key string for a first-login flag. Some endpoint fields above share one address: LOGIN
	 * equals URLUSERLOIN, ALLQUESTIONS equals MYQUESITION, and UPLOADYEAREXAM resolves to the same
	 * address as LOADALLSTUDENTBYCLASSES. Editing one field of such a pair leaves the other
	 * unchanged.
	 */
	public static final String ISFIRSTLOGIN = "isfirstlogin";
	/** 首页点数提示 */
	public static final String NEWNOTICE = "newnoticecount";
	/** 新作业数量的Key值 */
	public static final String NEWHOMEWORKCOUNT = "homeworkcount";

	/** 缓存未读消息列表的Key值 */
	public static final String NEWANNOUNCEMENT = "newannouncement";

	/** 缓存绑定学生信息的Key值 */
	public static final String CIRCLEINFO = "circleinfo";

	/**
	 * A fixed digit string kept as a String rather than a number, so its exact characters are
	 * preserved as written.
	 */
	public static final String PHONENUM = "13800000000";

	/** 退出 */
	public static final int LOGOUTREQUEST = 99;
	/**
	 * The four request and result numbers here and above are 10, 20, 99 and 100, all different, so
	 * comparing a code against one of them never matches another. pageSize here is 15, while
	 * BaseData.pageSize is 5.
	 */
	public static final int LOGOUTRESULT = 100;
	/**
	 * A plain key string; like the other literals, its value is copied into each class that uses
	 * it.
	 */
	public static final String ACTIVITIES = "activities";

}
