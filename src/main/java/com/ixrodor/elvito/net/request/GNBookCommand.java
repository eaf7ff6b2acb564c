/*
 * Request payload for booking a flight: the chosen GNFlightListDTO, a list of GNPassengerDTO
 * travellers, contact name and telephone, a note, pay and reimbursement codes, and the workflow
 * step data with the users of the next step. It inherits from ApiPayload and adds no logic, so
 * every field is sent as the caller set it.
 */
package com.ixrodor.elvito.net.request;

import com.ixrodor.elvito.net.ApiPayload;
import com.ixrodor.elvito.net.dto.GNFlightListDTO;
import com.ixrodor.elvito.net.dto.GNPassengerDTO;

import java.util.List;

public class GNBookCommand extends ApiPayload {

	/**
	 * The field name flightGNListDTO differs from its type name; if this object is serialised by
	 * field name, that is the key sent.
	 */
	private GNFlightListDTO flightGNListDTO;

	/**
	 * The list is held by reference, not copied, so changing it after setTeamPassengerDTOs changes
	 * what is sent.
	 */
	private List<GNPassengerDTO> teamPassengerDTOs;

	private String userID;

	private String linkName;

	private String linkTelephone;

	private String note;

	/**
	 * payType and reimbursementStatus are boxed Integers, so an unset value stays null rather than
	 * 0.
	 */
	private Integer payType;

	private Integer reimbursementStatus;

	/**
	 * workflowID has the same String type as WorkflowDTO's workflowID, and the two step numbers
	 * are boxed Integers that stay null until set.
	 */
	private String workflowID;

	private Integer currentStepNO;

	private Integer nextStepNO;

	/**
	 * Held by reference like the passenger list; null until set.
	 */
	private List<String> nextUserIDs;

	public GNFlightListDTO getFlightGNListDTO() {
		return flightGNListDTO;
	}

	public void setFlightGNListDTO(GNFlightListDTO flightGNListDTO) {
		this.flightGNListDTO = flightGNListDTO;
	}

	public List<GNPassengerDTO> getTeamPassengerDTOs() {
		return teamPassengerDTOs;
	}

	public void setTeamPassengerDTOs(List<GNPassengerDTO> teamPassengerDTOs) {
		this.teamPassengerDTOs = teamPassengerDTOs;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Integer getPayType() {
		return payType;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public Integer getReimbursementStatus() {
		return reimbursementStatus;
	}

	public void setReimbursementStatus(Integer reimbursementStatus) {
		this.reimbursementStatus = reimbursementStatus;
	}

	public String getWorkflowID() {
		return workflowID;
	}

	public void setWorkflowID(String workflowID) {
		this.workflowID = workflowID;
	}

	public Integer getCurrentStepNO() {
		return currentStepNO;
	}

	public void setCurrentStepNO(Integer currentStepNO) {
		this.currentStepNO = currentStepNO;
	}

	public Integer getNextStepNO() {
		return nextStepNO;
	}

	public void setNextStepNO(Integer nextStepNO) {
		this.nextStepNO = nextStepNO;
	}

	public List<String> getNextUserIDs() {
		return nextUserIDs;
	}

	public void setNextUserIDs(List<String> nextUserIDs) {
		this.nextUserIDs = nextUserIDs;
	}

}
