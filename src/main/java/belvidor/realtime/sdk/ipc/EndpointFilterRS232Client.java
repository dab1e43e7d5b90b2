/*
 * Serial client endpoint that opens its device only when connect is called. It uses the stored
 * name and settings, attaches the listener and raises DTR and RTS, then sets connected and sends
 * the connect event. A failed open is passed to closeInitiatedByEndpoint. closeRaw releases the
 * device only while connected, then always calls super.closeRaw.
 */
package belvidor.realtime.sdk.ipc;

public class EndpointFilterRS232Client extends EndpointFilterRS232 implements IClientEndpoint
{
	private String device_name;
   private SerialParameters device_settings;
   private boolean connected = false;   

	public EndpointFilterRS232Client(RS232ClientSap pSap, String pDeviceName, SerialParameters pSerialSetup, Class[] pSc)
	{
		super(pSap, pSc);
      device_settings = pSerialSetup;
		device_name = pDeviceName;
      
      // set addresses in same format as EndpointFilterRS232

      setRemoteAddresses(pDeviceName, pDeviceName);
	}

	public synchronized void connect()
   {
      try
      {
         // The protected base constructor leaves serial_device null, so the device exists only
         // after connect succeeds.
         serial_device = new SerialDevice(device_name, device_settings);
         
         serial_device.setListener(new EndpointSerialPortEventListener());
         serial_device.setDTR(true);
         serial_device.setRTS(true);
         
         connected = true;
         
         sendConnectEvent();
      }
      catch (XSerialDeviceException ex)
      {
         closeInitiatedByEndpoint(ex);
      }
   } 

   public synchronized void closeRaw()
   {
      if (connected)
      {
         try
         {
            // Cleared before closing, so a repeated closeRaw skips the device even if this close
            // throws.
            connected = false;
            try
            {
               serial_device.setListener(null);
            }
            finally
            {
               // In finally so the device is closed even when removing the listener fails.
               serial_device.close();
            }
         }
         catch (XSerialDeviceException ex)
         {
            // errors while closing the device are ignored
         }
      }
      
      super.closeRaw();
   }
}
