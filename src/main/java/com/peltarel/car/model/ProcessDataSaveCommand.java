/*
 * Service command with the same two added properties as the load command, a process instance id
 * and a ParamMap of data, beside the inherited ServiceCommand fields.
 */
package com.peltarel.car.model;

import com.peltarel.car.fact.ParamMap;

/**
 * Call rule-engine to save/persist process data.
 */
public class ProcessDataSaveCommand extends ServiceCommand {

    private static final long serialVersionUID = 1L;

    private String processInstanceId;

    private ParamMap data;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

	public ParamMap getData() {
		return data;
	}

	public void setData(ParamMap data) {
		this.data = data;
	}
	
}
