/*
 * One subject's score; both the score and the subject name are kept as strings exactly as set.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 科目成绩
 *
 */
public class ScoreItem {

	/*** 成绩*/
	private String score;
	/*** 科目*/
	private String subject;
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}

}
