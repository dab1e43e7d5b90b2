/*
 * Probe published under the sap description plus ".Protocol", which keeps its name distinct from
 * the application probe.
 */
package belvidor.realtime.sdk.ipc;

public class EndpointFilterProbeProtocol extends EndpointFilterProbe
{
	public void init (Object pMutex, Sap pSap) 
	{
		super.init(pMutex, pSap);
		setSapFilterName(pSap.getDescription() + ".Protocol");
      activate();
	}

}
