/*
 * City record stored through LitePal's DataSupport, holding a name, a code, and quanpin and
 * jianpin strings.
 */
package com.ixrodor.elvito.net.dto;

import org.litepal.crud.DataSupport;

public class City extends DataSupport {

	/**
	 * Has no setter here, so the value comes only from the persistence layer.
	 */
	private int id;

	private String cityName;

	private String cityCode;

	private String quanpin;

	private String jianpin;

	public int getId() {
		return id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getQuanpin() {
		return quanpin;
	}

	public void setQuanpin(String quanpin) {
		this.quanpin = quanpin;
	}

	public String getJianpin() {
		return jianpin;
	}

	public void setJianpin(String jianpin) {
		this.jianpin = jianpin;
	}

}
