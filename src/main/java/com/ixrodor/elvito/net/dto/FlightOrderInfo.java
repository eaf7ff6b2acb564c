/*
 * Full flight order as a plain bean: identifiers, flight and cabin, route, airports and terminals,
 * times, the passenger list, contact, comment, cost center, prices and fees, and the buy, pay and
 * status codes. Boxed number types let an absent field stay null instead of reading as zero.
 */
package com.ixrodor.elvito.net.dto;

import java.util.Date;
import java.util.List;

public class FlightOrderInfo {

	private String orderID;

	private String orderNO;

	private String airComp;

	private String airId;

	private String flightNO;

	private String planeType;

	private String orgCityName;

	private String dstCityName;

	/**
	 * Dates are mutable java.util.Date objects, and the getters hand out the stored instance, so
	 * changing a returned date changes this order.
	 */
	private Date startTime;

	private Date endTime;

	/**
	 * Airports and terminals are kept as separate strings for departure and for arrival.
	 */
	private String departAirport;

	private String departTerm;

	private String arrivalAirport;

	private String arrivalTerm;

	/**
	 * cabinCode and cabinName sit side by side, and nothing here keeps them consistent.
	 */
	private String cabinCode;

	private String cabinName;

	/**
	 * A boxed Double, so a missing discount stays null; unboxing it into a double would throw.
	 */
	private Double cabinDiscount;

	/**
	 * The getter returns the stored list itself, so callers that edit it edit the order.
	 */
	private List<PassengerDTO> passengerList;

	/**
	 * linkName and linkTelephone hold the contact person, separate from the people in
	 * passengerList.
	 */
	private String linkName;

	private String linkTelephone;

	private String comment;

	/**
	 * Holds the cost center by name only, not by an identifier.
	 */
	private String costCenterName;

	/**
	 * totalPrice is a number while ibePrice is kept as a string, so the two cannot be compared
	 * without parsing.
	 */
	private Double totalPrice;

	private String ibePrice;

	/**
	 * buildFee is a Double, so a null value must be checked before any arithmetic.
	 */
	private Double buildFee;

	/**
	 * replaceBuy, payType, status and payStatus are boxed integer codes with no constants defined
	 * here, and each can be null.
	 */
	private Integer replaceBuy;

	private Integer payType;

	private Integer status;

	private Integer payStatus;

	/**
	 * The getters and setters below are plain field accessors with no checks and no copying.
	 */
	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(String orderNO) {
		this.orderNO = orderNO;
	}

	public String getAirComp() {
		return airComp;
	}

	public void setAirComp(String airComp) {
		this.airComp = airComp;
	}

	public String getAirId() {
		return airId;
	}

	public void setAirId(String airId) {
		this.airId = airId;
	}

	public String getFlightNO() {
		return flightNO;
	}

	public void setFlightNO(String flightNO) {
		this.flightNO = flightNO;
	}

	public String getPlaneType() {
		return planeType;
	}

	public void setPlaneType(String planeType) {
		this.planeType = planeType;
	}

	public String getOrgCityName() {
		return orgCityName;
	}

	public void setOrgCityName(String orgCityName) {
		this.orgCityName = orgCityName;
	}

	public String getDstCityName() {
		return dstCityName;
	}

	public void setDstCityName(String dstCityName) {
		this.dstCityName = dstCityName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getDepartAirport() {
		return departAirport;
	}

	public void setDepartAirport(String departAirport) {
		this.departAirport = departAirport;
	}

	public String getDepartTerm() {
		return departTerm;
	}

	public void setDepartTerm(String departTerm) {
		this.departTerm = departTerm;
	}

	public String getArrivalAirport() {
		return arrivalAirport;
	}

	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
	}

	public String getArrivalTerm() {
		return arrivalTerm;
	}

	public void setArrivalTerm(String arrivalTerm) {
		this.arrivalTerm = arrivalTerm;
	}

	public String getCabinCode() {
		return cabinCode;
	}

	public void setCabinCode(String cabinCode) {
		this.cabinCode = cabinCode;
	}

	public String getCabinName() {
		return cabinName;
	}

	public void setCabinName(String cabinName) {
		this.cabinName = cabinName;
	}

	public Double getCabinDiscount() {
		return cabinDiscount;
	}

	public void setCabinDiscount(Double cabinDiscount) {
		this.cabinDiscount = cabinDiscount;
	}

	public List<PassengerDTO> getPassengerList() {
		return passengerList;
	}

	public void setPassengerList(List<PassengerDTO> passengerList) {
		this.passengerList = passengerList;
	}

	public String getLinkName() {
		return linkName;
	}

	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	public String getLinkTelephone() {
		return linkTelephone;
	}

	public void setLinkTelephone(String linkTelephone) {
		this.linkTelephone = linkTelephone;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCostCenterName() {
		return costCenterName;
	}

	public void setCostCenterName(String costCenterName) {
		this.costCenterName = costCenterName;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getIbePrice() {
		return ibePrice;
	}

	public void setIbePrice(String ibePrice) {
		this.ibePrice = ibePrice;
	}

	public Double getBuildFee() {
		return buildFee;
	}

	public void setBuildFee(Double buildFee) {
		this.buildFee = buildFee;
	}

	public Integer getReplaceBuy() {
		return replaceBuy;
	}

	public void setReplaceBuy(Integer replaceBuy) {
		this.replaceBuy = replaceBuy;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(Integer payStatus) {
		this.payStatus = payStatus;
	}

}
