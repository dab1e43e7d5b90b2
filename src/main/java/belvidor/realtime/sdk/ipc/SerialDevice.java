package belvidor.realtime.sdk.ipc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

/**
 * The class implements API for the serial communications using:
 * <li> serial cable connection : API to the serial communications device
 * <li> serial cable connection : baud rate
 * <li> serial cable connection : data bits
 * <li> serial cable connection : parity
 * <li> serial cable connection : stop bits
 * <li> serial cable connection : <code>RTS</code> - Request To Send signal
 * <li> serial cable connection : <code>DTR</code> - Data Terminal Ready signal
 * <li> serial cable connection : <code>CTS</code> - Clear To Send signal
 * <li> serial cable connection : time out value
 * <p>
 * The user can set the communications parameters to various values. The
 * signals of the communications lines RTS and DTR can be set to particular
 * values, CTS signal can be read. After the port is closed, the connection
 * is closed. After this point, no traffic will flow and the associated
 * resources are returned to the system for reuse.
 */
public class SerialDevice 
{
	/**
	 * Constructor of this class.
	 * 
	 * @param device_name
	 *            name of the device
	 * @param device_config
	 *            configuration of the serial communications device
	 * @throws XSerialDeviceException
	 *             whenever error conditions are detected
	 */
	public SerialDevice(String device_name, SerialParameters device_config)
	    throws XSerialDeviceException 
	{
    // A null config falls back to the defaults of new SerialParameters().
    if (device_config == null)
      device_config = new SerialParameters();
        
    try
    {
      CommPortIdentifier port_id = CommPortIdentifier
          .getPortIdentifier(device_name);
        
      if (port_id.getPortType() != CommPortIdentifier.PORT_SERIAL)
        throw new XSerialDeviceException("Device specified is not a serial device");
      
      try
      {
        try
        {
          // The open call waits up to 1000 ms for the port owner to release it.
          serial_port = (SerialPort)port_id.open(APP_NAME, OPEN_TMOUT);            
          serial_port.setSerialPortParams(device_config.getBaudRate(), device_config
                      .getDataBits(), device_config.getStopBits(), device_config
                      .getParity());
          
          // RTS pin can be enabled (1), disabled or not used (2)
          int state = device_config.getRTS();
          // A value of 2 does not set a fixed level. It flips RTS from whatever state it currently
          // has.
          if (state != 2)
            serial_port.setRTS(state == 1 ? true : false);
          else
            serial_port.setRTS(serial_port.isRTS() ? false : true);
          
          // DTR pin can be enabled (1) or disabled
          state = device_config.getDTR();
          // Only 1 turns DTR on, and every other value turns it off.
          serial_port.setDTR(state == 1 ? true : false);
          
          int timeout = device_config.getTimeOut();
          // A timeout of 0 means no receive timeout. A nonzero value must actually be applied,
          // otherwise setup fails.
          if (timeout != 0)
          {
            serial_port.enableReceiveTimeout(timeout);
            if (!serial_port.isReceiveTimeoutEnabled())
              throw new XSerialDeviceException("Timeout not supported");        
          }
          else
          {
            if(serial_port.isReceiveTimeoutEnabled())
              serial_port.disableReceiveTimeout();
          }

          // These notifications are enabled before any listener exists, so events that occur later
          // go to whichever listener setListener installs.
          serial_port.notifyOnDataAvailable(true);
          serial_port.notifyOnBreakInterrupt(true);
          serial_port.notifyOnRingIndicator(true);
          serial_port.notifyOnCTS(true);
          serial_port.notifyOnDSR(true);
          serial_port.notifyOnCarrierDetect(true);
          serial_port.notifyOnParityError(true);
          serial_port.notifyOnOverrunError(true);
          serial_port.notifyOnFramingError(true);
          os = serial_port.getOutputStream();
          is = serial_port.getInputStream();
                     
          // Both directions are required, because read and write methods use the streams without
          // checking for null.
          if (is == null || os == null)
            throw new XSerialDeviceException("Uni direction serial device can't be used for communication");               
        }    	
        catch (PortInUseException e) 
	      {
		      // The original exception is kept as the cause, so the underlying library error stays
		      // visible.
		      XSerialDeviceException sde = new XSerialDeviceException("The serial device is locked. " + e.getMessage());
		      sde.initCause(e);
		      throw sde;
	      }	
	      catch (UnsupportedCommOperationException e)
	      {
  		    XSerialDeviceException sde = new XSerialDeviceException("Invalid device settings: " + e.getMessage());
          sde.initCause(e);    		  
          throw sde;
  	    }	
	      catch (IOException e) 
	      {
          XSerialDeviceException sde = new XSerialDeviceException("IOException occurred: " + e.getMessage());
          sde.initCause(e);    		  
          throw sde;
        }
      }
      catch(XSerialDeviceException e)
      {
        // Release the port if setup failed after it was opened
        if (serial_port != null)
          serial_port.close();
        // The port is rethrown only after being closed, so a failed constructor does not leave it
        // locked against other openers.
        throw e;
      }
    }
	  catch (NoSuchPortException e)
	  {
      // This lists the names of the serial ports it finds, to help correct the name that was
      // passed in. A separator is added whenever any port follows, so the text can end in ", " if
      // the remaining ports are not serial.
      String device_list = "";    
      
	    Enumeration en = CommPortIdentifier.getPortIdentifiers();
	    while(en.hasMoreElements())
      {
        CommPortIdentifier port_id = (CommPortIdentifier)en.nextElement();
              
        if (port_id.getPortType() == CommPortIdentifier.PORT_SERIAL)
        {
          device_list += port_id.getName();          
          if (en.hasMoreElements())
            device_list += ", ";
        }        
      }  			
	    String message = "Serial device not found (" + device_name + "). ";
      if (device_list.equals(""))
        message += "Known devices: <none>";
      else
        message += "Known devices: " + device_list;
			throw new XSerialDeviceException(message);        
	  } 
  }  
  
