/*
 * Registers performance counter definitions by reflection. register() first runs the loader named
 * PerfDefnsLoader in the package that getBasePackage() returns, recursively and only when that
 * package is non-null, then creates the PerfDefns class in the subclass's own package and calls
 * registerDefinitions on it. A class missing at either step is skipped.
 */
package belvidor.realtime.sdk.node.perfmon;

import belvidor.realtime.sdk.util.perfmon.APerfDefns;

public abstract class APerfDefnsLoader {
	public void register() throws Exception {
		registerBase();
		registerPerfDefns();
	}

	protected void registerPerfDefns() throws Exception {
		String class_name = this.getClass().getName();
		// For a.b.MyLoader this gives a.b, so the class tried is a.b.PerfDefns.
		String class_pkg = class_name.substring(0, class_name.lastIndexOf('.'));
		String driver_perfdefns = class_pkg + ".PerfDefns";

		try {
			registerPerfDefns(driver_perfdefns);
		} catch (ClassNotFoundException e) {
			// this driver does not expose any performance counters
		}
	}

	protected void registerBase() throws Exception {
		String base_package = getBasePackage();
		if (base_package == null) {
			return;
		}

		try {
			Class<?> base_perf_ext = Class.forName(base_package + ".PerfDefnsLoader");
			((APerfDefnsLoader) base_perf_ext.newInstance()).register();
		} catch (ClassNotFoundException e) {
			// no base classes registered
		}
	}

	protected String getBasePackage() {
		return null;
	}

	private void registerPerfDefns(String driver_perfdefns) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		APerfDefns defns = (APerfDefns) Class.forName(driver_perfdefns).newInstance();
		defns.registerDefinitions();
	}
}
