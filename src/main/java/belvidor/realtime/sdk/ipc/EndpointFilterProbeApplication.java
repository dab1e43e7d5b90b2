/*
 * Probe published under the sap description, activated once init has set that name.
 */
package belvidor.realtime.sdk.ipc;

public class EndpointFilterProbeApplication extends EndpointFilterProbe
{
	public void init (Object pMutex, Sap pSap) 
	{
		super.init(pMutex, pSap);
		setSapFilterName(pSap.getDescription());
      activate();
	}

}
