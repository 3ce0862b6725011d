/*
 * Callback that CARClientContext.destroy runs before it drops the context's state.
 */
package com.peltarel.car.client;

public interface IClientContextFinalizer {
	public void beforeContextDestroy();
}
