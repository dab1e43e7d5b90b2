package belvidor.realtime.sdk.ipc;

/**
 * Remote UDP host and port that a test client sends to. toString gives "host:port", which the
 * test drivers use as the key of an address in use.
 */
class UdpAddress
{
	public String	host;
	public int		port;

	UdpAddress (String host, int port)
	{
		this.host = host;
		this.port = port;
	}

	public String toString ()
	{
		// The key is built from both public fields, so reassigning either one after registration
		// gives a different key.
		return host + ":" + port;
	}
}
