/*
 * Keeps one process-wide registry of PinVelocity objects, so that a failed PIN try, or a clearing
 * of tries, for a card key is applied to every registered instance's own table. The single manager
 * is created lazily by getInstance; a PinVelocity adds itself on construction and removes itself
 * on close. The add and remove fan-outs and the size total all walk a snapshot of the registry.
 */
package belvidor.realtime.apps.tranmgr;

import java.util.Vector;

import belvidor.realtime.sdk.util.SnapshotEnumerator;

class PinVelocityManager {
	private PinVelocityManager () {
		pinvelocities = new Vector ();
	}

	// ------------------------------------------------------------------------------------------------------------
	// public methods
	// ------------------------------------------------------------------------------------------------------------
	public static PinVelocityManager getInstance () {
		if (pinvelocitymanager == null) {
			pinvelocitymanager = new PinVelocityManager ();
		}
		return pinvelocitymanager;
	}
	
	// ------------------------------------------------------------------------------------------------------------
	// package methods
	// ------------------------------------------------------------------------------------------------------------
	void addPinVelocity (PinVelocity pv) {
		pinvelocities.addElement (pv);
	}

	void removePinVelocity (PinVelocity pv) {
		pinvelocities.removeElement (pv);
	}

	void removeFailedTriesFromManager (String key) {
		// Enumerates a snapshot of the Vector, so adding or removing a PinVelocity concurrently
		// does not disturb the enumeration.
		SnapshotEnumerator e = new SnapshotEnumerator (pinvelocities);
		while (e.hasMoreElements ()) {
			PinVelocity pv = (PinVelocity) e.nextElement ();
			pv.removeLocalOnly (key);
		}
	}

	void addFailedTryToManager (String key) {
		// Every registered instance, including the one that reported the try, receives the key, so
		// one failed try raises the count in all of them.
		SnapshotEnumerator e = new SnapshotEnumerator (pinvelocities);
		while (e.hasMoreElements ()) {
			PinVelocity pv = (PinVelocity) e.nextElement ();
			pv.addLocalOnly (key);
		}
	}

	static int getTotalPinTriesSize () {
		// Returns 0 without creating the manager when getInstance has never run.
		if (pinvelocitymanager != null && pinvelocitymanager.pinvelocities != null) {
			int result = 0;
			SnapshotEnumerator e = new SnapshotEnumerator (pinvelocitymanager.pinvelocities);
			while (e.hasMoreElements ()) {
				PinVelocity pv = (PinVelocity) e.nextElement ();
				result += pv.getPinTriesSize ();
			}
			return result;
		} else {
			return 0;
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------
	// private variables
	// ------------------------------------------------------------------------------------------------------------
	private Vector pinvelocities = null;
	private static PinVelocityManager pinvelocitymanager = null;
}
