/*
 * Holds one attendance record, made of a date, a state and a student name, as raw strings; nothing
 * here parses or checks them.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 打卡记录
 *
 */
public class Attendance {
	/*** 日期*/
	private String stuinoutdate;
    /*** 打卡状态*/
	private String stuinoutstate;
	/*** 学生姓名*/
	private String stuname;
	/**
	 * The date stays as text, so any ordering by it is by string value.
	 */
	public String getStuinoutdate() {
		return stuinoutdate;
	}
	public void setStuinoutdate(String stuinoutdate) {
		this.stuinoutdate = stuinoutdate;
	}
	public String getStuinoutstate() {
		return stuinoutstate;
	}
	public void setStuinoutstate(String stuinoutstate) {
		this.stuinoutstate = stuinoutstate;
	}
	public String getStuname() {
		return stuname;
	}
	public void setStuname(String stuname) {
		this.stuname = stuname;
	}
	
}
