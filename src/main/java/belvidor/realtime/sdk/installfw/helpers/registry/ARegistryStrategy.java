/*
 * Declares the registry operations a platform strategy supplies: creating a key with its values,
 * deleting a key or one value, testing existence, and reading string, int, value and subkey data.
 */
package belvidor.realtime.sdk.installfw.helpers.registry;

import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;
import belvidor.realtime.sdk.util.win32.RegistryException;

/**
 * This is the base class for all registry strategies.
 * <br><br>
 */
public abstract class ARegistryStrategy
{
    public abstract void createRegistryKey(RegistryKey key) throws RegistryException;

    /**
     * In the Windows subclass this form removes the key and all its subkeys, while the
     * three-argument form removes one named value.
     */
    public abstract void deleteRegistryKey(String rootKey, String registryPath) throws RegistryException;

    public abstract void deleteRegistryKey(String rootKey, String registryPath, String keyName) throws RegistryException;

    public abstract boolean exists(String registryPath);

    public abstract String getValue(String registryPath, String defaultValue) throws RegistryException;

    public abstract int getIntValue(String registryPath) throws RegistryException;

    public abstract RegistryKey getValues(RegistryKey key) throws RegistryException;

    public abstract ArrayList getSubkeys(RegistryKey key) throws RegistryException;

}
