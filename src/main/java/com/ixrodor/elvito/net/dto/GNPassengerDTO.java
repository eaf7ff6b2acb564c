/*
 * Bean for one traveller in a booking: ids, name, identity number, telephone and cost centre, all
 * strings with plain getters and setters. GNBookCommand carries a list of these, one per
 * passenger.
 */
package com.ixrodor.elvito.net.dto;

public class GNPassengerDTO {

	/**
	 * id and userID are independent strings; nothing here checks one against the other or against
	 * GNBookCommand's userID.
	 */
	private String id;

	private String userID;

	private String passengerName;

	private String idNO;

	private String telephone;

	private String costCenterID;

	private String costCenterName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassengerName() {
		return passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getIdNO() {
		return idNO;
	}

	public void setIdNO(String idNO) {
		this.idNO = idNO;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getCostCenterID() {
		return costCenterID;
	}

	public void setCostCenterID(String costCenterID) {
		this.costCenterID = costCenterID;
	}

	public String getCostCenterName() {
		return costCenterName;
	}

	public void setCostCenterName(String costCenterName) {
		this.costCenterName = costCenterName;
	}

}
