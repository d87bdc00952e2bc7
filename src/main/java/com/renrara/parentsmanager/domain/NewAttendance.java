/*
 * One day of school entry and exit records for a student: lists of in/out pairs for morning and
 * afternoon plus the date and student name, all stored as set by callers, with lists kept by
 * reference.
 */
package com.renrara.parentsmanager.domain;

import java.util.List;

/**
 * @desc  : 一天的进出校记录
 *
 */
public class NewAttendance {

	/*** 上午*/
	private List<InOutSchool> morings;
	/*** 下午*/
	private List<InOutSchool> afternoon;
	/*** 日期*/
	private String date;
	/*** 学生姓名*/
	private String name;
	public List<InOutSchool> getMorings() {
		return morings;
	}
	public void setMorings(List<InOutSchool> morings) {
		this.morings = morings;
	}
	public List<InOutSchool> getAfternoon() {
		return afternoon;
	}
	public void setAfternoon(List<InOutSchool> afternoon) {
		this.afternoon = afternoon;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setName(String name) {
		this.name = name;
	}

}
