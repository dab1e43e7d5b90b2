package belvidor.realtime.sdk.card.binloader;

/**
 * Class to hold the details of a bin list supplier. It indicates if the issuer
 * is connected to this host for bins supplied by this supplier / and with the given
 * supplier name.
 */
public class BinListSupplier
{
    /** Indicates if issuer is connected to this host for BINs from this supplier. */
	private boolean is_issuer_connected;
	
	/** Name of the supplier. */
	private String supplier_name;

	/**
	 * Constructs an instance of this class.
	 * @param is_connected true indicates the issuer is connected to this host.
	 * @param supplier_name name of the supplier
	 */
	public BinListSupplier(String supplier_name, boolean is_connected)
	{
		is_issuer_connected = is_connected;
		this.supplier_name = supplier_name;
	}

	/**
	 * Gets the issuer connected flag.
	 * @return true if connected
	 */
	public boolean isIssuerConnected()
	{
		return is_issuer_connected;
	}

	/**
	 * Puts the issuer connected flag.
	 * @param is_connected if true issuer connected to this host.
	 */
	public void putConnectedStatus(boolean is_connected)
	{
		this.is_issuer_connected = is_connected;
	}

	/**
	 * Gets the supplier name.
	 * @return supplier name
	 */
	public String getName()
	{
		return supplier_name;
	}

	/**
	 * Puts the supplier name.
	 * @param name of the supplier
	 */
	public void putName(String name)
	{
		this.supplier_name = name;
	}
}
