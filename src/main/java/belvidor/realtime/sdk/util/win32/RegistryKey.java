package belvidor.realtime.sdk.util.win32;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.DynamicLibrary;
import belvidor.realtime.sdk.util.XInvalidInput;

// ----------------------------------------------------------------------------------------
// Class RegistryKey
// -----------------
//
/**
 * Class which represents a key in the Windows Registry.
 * <P>
 * This class may only be used on the Windows platform.
 */
// ----------------------------------------------------------------------------------------

public class RegistryKey
{
  // --------------------------------------------------------------------------------
  // Encoding used to convert Java strings into the bytes handed to the native
  // registry routines: UTF-16LE without a Byte Order Mark.
  //
  private static final String REG_UNPACKED_ENCODING = "UnicodeLittleUnmarked";

  // --------------------------------------------------------------------------------
  // Encoding used to decode string values returned by the native registry routines.
  // Chosen in the static initialiser, depending on whether "UnicodeLittle" decodes
  // unmarked little-endian bytes correctly.
  //
  private static String REG_PACKED_ENCODING;

  // --------------------------------------------------------------------------------
  // Width of a char in bytes
  //
  private static final int CHAR_WIDTH = 2;

  // --------------------------------------------------------------------------------
  // Library providing the native registry routines.
  //
  private static DynamicLibrary post_reg_dll;

  // --------------------------------------------------------------------------------
  // These constants are used to identify root nodes.
  //
  public static final int CLASSES_ROOT      = 1;
  public static final int LOCALMACHINE_ROOT = 2;
  public static final int USER_ROOT         = 3;
  public static final int USERS_ROOT        = 4;

  // --------------------------------------------------------------------------------
  // Security access permissions.
  //
  public static final int KEYOPEN_READ      = 1;
  public static final int KEYOPEN_WRITE     = 2;
  public static final int KEYOPEN_ALL       = 3;
  public static final int KEYOPEN_CREATE    = 4;

  // --------------------------------------------------------------------------------
  // Handles used to access the root nodes.
  //
  private static final RegistryKey HKEY_CLASSES_ROOT;
  private static final RegistryKey HKEY_CURRENT_USER;
  private static final RegistryKey HKEY_LOCAL_MACHINE;
  private static final RegistryKey HKEY_USERS;

  // --------------------------------------------------------------------------------
  // State.
  //
  private int     access       = KEYOPEN_READ;
  private long    hkey_handle  = 0;
  private boolean key_open     = false;
  private String  path         = null;

  // --------------------------------------------------------------------------------
  // Value data types.
  //
  private static final int REG_SZ       = 1;
  private static final int REG_EXPAND_SZ= 2;
  private static final int REG_BINARY   = 3;
  private static final int REG_DWORD    = 4;
  private static final int REG_MULTI_SZ = 7;

