/*
 * Plain data holder with string fields for an assessment's content, time, id and a classes value.
 * Each field is read and written only through its matching getter and setter, and none is
 * validated or given a default.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 学生评价
 *
 */
public class Assessment {

	/*** 评价内容*/
	private String content;
	/*** 评价时间*/
	private String time;
	/*** 评价id*/
	private String id;
	/*** 学生名*/
	private String classes;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getClasses() {
		return classes;
	}
	public void setClasses(String classes) {
		this.classes = classes;
	}

}
