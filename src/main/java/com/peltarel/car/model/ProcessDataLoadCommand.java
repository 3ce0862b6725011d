/*
 * Service command that adds a process instance id and a ParamMap of data to the inherited
 * ServiceCommand fields; both are plain properties, null until set.
 */
package com.peltarel.car.model;

import com.peltarel.car.fact.ParamMap;

/**
 * Call rule-engine to load/retrieve process data.
 */
public class ProcessDataLoadCommand extends ServiceCommand {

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
