/*
 * Builds the message for a BIN configured with a network program ID that matches none of the known
 * ones.
 */
package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;

public class XInvalidBinUnknownNetworkProgram extends Exception {
	
	XInvalidBinUnknownNetworkProgram (String bin, String networkProgramId) {
		// The BIN goes through BinContext with true, the same call Bin uses when desensitising a
		// BIN.
		super("An unknown network program ID " + networkProgramId + " was configured for BIN " 
				+ new BinContext(bin).toParameterString(true) + ". The network program ID could not be matched with any of the known " +
				"(configured) ones.");
	}

}
