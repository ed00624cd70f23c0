/*
 * Detects the host operating system once, when the class loads, and keeps the first Activator
 * constructed as a shared instance returned by getDefault. Per-platform helpers load native
 * libraries by name through System.loadLibrary, and loadLibraries picks the helper that matches
 * the detected platform.
 */
package com.zaldetra.arsys.studio.api;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin {

	enum OS {
		AIX, HPUX, LINUX, MACOSX, SOLARIS, UNKNOWN, WINDOWS
	}

	/**
	 * Computed once during class initialization, so later changes to the os.name property are not
	 * seen.
	 */
	public final static OS			platform	= getPlatform();

	static Activator				singleton	= null;

	public static Activator getDefault() {
		return singleton;
	}

	/**
	 * Matches prefixes of the upper-cased os.name, e.g. "Windows 10" becomes "WINDOWS 10" and
	 * yields WINDOWS; any name without a listed prefix falls through to UNKNOWN.
	 */
	private static OS getPlatform() {
		String os = System.getProperty("os.name").toUpperCase();
		if (os != null) {
			if (os.startsWith("WINDOWS"))
				return OS.WINDOWS;
			else if (os.startsWith("MAC OS X"))
				return OS.MACOSX;
			else if (os.startsWith("LINUX"))
				return OS.LINUX;
			else if (os.startsWith("SOLARIS"))
				return OS.SOLARIS;
			else if (os.startsWith("HPUX"))
				return OS.HPUX;
			else if (os.startsWith("AIX"))
				return OS.AIX;
		}
		return OS.UNKNOWN;
	}

	private static void loadAIXLibraries() {
		System.loadLibrary("arjni80");
	}

	private static void loadHPUXLibraries() {
		System.loadLibrary("arjni80");
	}

	/**
	 * Calls at most one loader; UNKNOWN matches no branch and loads nothing.
	 */
	private static void loadLibraries() {
		if (OS.WINDOWS == platform)
			loadWindowsLibraries();
		else if (OS.MACOSX == platform)
			loadMacOSXLibraries();
		else if (OS.AIX == platform)
			loadAIXLibraries();
		else if (OS.HPUX == platform)
			loadHPUXLibraries();
		else if (OS.SOLARIS == platform)
			loadSolarisLibraries();
		else if (OS.LINUX == platform)
			loadLinuxLibraries();
	}

	private static void loadLinuxLibraries() {
		System.loadLibrary("arjni80");
	}

	private static void loadMacOSXLibraries() {
	}

	private static void loadSolarisLibraries() {
		System.loadLibrary("arjni80");
	}

	private static void loadWindowsLibraries() {
		System.loadLibrary("arrpc80");
		System.loadLibrary("icudt32");
		System.loadLibrary("icuucbmc32");
		System.loadLibrary("icuinbmc32");

		System.loadLibrary("arutl80");
		System.loadLibrary("arapi80");
		System.loadLibrary("arjni80");
	}

	public Activator() {
		super();
		// Only the first instance is kept; getDefault returns null until a constructor runs.
		if (singleton == null)
			singleton = this;
	}
}
