package belvidor.realtime.sdk.util.win32;

import java.util.ArrayList;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.DynamicLibrary;

/**
 * <p>Administer Windows services, and grant users the logon as service privilege.
 **/
public class Win32ServiceManager
{ private static Win32ServiceManager service_manager = null;
  /**
   * Stays null off Windows NT, where the native methods have no backing library.
   */
  private static DynamicLibrary      post_service_dll = null;

  /**
   * Unlike Win32Mutex, a load failure here is not caught and propagates out of class
   * initialisation.
   */
  static
  { if (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
    { post_service_dll = new DynamicLibrary ("post_service");
    } // if
  } // static{}

  protected Win32ServiceManager
    ()
  { // stop construction
  } // Win32ServiceManager

  /**
   * Lazy creation is not synchronized, so two threads calling at once may each build an instance.
   */
  public static Win32ServiceManager
    getInstance
      ()
  { if (service_manager == null)
    { service_manager = new Win32ServiceManager ();
    } // if
    return (service_manager);
  } // getInstance

  /**
   * Create a new Win32 service.
   * @param name the service name.
   * @param display_name the service display name.
   * @param description a description of the service, may be null.
   * @param binary_path the full path of the service binary file.
   * @param username the name of the user defined by this service should
   * start as, can be null. Eg: "domain\\user" or ".\\user".
   * @param password the username password.
   * @throws Win32ServiceException if a Win32 error occurs.
   **/
  public void createService
    (String  name,
     String  display_name,
     String  description,
     String  binary_path,
     String  username,
     String  password)
      throws Win32ServiceException
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if
    if (display_name == null)
    { throw (new Win32ServiceException ("No display name specified"));
    } // if
    if (binary_path == null)
    { throw (new Win32ServiceException ("No binary path specified"));
    } // if

    // description, username and password pass to native code as given and may be null; the three
    // checked fields must not be null.
    createServiceNative (name, display_name, description, binary_path, username, password);
  } // createService

  /**
   * Delete a Win32 service.
   * @param name the service name.
   * @throws Win32ServiceException if a Win32 error occurs.
   **/
  public void deleteService
    (String                    name)
      throws Win32ServiceException
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if

