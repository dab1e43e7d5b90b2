package belvidor.realtime.sdk.installfw.helpers.registry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;
import belvidor.realtime.sdk.util.win32.RegistryException;

/**
 * This class encapsulates the code required to manipulate the Windows
 * registry.
 * <br><br>
 */
public class WindowsRegistryStrategy extends ARegistryStrategy
{
    /**
     * Creates the given registry key.
     *
     * @param registryKey the RegistryKey object representing the
     * registry key to be created.
     *
     * @exception RegistryException Thrown if the code was unable to create
     * the registry key.
     */
    public void createRegistryKey(RegistryKey registryKey) throws RegistryException
    {
        // openRegistry creates the key if it cannot be opened, so this method works both for new
        // keys and for keys that already exist.
        belvidor.realtime.sdk.util.win32.RegistryKey keyBuilder = openRegistry(registryKey.getRoot(), registryKey.getKey());

        // Get any current values
        Hashtable currentValues = getExistingValues(keyBuilder);

        List defaults = registryKey.getValues();

        String _data, _valueName;

        for (int i = 0; i < defaults.size(); i++)
        {
            RegistryKey.Value theDefault = (RegistryKey.Value) defaults.get(i);

            _valueName = theDefault.getName();
            _data = theDefault.getData();

            // If this is a brand new value, then insert it, or else update it is if it had "overwrite" set to true
            if ((currentValues.get(_valueName) == null) || new Boolean(theDefault.getOverwrite()))
            {
                if (theDefault.getType().equalsIgnoreCase("REG_BINARY"))
                {
                    // Binary data is stored as the bytes of the string in the platform default
                    // charset, so non-ASCII text depends on that charset.
                    byte[] byteArrayValue = _data.getBytes();
                    keyBuilder.setValue(_valueName, byteArrayValue);
                } else
                if (theDefault.getType().equalsIgnoreCase("REG_DWORD"))
                {
                    // This throws NumberFormatException for non-numeric data, so the key may be
                    // left with only some of its values written.
                    int intValue = Integer.parseInt(_data);
                    keyBuilder.setValue(_valueName, intValue);
                } else
                if (theDefault.getType().equalsIgnoreCase("REG_EXPAND_SZ"))
                {
                    String stringValue = _data;
                    keyBuilder.setValue(_valueName, stringValue, true);
                } else
                if (theDefault.getType().equalsIgnoreCase("REG_MULTI_SZ"))
                {
                    // The PATH_SEP separator splits the string into the entries of the
                    // multi-string value. An empty string gives a single empty entry.
                    String[] stringArrayValue = _data.split(PlatformHelper.PATH_SEP);
                    keyBuilder.setValue(_valueName, stringArrayValue);
                } else
                if (theDefault.getType().equalsIgnoreCase("REG_SZ"))
                {
                    String stringValue = _data;
                    keyBuilder.setValue(_valueName, stringValue);
                }
            }
        }

        // Finally, tidy up
        keyBuilder.close();
    }

    /**
     * Deletes the given registry key, including all of its subkeys.
     * <br><br>
     * <b>Note:</b> root keys cannot be deleted.
     * @param rootKey the root registry key to delete in.
     * @param registryPath the registry path in the root key to delete.
     *
     * @exception RegistryException Thrown if an error occurred when
     * attempting to delete the registry key.
     */
    public void deleteRegistryKey(String rootKey, String registryPath) throws RegistryException
    {
        // Open the key
        belvidor.realtime.sdk.util.win32.RegistryKey registryKey = openRegistry(rootKey, registryPath);

        // Delete any subkeys first
        String[] subKeys = registryKey.subKeys();

        // Children are removed depth-first before the key itself, because deleteSubKey is only
        // given the leaf name.
        if (subKeys.length > 0)
        {
            for (int i = 0; i < subKeys.length; i++)
            {
                deleteRegistryKey(rootKey, registryPath + "\\" + subKeys[i]);
            }
        }

        // Destroy the registry object
        registryKey.close();

        // The path must contain at least one backslash, or lastIndexOf returns -1 and substring
        // throws. For "SOFTWARE\A\B" this gives base "SOFTWARE\A" and deletable "B".
        String base = registryPath.substring(0, registryPath.lastIndexOf('\\')); // i.e. SOFTWARE
        String deletable = registryPath.substring(registryPath.lastIndexOf('\\')+1);

        // If the parent does not exist, openRegistry creates it before the delete is attempted.
        registryKey = openRegistry(rootKey, base);

        // Delete the key
        registryKey.deleteSubKey(deletable);
        registryKey.close();
    }

