/*
 * Serializable holder for one class-circle entry: an int circle record id, the class name and a
 * user name, each stored and returned by plain accessors with no checks or defaults.
 */
package com.renrara.parentsmanager.domain;

import java.io.Serializable;

/**
 * @desc  : 班级圈
 *
 */
public class CircleItem implements Serializable {

	/*** 圈子id*/
	private int circlerecord;
	/*** 班级名*/
	private String className;
	/*** 用户名*/
	private String username;
	public int getCirclerecord() {
		return circlerecord;
	}
	public void setCirclerecord(int circlerecord) {
		this.circlerecord = circlerecord;
	}
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}

}
