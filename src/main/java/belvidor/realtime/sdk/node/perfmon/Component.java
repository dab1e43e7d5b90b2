package belvidor.realtime.sdk.node.perfmon;

import belvidor.realtime.sdk.env.App;

/*
 * Stores and returns the name of the application component used when creating performance 
 * monitor counter definitions. Falls back to App.getName() when no name has been set.
 */
class Component {
	static void setName(String name) {
		// Must be set before any resource class that reads getName() is initialized, because their
		// static initializers capture it once.
		Component.name = name;
	}

	static String getName() {
		// A null name means none was set, so the application name is used.
		if (name == null) {
			return App.getName();
		} else {
			return name;
		}
	}

	private static String name = null;
}