    /**
     * Deletes a value from the given registry key.
     *
     * @param rootKey the root key in which the registry path lives.
     * @param registryPath the registry path that lives under the root key.
     * @param deletableKey the key/value to delete.
     *
     * @exception RegistryException Thrown if an error occurred while
     * trying to delete the registry key.
     */
    public void deleteRegistryKey(String rootKey, String registryPath, String deletableKey) throws RegistryException
    {
        // openRegistry creates the key if it is missing, so deleting a value from a key that does
        // not exist leaves an empty key behind.
        belvidor.realtime.sdk.util.win32.RegistryKey registryKey = openRegistry(rootKey, registryPath);

        // Delete the value
        registryKey.deleteValue(deletableKey);

        // Destroy the registry object
        registryKey.close();
    }

    /**
     * Checks to see if the given key exists in the registry.
     *
     * @param registryKeyPath the registry path to check for.
     *
     * @return true if the key was found, false otherwise.
     */
    public boolean exists(String registryKeyPath)
    {
        // Using 1st argument to get path
        RegistryPath registryPath = new RegistryPath(registryKeyPath);

        // The first attempt treats the last path segment as a value name. For "HKLM\SOFTWARE\A\B",
        // it reads value B under SOFTWARE\A.
        try
        {
            belvidor.realtime.sdk.util.win32.RegistryKey registryKey = new belvidor.realtime.sdk.util.win32.RegistryKey(registryPath.getBaseKey(), registryPath.getSubKey(), 1);
            registryKey.getStringValue(registryPath.getValue());
            registryKey.close();

            return true;

        } catch (RegistryException re)
        {
            // Try getting it expecting the full path was in the subkey
            try
            {
                // The fallback treats the whole path as a key. It returns true when SOFTWARE\A\B
                // opens as a key, even if no value of that name exists.
                belvidor.realtime.sdk.util.win32.RegistryKey registryKey = new belvidor.realtime.sdk.util.win32.RegistryKey(registryPath.getBaseKey(), registryPath.getFullSubKey(), 1);
                registryKey.close();

                return true;

            } catch (RegistryException re2)
            {
                // An unknown root name makes getBaseKey throw InstallException, which is not
                // caught here and is therefore not turned into false.
                return false;
            }
        }
    }

    /**
     * Retrieves string representation of the given registry key. If
     * the registry key cannot be read, the default value is returned.
     *
     * @param registryKeyPath the registry path to check for.
     * @param defaultValue the default value to return if the registry key
     * is not found.
     *
     * @exception RegistryException Thrown if an error occurred while
     * trying to retrieve the registry value.
     *
     * @return the registry key if found, or defaultValue if not found.
     */
    public String getValue(String registryKeyPath, String defaultValue) throws RegistryException
    {
        // Using 1st argument to get path
        RegistryPath registryPath = new RegistryPath(registryKeyPath);

        String value = null;

        try
        {
            // The last path segment is the value name, and the segments between the root and that
            // name form the subkey.
            belvidor.realtime.sdk.util.win32.RegistryKey registryKey = new belvidor.realtime.sdk.util.win32.RegistryKey(registryPath.getBaseKey(), registryPath.getSubKey(), 1);
            value = registryKey.getStringValue(registryPath.getValue(), defaultValue);
            registryKey.close();

        } catch (RegistryException re)
        {
            // Any failure to open the key or read the value returns the default instead of
            // throwing.
            value = defaultValue;
        }

        return value;
    }

    /**
     * Retrieves int representation of the given registry key.
     *
     * @param registryKeyPath the registry path to check for.
     *
     * @exception RegistryException Thrown if an error occurred while
     * trying to retrieve the registry value or if the registry value
     * was not of type REG_DWORD.
     *
     * @return value of registry key as an int.
     */
    public int getIntValue(String registryKeyPath) throws RegistryException
    {
        // Using 1st argument to get path
        RegistryPath registryPath = new RegistryPath(registryKeyPath);

        int value = 0;
        belvidor.realtime.sdk.util.win32.RegistryKey registryKey = null;

        // Nothing is caught here, so a missing key or value propagates as RegistryException, and
        // the key is not closed on failure.
        registryKey = new belvidor.realtime.sdk.util.win32.RegistryKey(registryPath.getBaseKey(), registryPath.getSubKey(), 1);
        value = registryKey.getIntValue(registryPath.getValue());
        registryKey.close();

        return value;
    }

