/*
 * Gives each test a backend started before it and stopped after it, so no test sees another's
 * changes.
 */
package com.dallerio;

import com.dallerio.server.BackendServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;

/** A fresh backend replacement around each test. */
public abstract class BackendTest {
	protected BackendServer server;

	@Before
	public void startServer() {
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the backend again after a server.stop(), on the stopped one's state. */
	protected void restartServer() {
		// The new server starts from its data file, and the copied entries then overwrite the
		// matching keys.
		Map<String, Object> state = server.state();
		server = TestSupport.startServer();
		server.state().putAll(state);
	}
}
