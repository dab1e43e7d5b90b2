/*
 * Command-line tool that loads a firmware image into one device or into every device found. main
 * picks the target, and downloadAll loops over the count reported by NanoteqMcmHost. For each
 * device, downloadOne starts the device's kernel, streams the file to it in chunks through
 * kernelRpc, and then closes the device with power off. Any failure prints a message and ends the
 * process with exit code -1.
 */
package belvidor.realtime.apps.nanoteq;

import java.io.FileInputStream;

public class NanoteqMcmFirmwareDownload 
{
    private static void downloadOne (int device_nr, String filename) 
    {	NanoteqMcmHost device = new NanoteqMcmHost();
    	// Only the first 512 bytes of this buffer are ever filled.
    	byte[] buffer = new byte[513];
    	System.out.println("\nDownloading firmware from " + filename + " to device " + device_nr + " ...");
    	System.out.print("\tStarting kernel     : ");
    	if (!device.initMcm(device_nr,NanoteqMcmHost.START_MCM_KERNEL))
    	{	System.out.println("Failed !");
    		System.exit(-1);
    	}
    	System.out.println("Success.");
    	try
    	{	System.out.print("\tOpening file        : ");
    		FileInputStream file = new FileInputStream(filename);
			System.out.println("Success.");
    		System.out.print("\tDownloading firmare : ");
    		int byte_count = 0, bytes_read; 
			// The image must start with a 128-byte block, which is sent on its own before the
			// 512-byte blocks.
			if (file.read(buffer, 0, 128)!= 128) 
    		{	System.out.println("Error reading file.");
    			System.exit(-1);
    		}
			byte_count+=128;
			if (!device.kernelRpc(buffer,128,(byte) 4)) 
    		{	System.out.println("Error communicating with Mcm device.");
    			System.exit(-1);
    		}
			// Keeps sending while each read fills all 512 bytes; a short read or end of file (-1)
			// ends the loop. For a 1152-byte file the reads are 128, 512 and 512, then -1, giving
			// byte_count 1152.
			for (bytes_read = file.read(buffer, 0, 512); bytes_read == 512; bytes_read = file.read(buffer, 0, 512))
   			{	if (!device.kernelRpc(buffer,512,(byte) 4)) 
   				{	System.out.println("Error communicating with Mcm device.");
   					System.exit(-1);
   				}
   				byte_count+=512;
   			}
   			// A leftover partial block means the file size is not 128 plus a multiple of 512. For
   			// example, a 728-byte file leaves 88 bytes here and is rejected.
   			if (bytes_read > 0) 
  			{	System.out.println(bytes_read);
   				System.out.println("Error reading file (wrong size).");
   				System.exit(-1);
  			}
   			System.out.println("Success.");
 			System.out.println("\tBytes downloaded    : " + byte_count);
   		}
   		catch (Exception e)
   		{	System.out.println(e);
    		System.exit(-1);
   		}
    	// Passing true also powers the device off once the download is done.
    	device.close(true);
    }
    
   	private static void downloadAll (String filename) 
   	{	int nr_devices = NanoteqMcmHost.getNumberOfDevices();
   		System.out.println("Devices present = " + nr_devices);	
   		for (int i = 0; i < nr_devices; i++)
   		{	downloadOne(i,filename);
   		}
    }
    
	public static void main(String[] args) 
	{	System.out.println("Download Firmware to MCM device(s) : \n");
    	if (args.length < 1 || args.length > 2)
    	{	System.out.println("Usage    : NanoteqMcmFirmwareDownload filename [device number]");
    		System.out.println("Default  : Device number  => all devices ");
    		System.exit(-1);
    	}
    	// One argument downloads to all devices, and two arguments name a single device number. A
    	// non-numeric number is caught below and ends the run.
    	if (args.length == 1) downloadAll (args[0]);
    	else
    	{	int device_nr = 0;
    		try
    		{	downloadOne (Integer.parseInt(args[1]),args[0]);
    		}
    		catch (Exception e)
    		{	System.out.println(e);
    			System.exit(-1);	
    		}
    	}
	}
}
