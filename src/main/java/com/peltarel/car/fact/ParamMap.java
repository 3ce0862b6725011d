package com.peltarel.car.fact;

/**
 * The data of a process command.
 */
public class ParamMap extends FactObjectMap {
    private static final long serialVersionUID = 1L;
}
