/*
 * Holds one logged-in user's account name, user type, person name and password as plain fields;
 * the first three have getters and setters, while the password can only be set.
 */
package com.galrorio.net.util.vo;

/**
 * 登录用户，由登录接口返回的JSON解析而来
 */
public class Users {
	private String userName;
	private String userType;
	private String personName;
	private String passWord;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
