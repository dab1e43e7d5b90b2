package belvidor.realtime.sdk.ipc;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * NOTE !!!!!!!
 * 
 * Do not allow any exception to be thrown back to the scheduler. The overwritten
 * methods all call functions that handle any exceptions.
 * If an exception should occur during communication with the slave then treat
 * it as a disconnection with the option to reconnect again.
 */
public class EndpointFilterRS232 extends FilterEndpoint implements IServerEndpoint
{
   private Sap RS232_sap       = null;
   protected SerialDevice serial_device = null;
	
	/**
	 * This is the server form: the device already exists, and listening starts while the object is
	 * being built.
	 */
	public EndpointFilterRS232(RS232ServerSap pSap, SerialDevice pDevice, Class[] pSc, SerialPortEvent pE)
	{
		super(pSap, pSc);
		
		RS232_sap = pSap;
		serial_device = pDevice;

		String port_name = pDevice.getDeviceName();
		setRemoteAddresses(port_name, port_name);

		serial_device.setListener(new EndpointSerialPortEventListener(), pE);
	}
	
	protected EndpointFilterRS232(RS232ClientSap pSap, Class[] pSc)
	{
		super(pSap, pSc);
		
		RS232_sap = pSap;
		serial_device = null;
	}	
   
	/**
	 * A write failure is treated as the endpoint closing the connection, so no exception reaches
	 * the scheduler.
	 */
	public synchronized void sendRaw(byte[] pMsg)
	{
		try
		{
			serial_device.writeData(pMsg);
		}
		catch (XSerialDeviceException ex)
		{
			closeInitiatedByEndpoint(ex);
		}
	}
   
	protected class EndpointSerialPortEventListener implements SerialPortEventListener
	{
		public void serialEvent(SerialPortEvent se)
		{
			switch (se.getEventType())
			{
				case SerialPortEvent.DATA_AVAILABLE:
				{
					try
					{
						// Read failures of any kind close the endpoint, because nothing may be
						// thrown back to the scheduler.
						byte[] data = serial_device.readData();
						
						sendDataEvent(data);
					}
					catch (Exception ex)
					{
						closeInitiatedByEndpoint(ex);            
					}
               
					break;
				}
            
				// Framing, overrun, parity and break-interrupt errors are reported as a
				// disconnection.
				case SerialPortEvent.FE:
				case SerialPortEvent.OE:
				case SerialPortEvent.PE:
				case SerialPortEvent.BI:
				{
					sendDisconnectEvent();
					break;
				}
            
				default:
				{
					break;
				}
			}
		}
	}  
}
