package belvidor.realtime.sdk.util.win32;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.DllUnableToLoadFatal;
import belvidor.realtime.sdk.util.DynamicLibrary;
import belvidor.realtime.sdk.util.XFailedToLoadDynamicLibrary;

/**
 * Wraps a named Win32 mutex through native calls; the handle is 0 once closed or if creation
 * failed, and is_creator is never set in this class.
 */
public class Win32Mutex
{
	// The maximum length of a name used by a Win32 mutex
	private static final int MAX_NAME_LEN = 100;
	
	// MEMBERS:
	/** name of the mutex */
	private String name;

	/** handle of the mutex */
	private /*HANDLE*/ long handle = 0;
	
	/** Is this object the creator of the mutex? */
	private boolean is_creator;
	
	// STATIC INITIALISER
	/**
	 * Win32 post routine dynamic library
	 */
	private static DynamicLibrary post_win32_dll;

	/**
	 * Only Windows NT loads the library; on other platforms post_win32_dll stays null and the
	 * native methods have no backing code.
	 */
	static
	{
		try
		{
			if (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
			{
				post_win32_dll = new DynamicLibrary("post_win32");
			}
		}
		catch (XFailedToLoadDynamicLibrary e)
		{
			EventRecorder.recordEvent(
				new DllUnableToLoadFatal(new AContext[]{new ExceptionContext(e), 
					new ApplicationContext(App.getName())}, 
					new String[]{e.getLibraryName(), "Belvidor Win32 Utility Routines"}));
					
			System.err.println("Failed to load the library '" + e.getLibraryName() + "'");
			System.err.println("Required Win32 routines are not available,");
			System.err.println("this application will terminate.");
			// A load failure ends the whole process, since no mutex can work without the library.
			System.exit(1);
		}
		catch (Throwable e)
		{
			EventRecorder.recordEvent(e);
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	// CONSTRUCTORS:
	/** 
	 * Constructor
	 * @param name the name of the mutex to create
	 */
	public Win32Mutex(String name)
	{
		if (name == null) throw new NullPointerException("name");

		// Names above 100 characters are rejected before any native call, so createMutex never
		// sees them.
		if (name.length() > MAX_NAME_LEN) throw new IllegalArgumentException("name length > " + MAX_NAME_LEN);

		
		handle = createMutex(name);

		// A zero handle means the native call failed, so the object is never built
		// half-initialised.
		if (handle == 0)
		{
			throw new RuntimeException("createMutex() returned null for mutex [" + name + "]");
		}
		
		// The name is stored only after a handle exists, so getName never reports a mutex that was
		// not created.
		this.name = name;
	}

	// METHODS:
	/** 
	 * Acquire the mutex
	 */
	public void acquire()
	{
		acquireMutex(this.handle);
	}

	/** 
	 * Release the mutex
	 */
	public void release()
	{
		releaseMutex(this.handle);
	}

	/** 
	 * Release mutex resources. After calling this method, your process must not call acquire or release again.
	 */
	public synchronized void close()
	{
		if (handle != 0)
		{
			closeMutex(handle);
			handle = 0;
		}
	}

	/** 
	 * Finaliser - Release resources associated with the mutex
	 */
	protected void finalize()
	{
		close();
	}
	
	/** 
	 * Check whether the object created this mutex
	 * @return true if the object created the mutex, otherwise false
	 */
	public boolean isCreator()
	{
		return is_creator;
	}
	
	/**
	 * Get the name of the mutex
	 * @return mutex name
	 */
	public String getName()
	{
		return name;
	}

	/** 
	 * Return a string describing the Win32Mutex object
	 * @return a string describing the Win32Mutex object
	 */
	public String toString()
	{
			// Shows 0x0 as the handle after close.
			return "Win32Mutex[" + (is_creator ? "CREATOR," : "USER,") +
				name + "," + "0x" + Long.toHexString(handle) + "]";
	}
		
	// NATIVE METHODS
	private native long createMutex(String name);
	private native void acquireMutex(long handle);
	private native void releaseMutex(long handle);
	private native void closeMutex(long handle);
}
