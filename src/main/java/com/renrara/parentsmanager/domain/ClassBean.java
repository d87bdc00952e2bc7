/*
 * Holds a class or subject's name and its int scope id plus a checked flag, all written and read
 * through plain setters and getters with no validation.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 班级、科目
 *
 */
public class ClassBean {

	/*** 名称*/
	private String className;
	/*** 编号*/
	private int scopeId;
	/*** 是否选中*/
	private boolean checked;
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public int getScopeId() {
		return scopeId;
	}
	public void setScopeId(int scopeId) {
		this.scopeId = scopeId;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
