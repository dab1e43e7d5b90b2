/*
 * Drives a cryptographic device through a Windows driver, reached by JNI wrappers for the Win32
 * file and IOCTL calls in the nested Kernel32 class. A caller opens \\.\MCMDevN with initMcm,
 * which can also start the firmware or the kernel. It then exchanges CRC-protected request and
 * response packets with rpc, or raw download chunks with kernelRpc, and finishes with close. The
 * device count and the in-use count are static and shared by all instances; the count is found by
 * probing device names in order. Failures are reported as EventRecorder events and in the static
 * trace log.
 */
package belvidor.realtime.apps.nanoteq;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.McmDeviceError;
import belvidor.realtime.sdk.eventrecorder.events.McmDeviceInitFailed;
import belvidor.realtime.sdk.eventrecorder.events.McmRetriesExceeded;
import belvidor.realtime.sdk.eventrecorder.events.McmStarted;
import belvidor.realtime.sdk.util.Crc16;
import belvidor.realtime.sdk.util.Trace;

public class NanoteqMcmHost 
{	public static final byte START_MCM_NOTHING  = 0;
	public static final byte START_MCM_FIRMWARE = 1;
	public static final byte START_MCM_KERNEL   = 2;
	
    // /////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////
	private static final int MCM_FILE_DEVICE = 40001;
    private static final int METHOD_BUFFERED = 0x00000000;
    private static final int METHOD_IN_DIRECT = 0x00000001;
    private static final int METHOD_OUT_DIRECT = 0x00000002;
    private static final int METHOD_NEITHER = 0x00000003;
    
    // Access rights used when building the IOCTL control codes.
    private static final int FILE_ANY_ACCESS = 0x00000000;
    private static final int FILE_READ_ACCESS = 0x00000001;
    private static final int FILE_WRITE_ACCESS = 0x00000002;
    
	/**
	 * Control codes built by ctlCode. Because the device type sits in the top 16 bits, each of
	 * these codes is a negative int; that does no harm, since only the bit pattern reaches the
	 * driver.
	 */
	private static final int IOCTL_MCM_START_FIRMWARE = ctlCode
	(	MCM_FILE_DEVICE,
    	0x900,
    	METHOD_BUFFERED,
    	FILE_WRITE_ACCESS
    );
	private static final int IOCTL_MCM_START_KERNEL = ctlCode
	(	MCM_FILE_DEVICE,
		0x901,
		METHOD_BUFFERED,
		FILE_WRITE_ACCESS
	);
	private static final int IOCTL_MCM_SEND_COMMAND = ctlCode
	(	MCM_FILE_DEVICE,
		0x902,
		METHOD_BUFFERED,
		FILE_WRITE_ACCESS
	);
	private static final int IOCTL_MCM_POWER_OFF = ctlCode
	(	MCM_FILE_DEVICE,
		0x903,
		METHOD_BUFFERED,
		FILE_WRITE_ACCESS
	);
	/**
	 * The read-access codes fetch small status values or log data back from the driver through an
	 * output buffer.
	 */
	private static final int IOCTL_MCM_LOG_DATA_AVAIL = ctlCode
	(	MCM_FILE_DEVICE,
		0x904,
		METHOD_BUFFERED,
		FILE_READ_ACCESS
	);
	private static final int IOCTL_MCM_CRYPT_DATA_AVAIL = ctlCode
	(	MCM_FILE_DEVICE,
		0x905,
		METHOD_BUFFERED,
		FILE_READ_ACCESS
	);
	private static final int IOCTL_MCM_GET_CRYPT_STATUS_BYTE = ctlCode
	(	MCM_FILE_DEVICE,
		0x906,
		METHOD_BUFFERED,
		FILE_READ_ACCESS
	);
	private static final int IOCTL_MCM_GET_CRYPT_ERR_BYTE = ctlCode
	(	MCM_FILE_DEVICE,
		0x907,
		METHOD_BUFFERED,
		FILE_READ_ACCESS
	);
	private static final int IOCTL_MCM_GET_LOG_DATA = ctlCode
	(	MCM_FILE_DEVICE,
		0x908,
		METHOD_BUFFERED,
		FILE_READ_ACCESS
	);
	
