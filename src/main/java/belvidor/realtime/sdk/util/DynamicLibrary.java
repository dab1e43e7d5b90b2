package belvidor.realtime.sdk.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class represents a dynamic (shared) library. It should be instantiated before calling any of a class's native
 * methods is called, and used as follows:
 * <p>
 * 
 * <pre>
 *     public MyClass {
 *        DynamicLibrary library;
 *        ...
 *        public MyClass(String filepath) {
 *           library = new DynamicLibrary(filepath);
 *        }
 *        ...
 *        public void openDLL(...) {
 *           ... call native method of this class...
 *        }
 *        ...
 *     }
 * </pre>
 * If the constructor's argument is just the name of the library without a path or extension, the library is looked
 * up on the default library search path. Otherwise the file is loaded from its canonical path.
 * <p>
 * Loading a library with the same name a second time has no effect. To facilitate use of DynamicLibrary
 * across modules, the singleton pattern may be used. E.g.:
 * 
 * <pre>
 * 	public class MyLibrary {
 * 		private static DynamicLibrary library;
 * 
 * 		public MyLibrary(String filepath) {
 * 			synchronized(MyLibrary.class) {
 *                                if (library == null) {
 * 				    library = new DynamicLibrary(filepath);
 *                                }
 * 			}
 * 		}
 * 	}
 * </pre>
 */
public class DynamicLibrary
{
    /** The filename with which this object was initialised. */
    private String filename;

    /** The initial name of the library without its extension. */
    private String library_name;

    /** The names of the libraries that have been loaded. */
    private static ArrayList loaded_libraries = new ArrayList();

    /**
     * Creates a new instance of DynamicLibrary.
     * 
     * @param filename the name of the dynamic library
     * @exception XFailedToLoadDynamicLibrary
     *                thrown if the library could not be loaded
     */
    public DynamicLibrary(String filename)
    {
        // Set the class's filename variable.
        this.filename = filename;
        // Only the last extension is removed; for example, "/lib/libfoo.so" gives "libfoo" and
        // "a.b.dll" gives "a.b".
        library_name = new File(filename).getName().replaceAll("\\.[^\\.]*$", "");

        // Attempt to load the library and catch any errors.
        try
        {
            loadLibrary();
        }
        catch (UnsatisfiedLinkError e)
        {
            // Both kinds of failure are reported as one exception type, carrying the library name.
            throw new XFailedToLoadDynamicLibrary(library_name, e);
        }
        catch (IOException e)
        {
            throw new XFailedToLoadDynamicLibrary(library_name, e);
        }
    }

    /**
     * Loads the dynamic library.
     * 
     * @exception java.lang.UnsatisfiedLinkError
     *                thrown if the library could not be linked
     * @exception java.io.IOException
     *                thrown if the library could not be loaded
     */
    private void loadLibrary() throws UnsatisfiedLinkError, IOException
    {
        // If the library is already loaded, return.
        if (loaded_libraries.contains(library_name))
        {
            // Libraries are tracked by their name without extension, so two paths with the same
            // base name load only once.
            return;
        }

         // Load the library (note that no checking of the filepath takes place at
         // this point).
        if (filename.equals(library_name))
        {
            // A bare name with no path or extension goes to the system search path; anything else
            // is loaded from its canonical path.
            Runtime.getRuntime().loadLibrary(library_name);
        }
        else
        {
            Runtime.getRuntime().load(new File(filename).getCanonicalPath());
        }

		// Register the library as loaded.
		loaded_libraries.add(library_name);
	}

	/**
	 * Returns the name of this dynamic library, ie without the path or file extension.
	 * 
	 * @return the library name
	 */
	public String getName()
	{
		return library_name;
		
	}

    /**
     * This method is not yet implemented.
     * 
     * @param entry_point_signature
     * @return Returns whether the entry point specified by <code>entry_point_signature</code> exists and is
     *         accessible.
     */
    public boolean isEntryPointAccessible(String entry_point_signature)
    {
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Checks whether the native entry point specified by <code>entry_point_signature</code>
     * exists. An example of where this would be used is to check whether a dynamic library
     * has been copied to the application directory without being linked in.
     * <p>
     * NOTE: this feature is not yet implemented.
     * 
     * @param entry_point_signature
     *            the entry point's signature
     * @return true if the entry point exists; false otherwise
     */
    private native boolean nativeIsEntryPointAccessible(String entry_point_signature);
}
