/*
 * Holds one student's id, name, guardian id, card number and organisation id as strings. The last
 * three fields use the same names as the ones in User.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc : 学生信息，个人
 * 
 */
public class StudentInfo {
	/*** 学生id */
	private String stuRecord;
	/*** 学生名 */
	private String stuname;
	/*** 监护人id */
	private String guardianrecord;
	/*** 身份证号 */
	private String cardidy;
	/*** 学校id */
	private String orgidl;

	/**
	 * This class does not extend BaseBean, so it has no lookup of properties by name.
	 */
	public String getStuRecord() {
		return stuRecord;
	}

	public void setStuRecord(String stuRecord) {
		this.stuRecord = stuRecord;
	}

	public String getStuname() {
		return stuname;
	}

	public void setStuname(String stuname) {
		this.stuname = stuname;
	}

	public String getGuardianrecord() {
		return guardianrecord;
	}

	public void setGuardianrecord(String guardianrecord) {
		this.guardianrecord = guardianrecord;
	}

	public String getCardidy() {
		return cardidy;
	}

	public void setCardidy(String cardidy) {
		this.cardidy = cardidy;
	}

	public String getOrgidl() {
		return orgidl;
	}

	public void setOrgidl(String orgidl) {
		this.orgidl = orgidl;
	}

}
