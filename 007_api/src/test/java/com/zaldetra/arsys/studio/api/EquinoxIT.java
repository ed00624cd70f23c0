/*
 * Checks, on the packaged jar, that the framework activates the bundle, that Activator comes from
 * the bundle's own class loader rather than the test's, and that the bundle's start set the
 * activator's statics.
 */
package com.zaldetra.arsys.studio.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.BundleWiring;

/** Runs on the packaged jar (failsafe), so it also checks the jar's manifest. */
class EquinoxIT {

	@Test
	void frameworkStartsTheActivator() throws Exception {
		Bundle bundle = EquinoxExample.start();
		try {
			assertEquals(Bundle.ACTIVE, bundle.getState());
			Class<?> activator = bundle.loadClass(Activator.class.getName());
			assertSame(bundle.adapt(BundleWiring.class).getClassLoader(), activator.getClassLoader());
			Object instance = activator.getMethod("getDefault").invoke(null);
			assertSame(bundle, activator.getMethod("getBundle").invoke(instance));
			assertEquals("LINUX", activator.getField("platform").get(null).toString());
		} finally {
			// Stopped in finally, so a failed assertion still shuts down the framework.
			Framework framework = (Framework) bundle.getBundleContext().getBundle(0);
			framework.stop();
			framework.waitForStop(0);
		}
	}
}
