/*
 * Service command adding an array of fact path strings, kept by reference and null until set.
 */
package com.peltarel.car.model;

/**
 * Call rule-engine to execute rules.
 */
public class RuleFireCommand extends ServiceCommand {

    private static final long serialVersionUID = 1L;
    
    private String[] factPaths;

	public String[] getFactPaths() {
		return factPaths;
	}

	public void setFactPaths(String[] factPaths) {
		this.factPaths = factPaths;
	}
}
