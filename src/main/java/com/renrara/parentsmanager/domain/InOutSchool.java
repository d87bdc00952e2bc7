/*
 * Pairs the school-entry and school-exit records of one time slot; either may be null until its
 * setter is called.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 一个时段的进校、出校记录
 *
 */
public class InOutSchool {

	/*** 进校*/
	private School inSchool;
	/*** 出校*/
	private School outSchool;
	public School getInSchool() {
		return inSchool;
	}
	public void setInSchool(School inSchool) {
		this.inSchool = inSchool;
	}
	public School getOutSchool() {
		return outSchool;
	}
	public void setOutSchool(School outSchool) {
		this.outSchool = outSchool;
	}

}
