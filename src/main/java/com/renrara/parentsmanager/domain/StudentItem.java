/*
 * One student of a class, holding the student's name and int id as set.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 班级学生
 *
 */
public class StudentItem {

	/*** 学生名*/
	private String name;
	/*** 学生id*/
	private int id;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

}
