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

// ----------------------------------------------------------------------------------------
// Class SharedMemory
// ------------------
//
/**
 * Class which represents a named inter-process shared memory file mapping.
 * <P>
 * This class may only be used on the Windows platform.
 */
// ----------------------------------------------------------------------------------------

public class SharedMemory
{
   // --------------------------------------------------------------------------------
   // Maximum length of share name
   //
   private static final int MAX_NAME_LEN = 100;

   // --------------------------------------------------------------------------------
   // Name of this shared file mapping.
   //
   private String name;

   // --------------------------------------------------------------------------------
   // MMF handle and base address (to be passed to JNI routines).
   //
   private long handle    = 0;
   private long base_addr = 0;

   // --------------------------------------------------------------------------------
   // Size of MMF (will be either positive, if is_creator is true, or -1 if
   // is_creator is false).
   //
   private int size = 0;

   // --------------------------------------------------------------------------------
   // Is this object creator of the MMF (cf. subsequent users) ?
   //
   private boolean is_creator;

   // --------------------------------------------------------------------------------
   // Object with which to load the supporting JNI
   //
   private static DynamicLibrary post_win32_dll;

   // --------------------------------------------------------------------------------
   // Static initialisation.
   //
   static
   {
      try
      {
      // The library is loaded only on Windows NT; on other platforms the natives are left unbound
      // and calling them fails.
      if (Shell.getOSPlatform()==Shell.OSPlatform.WINDOWS_NT)
      {
        post_win32_dll = new DynamicLibrary ("post_win32");
      }
      }
      catch (XFailedToLoadDynamicLibrary x)
      {
         // A missing library is fatal: the event is recorded, an explanation is printed and the
         // process exits with status 1.
         EventRecorder.recordEvent (new DllUnableToLoadFatal (new AContext [] { new ExceptionContext (x), new ApplicationContext (App.getName()) }, new String [] { x.getLibraryName(), "Belvidor Win32 Utility Routines" }));

         System.err.println ("Failed to load the library \'" + x.getLibraryName() + "\'");
         System.err.println ("Required Win32 routines are not available,");
         System.err.println ("this application will terminate.");

         // Exits rather than rethrowing, so callers never see a half-initialised class.
         System.exit (1);
      }
      catch (Throwable t)
      {
         // Any other load failure also ends the process.
         EventRecorder.recordEvent (t);
         t.printStackTrace();
         System.exit (1);
      }
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Constructor.
    * <P>
    * If the underlying named MMF does not have any previous users, then it is created.
    * If the MMF does have previous users, then the existing MMF is utilised.
    * <P>
    * Unless another is already using it, there is no guarantee over how long the underlying
    * MMF will exist. Once the application which created it has exited or free's its reference,
    * the MMF is shut down.
    * <P>
    * If this non-creator user attempts to access this MMF outside of its size, the
    * operation will be attempted.
    *
    * @param name   Name of the shared MMF.
    * @param size      Size of the shared memory file.
    *
    * @throws RuntimeException
    * if out of operating system resources
    */
   // ----------------------------------------------------------------------------------------
   public SharedMemory (String name, int size)
   {
      // check arguments
      if (name==null) throw (new NullPointerException ("name"));
      // Names longer than MAX_NAME_LEN, 100 characters, are refused before reaching native code.
      if (name.length() > MAX_NAME_LEN) throw (new IllegalArgumentException ("name length > " + MAX_NAME_LEN));
      // Size 0 is accepted here.
      if (size < 0) throw (new IllegalArgumentException ("size is negative"));

      // The size is passed on even when the mapping already exists.
      handle = createFileMapping (name, size);
      if (handle==0) throw (new RuntimeException ("createFileMapping() returned null for map [" + name + "]"));

      // Both the handle and the view must be non-zero; a failure throws RuntimeException. The
      // handle is not released on that path.
      base_addr = mapViewOfFile (handle);
      if (base_addr==0) throw (new RuntimeException ("mapViewOfFile() returned null for map [" + name + "]"));

      // is_creator is never assigned in Java, so it reads false here unless native code sets it
      // during the calls above.
      if (is_creator==true)
         this.size = size;
      else
         this.size = -1;

      this.name = name;
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Releases this object's reference to the named MMF.
    * <P>
    * If this is the last reference to the MMF, then it is destroyed. If not, then the
    * structure remains until the last reference is freed.
    */
   // ----------------------------------------------------------------------------------------
   public synchronized void free()
   {
      // A zero handle marks an already-freed object, so freeing twice does nothing.
      if (this.handle!=0)
      {
         // The view is unmapped with both values before the fields are cleared.
         unmapViewOfFile (this.handle, this.base_addr);
         this.handle    = 0;
         this.base_addr = 0;
         this.size      = 0;
      }
   }

   // ----------------------------------------------------------------------------------------
   protected void finalize()
   {
      this.free();
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Writes the contents of a section of an array into the MMF.
    * <P>
    * <B>Note:</B> the caller should take synchro precautions to ensure that while this write
    * is occurring, no other thread attempts to read from the memory mapped file.
    *
    * @param src    Source byte array data to write to MMF.
    * @param src_ofs   1st element in src to copy.
    * @param dst_ofs   1st index ("offset") in MMF into which to copy.
    * @param count     Number of elements to copy.
    *
    * @throws NullPointerException
    * thrown if the SharedMemory object has already been freed
    * @throws ArrayIndexOutOfBoundsException
    * thrown if the operation goes out of bounds of the shared file
    * @throws ArrayIndexOutOfBoundsException
    * thrown if dst_ofs is < 0
    */
   // ----------------------------------------------------------------------------------------
   public synchronized void write (byte[] src, int src_ofs, int dst_ofs, int count)
   {
      // Only the destination offset in the mapping is checked; src_ofs and count against src are
      // left to the native copy.
      checkBounds (dst_ofs, count);
      // base_addr is passed in the native parameter named handle.
      write (this.base_addr, src, src_ofs, dst_ofs, count);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Fills a section in an array from the contents at an MMF.
    * <P>
    * <B>Note:</B> the caller should take synchro precautions to ensure that while this read
    * is occurring, no other thread attempts to write to the memory mapped file.
    *
    * @param dst    Destination byte array data to read from MMF.
    * @param src_ofs   1st index ("offset") in MMF from which to copy.
    * @param dst_ofs   1st element in dst into which to copy.
    * @param count     Number of elements to copy.
    *
    * @throws NullPointerException
    * thrown if the SharedMemory object has already been freed
    * @throws ArrayIndexOutOfBoundsException
    * thrown if src_ofs is < 0 or src_ofs + count exceeds the size of the shared file
    */
   // ----------------------------------------------------------------------------------------
   public synchronized void read (byte[] dst, int src_ofs, int dst_ofs, int count)
   {
      // This checks src_ofs, the offset in the mapping, against the mapping size.
      checkBounds (src_ofs, count);
      // base_addr is passed, as in write.
      read (this.base_addr, dst, src_ofs, dst_ofs, count);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Is this the creator of the shared memory file mapping?
    *
    * @return   True if it is else false.
    */
   // ----------------------------------------------------------------------------------------
   public boolean isCreator()
   {
      return (this.is_creator);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Returns the name of the shared file mapping.
    *
    * @return     The name of the shared file mapping.
    */
   // ----------------------------------------------------------------------------------------
   public String getName()
   {
      return (this.name);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Returns the size of the shared file mapping.
    *
    * @return     The size of the shared file mapping (-1 if not the creator).
    */
   // ----------------------------------------------------------------------------------------
   public int getSize()
   {
      // The value is 0 after free.
      return (this.size);
   }

   // ----------------------------------------------------------------------------------------
   public String toString()
   {
      return ("SharedMemory[" + ( this.is_creator ? "CREATOR," : "USER," ) +
              this.name + "," +
              this.size + "," +
              "0x" + Long.toHexString (this.handle) + "," +
              "@0x" + Long.toHexString (this.base_addr) +
              "]");
   }

   // ========================================================================================
   // Private stuff.
   // ========================================================================================

   private void checkBounds (int ofs, int len)
   {
      // A freed object is reported with NullPointerException, as the write and read docs state.
      if (this.handle==0)
         throw (new NullPointerException ("handle is null"));

      if (ofs < 0)
         throw (new ArrayIndexOutOfBoundsException (ofs));

      // The size is only known to the creator.
      if (this.is_creator==false)
         return;

      // Checked only when this object created the mapping. ofs + len can overflow int and pass;
      // e.g. ofs 1 and len Integer.MAX_VALUE give a negative sum.
      if (ofs + len > this.size)
         throw (new ArrayIndexOutOfBoundsException (ofs + len));
   }

   // ========================================================================================
   // JNI or native methods.
   // ========================================================================================

   private native long createFileMapping (String name, int size);
   /**
    * The base address comes back as int and is widened into the long base_addr.
    */
   private native int mapViewOfFile (long handle);
   private native void unmapViewOfFile (long handle, long base_addr);
   private native void write (long handle, byte[] src, int src_ofs, int dst_ofs, int count);
   private native void read (long handle, byte[] dst, int src_ofs, int dst_ofs, int count);
}