    /**
     * Retrieves values of a registry key.
     *
     * @param registryKey the registry path to check for.
     *
     * @return the given registry key with the retrieved values added.
     *
     * @exception RegistryException Thrown if an error occurs when attempting
     * to retrieve the given registry key.
     */
    public RegistryKey getValues(RegistryKey registryKey) throws RegistryException
    {
        belvidor.realtime.sdk.util.win32.RegistryKey keyBuilder = openRegistry(registryKey.getRoot(), registryKey.getKey());

        // Get any current values
        belvidor.realtime.sdk.util.win32.RegistryKey.Value[] existingValuesArray = keyBuilder.values();

        for (int i = 0; i < existingValuesArray.length; i++)
        {
            RegistryKey.Value value = new RegistryKey.Value();

            String valueName = existingValuesArray[i].getName();
            int valueType = existingValuesArray[i].getType();

            value.setName(valueName);

            // These are the standard Windows registry type codes. Values of any other type are
            // still added, but with no type or data set.
            switch (valueType)
            {
                case 1 : {
                    value.setType("REG_SZ");
                    value.setData(new String(keyBuilder.getStringValue(valueName)));
                } break;

                case 2 : {
                    value.setType("REG_EXPAND_SZ");
                    value.setData(new String(keyBuilder.getStringValue(valueName)));
                } break;

                case 3 : {
                    value.setType("REG_BINARY");
                    // The binary bytes are decoded with the default charset, which mirrors how
                    // createRegistryKey encodes REG_BINARY.
                    value.setData(new String(keyBuilder.getBinaryValue(valueName)));
                } break;

                case 4 : {
                    value.setType("REG_DWORD");
                    value.setData(String.valueOf(keyBuilder.getIntValue(valueName)));
                } break;

                case 7 : {
                    value.setType("REG_MULTI_SZ");
                    value.setData(new String(keyBuilder.getStringValue(valueName)));
                } break;
            }

            // Values are appended to the caller's object, which is also returned. Calling this
            // twice adds the same values twice.
            registryKey.addValue(value);
        }

        keyBuilder.close();

        return registryKey;
    }

    /**
     * Retrieves subkeys of a registry key
     *
     * @param registryKey the registry path to check for.
     *
     * @return the subkeys as in an array list
     *
     * @exception RegistryException Thrown if an error occurs when attempting
     * to retrieve the subkeys of the given registry key.
     */
    public ArrayList getSubkeys(RegistryKey registryKey) throws RegistryException
    {
        belvidor.realtime.sdk.util.win32.RegistryKey keyBuilder = openRegistry(registryKey.getRoot(), registryKey.getKey());

        // Get any subkeys
        ArrayList<String> resultList = new ArrayList<String>();
        // subKeys() returns an array, which is copied into a mutable list of names.
        resultList.addAll(Arrays.asList(keyBuilder.subKeys()));

        keyBuilder.close();

        return resultList;
    }

    //
    //    Protected methods.
    //

    /*
     * Retrieves all the values for a registry key.
     *
     * @param keyBuilder An object representing the registry path
     * to retrieve the values for.
     * @return Hashtable to which the retrieved values will be added.
     * @exception RegistryException if the keyBuilder param fails to
     * properly access values.
     */
    protected Hashtable getExistingValues(belvidor.realtime.sdk.util.win32.RegistryKey keyBuilder) throws RegistryException
    {
        // Get any current values
        belvidor.realtime.sdk.util.win32.RegistryKey.Value[] existingValuesArray = keyBuilder.values();

        // Only membership matters here, so each value name is mapped to itself.
        Hashtable currentValues = new Hashtable();

        for (int i = 0; i < existingValuesArray.length; i++)
        {
            String valueName = existingValuesArray[i].getName();
            currentValues.put(valueName, valueName);
        }

        return currentValues;
    }

