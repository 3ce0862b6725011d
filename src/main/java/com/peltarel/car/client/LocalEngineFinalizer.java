/*
 * Finalizer that stops a local engine context when the client context is destroyed; the context is
 * held as an Object and cast to IEngineContextInternal.
 */
package com.peltarel.car.client;

import com.peltarel.car.engine.context.IEngineContextInternal;

public class LocalEngineFinalizer implements IClientContextFinalizer {
	private Object engineContext;
	
	public LocalEngineFinalizer(Object engineContext) {
		this.engineContext = engineContext;
	}

	public void beforeContextDestroy() {
		((IEngineContextInternal)engineContext).stopContext();
	}

}
