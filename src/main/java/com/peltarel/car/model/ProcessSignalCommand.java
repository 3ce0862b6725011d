/*
 * Service command that carries a process instance id, a signal connection name and a ParamMap of
 * data on top of the inherited ServiceCommand fields. All three stay null until set, and
 * ServiceCommand.copyTo does not copy them.
 */
package com.peltarel.car.model;

import com.peltarel.car.fact.ParamMap;

/**
 * Call rule-engine to send signal to running process.
 */
public class ProcessSignalCommand extends ServiceCommand {

    private static final long serialVersionUID = 1L;

    private String processInstanceId;

    private String signalConnection;

    private ParamMap data;

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public String getSignalConnection() {
        return signalConnection;
    }

    public void setSignalConnection(String signalConnection) {
        this.signalConnection = signalConnection;
    }

	public ParamMap getData() {
		return data;
	}

	public void setData(ParamMap data) {
		this.data = data;
	}
}
