package belvidor.realtime.sdk.card;

import belvidor.realtime.sdk.eventrecorder.contexts.BinContext;

/**
 * Indicates that the BIN was configured with multiple programs for the same network
 *
 */
public class XInvalidBinMultipleProgramsPerNetwork extends Exception
{
	/**
	 * Creates an XInvalidBinMultipleProgramsPerNetwork
	 * @param bin BIN that was incorrectly configured
	 * @param networkId network that the BIN was configured against
	 * @param firstProgramId the first program configured for the network
	 * @param secondProgramId the second program configured for the network
	 */
	public XInvalidBinMultipleProgramsPerNetwork(String bin, String networkId, String firstProgramId, String secondProgramId)
	{
		// The message names both clashing programs, so the first one found is reported alongside
		// the second.
		super("Only one network program may be configured per network for a particular BIN. BIN " + new BinContext(bin).toParameterString(true) + " was incorrectly configured with multiple network programs " + firstProgramId + " and " + secondProgramId + " for network " + networkId + ".");
	}
}
