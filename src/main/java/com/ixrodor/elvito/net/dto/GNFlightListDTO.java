/*
 * Bean for one row of a flight list: the flight, carrier, plane, times, airports and cities, plus
 * a single cabin with its prices. GNFlightResponse returns these in a list, and GNBookCommand
 * carries one back as the flight to book, so the same fields travel both ways.
 */
package com.ixrodor.elvito.net.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable, so a row can be put in a Bundle or Intent; no serialVersionUID is declared, so the
 * computed one changes with the class's fields and copies serialized before such a change fail to
 * read.
 */
public class GNFlightListDTO implements Serializable {

	/**
	 * GNCabinQO carries a flightID of the same name and type.
	 */
	private String flightID;

	private String airComp;

	private String airCompanyName;

	private String flightNO;

	private String planeType;

	/**
	 * Both times are mutable Date objects held by reference; the getters hand back the same
	 * instance, so changing a returned Date changes this row too.
	 */
	private Date startTime;

	private Date endTime;

	private String departAirport;

	private String arrivalAirport;

	private String orgCityName;

	private String dstCityName;

	/**
	 * These cabin fields share names and types with GNCabinInfoDTO, so a chosen cabin can be
	 * copied onto the row one field at a time.
	 */
	private String cabinCode;

	private String cabinName;

	private String cabinDiscount;

	private String encryptString;

	/**
	 * ibePrice is a String and settlePrice a Double that may be null; parse ibePrice and
	 * null-check settlePrice before doing any arithmetic.
	 */
	private String ibePrice;

	private Double settlePrice;

	public String getFlightID() {
		return flightID;
	}

	public void setFlightID(String flightID) {
		this.flightID = flightID;
	}

	public String getAirComp() {
		return airComp;
	}

	public void setAirComp(String airComp) {
		this.airComp = airComp;
	}

	public String getAirCompanyName() {
		return airCompanyName;
	}

	public void setAirCompanyName(String airCompanyName) {
		this.airCompanyName = airCompanyName;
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

	public String getArrivalAirport() {
		return arrivalAirport;
	}

	public void setArrivalAirport(String arrivalAirport) {
		this.arrivalAirport = arrivalAirport;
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

	public String getCabinDiscount() {
		return cabinDiscount;
	}

	public void setCabinDiscount(String cabinDiscount) {
		this.cabinDiscount = cabinDiscount;
	}

	public String getEncryptString() {
		return encryptString;
	}

	public void setEncryptString(String encryptString) {
		this.encryptString = encryptString;
	}

	public String getIbePrice() {
		return ibePrice;
	}

	public void setIbePrice(String ibePrice) {
		this.ibePrice = ibePrice;
	}

	public Double getSettlePrice() {
		return settlePrice;
	}

	public void setSettlePrice(Double settlePrice) {
		this.settlePrice = settlePrice;
	}

}
