/*
 * Holds a status string and a date string as raw text with plain accessors; nothing parses or
 * validates them.
 */
package com.renrara.parentsmanager.domain;

public class School {

    private String statu;
    private String schoolDate;
    
	public String getStatu() {
		return statu;
	}
	public void setStatu(String statu) {
		this.statu = statu;
	}
	public String getSchoolDate() {
		return schoolDate;
	}
	public void setSchoolDate(String schoolDate) {
		this.schoolDate = schoolDate;
	}
}