	/**
	 * Command byte that rpc sends with IOCTL_MCM_SEND_COMMAND after writing a request packet.
	 */
	private static final byte MCM_PROCESS_MSG_CMD  = 0x00; //Send command to be processed
	private static final byte Mcm_GET_MCM_VERSION  = 0x01; //Get version string 
	private static final byte Mcm_TEST_DPR         = 0x02; // Test shared RAM
	
	/**
	 * Message codes go in request byte 2, and rpc expects the response to carry the same code plus
	 * one.
	 */
	public static final int Mcm__EnumMessageCode_CREATE_KSI                  =       1;      // Create KSI
	public static final int Mcm__EnumMessageCode_GEN_KEY                     =       3;      // Generate session key
	public static final int Mcm__EnumMessageCode_TRANSLATE_PIN               =       15;     // Translate PIN from CVK to ZPK
	public static final int Mcm__EnumMessageCode_VERIFY_IBM_PIN              =       29;     // Verify IBM PIN
	public static final int Mcm__EnumMessageCode_VERIFY_VISA_PIN             =       31;     // Verify VISA PIN
	public static final int Mcm__EnumMessageCode_CREATE_SMK                  =       39;     // Create SMK
	public static final int Mcm__EnumMessageCode_GEN_CVV                     =       63;     // Generate card verification value
	public static final int Mcm__EnumMessageCode_VERIFY_CVV                  =       65;     // Verify card verification value
	public static final int Mcm__EnumMessageCode_KLD_LOAD_SMK_SEEDS          =       103;    // Load SMK seed values
	public static final int Mcm__EnumMessageCode_KLD_SET_TIMEOUTS            =       107;    // Set transaction timeouts
	public static final int Mcm__EnumMessageCode_CLEAR_KSI                   =       135;    // Clear KSI Entry

	/**
	 * Result codes are read from response byte 3; rpc retries when it sees the CRC error code.
	 */
	public static final int Mcm__EnumResultCode_CRC_ERROR                    = 0x11; // packet CRC error

	public static final int Mcm__EnumResultCode_INTERNAL_ERROR               = 0x63;  // 'c' Internal error in Mcm
	// /////////////////////////////////////////////////////////
    // Static Variables
    // /////////////////////////////////////////////////////////
    public static Trace trace = null;

    /**
     * Count of the consecutively numbered devices that opened during probing; it stays 0 until a
     * probe runs.
     */
    private static int number_of_devices = 0;
    /**
     * Incremented by each successful initMcm and decremented by each close. While it is nonzero,
     * the probe is not repeated.
     */
    private static int number_of_devices_in_use = 0;
    
    // /////////////////////////////////////////////////////////
    // Member variables
    // /////////////////////////////////////////////////////////
    private long my_handle = 0;
    private String my_name = null;

    // performance
    private long requests_count = 0;
    private long retries_count = 0;

    /**
     * CRC helper used to sign outgoing packets and to check incoming ones.
     */
    private Crc16 crc_table = new Crc16();

    // /////////////////////////////////////////////////////////
    // Constructor
    // /////////////////////////////////////////////////////////
    NanoteqMcmHost () 
    {	determineNumberOfDevices();
    }
    
    /**
     * Opens the given device and starts its firmware in one step.
     */
    NanoteqMcmHost (int device_number) 
    {	determineNumberOfDevices();
    	initMcm(device_number,START_MCM_FIRMWARE);
    }
    
    NanoteqMcmHost (int device_number, int init_type) 
    {	determineNumberOfDevices();
    	initMcm(device_number,init_type);
    }
    
