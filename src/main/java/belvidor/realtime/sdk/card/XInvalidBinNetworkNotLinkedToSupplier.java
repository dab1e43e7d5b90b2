package belvidor.realtime.sdk.card;

/**
 * Indicates that some networks and/or network programs have not been configured for a
 * particular BIN list supplier. Networks are directly associated with a BIN list supplier,
 * while network programs are associated with a BIN list supplier via the configured networks.
 */
public class XInvalidBinNetworkNotLinkedToSupplier extends Exception {

	/**
	 * Used when the supplier as a whole is missing network or network program links, so no single
	 * network ID is named.
	 */
	public XInvalidBinNetworkNotLinkedToSupplier (String binListSupplierName) {
		super("Some networks and/or network programs have not been configured for BIN list supplier " + binListSupplierName +
				". Networks are directly associated with a BIN list supplier, while network programs are associated with a " +
				"BIN list supplier via the configured networks.");
	}

	/**
	 * Used when one known network ID is not linked to the named supplier.
	 */
	public XInvalidBinNetworkNotLinkedToSupplier (String binListSupplierName, String networkId) {
		super("The network " + networkId + " has not been configured for BIN list supplier " + binListSupplierName + ".");
	}

}
