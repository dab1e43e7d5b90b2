package belvidor.realtime.sdk.util.win32;

import java.io.IOException;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.DllUnableToLoadFatal;
import belvidor.realtime.sdk.util.DynamicLibrary;
import belvidor.realtime.sdk.util.XFailedToLoadDynamicLibrary;

public class DataProtection
{
	private static DynamicLibrary post_win32_dll;

	static 
	{
		try
		{
			// The native library is loaded only on Windows NT platforms; elsewhere the native
			// methods have no implementation.
			if  (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
			{
				post_win32_dll = new DynamicLibrary("post_win32");
			}
		}
		catch (XFailedToLoadDynamicLibrary ex)
		{
			EventRecorder.recordEvent(new DllUnableToLoadFatal(
				new AContext[] {new ExceptionContext(ex), new ApplicationContext(App.getName())}, 
				new String[] {ex.getLibraryName(), "Belvidor Win32 Utility Routines"}));
			System.err.println("Failed to load the library '" + ex.getLibraryName() + "'");
			System.err.println("Required Win32 routines are not available,");
			System.err.println("this application will terminate.");
			// A load failure ends the process; it is recorded as an event first so the cause is
			// kept after exit.
			System.exit(1);
		}
		catch (Throwable t)
		{
			EventRecorder.recordEvent(t);
			t.printStackTrace();
			System.exit(1);
		}
	}

	/** 
	 * This constructor is private as this class cannot be instantiated.
	 */
	private DataProtection()
	{	
	}

	/** 
	 * Encrypt a byte[] using the native data protection routines.
	 * 
	 * @param data - Data to be encrypted 
	 * @return Encrypted bytes as a byte[]
	 * @throws IOException
	 */
	public static byte[] protect(byte[] data) throws IOException
	{
		// This uses the user key, with no entropy and no remote validation. Data protected with
		// entropy can be unprotected only by passing the same entropy.
		return protectData(data, null, true, false);
	}
	
	/** 
	 * Encrypt a byte[] using the native data protection routines.
	 * 
	 * @param data - Data to be encrypted 
	 * @param optional_entropy - optional additional entropy to apply to data
	 * @return Encrypted bytes as a byte[]
	 * @throws IOException
	 */
	public static byte[] protect(byte[] data, byte[] optional_entropy) throws IOException
	{
		// The same entropy must be given to unprotect, or decryption fails.
		return protectData(data, optional_entropy, true, false);
	}
	
	/** 
	 * Decrypt a byte[] using the native data protection routines.
	 * 
	 * @param data - Data to be decrypted
	 * @return Decrypted bytes as a byte[]
	 * @throws IOException
	 */
	public static byte[] unprotect(byte[] data) throws IOException
	{
		return unprotectData(data, null);
	}
	
	/** 
	 * Decrypt a byte[] using the native data protection routines.
	 * 
	 * @param data - Data to be decrypted
	 * @param optional_entropy - optional additional entropy to apply to data
	 * @return Decrypted bytes as a byte[]
	 * @throws IOException
	 */
	public static byte[] unprotect(byte[] data, byte[] optional_entropy) throws IOException
	{
		return unprotectData(data, optional_entropy);
	}

	private native static byte[] protectData(byte[] data, byte[] optional_entropy, 
		boolean user_key, boolean remote_validation) throws IOException;
	
	private native static byte[] unprotectData(byte[] data, byte[] optional_entropy) throws IOException;
}
