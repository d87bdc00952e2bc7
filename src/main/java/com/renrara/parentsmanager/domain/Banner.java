/*
 * Plain holder pairing a banner image address with the news id it opens. BannerAdapter loads the
 * address and passes the id on when the banner is tapped.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 首页轮播图
 *
 */
public class Banner {

	/*** 图片地址*/
	private String bannerUrl;
	/*** 新闻id*/
	private String newId;
	public String getBannerUrl() {
		return bannerUrl;
	}
	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}
	public String getNewId() {
		return newId;
	}
	public void setNewId(String newId) {
		this.newId = newId;
	}

}
