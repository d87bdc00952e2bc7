/*
 * Serializable, read-only record of a question, answer or private message: every field is set once
 * by the constructor and afterwards only read through getters. The ids, answer count and role are
 * kept as strings, exactly as given.
 */
package com.renrara.parentsmanager.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc  : 问题、回答、互动私信
 *
 */
public class HomeworkItem implements Serializable {

	/*** 头像*/
	private String avatar;
	/*** 发送人*/
	private String title;
	/*** 时间*/
	private String time;
	/*** 内容*/
	private String content;
	/*** 图片地址*/
	private ArrayList<String> imageUrls;
	/*** 问题id*/
	private String askid;
	/*** 回答数*/
	private String askcount;
	/*** 提问人角色*/
	private String askroles;

	/**
	 * Arguments are stored in the order given; the image list is kept by reference, not copied,
	 * and no argument is checked for null.
	 */
	public HomeworkItem(String avatar, String title, String time, String content,
			ArrayList<String> imageUrls, String askid, String askcount, String askroles) {
		this.avatar = avatar;
		this.title = title;
		this.time = time;
		this.content = content;
		this.imageUrls = imageUrls;
		this.askid = askid;
		this.askcount = askcount;
		this.askroles = askroles;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public String getAskid() {
		return askid;
	}

	public String getAskcount() {
		return askcount;
	}

	public String getAskroles() {
		return askroles;
	}

}