    /**
     * Probes \\.\MCMDev0, \\.\MCMDev1 and so on until CreateFile fails, counting the names that
     * open. A missing number ends the search, so devices after a gap are not counted. Share mode 0
     * requests exclusive access, so a device this process already holds open would fail the probe;
     * the guard therefore probes only while no device is counted or in use. Synchronized on the
     * class so that two threads do not count at once.
     */
    private synchronized static void determineNumberOfDevices ()
    {	if (number_of_devices == 0 && number_of_devices_in_use == 0)
    	{	boolean device_found = true;
    		while (device_found)
    		{	String device_name = "\\\\.\\MCMDev" + number_of_devices ;
    			long tmp_handle = Kernel32.CreateFile
    			(	device_name,
    				Kernel32.GENERIC_READ | Kernel32.GENERIC_WRITE,
    				0,
    				Kernel32.OPEN_EXISTING,
    				0,
    				0
    			);
    			if (tmp_handle == -1)
    			{	device_found = false;
    			}
    			else
    			{	Kernel32.CloseHandle(tmp_handle);
    				number_of_devices++;
    			}
    		}
    	}
    }
    
    public static int getNumberOfDevices() 
   	{	if (number_of_devices == 0 && number_of_devices_in_use == 0)  determineNumberOfDevices();
    	return number_of_devices;
    }
    
    public static int getNumberOfDevicesInUse()
   	{	return number_of_devices_in_use;
    }
    
    /**
     * Packs the parts as the Win32 CTL_CODE macro does: device type in bits 16-31, access in bits
     * 14-15, function in bits 2-13 and method in bits 0-1. For start-firmware, 40001<<16 =
     * 0x9C410000, 2<<14 = 0x8000 and 0x900<<2 = 0x2400, with method 0, giving 0x9C41A400.
     */
    private static int ctlCode (int deviceType, int function, int method, int access) 
    {	return ((deviceType << 16) | (access << 14) | (function << 2) | method);
    }
    
    // /////////////////////////////////////////////////////////
    // Public methods
    // /////////////////////////////////////////////////////////
    public boolean initMcm (int device_num, int init_type) 
    {	if (trace == null) initTrace(null);
    	boolean success = true;
        my_name = "\\\\.\\MCMDev" + device_num;
        my_handle = Kernel32.CreateFile
        (	my_name,
        	Kernel32.GENERIC_READ | Kernel32.GENERIC_WRITE,
        	0,
        	Kernel32.OPEN_EXISTING,
        	0,
        	0
        );

        // CreateFile returns INVALID_HANDLE_VALUE (-1) on failure, for example when the number is
        // past the last device or another handle already holds the device exclusively.
        if (my_handle == -1)
        {	EventRecorder.recordEvent (new McmDeviceInitFailed ());
            trace.log ("Device initialization failed");
            return false;
        }
        // The start IOCTLs carry no data; this array only receives the driver's byte count.
        int[] byte_count = new int[1];
        switch (init_type)
        {	case START_MCM_NOTHING  :
        		success = true;
        		break;
        	case START_MCM_FIRMWARE :
        		success = Kernel32.DeviceIoControl
        		(	my_handle,
                	IOCTL_MCM_START_FIRMWARE,
                	null, //input_buffer
                	0, //input_buf_size
                	null, //output_buffer
                	0, //output_buf_size
                	byte_count //num_bytes
		        );
        		break;
        	case START_MCM_KERNEL :
        		success = Kernel32.DeviceIoControl
        		(	my_handle,
                	IOCTL_MCM_START_KERNEL,
                	null, //input_buffer
                	0, //input_buf_size
                	null, //output_buffer
                	0, //output_buf_size
                	byte_count //num_bytes
		        );
        		break;
        	// An unknown init_type fails here, after the handle has already been opened and stored
        	// in my_handle.
        	default:
        			success = false;
        	
        }
        
        if (!success)
        {	EventRecorder.recordEvent (new McmDeviceInitFailed (new String[]{my_name}));
            trace.log ("Mcm device initialation failed");
        } 
        else
        {	EventRecorder.recordEvent (new McmStarted (new String[]{my_name}));
            trace.log ("Device started");
        }
        if (success)
        {	synchronized (this) {number_of_devices_in_use++;}
        }
        return success;
    }

