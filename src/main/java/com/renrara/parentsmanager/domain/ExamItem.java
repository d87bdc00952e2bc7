/*
 * Serializable record of one exam, identified by year, semester and type; all three are kept as
 * strings, so the codes noted on the fields are stored as text, not numbers, and no setter checks
 * them.
 */
package com.renrara.parentsmanager.domain;

import java.io.Serializable;

/**
 * @desc  : 考试
 *
 */
public class ExamItem implements Serializable {

	/*** 年份*/
	private String examyear;
	/*** 学期 1第一学期 2第二学期*/
	private String examsemester;
	/*** 类型 1普通考试 2期末考试*/
	private String examtype;
	public String getExamyear() {
		return examyear;
	}
	public void setExamyear(String examyear) {
		this.examyear = examyear;
	}
	public String getExamsemester() {
		return examsemester;
	}
	public void setExamsemester(String examsemester) {
		this.examsemester = examsemester;
	}
	public String getExamtype() {
		return examtype;
	}
	public void setExamtype(String examtype) {
		this.examtype = examtype;
	}

}
