/*
 * Part of the host (Robolectric plays Android): the runner for the tests and the launcher that reach the
 * push SDK's HTTPS upload. On a device org.apache.http is one library; the Android jar the host runs on
 * holds a few of its classes, among them an older SSLSocketFactory that the HttpClient used here cannot
 * take. This runner leaves org.apache.http to the test classpath (HttpClient first), so that
 * DefaultHttpClient can speak HTTPS as it does on a device.
 */
package com.pelranor.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