    /**
     * Optionally sends the power-off IOCTL, then always closes the handle, sets it to -1 and
     * lowers the in-use count. Returns false if either the power-off or the close failed.
     */
    public boolean close (boolean shutdown_power) 
    {	boolean success = true;
    	if (shutdown_power)
    	{	int[] byte_count = new int[1];
    		success = Kernel32.DeviceIoControl
    		(	my_handle,
    			IOCTL_MCM_POWER_OFF,
    			null, //input_buffer
    			0, //input_buf_size
    			null, //output_buffer
    			0, //output_buf_size
    			byte_count //num_bytes
		    );
    		if (!success)
    		{	recordDeviceError ("Kernel32.DeviceIoControl");
    			trace.log ("Error during shutdown of device");
    		}
    		else trace.log ("Device was cucessfully shutdown");
    	}
        // CloseHandle is called even if the power off fails, so the handle is always released.
        success = Kernel32.CloseHandle (my_handle) && success;
        my_handle = -1;
        synchronized (this) {number_of_devices_in_use--;}
        return success;
    }

    /**
     * Passing null builds a default trace under the system trace directory; otherwise the given
     * Trace is used. The trace is static, so the choice applies to every instance.
     */
    public static void initTrace (Trace file)
    {	if (file == null) trace = new Trace (SystemProperties.getTraceFileDirectory()+ "\\Belvidor\\Nanotech MCM Firmware Upload") ;
    	else trace = file ;
    }
    
    /**
     * Asks the driver, through a one-byte reply, whether log data is waiting, and if so reads up
     * to 256 bytes and writes them to the file as text. Returns false when no log is available or
     * a driver call fails. A file write error is recorded as an event, but the method still
     * returns true.
     */
    public boolean dumpLog (File file) 
    {	byte[] log_avail = new byte[1];
        int[] byte_count = new int[1];
        byte[] buffer = new byte[256];
        if (!Kernel32.DeviceIoControl
        (	my_handle,
            IOCTL_MCM_LOG_DATA_AVAIL,
            null,
            0,
            log_avail,
            1,
            byte_count
		))
        {	recordDeviceError ("DeviceIoControl");
        	return false;
        }
       if (log_avail[0] == 0) return false;
       if (!Kernel32.DeviceIoControl
               (	my_handle,
               	IOCTL_MCM_GET_LOG_DATA,
               	null,
               	0,
               	buffer,
               	256,
               	byte_count
       ))
        {	recordDeviceError ("DeviceIoControl");
        	return false;
        }
    	try
    	{	FileWriter dump_file = new FileWriter (file);
    		// The whole 256-byte buffer is converted with the platform default charset, whatever
    		// byte count the driver reported.
    		dump_file.write(new String(buffer));
    		dump_file.close();
    	}
    	catch (IOException e)
    	{	EventRecorder.recordEvent (e);
    	}
        return true;
    }

