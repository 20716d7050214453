package com.pribevel.buildit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.StandInServer;

/**
 * Robolectric with the stand-in servers running, and with org.apache.http taken from httpclient
 * rather than from the older copy in android-all, which breaks loopj's https. Tests share the one
 * StandInServer class that serves them.
 */
public class StandInRunner extends RobolectricTestRunner {

	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Started when each test class's runner is built, so the servers are up before any of its
		// tests run.
		StandInServer.start();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Both exclusions load these classes from the test's own class loader; that is what lets
		// the DELAYS a test sets be the ones StandInServer reads.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass(StandInServer.class)
				.build();
	}
}
