/*
 * Runs each app test class under Robolectric with a single change to the class-loader setup, made
 * again for every test method.
 */
package uk.brabeto.hayfever;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads org.apache.http from httpclient 4.5, not from the old copy inside android-all.
 */
public class HayfeverRunner extends RobolectricTestRunner {
	public HayfeverRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage leaves these classes to the parent, uninstrumented loader; the
		// trailing dot limits the match to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