    /*
     * Opens a Windows registry key, creating it if it cannot be opened.
     *
     * @param root A String representing the root registry path
     * to open.
     * @param key A String representing the full registry path
     * below the root.
     * @return An object representing the initialized registry path.
     * @exception RegistryException if there are any problems in the
     * execution of the retrieve/create step of the code.
     */
    protected belvidor.realtime.sdk.util.win32.RegistryKey openRegistry(String root, String key) throws RegistryException
    {
        // The integer passed as the third RegistryKey argument selects the mode. Mode 3 is used to
        // open the key, and mode 4 is used to create it when the open fails.
        int rootKeyType = RegistryKey.RootKeyType.getRootKey(root);

        belvidor.realtime.sdk.util.win32.RegistryKey keyBuilder = null;
        try
        {
            keyBuilder = new belvidor.realtime.sdk.util.win32.RegistryKey(rootKeyType, key, 3);

        } catch (RegistryException re)
        {
            // Create the key, then reopen it
            keyBuilder = new belvidor.realtime.sdk.util.win32.RegistryKey(rootKeyType, key, 4);
            // The handle used to create the key is closed and the key is reopened in mode 3, so
            // callers always receive a key opened the same way.
            keyBuilder.close();

            keyBuilder = new belvidor.realtime.sdk.util.win32.RegistryKey(rootKeyType, key, 3);
        }

        return keyBuilder;
    }

    /**
     * An inner class that represents a registry path.
     */
    protected class RegistryPath
    {
        private String registryPath = null;

        /**
         * Creates a new RegistryPath object.
         *
         * @param registryPath the path representing
         * the registry key.
         */
        public RegistryPath(String registryPath)
        {
            this.registryPath = registryPath;
        }

        /**
         * Retrieves the base key of this registry path.
         *
         * @return The base key of the registry path.
         *
         * @exception InstallException The base key is invalid.
         */
        public belvidor.realtime.sdk.util.win32.RegistryKey getBaseKey()
        {
            // The first backslash separates the root name. A path with no backslash makes
            // substring throw StringIndexOutOfBoundsException.
            String baseKeyName = registryPath.substring(0, registryPath.indexOf('\\'));

            if (baseKeyName.equalsIgnoreCase("HKCR") || baseKeyName.equalsIgnoreCase("HKEY_CLASSES_ROOT"))
            {
                return belvidor.realtime.sdk.util.win32.RegistryKey.getRootKey(1);
            } else
            if (baseKeyName.equalsIgnoreCase("HKCU") || baseKeyName.equalsIgnoreCase("HKEY_CURRENT_USER"))
            {
                return belvidor.realtime.sdk.util.win32.RegistryKey.getRootKey(3);
            } else
            if (baseKeyName.equalsIgnoreCase("HKLM") || baseKeyName.equalsIgnoreCase("HKEY_LOCAL_MACHINE"))
            {
                return belvidor.realtime.sdk.util.win32.RegistryKey.getRootKey(2);
            } else
            if (baseKeyName.equalsIgnoreCase("HKUR") || baseKeyName.equalsIgnoreCase("HKEY_USERS_ROOT"))
            {
                return belvidor.realtime.sdk.util.win32.RegistryKey.getRootKey(4);
            }

            // Both short and full root names are accepted without regard to case. Any other name
            // is rejected here.
            throw new InstallException("Invalid base registry key name \"" + baseKeyName + "\"", 1);
        }

        /**
         * Retrieves the full subkey name from the registry path.
         *
         * @return String containing the full registry subkey name.
         */
        public String getFullSubKey()
        {
            return registryPath.substring(registryPath.indexOf('\\') + 1);
        }

        /**
         * Retrieves the subkey string from within the full registry-subkey name.
         *
         * @return String containing the subkey.
         */
        public String getSubKey()
        {
            // Between the first and last backslash. For "HKLM\SOFTWARE\A\B" this is "SOFTWARE\A".
            // With only one backslash the end index is before the start, and substring throws.
            return registryPath.substring(registryPath.indexOf('\\') + 1, registryPath.lastIndexOf('\\'));
        }

        /**
         * Retrieves the value string from within the full registry-subkey name.
         *
         * @return String containing the value.
         */
        public String getValue()
        {
            // Everything after the last backslash is treated as the value name.
            return registryPath.substring(registryPath.lastIndexOf('\\') + 1);
        }
    }


}