    /**
     * Sends one packet and reads its reply, retrying when the reply content is wrong. Bytes 0-1 of
     * request_buf are overwritten with the CRC, byte 2 holds the message code, and
     * request_buf_size must be at least 2. A failed driver call returns false at once, without a
     * retry. A reply flagged wrong (no data, CRC error result, wrong code or bad CRC) is resent up
     * to twice, for three attempts in all.
     */
    public boolean rpc (byte[] request_buf, int request_buf_size, byte[] response_buf, int response_buf_size)
    {	boolean error = false;
    	byte retries = 0;
    	int[] num_bytes = new int[1];
    	// The CRC covers everything after the two CRC bytes.
    	int crc16value = crc_table.getCRC16(request_buf, 2, request_buf_size - 2);
    	// Swaps the two bytes so that the stores below put the CRC's high byte first. For 0x1234
    	// the swap gives 0x3412, then byte 1 gets 0x34 and byte 0 gets 0x12, which is big-endian
    	// and matches how the reply CRC is read back below.
    	crc16value =  (crc16value >> 8) | ((crc16value & 0xFF) << 8);
    	request_buf[1] = (byte) (crc16value >> 8);
    	request_buf[0] = (byte) ((crc16value << 8) >> 8);
    	trace.log("Request send to device : Length = " + request_buf_size,request_buf);
    	do
    	{	if (error) retries++;
    		error = false;
    		if (Kernel32.WriteFile
            (	my_handle,
        		request_buf,
                request_buf_size,
                num_bytes
    		))
    		{	if (num_bytes[0] == request_buf_size)
                {	byte[] cmd = new byte[1];
    				cmd[0] = MCM_PROCESS_MSG_CMD;
                    if (!Kernel32.DeviceIoControl
                    (	my_handle,
                        IOCTL_MCM_SEND_COMMAND,
                        cmd,
                        1,
                        null,
                        0,
                        num_bytes
    		    	))
    		    	{	recordDeviceError ("Kernel32.DeviceIcControl");
    		    		return false;
    		    	}
                    if (!Kernel32.ReadFile
                    (   my_handle,
                    	response_buf,
                    	response_buf_size,
                        num_bytes
        		    ))
    		    	{	recordDeviceError ("Kernel32.ReadFile");
    		    		return false;
    		    	}
    		    	// Zero bytes read means the device produced no reply. Its error byte is
    		    	// fetched and logged, and the pass is marked as failed.
    		    	if (num_bytes[0] == 0)
    		    	{	byte[] error_val = new byte[1];
    		    		if (!Kernel32.DeviceIoControl
                        (	my_handle,
                            IOCTL_MCM_GET_CRYPT_ERR_BYTE,
                            null,
                            0,
                            error_val,
                            1,
                            num_bytes
        		    	))
        		    	{	recordDeviceError ("Kernel32.DeviceIcControl");
        		    		return false;
        		    	}
    		    		recordDeviceError ("MCM Device :: Error value returned = " + Arrays.toString(error_val));
    		    		error = true;
    		    	}
    		    	trace.log("Response from device : Length = " + num_bytes[0],response_buf);
    		    	if (response_buf[3] == Mcm__EnumResultCode_CRC_ERROR)
    		    	{	trace.log ("CRC error");
    		    		error = true;
    		    	}    		    	
    		    	// A reply carries the request's message code plus one; for example, request
    		    	// code 3 expects 4.
    		    	if (response_buf[2] != request_buf[2] +1)
    		    	{	trace.log("Device: Response message code incorrect");
    		    		error = true;
    		    	}
    		    	// Two zero CRC bytes in the reply skip the check. Otherwise, the CRC over the
    		    	// rest of the reply must equal the big-endian value in bytes 0-1.
    		    	if (response_buf[0] != 0 || response_buf[1] != 0)
    		    	{	int calculated_crc = crc_table.getCRC16(response_buf, 2, num_bytes[0]-2);
    		    		int received_crc = (((response_buf[0] << 8) & 0xFF00) | ((response_buf[1]) & 0x00FF));
    		    		if (calculated_crc != received_crc)
    		    		{	trace.log("Device: Response message CRC error");
    		    			error = true;
    		    		}
    		    	}
    		    	// continue jumps to the always-true loop test and resends. If every pass
    		    	// fails, retries goes 0, 1, 2; on the third pass it is no longer below 2, so
    		    	// retries_count grows by 2, McmRetriesExceeded is recorded and false is
    		    	// returned.
    		    	if (retries < 2 && error) continue;
    		    	requests_count++;
    		    	retries_count += retries;
    		    	if (error)
    		    	{	EventRecorder.recordEvent (new McmRetriesExceeded ());
    		    		return false;
    		    	}    		    	
    		    	return true;
                }
    			// A short write, where fewer bytes are accepted than requested, is treated as a
    			// device error.
    			recordDeviceError ("Kernel32.WriteFile");
    			return false;
    		}
    		else 
    		{	recordDeviceError ("Kernel32.WriteFile");
    			return false;
    		}
    	} while (true);
    }
    
