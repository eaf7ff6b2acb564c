/*
 * Query payload for a flight search: origin and destination cities, start date, air company, and a
 * sort field with its direction, all plain strings.
 */
package com.ixrodor.elvito.net.request;

import com.ixrodor.elvito.net.ApiPayload;

public class GNFlightQO extends ApiPayload {

	/**
	 * IBE_PRICE equals the name of GNFlightListDTO's ibePrice field; orderBy set to IBE_PRICE with
	 * orderType set to ASC asks for results sorted by it in ascending order.
	 */
	public static final String IBE_PRICE = "ibePrice";

	public static final String ASC = "asc";

	private String orgCity;

	private String dstCity;

	/**
	 * startDate is a String rather than a Date, so its format is whatever the caller writes;
	 * nothing here checks it.
	 */
	private String startDate;

	private String airCompany;

	private String orderBy;

	private String orderType;

	public String getOrgCity() {
		return orgCity;
	}

	public void setOrgCity(String orgCity) {
		this.orgCity = orgCity;
	}

	public String getDstCity() {
		return dstCity;
	}

	public void setDstCity(String dstCity) {
		this.dstCity = dstCity;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getAirCompany() {
		return airCompany;
	}

	public void setAirCompany(String airCompany) {
		this.airCompany = airCompany;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

}
