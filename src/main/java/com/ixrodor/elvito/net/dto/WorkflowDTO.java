/*
 * Workflow id and name pair extending LitePal's DataSupport, so besides arriving in a
 * WorkflowResponse, an instance can be saved to and queried from the local database.
 */
package com.ixrodor.elvito.net.dto;

import org.litepal.crud.DataSupport;

public class WorkflowDTO extends DataSupport {

	private String workflowID;

	private String workflowName;

	public String getWorkflowID() {
		return workflowID;
	}

	public void setWorkflowID(String workflowID) {
		this.workflowID = workflowID;
	}

	public String getWorkflowName() {
		return workflowName;
	}

	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

}