    /**
     * Simpler exchange used while the device runs its kernel. It writes buf, sends the given
     * command byte, reads one byte and then fetches the error byte. Returns true only when every
     * call succeeds and the error byte is zero. No CRC is added and nothing is retried, so buf is
     * sent exactly as given.
     */
    public boolean kernelRpc (byte[] buf, int buf_size, byte command)
    {	int[] num_bytes = new int[1];
    	if (Kernel32.WriteFile
    	(	my_handle,
    		buf,
    		buf_size,
    		num_bytes
    	))
		{	if (num_bytes[0] == buf_size)
    		{	byte[] cmd = new byte[1];
    			cmd[0] = command;
    			if (!Kernel32.DeviceIoControl
    			(	my_handle,
    				IOCTL_MCM_SEND_COMMAND,
    				cmd,
    				1,
    				null,
    				0,
    				num_bytes
    			))
    			{	recordDeviceError ("Kernel32.DeviceIcControl");
    				return false;
    			}
    			// The byte read here is not examined; the outcome comes from the error byte query
    			// that follows.
    			byte[] dummy = new byte[1];
    			if (!Kernel32.ReadFile
    			(	my_handle,
    				dummy,
    				1,
    				num_bytes
    			))
    			{	recordDeviceError ("Kernel32.ReadFile");
    				return false;
    			}
    			byte[] error_val = new byte[1];
    			if (!Kernel32.DeviceIoControl
    			(	my_handle,
    				IOCTL_MCM_GET_CRYPT_ERR_BYTE,
    				null,
    				0,
    				error_val,
    				1,
    				num_bytes
    			))
    			{	recordDeviceError ("Kernel32.DeviceIcControl");
    				return false;
    			}
    			if (error_val[0] != 0) return false;
    			return true;    	   				
    		}
    		else recordDeviceError ("Kernel32.WriteFile");
    		return false;
		}
    	else
		{	recordDeviceError ("Kernel32.WriteFile");
			return false;
		}
    }
   
    /**
     * Records a device error event that names the failing call or carries the message text.
     */
    private static void recordDeviceError(String method_name)
    {	EventRecorder.recordEvent (new McmDeviceError (new String[]{method_name}));
    }
    
    // /////////////////////////////////////////////////////////
    // Inner class Kernel32
    // /////////////////////////////////////////////////////////
    /***
     * Kernel32 class containing external JNI methods to access the required
     * Win32 API functions used to communicate with the Mcm system device
     * drivers.
     */
    private static class Kernel32 
    {	// ///////////////////////////////////////////////////////////
        // This is some basic kernel level information that I need
        // ///////////////////////////////////////////////////////////
        public static final int INVALID_HANDLE_VALUE = -1;
        /**
         * OPEN_EXISTING makes CreateFile fail rather than create anything when the device name is
         * absent, and the two access bits request read and write. GENERIC_READ overflows to a
         * negative int but keeps its bit pattern.
         */
        public static final int OPEN_EXISTING = 3;
        public static final int GENERIC_READ = 0x80000000;
        public static final int GENERIC_WRITE = 0x40000000;
        // /////////////////////////////////////////////////////////
        // Win32 API Definitions
        // /////////////////////////////////////////////////////////
        static 
        {	try 
            {	System.loadLibrary ("post_mcm");
            }
            catch (Throwable e) 
            {	EventRecorder.recordEvent (e);
            }
        }
       
        /**
         * Callers compare the returned handle with -1 to detect failure. If the native library
         * failed to load in the static block, the error was only recorded, so calling any of these
         * native methods then throws UnsatisfiedLinkError.
         */
        public static native long CreateFile 
        (	String fileName,
            int access,
            int shareMode,
            int creationDisposition,
            int flagsAndAttributes,
            int templateFile
        );
        
        public static native boolean CloseHandle (long handle);
        
        /**
         * Results come back through the arrays: outBuffer receives the data and bytesReturned[0]
         * the byte count, which is why callers pass one-element int arrays.
         */
        public static native boolean DeviceIoControl
        (	long handle,
            int controlCode,
            byte[] inBuffer,
            int inBufferSize,
            byte[] outBuffer,
            int outBufferSize,
            int[] bytesReturned
        );
        
        public static native boolean WriteFile
        (	long handle,
            byte[] buffer,
            int bytesToWrite,
            int[] bytesWritten
        );
        
        public static native boolean ReadFile 
        (	long handle,
            byte[] buffer,
            int bytesToRead,
            int[] bytesRead
        );
    }
}
