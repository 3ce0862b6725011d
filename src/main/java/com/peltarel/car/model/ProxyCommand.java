/*
 * Service command wrapping an array of other commands; the array is stored and returned as the
 * same reference.
 */
package com.peltarel.car.model;

/**
 * Call multiple service-command.
 */
public class ProxyCommand extends ServiceCommand {
    
    private static final long serialVersionUID = 1L;
    
    private ServiceCommand[] commands;

    public ServiceCommand[] getCommands() {
        return commands;
    }

    public void setCommands(ServiceCommand[] commands) {
        this.commands = commands;
    }
}
