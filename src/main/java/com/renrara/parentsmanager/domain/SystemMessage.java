/*
 * Holds one system message as three strings, title, content and time, set and returned unchanged;
 * the time is kept as text and never parsed.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 系统消息
 *
 */
public class SystemMessage {

	/*** 标题*/
	private String strTitle;
	/*** 内容*/
	private String strContent;
	/*** 时间*/
	private String strTime;
	public String getStrTitle() {
		return strTitle;
	}
	public void setStrTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	public String getStrContent() {
		return strContent;
	}
	public void setStrContent(String strContent) {
		this.strContent = strContent;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}

}
