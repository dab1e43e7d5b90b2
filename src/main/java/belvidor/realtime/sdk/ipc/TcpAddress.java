package belvidor.realtime.sdk.ipc;

/**
 * Remote TCP host and port that a test client connects an endpoint to. toString gives
 * "host:port", which the test drivers use as the key of an address in use.
 */
class TcpAddress
{
	public String	host;
	public int		port;

	TcpAddress (String host, int port)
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
