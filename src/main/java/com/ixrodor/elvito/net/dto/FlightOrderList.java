/*
 * Compact order row for lists, holding a subset of the full order's fields: airline, flight,
 * route, start time, prices, and the buy, pay and status codes, keyed by orderID.
 */
package com.ixrodor.elvito.net.dto;

import java.util.Date;

public class FlightOrderList {

	private String orderID;

	private String airComp;

	private String flightNO;

	private String orgCityName;

	private String dstCityName;

	/**
	 * The getter returns the stored Date itself, so edits made through it change this row.
	 */
	private Date startTime;

	/**
	 * totalPrice is a nullable Double while ibePrice is a string, as in the full order.
	 */
	private Double totalPrice;

	private String ibePrice;

	/**
	 * The four code fields are boxed, so each can be null when unset.
	 */
	private Integer replaceBuy;

	private Integer payType;

	private Integer status;

	private Integer payStatus;

	/**
	 * Plain accessors follow, with no checks.
	 */
	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getAirComp() {
		return airComp;
	}

	public void setAirComp(String airComp) {
		this.airComp = airComp;
	}

	public String getFlightNO() {
		return flightNO;
	}

	public void setFlightNO(String flightNO) {
		this.flightNO = flightNO;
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
