/*
 * Bean for a user account, sent inside LoginCommand and returned inside QueryUserResponse. It
 * holds identifiers, login name and password, personal details, a company id and a list of role
 * names, all through plain getters and setters.
 */
package com.ixrodor.elvito.net.dto;

import java.util.List;

public class UserDTO {

	private String id;

	private String userNO;

	private String loginName;

	private String password;

	private String name;

	/**
	 * gender and buyOthers are boxed Integers, so they stay null when unset, and unboxing them to
	 * int then throws NullPointerException.
	 */
	private Integer gender;

	private String image;

	private Integer buyOthers;

	private String companyID;

	/**
	 * setRoleList stores the caller's list itself and getRoleList returns that same list, so edits
	 * through either side show in both; it may be null.
	 */
	private List<String> roleList;

	private String idCardNO;

	private String linkMobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserNO() {
		return userNO;
	}

	public void setUserNO(String userNO) {
		this.userNO = userNO;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Integer getBuyOthers() {
		return buyOthers;
	}

	public void setBuyOthers(Integer buyOthers) {
		this.buyOthers = buyOthers;
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		this.companyID = companyID;
	}

	public List<String> getRoleList() {
		return roleList;
	}

	public void setRoleList(List<String> roleList) {
		this.roleList = roleList;
	}

	public String getIdCardNO() {
		return idCardNO;
	}

	public void setIdCardNO(String idCardNO) {
		this.idCardNO = idCardNO;
	}

	public String getLinkMobile() {
		return linkMobile;
	}

	public void setLinkMobile(String linkMobile) {
		this.linkMobile = linkMobile;
	}

}
