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
// Class Win32Event
// ----------------
//
/**
 * Class which represents a named inter-process Win32 event.
 * <P>
 * This class may only be used on the Windows platform.
 */
// ----------------------------------------------------------------------------------------

public class Win32Event
{
   // --------------------------------------------------------------------------------
   // Maximum length of event name
   //
   private static final int MAX_NAME_LEN = 100;

   // --------------------------------------------------------------------------------
   // Name of this event.
   //
   private String name;

   // --------------------------------------------------------------------------------
   // Win32 handle for this event
   //
   private long handle = 0;

   // --------------------------------------------------------------------------------
   // Is this object creator of the event (cf. subsequent users) ?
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
      // The library is loaded only on Windows NT; elsewhere the natives are left unbound.
      if (Shell.getOSPlatform()==Shell.OSPlatform.WINDOWS_NT)
      {
        post_win32_dll = new DynamicLibrary ("post_win32");
      }
      }
      catch (XFailedToLoadDynamicLibrary x)
      {
         // A load failure is fatal and ends the process with status 1, as in SharedMemory.
         EventRecorder.recordEvent (new DllUnableToLoadFatal (new AContext [] { new ExceptionContext (x), new ApplicationContext (App.getName()) }, new String [] { x.getLibraryName(), "Belvidor Win32 Utility Routines" }));

         System.err.println ("Failed to load the library \'" + x.getLibraryName() + "\'");
         System.err.println ("Required Win32 routines are not available,");
         System.err.println ("this application will terminate.");

         System.exit (1);
      }
      catch (Throwable t)
      {
         EventRecorder.recordEvent (t);
         t.printStackTrace();
         System.exit (1);
      }
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Constructor.
    * <P>
    * If the underlying named event does not have any previous users, then it is created.
    * If the event does have previous users, then the existing event is utilised.
    * <P>
    * Unless another is already using it, there is no guarantee over how long the underlying
    * event will exist. Once the application which created it has exited or free's its reference,
    * the event is shut down.
    *
    * @param name  Name of the Win32 event.
    * @throws RuntimeException
    * if out of operating system resources
    */
   // ----------------------------------------------------------------------------------------
   public Win32Event (String name)
   {
      // check arguments
      if (name==null) throw (new NullPointerException ("name"));
      // Names longer than MAX_NAME_LEN, 100 characters, are refused before reaching native code.
      if (name.length() > MAX_NAME_LEN) throw (new IllegalArgumentException ("name length > " + MAX_NAME_LEN));

      // Opens the event if it exists, otherwise creates it. A zero handle means failure.
      handle = createEvent (name);
      if (handle==0) throw (new RuntimeException ("createEvent() returned null for event [" + name + "]"));

      this.name = name;
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Sets the Win32 event to signaled state.
    */
   // ----------------------------------------------------------------------------------------
   public void setEvent()
   {
      // Not synchronized and takes no zero check; after close it passes handle 0 to native code.
      setEvent (this.handle);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Waits on the Win32 event.
    */
   // ----------------------------------------------------------------------------------------
   public void waitOnEvent()
   {
      // Blocks in native code with no timeout.
      waitOnEvent (this.handle);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Releases this object's reference to the event.
    * <P>
    * If this is the last reference to the event, then it is destroyed. If not, then the
    * structure remains until the last reference is freed.
    */
   // ----------------------------------------------------------------------------------------
   public synchronized void close()
   {
      // A zero handle marks the event as closed, so closing twice does nothing.
      if (handle!=0)
      {
         closeEvent (handle);
         handle = 0;
      }
   }

   // ----------------------------------------------------------------------------------------
   protected void finalize()
   {
      close();
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Is this the creator of the event?
    *
    * @return    True if it is else false.
    */
   // ----------------------------------------------------------------------------------------
   public boolean isCreator()
   {
      // is_creator is never assigned in Java, so it is false unless native code sets it.
      return (is_creator);
   }

   // ----------------------------------------------------------------------------------------
   /**
    * Returns the name of the Win32 event.
    *
    * @return  The name of the Win32 event.
    */
   // ----------------------------------------------------------------------------------------
   public String getName()
   {
      return (name);
   }

   // ----------------------------------------------------------------------------------------
   public String toString()
   {
      return ("Win32Event[" + ( is_creator ? "CREATOR," : "USER," ) +
            name + "," +
            "0x" + Long.toHexString (handle) +
            "]");
   }

   // ========================================================================================
   // JNI or native methods.
   // ========================================================================================

   private native long createEvent (String name);
   private native void setEvent (long handle);
   private native void waitOnEvent (long handle);
   private native void closeEvent (long handle);
}
