/*
 * Boots an OSGi framework through the first FrameworkFactory the class path provides, installs
 * every jar in target/bundles and then this module's own bundle, and starts only that last bundle.
 * main then inspects the bundle through reflection, because the Activator class loaded through the
 * bundle is a different Class object from the one this file is compiled against. Finally it stops
 * the framework through its system bundle.
 */
package com.zaldetra.arsys.studio.api;

import java.io.File;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Starts this module's bundle in Equinox, in this JVM, with the Eclipse runtime bundles that the build
 * copies to target/bundles, and prints what Activator.getDefault() and Activator.platform give there.
 */
public class EquinoxExample {

	/**
	 * Starts a framework (its storage in target/equinox), installs the runtime bundles and this module's
	 * bundle (the jar or folder that Activator's class came from), starts that bundle and returns it.
	 */
	static Bundle start() throws Exception {
		// The code source is either the packaged jar or the classes folder; its parent directory
		// is where the equinox storage and the bundles folder are placed.
		File api = new File(Activator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// iterator().next() throws NoSuchElementException when no factory is on the class path.
		// The storage is wiped on the first init of each new framework, so bundles installed by an
		// earlier run are not reused.
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(Map.of(
				Constants.FRAMEWORK_STORAGE, new File(api.getParentFile(), "equinox").getPath(),
				Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT));
		framework.start();
		BundleContext context = framework.getBundleContext();
		// These bundles are only installed here; they are resolved when this module's bundle
		// starts and needs them. The bundles folder must exist as a directory.
		for (File jar : new File(api.getParentFile(), "bundles").listFiles())
			context.installBundle(jar.toURI().toString());
		// With the reference: prefix, Equinox uses the jar or folder in place instead of copying
		// it into its storage.
		Bundle bundle = context.installBundle("reference:" + api.toURI());
		bundle.start();
		return bundle;
	}

	public static void main(String[] args) throws Exception {
		Bundle bundle = start();
		// Loaded through the bundle, so this is the bundle's copy of Activator, whose statics were
		// set when the bundle started.
		Class<?> activator = bundle.loadClass(Activator.class.getName());
		Object instance = activator.getMethod("getDefault").invoke(null);
		System.out.println("Activator.getDefault() = " + instance.getClass().getName() + " of bundle "
				+ activator.getMethod("getBundle").invoke(instance) + ", loaded by " + activator.getClassLoader());
		System.out.println("Activator.platform = " + activator.getField("platform").get(null));
		// Bundle 0 is the system bundle, which is the Framework itself. waitForStop(0) blocks with
		// no time limit until the stop completes.
		Framework framework = (Framework) bundle.getBundleContext().getBundle(0);
		framework.stop();
		framework.waitForStop(0);
	}
}