  // --------------------------------------------------------------------------------
  // Static initialisation
  //
  static
  {
    // The native library is loaded only on Windows NT; elsewhere post_reg_dll stays null and no
    // native routine here can be used.
    if (Shell.getOSPlatform()==Shell.OSPlatform.WINDOWS_NT)
    {
      post_reg_dll = new DynamicLibrary ("post_reg");
    }
  
    // Determine REG_PACKED_ENCODING
    try 
    {
      // Probe bytes: three UTF-16LE characters with no Byte Order Mark. If "UnicodeLittle" decodes
      // them as expected it is used for reading, otherwise the unmarked variant is used.
      byte [] unicode_little_bytes = { 65, 0, 76, 0, 77, 0 };
      String unicode_little_str = new String (unicode_little_bytes, "UnicodeLittle");

      if ("ALM".equals (unicode_little_str))
      {
          REG_PACKED_ENCODING = "UnicodeLittle";        
      }
      else
      {
          REG_PACKED_ENCODING = "UnicodeLittleUnmarked";
      }
    }
    catch (UnsupportedEncodingException x)
    {
      // Without a usable decoding the class cannot read string values, so the process is
      // terminated rather than left half-initialised.
      EventRecorder.recordEvent (x);
      x.printStackTrace();
      System.exit (1);
    }
  
    // Instantiate handles to the root keys.
    HKEY_CLASSES_ROOT  = new RegistryKey (CLASSES_ROOT);
    HKEY_CURRENT_USER  = new RegistryKey (USER_ROOT);
    HKEY_LOCAL_MACHINE = new RegistryKey (LOCALMACHINE_ROOT);
    HKEY_USERS         = new RegistryKey (USERS_ROOT);
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Opens a key beneath a parent key.
   *
   * @param parent    The parent key.
   * @param subkey    The subkey.  Cannot be null.
   * @param access    The security access permissions.
   *
   * @throws NullPointerException
   * thrown if either parent is null or subkey is null
   * @throws RegistryException
   * thrown if access is not KEYOPEN_xxx
   * @throws RegistryException
   * thrown if parent key is not open
   */
  // ----------------------------------------------------------------------------------------
  public RegistryKey (RegistryKey parent, String subkey, int access) throws RegistryException
  {
    // Both null checks run before any native call, so no handle is opened for bad arguments.
    if (parent==null)
      throw (new NullPointerException ("null parent key"));
    if (subkey==null)
      throw (new NullPointerException ("null subkey"));
    // Only the four KEYOPEN_xxx values are accepted; KEYOPEN_CREATE goes through createKey, the
    // others through openKey.
    if ( ( access!=RegistryKey.KEYOPEN_ALL ) && ( access!=RegistryKey.KEYOPEN_CREATE ) && 
        ( access!=RegistryKey.KEYOPEN_READ ) && ( access!=RegistryKey.KEYOPEN_WRITE ) )
      throw (new RegistryException ("Invalid access privilege requested"));
    // A closed parent has a zero handle, so opening beneath it is refused up front.
    if (parent.key_open==false)
      throw (new RegistryException ("Parent key is not open"));

    if (access==RegistryKey.KEYOPEN_CREATE)
    {
      hkey_handle = createKey(parent.hkey_handle, subkey);
    }
    else
    {
      hkey_handle = openKey(parent.hkey_handle, subkey, access);
    }

    // The path is only used for messages and toString; it always ends in a backslash, e.g. "HKLM\"
    // + "Software" gives "HKLM\Software\".
    path        = parent.path + subkey + "\\";
    this.access = access;
    // key_open is set only after the native open succeeds; if openKey or createKey throws, the
    // object is never built.
    key_open    = true;
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Opens a key beneath a root key.
   *
   * @param root_id   An integer "CLASSES_ROOT", "LOCALMACHINE_ROOT", "USER_ROOT" or "USERS_ROOT".
   * @param subkey    The subkey.  Cannot be null.
   * @param access    The security access permissions.
   *
   * @throws NullPointerException
   * thrown if subkey is null
   * @throws RegistryException
   * thrown if access is not KEYOPEN_xxx
   */
   // ----------------------------------------------------------------------------------------
   public RegistryKey (int root_id, String subkey, int access) throws RegistryException
   {
      // getRootKey throws InternalError for an unknown root_id before any subkey check is made.
      this (getRootKey(root_id), subkey, access);
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Opens a read-only key beneath a root key.
   *
   * @param root_id   An integer "CLASSES_ROOT", "LOCALMACHINE_ROOT", "USER_ROOT" or "USERS_ROOT".
   * @param subkey    The subkey.  Cannot be null.
   *
   * @throws NullPointerException
   * thrown if subkey is null
   * @throws RegistryException
   * thrown if the key cannot be opened
   */
   // ----------------------------------------------------------------------------------------
   public RegistryKey (int root_id, String subkey) throws RegistryException
   {
      this (getRootKey(root_id), subkey, RegistryKey.KEYOPEN_READ);
   }

  // ----------------------------------------------------------------------------------------
  /**
   * Creates a root key.
   *
   * @param root_id     One of the xxx_ROOT constants.
   */
  // ----------------------------------------------------------------------------------------
  private RegistryKey (int root_id)
  {
    // The root handle comes back from native code; its low 32 bits must be one of four consecutive
    // values counted up from Integer.MIN_VALUE, or construction fails.
    this.hkey_handle = openBaseKey(root_id);
    this.key_open    = true;

    // The cast keeps only the low 32 bits of the handle for the switch.
    switch ((int)hkey_handle) {
    case Integer.MIN_VALUE+0:
      path = "HKCR\\";
      break;
    case Integer.MIN_VALUE+1:
      path = "HKCU\\";
      break;
    case Integer.MIN_VALUE+2:
      path = "HKLM\\";
      break;
    case Integer.MIN_VALUE+3:
      path = "HKUR\\";
      break;
    default:
      // A handle outside the four expected values means the native layer and this table disagree.
      throw new InternalError("Invalid root id");
    }
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Sets a key value to a string.
   *
   * @param value       Name of the value to set.
   * @param data        Its new data payload.
   *
   * @throws RegistryException
   * if the value cannot be set
   */
  // ----------------------------------------------------------------------------------------
  public void setValue (String value, String data) throws RegistryException
  {
    setValue (value, data, false);
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Sets a key value to a string payload.
   *
   * @param value           Name of the value to set.
   * @param data            Its new data payload.
   * @param expanded_string Boolean, true if data payload supports %PATH%-style expansions.
   *
   * @throws RegistryException
   * if the value cannot be set
   */
  // ----------------------------------------------------------------------------------------
  public void setValue (String value, String data, boolean expanded_string) 
  throws RegistryException
  {
    // The bytes are the same for both types; only the type tag tells the registry whether %NAME%
    // expansions apply.
    int type = expanded_string ? REG_EXPAND_SZ : REG_SZ;

    byte [] str_data = null;
    byte [] nt_str_data = null;

    try
    {
      // A null data argument throws NullPointerException here, before the native call.
      str_data = data.getBytes (REG_UNPACKED_ENCODING);
      // The buffer is two bytes longer than the encoded text so it ends with one UTF-16 NUL, e.g.
      // "AB" takes 4 bytes of text plus 2 bytes of terminator, 6 in all.
      nt_str_data = new byte [str_data.length + CHAR_WIDTH]; // + 2 bytes to account for extra NULL on end

      // Copy string data to 'nt_str_data, ie. the byte buffer with the extra NULL.
      System.arraycopy (str_data, 0, nt_str_data, 0, str_data.length);
      
      // Extra NULL bytes on end. 2 bytes.
      //
      nt_str_data[nt_str_data.length-CHAR_WIDTH+0] = 0;
      // New arrays are already zero-filled; these writes spell out the terminator.
      nt_str_data[nt_str_data.length-CHAR_WIDTH+1] = 0;
    }
    catch (UnsupportedEncodingException x)
    {
      throw new RuntimeException ("Could not unpack Unicode string", x);
    }

    // The native call receives the terminated buffer, not str_data.
    setBinaryValue (hkey_handle, value, type, nt_str_data);
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Sets a key value to a multi-string payload.
   *
   * @param value       Name of the value to set.
   * @param data        Its new data payload.
   *
   * @throws RegistryException
   * if the value cannot be set
   */
   // ----------------------------------------------------------------------------------------
   public void setValue (String value, String[] data) throws RegistryException
   {
      // The size starts at one CHAR_WIDTH for the final list terminator. For {"ab","c"}: 2 +
      // (2+1)*2 + (1+1)*2 = 12 bytes.
      int data_raw_len = CHAR_WIDTH;

      for (int i = 0; i < data.length; i++)
      {
        // length() counts UTF-16 units, which matches the UnicodeLittleUnmarked byte count of 2
        // per unit, so the copies below fit exactly.
        data_raw_len += (data [i].length() + 1) * CHAR_WIDTH;
      }

      // For each string,
      //  bytes for characters, plus
      //   CHAR_WIDTH bytes for its single (0) terminator,
      //  _plus_ one CHAR_WIDTH bytes to end the list with a double (00) terminator
      byte [] data_raw = new byte [data_raw_len];
      int idx = 0;

      // An empty array still gives a 2-byte value holding only the list terminator.
      for (int i = 0; i < data.length; i++)
      {
        byte [] str_data;
        
        try 
        {
          str_data = data [i].getBytes(REG_UNPACKED_ENCODING);
        }
        catch (UnsupportedEncodingException x)
        {
          throw new RuntimeException ("Could not unpack Unicode string", x);
        }

        System.arraycopy (str_data, 0, data_raw, idx, str_data.length);
        idx += str_data.length;

        // Add the string's NUL terminator.
        for (int j = 0; j < CHAR_WIDTH; j++)
        {
          data_raw[idx++] = 0;
        }
      }
     
      // Add the list's final NUL terminator.
      for (int j = 0; j < CHAR_WIDTH; j++)
      {
        data_raw[idx++] = 0;
      }
     
      setBinaryValue (hkey_handle, value, REG_MULTI_SZ, data_raw);
   }

  // ----------------------------------------------------------------------------------------
  /**
   * Sets a key value to an integer.
   *
   * @param value       Name of the value to set.
   * @param data        Its new data payload.
   *
   * @throws RegistryException
   * if the value cannot be set
   */
   // ----------------------------------------------------------------------------------------
   public void setValue (String value, int data) throws RegistryException
   {
      // The int is stored low byte first, as a little-endian DWORD; e.g. 0x01020304 becomes 04 03
      // 02 01.
      byte[] int_data = new byte [4];
      int_data[0] = (byte) ( data         & 0xFF);
      int_data[1] = (byte) ((data >>  8) & 0xFF);
      int_data[2] = (byte) ((data >> 16) & 0xFF);
      int_data[3] = (byte) ((data >> 24) & 0xFF);
      setBinaryValue (hkey_handle, value, REG_DWORD, int_data);
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Sets a key value to a block of raw binary data.
   *
   * @param value       Name of the value to set.
   * @param data        Its new data payload.
   *
   * @throws RegistryException
   * if the value cannot be set
   */
   // ----------------------------------------------------------------------------------------
   public void setValue (String value, byte[] data) throws RegistryException
   {
      setBinaryValue (hkey_handle, value, REG_BINARY, data);
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets the integer payload of a value.
   *
   * @param value       Name of the value to get.  Cannot be null.
   *
   * @return        The payload.
   *
   * @throws RegistryException
   * if key not found or key not open or value contains non-integer data
   */
   // ----------------------------------------------------------------------------------------
   public int getIntValue (String value) throws RegistryException
   {
      // A null result is reported as "Key not found" even though it is the value that is missing;
      // the message carries the key path.
      byte[] int_data = queryBinaryValue (hkey_handle, value);
      if (int_data==null)
        throw (new RegistryException ("Key not found: " + path));
      // Only exactly 4 bytes are read as an int; any other length counts as non-integer data.
      if (int_data.length != 4)
        throw (new RegistryException ("Non-integer value: " + path));
      // Reassembled little-endian; each byte is masked with 0xFF so that sign extension cannot
      // spread into the higher bytes.
      int val= ((int_data[3] & 0xFF) << 24) | ((int_data[2] & 0xFF) << 16) |
        ((int_data[1] & 0xFF) << 8)  | ((int_data[0] & 0xFF));
      return (val);
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets the integer payload of a value.
   *
   * @param value       Name of the value to get.  Cannot be null.
   * @param defval      Default value to return if value cannot be retrieved.
   *
   * @return        The payload, or defval.
   */
   // ----------------------------------------------------------------------------------------
   public int getIntValue (String value, int defval)
   {
      // Every RegistryException, including wrong length, gives defval; runtime exceptions still
      // propagate.
      try {return (getIntValue(value));}
      catch (RegistryException e) {return (defval);}
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets the string payload of a value.
   *
   * @param value       Name of the value to get.  Cannot be null.
   *
   * @return        The payload.
   *
   * @throws RegistryException
   * if key not found or key not open
   */
   // ----------------------------------------------------------------------------------------
   public String getStringValue (String value) throws RegistryException
   {
     // A null return is turned into "Key not found" below.
     byte [] string_data = queryBinaryValue (hkey_handle, value);

     if (string_data==null)
     {
       throw (new RegistryException ("Key not found: " + path));
     }

     String s = null;
     try 
     {
       // Chomp the (final) ending CHAR_WIDTH byte(s) and convert.
       s = new String(string_data, 0, string_data.length-CHAR_WIDTH, 
           REG_PACKED_ENCODING);
     }
     catch (UnsupportedEncodingException x)
     {
       throw new RuntimeException ("Could not pack Unicode string", x);
     }
     
     return (s);
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets the string payload of a value.
   *
   * @param value       Name of the value to get.  Cannot be null.
   * @param defval      Default value to return if value cannot be retrieved.
   *
   * @return        The payload, or defval.
   */
   // ----------------------------------------------------------------------------------------
   public String getStringValue (String value, String defval)
   {
      // Only RegistryException falls back to defval.
      try {return (getStringValue(value));}
      catch (RegistryException e) {return (defval);}
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets the multi-string payload of a value.
   *
   * @param value       Name of the value to get.  Cannot be null.
   *
   * @return        The payload.
   *
   * @throws RegistryException
   * if key not found or key not open
   */
   // ----------------------------------------------------------------------------------------
   public String[] getMultiStringValue (String value) throws RegistryException
   {
     byte [] string_data = queryBinaryValue (hkey_handle, value);

     if (string_data==null)
     {
       throw (new RegistryException ("Key not found: " + path));
     }

     // Count strings.
     int null_term_count = 0;
     // Counts aligned 2-byte NUL units; the data is stepped in whole characters so that a zero
     // high byte inside a character is not taken as a terminator.
     for (int i = 0; i < string_data.length; i += CHAR_WIDTH)
     {
       if (string_data[i] == 0) {
         int c = 1;
         for (int j = 1; j < CHAR_WIDTH; j++) {
           // string_data[i+j] reads past the end if the data has an odd length.
           if (string_data[i+j] == 0) c++;
         }
         if (c == CHAR_WIDTH) null_term_count++;
       }
     }

     // Extract strings.
     String[] list = new String [null_term_count - 1];
     int list_idx = 0;
     int prev_nt_idx = 0;
     int idx = 0;

     try 
     {
       // The loop stops once list is full, so the final list terminator is never turned into a
       // string.
       while (idx < string_data.length && list_idx < list.length)
       {
         if (string_data[idx] == 0) {
           int c = 1;
           for (int j = 1; j < CHAR_WIDTH; j++) {
             if (string_data[idx+j] == 0) c++;
           }
           if (c == CHAR_WIDTH) 
           {
             list[list_idx++] = 
                new String(string_data, prev_nt_idx, idx-prev_nt_idx, 
                          REG_PACKED_ENCODING);
             // The next string starts just after this terminator.
             prev_nt_idx = idx+CHAR_WIDTH;
           }
         }
         idx += CHAR_WIDTH;
       }
     }
     catch (UnsupportedEncodingException x)
     {
       throw new RuntimeException ("Could not pack Unicode string", x);
     }

     return (list);
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets the multi-string payload of a value.
   *
   * @param value       Name of the value to get.  Cannot be null.
   * @param defval      Default value to return if value cannot be retrieved.
   *
   * @return        The payload, or defval.
   */
   // ----------------------------------------------------------------------------------------
   public String[] getMultiStringValue (String value, String[] defval)
   {
      try {return (getMultiStringValue(value));}
      catch (RegistryException e) {return (defval);}
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets a block of raw binary payload.
   *
   * @param name        Name of the value to get.  Cannot be null.
   *
   * @return            The binary payload.
   *
   * @throws RegistryException
   * if the value cannot be queried
   */
   // ----------------------------------------------------------------------------------------
   public byte[] getBinaryValue (String name) throws RegistryException
   {
      // Returns null, not an exception, when the native call returns null.
      return (queryBinaryValue (hkey_handle, name));
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Gets a block of raw binary payload.
   *
   * @param name        Name of the value to get.  Cannot be null.
   * @param defval      Default value to return if value cannot be retrieved.
   *
   * @return        The binary payload, or defval.
   */
   // ----------------------------------------------------------------------------------------
   public byte[] getBinaryValue (String name, byte[] defval)
   {
      try {return (getBinaryValue(name));}
      catch (RegistryException e) {return (defval);}
   }

  // ----------------------------------------------------------------------------------------
  /**
   * Returns the subkeys of a given key.
   *
   * @return A list of strings.
   *
   * @throws RegistryException
   * if the subkeys cannot be listed
   */
  // ----------------------------------------------------------------------------------------
  public String[] subKeys () throws RegistryException
  {
    // The native call returns an untyped ArrayList expected to hold Strings; toArray fails if it
    // holds anything else.
    ArrayList sub_keys = getSubKeys (hkey_handle);

    return ( (String []) sub_keys.toArray (new String [sub_keys.size()]) );
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Returns the values contained within a given key.
   *
   * @return A list of value names and types.
   *
   * @throws RegistryException
   * if the values cannot be listed
   */
  // ----------------------------------------------------------------------------------------
  public Value [] values () throws RegistryException
  {
    // The native call is expected to fill the list with Value objects, built through the
    // package-private constructor.
    ArrayList values = getValues (hkey_handle);

    return ( (Value []) values.toArray (new Value [values.size()]) );
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Removes a subkey from a given key.
   *
   * @param subkey  Name of subkey to delete.
   *
   * @throws RegistryException
   * if the subkey cannot be deleted
   */
  // ----------------------------------------------------------------------------------------
  public void deleteSubKey (String subkey) throws RegistryException
  {
    deleteSubKey (hkey_handle, subkey);
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Deletes a value from a given key.
   *
   * @param value   Name of value to delete.
   *
   * @throws RegistryException
   * if the value cannot be deleted
   */
  // ----------------------------------------------------------------------------------------
  public void deleteValue (String value) throws RegistryException
  {
    deleteValue (hkey_handle, value);
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Flushes the key, if it is open.
   *
   * @throws RegistryException
   */
  // ----------------------------------------------------------------------------------------
  public synchronized void flush () throws RegistryException
  {
    // After close the handle is 0, so flushing is skipped instead of passing it to native code.
    if (key_open==true)
      flushKey (hkey_handle);
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Closes the key.
   */
  // ----------------------------------------------------------------------------------------
  public synchronized void close ()
  {
    // Closing twice is harmless: the second call returns here.
    if (key_open==false)
      return;

    // The flag is cleared before the native close, so a failure there cannot lead to a second
    // close of the same handle.
    key_open = false;
    closeKey (hkey_handle);
    hkey_handle = 0;
  }

  // ----------------------------------------------------------------------------------------
  protected void finalize ()
  {
    // Root keys are held in static fields, so they are never finalised and stay open for the life
    // of the class.
    close ();
  }

  public String toString()
  {
      return (( "[RegistryKey: " + path + "]" ) );
  }

  // ----------------------------------------------------------------------------------------
  /**
   * Returns reference to a root key.
   *
   * @param id      One of "CLASSES_ROOT", "LOCALMACHINE_ROOT", "USER_ROOT" or "USERS_ROOT".
   */
  // ----------------------------------------------------------------------------------------
  public static RegistryKey getRootKey (int id)
  {
    RegistryKey rk;
    // The returned root keys are shared; closing one closes it for every user in the process.
    switch (id) {
    case CLASSES_ROOT:
      rk = HKEY_CLASSES_ROOT;
      break;
    case LOCALMACHINE_ROOT:
      rk = HKEY_LOCAL_MACHINE;
      break;
    case USER_ROOT:
      rk = HKEY_CURRENT_USER;
      break;
    case USERS_ROOT:
      rk = HKEY_USERS;
      break;
    default:
      // An unknown id throws InternalError, an Error, rather than RegistryException.
      throw new InternalError ();
    }
    return (rk);
  }

   // ----------------------------------------------------------------------------------------
   /**
   * Expands the environment variables in a string.
   *
   * @param value      String to expand.
   *
   * @return       The expanded string.
   */
   // ----------------------------------------------------------------------------------------
   public static String expandEnvironmentStrings (String value)
   {
      return (expandEnvStrs (value));
   }


   // ----------------------------------------------------------------------------------------
   /**
   * Notify Windows that the environment variables have been changed.
   */
   // ----------------------------------------------------------------------------------------
   public static void notifyEnvironmentChanged()
   {
      notifyEnvChanged();
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Installs a perfmon counter library from an ini file.
   *
   * @param ini_filename Name of the ini file.
   * @param hide_output Whether output should be hidden.
   *
   * @throws RegistryException if the counters cannot be loaded.
   */
   // ----------------------------------------------------------------------------------------
   public static void loadPerfmonCounters (String ini_filename, boolean hide_output) 
   throws RegistryException
   {
      // XInvalidInput is thrown here, so callers see it in place of a RegistryException.
      if ((ini_filename==null) || (ini_filename.equals("")))
         throw (new XInvalidInput ("Parameter ini_filename may not be null or an empty string."));

      // The name is trimmed, quoted and placed after a leading "xx" token, which fills the
      // program-name slot of the argument line the native routine parses.
      loadPerfCounters ( "xx \"" + ini_filename.trim()  + "\"", hide_output );
   }

   // ----------------------------------------------------------------------------------------
   /**
   * Uninstalls a perfmon counter library.
   *
   * @param app_name Name of the application whose counter library is to be removed.
   * @param hide_output Whether output should be hidden.
   *
   * @throws RegistryException if the counters cannot be unloaded.
   */
   // ----------------------------------------------------------------------------------------
   public static void unloadPerfmonCounters (String app_name, boolean hide_output)  
   throws RegistryException
   {
      if ((app_name==null) || (app_name.equals("")))
         throw (new XInvalidInput ("Parameter app_name may not be null or an empty string."));

      // Same argument layout as loadPerfmonCounters.
      unloadPerfCounters ( "xx \"" + app_name.trim() + "\"", hide_output);
   }

   // ----------------------------------------------------------------------------------------
   // Native methods.
   // ----------------------------------------------------------------------------------------

   private static native int loadPerfCounters (String args, boolean hide_output) throws RegistryException;
   private static native int unloadPerfCounters (String args, boolean hide_output) throws RegistryException;
   /**
    * Takes the public xxx_ROOT id widened to long, not a Windows handle.
    */
   private native long openBaseKey (long root_id);
   private native long openKey (long parent_handle, String subkey, int access_flags) 
   throws RegistryException;
   private native long createKey (long parent_handle, String subkey) 
   throws RegistryException;
   private native ArrayList /*<String>*/ getSubKeys (long key_handle) throws RegistryException;
   private native ArrayList /*<Value>*/ getValues (long key_handle) throws RegistryException;
   private native byte [] queryBinaryValue (long key_handle, String value) 
   throws RegistryException;
   private native void setBinaryValue (long key_handle, String name, int type, byte [] data) 
   throws RegistryException;
   private native void deleteSubKey (long key_handle, String subkey) throws RegistryException;
   private native void deleteValue (long key_handle, String value) throws RegistryException;
   private native void flushKey (long key_handle);
   private native void closeKey (long key_handle);
   private static native String expandEnvStrs (String value);
   private static native void notifyEnvChanged ();

   // ----------------------------------------------------------------------------------------
   /**
   * Struct to hold a value's name and data type.
   */
   // ----------------------------------------------------------------------------------------
   public static class Value
   {
      /* Value data types. */
      public static final int REG_SZ        = 1;
      public static final int REG_EXPAND_SZ = 2;
      public static final int REG_BINARY    = 3;
      public static final int REG_DWORD     = 4;
      public static final int REG_MULTI_SZ  = 7;

      /**
       * Name of the value.
       */
      private final String name;

      /**
       * Value's data type.
       */
      private final int    type;

      /**
       * Package-private: only code in this package, such as the native getValues, creates Values.
       */
      Value (String name, int type)
      {
         this.name = name;
         this.type = type;
      }

      public String getName()
      {
         return (name);
      }

      public int getType()
      {
         return (type);
      }

      public String getTypeString()
      {
        switch (this.type)
        {
          case REG_SZ:        return ("REG_SZ");
          case REG_EXPAND_SZ: return ("REG_EXPAND_SZ");
          case REG_BINARY:    return ("REG_BINARY");
          case REG_DWORD:     return ("REG_DWORD");
          case REG_MULTI_SZ:  return ("REG_MULTI_SZ");
          // Types not listed above give an empty string, not an exception.
          default  :          return ("");
        }
      }

   }
}
