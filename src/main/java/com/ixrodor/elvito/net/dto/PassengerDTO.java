/*
 * Minimal passenger bean with only a name and identity number, the same two fields and types
 * GNPassengerDTO also holds.
 */
package com.ixrodor.elvito.net.dto;

public class PassengerDTO {

	private String passengerName;

	private String idNO;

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

}
