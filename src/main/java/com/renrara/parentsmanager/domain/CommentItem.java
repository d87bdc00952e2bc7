/*
 * Plain holder for one class-circle comment: commenter name, time and content, stored exactly as
 * given by the setters with no parsing or checks.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 班级圈评论
 *
 */
public class CommentItem {

	/*** 评论人*/
	private String name;
	/*** 评论时间*/
	private String time;
	/*** 评论内容*/
	private String content;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

}
