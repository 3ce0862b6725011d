package com.peltarel.car.engine.context;

/**
 * Life cycle of an engine run in-process: started on the first local call, stopped when the
 * client context is destroyed.
 */
public interface IEngineContextInternal {
    public void startContext();

    public void stopContext();
}
