package com.jaltalor.soda.client;

/**
 * Base of the classes that reach the shared services (engine, device, GUI, data source, ...)
 * through the ClientContext they are built with. It only keeps the context.
 */
public abstract class ClientContextAware {
	private ClientContext m_clientContext;

	public ClientContextAware(ClientContext clientContext) {
		m_clientContext = clientContext;
	}

	public ClientContext getClientContext() {
		return m_clientContext;
	}
}
