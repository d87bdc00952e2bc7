/*
 * User record with a name, a guardian or teacher id, a card number and an organisation id, all
 * held as strings and changeable through setters.
 */
package com.renrara.parentsmanager.domain;

/**
 * @desc  : 用户
 */
public class User {
	/*** 姓名 */
	private String name;
	/*** 老师或家长id */
	private String guardianrecord;
	/*** 身份证号 */
	private String cardidy;
	/*** 学校id */
	private String orgidl;

	/**
	 * This is the only constructor, and it needs all four values in the order name,
	 * guardianrecord, cardidy, orgidl. Since all four are Strings, passing them in the wrong order
	 * still compiles.
	 */
	public User(String name, String guardianrecord, String cardidy, String orgidl) {
		super();
		this.name = name;
		this.guardianrecord = guardianrecord;
		this.cardidy = cardidy;
		this.orgidl = orgidl;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGuardianrecord() {
		return guardianrecord;
	}

	public void setGuardianrecord(String guardianrecord) {
		this.guardianrecord = guardianrecord;
	}

}