    // Win32ServiceNotFound from the native call is a Win32ServiceException, so the single throws
    // clause covers it.
    deleteServiceNative (name);
  } // deleteService

  /**
   * Get the display name of an existing service.
   * @param name the service name.
   * @return service display name.
   * @throws Win32ServiceException if a Win32 error occurs.
   **/
  public String getDisplayName
    (String                    name)
      throws Win32ServiceException
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if

    return (getDisplayNameNative (name));
  } // getDisplayName

  /**
   * Get the description of an existing service.
   *
   * @param name the service name.
   * @return service description.
   * @throws Win32ServiceException if a Win32 error occurs.
   **/
  public String getDescription
    (String                    name)
      throws Win32ServiceException
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if

    return (getDescriptionNative (name));
  } // getDescription

  /**
   * Get the image path of a service.
   *
   * @param name the service name.
   * @return the service full image path.
   * @throws Win32ServiceException if a Win32 error occurs.
   **/
  public String getImagePath
    (String                    name)
      throws Win32ServiceException
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if

    // Like the other lookups, an unknown service surfaces as Win32ServiceNotFound.
    return (getImagePathNative (name));
  } // getImagePath

  /**
   * Grant a user the right to logon as a service.
   * @throws Win32ServiceException if a Win32 error occurs.
   * @throws Win32AccountNotFound if the user account was not found.
   **/
  public void grantServiceLogonPrivilege
    (String                    user)
      throws Win32ServiceException, 
             Win32AccountNotFound
  { grantServiceLogonPrivilegeNative (user);
  } // grantServiceLogonPrivilege

  /**
   * Test whether the username has the "Logon as Service" priviledge.
   * @param user the username to check.
   * @return true if the user has the privilege, false otherwise.
   * @throws Win32AccountNotFound if the supplied account was not found.
   **/
  public boolean hasServiceLogonPrivilege
    (String                    user)
      throws Win32AccountNotFound
  {
    // No null check on user; an unknown account throws Win32AccountNotFound rather than returning
    // false.
    return (hasServiceLogonPrivilegeNative (user));
  } // hasServiceLogonPrivilege

  /**
   * Determine whether a Win32 service is started.
   * @param name the service name.
   * @return true if started, false otherwise.
   * @throws Win32ServiceException if a Win32 error occurs.
   * @throws Win32ServiceNotFound if the supplied service was not found.
   **/
  public boolean isServiceStarted
    (String                    name)
      throws Win32ServiceException, 
             Win32ServiceNotFound
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if

    // Only the exact running state counts; start, continue and pause pending states all return
    // false.
    return (queryServiceStateNative (name) == State.SERVICE_RUNNING);
  } // isServiceStarted

  /**
   * Determine whether a Win32 service is stopped.
   * @param name the service name.
   * @return true if stopped, false otherwise.
   * @throws Win32ServiceException if a Win32 error occurs.
   * @throws Win32ServiceNotFound if the supplied service was not found.
   **/
  public boolean isServiceStopped
    (String                  name)
    throws Win32ServiceException,
    Win32ServiceNotFound
  { if (name == null)
    { throw (new Win32ServiceException ("No name specified"));
    } // if

    // A service that is stopping, in the stop pending state, returns false here.
    return (queryServiceStateNative (name) == State.SERVICE_STOPPED);
  } // isServiceStopped

  /**
   * Determine whether a Win32 service is paused.
   * @param name the service name.
   * @return true if paused, false otherwise.
   * @throws Win32ServiceException if a Win32 error occurs.
   * @throws Win32ServiceNotFound if the supplied service was not found.
   **/
  public boolean isServicePaused
    (String              name)
    throws Win32ServiceException,
    Win32ServiceNotFound
  { if (name == null)
  { throw (new Win32ServiceException ("No name specified"));
  } // if

    // A pause pending state returns false; only a fully paused service matches.
    return (queryServiceStateNative (name) == State.SERVICE_PAUSED);
  } // isServicePaused()

  /**
   * Tests LogonService as the user.
   * @param domain the domain.
   * @param user the user.
   * @param password the user's password.
   * @throws Win32ServiceException if the logon fails.
   **/
  public void testLogonAsService
    (String user,
     String domain,
     String password)
    throws Win32ServiceException
  { testLogonAsServiceNative (user, domain, password);
  } // testLogonAsService()

    /**
   * Returns an array list of all services.
   * @return an array list of all services.
   * @throws Win32ServiceException if the call fails.
   **/
  public ArrayList getAllServices    ()
    throws Win32ServiceException
  { return  getAllServicesNative();
  } // getAllServices

  // NATIVE METHODS

  private native void createServiceNative
    (String                  name,
     String                  display_name,
     String                  description,
     String                  binary_path,
     String                  username,
     String                  password)
    throws Win32ServiceException;

  private native void deleteServiceNative
    (String                  name)
    throws Win32ServiceException,
    Win32ServiceNotFound;

  private native String getDisplayNameNative
    (String                  name)
    throws Win32ServiceException,
    Win32ServiceNotFound;

  private native String getDescriptionNative
    (String                  name)
    throws Win32ServiceException,
    Win32ServiceNotFound;

  private native String getImagePathNative
    (String                  name)
    throws Win32ServiceException,
    Win32ServiceNotFound;

  private native void grantServiceLogonPrivilegeNative
    (String                  user)
    throws Win32ServiceException,
    Win32AccountNotFound;

  private native boolean hasServiceLogonPrivilegeNative
    (String                       user)
    throws Win32AccountNotFound;

  /**
   * Returns one of the State constants, compared directly by the isService methods.
   */
  private native int queryServiceStateNative
    (String                  name)
    throws Win32ServiceException,
    Win32ServiceNotFound;

  private native void testLogonAsServiceNative
    (String user,
     String domain,
     String password)
    throws Win32ServiceException;

  private native ArrayList getAllServicesNative()
    throws Win32ServiceException;

  // NESTED CLASSES

  /**
   * <UL>
   *   <LI><CODE>SERVICE_STOPPED</CODE> - Service is not running.
   *   <LI><CODE>SERVICE_START_PENDING</CODE> - Service is starting.
   *   <LI><CODE>SERVICE_STOP_PENDING</CODE> - Service is stopping.
   *   <LI><CODE>SERVICE_RUNNING</CODE> - Service is running.
   *   <LI><CODE>SERVICE_CONTINUE_PENDING</CODE> - Service continue is pending.
   *   <LI><CODE>SERVICE_PAUSE_PENDING</CODE> - Service pause is pending.
   *   <LI><CODE>SERVICE_PAUSED</CODE> - Service is paused. 
   **/
  protected class State
  { public static final int SERVICE_STOPPED          = 0x00000001;
    public static final int SERVICE_START_PENDING    = 0x00000002;
    public static final int SERVICE_STOP_PENDING     = 0x00000003;
    public static final int SERVICE_RUNNING          = 0x00000004;
    public static final int SERVICE_CONTINUE_PENDING = 0x00000005;
    public static final int SERVICE_PAUSE_PENDING    = 0x00000006;
    public static final int SERVICE_PAUSED           = 0x00000007;
  } // class State
} // class Win32ServiceManager
