package com.dallerio;

import com.dallerio.server.BackendServer;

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
}
