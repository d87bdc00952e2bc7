/*
 * Holds one class-circle post as the list screens need it: sender avatar, name and time, text,
 * image URLs, the names of those who liked it and its comments. The like and comment counts are
 * separate int fields set on their own, not derived from praiseNames or the comment list, so
 * whoever fills the item must keep them in step.
 */
package com.renrara.parentsmanager.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc  : 班级圈动态
 *
 */
public class FriendItem {

	/*** 动态id*/
	private int id;
	/*** 发送人头像*/
	private String avatar;
	/*** 发送人*/
	private String sendName;
	/*** 发送时间*/
	private String sendTime;
	/*** 内容*/
	private String content;
	/*** 点赞人,逗号分隔*/
	private String praiseNames;
	/*** 图片地址*/
	private ArrayList<String> imageUrls;
	/*** 点赞数*/
	private int praiseCount;
	/*** 评论数*/
	private int commentsCount;
	/*** 评论*/
	private List<CommentItem> commtents;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSendName() {
		return sendName;
	}
	public void setSendName(String sendName) {
		this.sendName = sendName;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPraiseNames() {
		return praiseNames;
	}
	public void setPraiseNames(String praiseNames) {
		this.praiseNames = praiseNames;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through it show up in this item.
	 */
	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public int getCommentsCount() {
		return commentsCount;
	}
	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}
	/**
	 * Returns the comment list as set; it stays null until setCommtents is called.
	 */
	public List<CommentItem> getCommtents() {
		return commtents;
	}
	public void setCommtents(List<CommentItem> commtents) {
		this.commtents = commtents;
	}

}