  /**
   * Constructor of this class.
   * 
   * @param device_name
   *            name of the device
   * @exception XSerialDeviceException
   *              whenever error conditions are detected
   */
  public SerialDevice(String device_name) throws XSerialDeviceException 
  {
    this(device_name, null);
  }

  /**
   * Close and destructor of this class. The serial port is closed and the
   * attached data streams are closed.
   */
  public void close() 
  {
	// Setting serial_port to null marks the device as closed, so calling close() twice does
	// nothing, and every other method then throws "Serial device closed".
	if(serial_port != null)
    {
      try
  	  {
        // If os.close() throws, is.close() is skipped, but the port itself is still closed.
        os.close();
        is.close();
      }
      catch (IOException e)
      {
      }  		

      serial_port.close();
      serial_port = null;
    }
  }

  /**
   * Set the <code>DTR</code> signal on a serial communications connection.
   * 
   * @param enable
   *            flag value for the <code>DTR</code> signal 
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public void setDTR(boolean enable) throws XSerialDeviceException 
  {
    if(serial_port != null)
      serial_port.setDTR(enable);
    else
      throw new XSerialDeviceException("Serial device closed");
        
  }

  /**
   * Set the <code>RTS</code> signal on a serial communications connection.
   * 
   * @param enable
   *            flag value for the <code>RTS</code> signal
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public void setRTS(boolean enable) throws XSerialDeviceException
  {
    if(serial_port != null)
      serial_port.setRTS(enable);
    else
      throw new XSerialDeviceException("Serial device closed");        
  }

  /**
   * Return the <code>CTS</code> signal for a serial communications
   * connection.
   * 
   * @return CTS - true or false value for the <code>CTS</code> signal
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public boolean isCTS() throws XSerialDeviceException 
  {
    if(serial_port != null)
      return serial_port.isCTS();
    else
      throw new XSerialDeviceException("Serial device closed");      
  }

  /**
   * Write a data on a serial communications connection.
   * 
   * @param buffer
   *            the data to be sent
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public void writeData(byte[] buffer) throws XSerialDeviceException
  {
    if(serial_port != null)
    {
      try
      {      
        os.write(buffer);
        os.flush();
      }
      catch (IOException e)
      {
        // Unlike the constructor, this does not attach the IOException as the cause.
        throw new XSerialDeviceException("Failed to write data: " + e.getMessage());
      }
    }
    else
      throw new XSerialDeviceException("Serial device closed");      
  }

  /**
   * Read the data currently available at the serial communications
   * connection.
   * 
   * @return the data available for reading, or null if there is none
   * @throws IOException general IO error
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public byte[] readData() throws IOException, XSerialDeviceException 
  {
    if(serial_port != null)
    {
      // readData never blocks, because it reads only the bytes reported as available. A single
      // read may still return fewer bytes than that, so the array is trimmed to the bytes read.
      int available = is.available();      
      if (available > 0) 
      {
        byte[] data = new byte[available];
        int count = is.read(data);
        if (count <= 0)
          return null;
        if (count < available)
        {
          byte[] received = new byte[count];
          System.arraycopy(data, 0, received, 0, count);
          return received;
        }
        return data;
      }
      else
        return null;
    }    
    else
      throw new XSerialDeviceException("Serial device closed");
  }

  /**
   * This method reads a single byte if data is available.
   * 
   * @return received byte, or -1 if no data is available
   * @throws IOException general IO error
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public int readByte() throws IOException, XSerialDeviceException 
  {
    if(serial_port != null)
    {      
      // The -1 here means no data is available, not end of stream.
      int available = is.available();
      if (available > 0)
        return is.read();
      else
        return -1;        
    }
    else
      throw new XSerialDeviceException("Serial device closed");       
  }

  /**
   * Set event listener, and handle any events that occurred.
   * 
   * @param  spel  the new <code>SerialPortEventListener</code> object associated with the application.
   *               A null parameter causes any associated <code>SerialPortEventListener</code> object to be removed.
   * @param last_event event which was pending before this method is called. 
   * @throws XSerialDeviceException whenever error conditions are detected   
   */
  public void setListener(SerialPortEventListener spel, SerialPortEvent last_event) throws XSerialDeviceException
  {
    if(serial_port != null)
    {      
      if(spel != null)
      {
        try
        {
          // Any existing listener is removed first, because the port accepts only one listener at
          // a time.
          serial_port.removeEventListener();
      	  serial_port.addEventListener(spel);
      	  // An event caught before the listener was attached is handed over directly, so it is not
      	  // lost.
      	  if(last_event != null)
      	    spel.serialEvent(last_event);	
        }
        catch(TooManyListenersException e)
        {
          // The device is closed before this unchecked exception is thrown, so callers must treat
          // the device as unusable afterwards.
          close();
          throw new RuntimeException("Too many listeners!");
        }  	         
      }
      else
        serial_port.removeEventListener();        
    }
    else
      throw new XSerialDeviceException("Serial device closed");       
  }
  
  /**
   * Set event listener.
   * 
   * @param  spel  the new <code>SerialPortEventListener</code> object associated with the application.
   *               A null parameter causes any associated <code>SerialPortEventListener</code> object to be removed.   
   * @throws XSerialDeviceException whenever error conditions are detected
   */
  public void setListener(SerialPortEventListener spel) throws XSerialDeviceException
  {
    setListener(spel, null);
  }
  
  /**
   * This method returns the name of this device. 
   */
  public String getDeviceName() 
  { 
  	// Once the device is closed, the name is empty.
  	return serial_port != null ? serial_port.getName() : ""; 
  }  
  
  /** Interval for the time out */
  private static final int OPEN_TMOUT = 1000;
  
  /** Application name */
  private static final String APP_NAME = "Belvidor";
  
  /**
   * Communications port object.
   */
  private SerialPort serial_port = null;

  /**
   * Output stream object for the serial communications device
   */  
  private OutputStream os;

  /**
   * Input stream object for the serial communications device
   */    
  private InputStream is;
}
