/*
 * Plain bean for one cabin on a flight: code, name, discount, sales, encryptString, ibePrice text
 * and a numeric settlePrice, each read and written through a getter and setter with no checks.
 */
package com.ixrodor.elvito.net.dto;

public class GNCabinInfoDTO {

	private String cabinCode;

	private String cabinName;

	private String cabinDiscount;

	/**
	 * cabinSales is the one field with no match in GNFlightListDTO, whose other cabin fields share
	 * these names and types, so copying a cabin onto a flight row field by field drops it.
	 */
	private String cabinSales;

	private String encryptString;

	/**
	 * ibePrice is text while settlePrice is a boxed Double, so code comparing the two must parse
	 * ibePrice first; settlePrice may be null, and unboxing it then throws NullPointerException.
	 */
	private String ibePrice;

	private Double settlePrice;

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

	public String getCabinSales() {
		return cabinSales;
	}

	public void setCabinSales(String cabinSales) {
		this.cabinSales = cabinSales;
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
