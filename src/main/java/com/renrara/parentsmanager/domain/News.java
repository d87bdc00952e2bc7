/*
 * News item bean built on BaseBean, so its properties can be reached by name through reflection.
 * For example, getFieldByName("newTitle") calls getNewTitle, and getPicPathByName("newPic")
 * returns newPic. The class declares no field or setter with the "BitMaP" suffix, so the bitmap
 * helpers in BaseBean return null or do nothing for it.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 新闻
 *
 */
public class News extends BaseBean {

	/*** 新闻id*/
	private String newId;
    /*** 新闻图片*/
	private String newPic;
	/*** 新闻摘要*/
	private String newSummary;
	/*** 新闻标题*/
	private String newTitle;
	/*** 新闻时间*/
	private String createTime;
	/*** 新闻内容*/
	private String newDetail;
	public String getNewId() {
		return newId;
	}
	public void setNewId(String newId) {
		this.newId = newId;
	}
	public String getNewPic() {
		return newPic;
	}
	public void setNewPic(String newPic) {
		this.newPic = newPic;
	}
	public String getNewSummary() {
		return newSummary;
	}
	public void setNewSummary(String newSummary) {
		this.newSummary = newSummary;
	}
	public String getNewTitle() {
		return newTitle;
	}
	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getNewDetail() {
		return newDetail;
	}
	public void setNewDetail(String newDetail) {
		this.newDetail = newDetail;
	}

}
