/*
 * Client side of a TCP connection on the NIO base. It records the configured local and remote host
 * and port and seeds the remote addresses from them. connect() obtains a channel from
 * initiateConnection, stores it and starts the base endpoint, all under the communications lock
 * and mutex.
 */
package belvidor.realtime.sdk.ipc;

import java.nio.channels.SocketChannel;

class TcpNioRawClientEndpoint extends TcpNioRawEndpoint implements IClientEndpoint
{
	private String				local_host;
	private int					local_port_nr;
	private String				remote_host;
	private int					remote_port_nr;

	TcpNioRawClientEndpoint(Sap sap, Class[] filter_classes, String local_host, int local_port_nr,
	 	String remote_host, int remote_port_nr, SocketChannel socket_channel, Nio nio)
	{
		super(sap, filter_classes, socket_channel, nio);

		this.local_host					= local_host;
		this.local_port_nr				= local_port_nr;
		this.remote_host				= remote_host;
		this.remote_port_nr				= remote_port_nr;

		setRemoteAddresses(remote_host + "," + remote_port_nr, 
			remote_host + "," + remote_port_nr);
	}

	/**
	 * These getters return the configured values, not ones read from the channel.
	 */
	String getLocalHost()
	{
		return local_host;
	}

	int getLocalPort()
	{
		return local_port_nr;
	}

	String getRemoteHost()
	{
		return remote_host;
	}

	int getRemotePortNr()
	{
		return remote_port_nr;
	}

	public void connect()
	{
		try
		{
			if (acquireCommunicationsLock())
			{
				synchronized (mutex)
				{
	                try
	                {
	                    setSocketChannel(super.initiateConnection(this));
	                    super.start();
	                }
	                catch (Throwable e)
	                {
	                    // Any failure in connecting or starting closes the endpoint with that
	                    // cause.
	                    closeInitiatedByEndpoint(e);
	                }
	            }
	        }
	    }
	    finally
	    {
	        releaseCommunicationsLock();
	    }
	}
}
