/*
 * Holds one notice, announcement or homework message: id, time, title, sender and an urgency flag.
 * The flag is a string, "1" urgent and "0" normal per its field comment, so it is stored as text
 * and the setter accepts any value.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 通知、公告、作业
 *
 */
public class Notice {

	/*** 消息id*/
	private String msgid;
	/*** 时间*/
	private String time;
	/*** 标题*/
	private String title;
	/*** 是否紧急 1紧急 0普通*/
	private String msgisurgent;
	/*** 发送人*/
	private String userName;
	public String getMsgid() {
		return msgid;
	}
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMsgisurgent() {
		return msgisurgent;
	}
	public void setMsgisurgent(String msgisurgent) {
		this.msgisurgent = msgisurgent;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

}
