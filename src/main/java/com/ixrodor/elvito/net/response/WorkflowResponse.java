/*
 * Response listing WorkflowDTO entries; since WorkflowDTO extends DataSupport, each entry can be
 * stored locally as received.
 */
package com.ixrodor.elvito.net.response;

import com.ixrodor.elvito.net.ApiResponse;
import com.ixrodor.elvito.net.dto.WorkflowDTO;

import java.util.List;

public class WorkflowResponse extends ApiResponse {

	private List<WorkflowDTO> workflowDTOs;

	public List<WorkflowDTO> getWorkflowDTOs() {
		return workflowDTOs;
	}

	public void setWorkflowDTOs(List<WorkflowDTO> workflowDTOs) {
		this.workflowDTOs = workflowDTOs;
	}

}
