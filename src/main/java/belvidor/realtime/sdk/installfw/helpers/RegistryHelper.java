package belvidor.realtime.sdk.installfw.helpers;

import java.util.ArrayList;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.registry.ARegistryStrategy;
import belvidor.realtime.sdk.installfw.helpers.registry.WindowsRegistryStrategy;
import belvidor.realtime.sdk.installfw.typedefs.RegistryKey;
import belvidor.realtime.sdk.util.win32.RegistryException;

/**
 * All operations delegate to a platform-specific strategy; only the Windows family is supported,
 * and other platforms throw InstallException.
 */
public class RegistryHelper
{
	// class member declarations
	private static RegistryHelper registry_helper = null;

	public static RegistryHelper getInstance()
	{
		if (registry_helper == null)
		{
			registry_helper = new RegistryHelper();
		}

		return registry_helper;
	}

	public void createRegistryKey(RegistryKey registry_key) throws RegistryException
	{
		// use the registry strategy
		this.getRegistryStrategy().createRegistryKey(registry_key);
	}

	public void deleteRegistryKey(String root, String key) throws RegistryException
	{
		// use the registry strategy
		this.getRegistryStrategy().deleteRegistryKey(root, key);
	}

	/**
	 * A null value name means the whole key is deleted rather than a single value.
	 */
	public void deleteRegistryKey(String root, String key, String value) throws RegistryException
	{
		// use the registry strategy
		if(value != null)
		{
			this.getRegistryStrategy().deleteRegistryKey(root, key, value);
		}
		else
		{
			this.deleteRegistryKey(root, key);
		}
	}

	/**
	 * Returns <code>boolean</code> which specifies whether
	 * the specified <code>path<code> exists.
	 *
	 * @param path path of the key to check
	 * (must be in format <code>ROOT/SUBKEY/SUBKEY/.../</code>)
	 *
	 */
	public boolean exists(String path)
	{
		// use the registry strategy
		return this.getRegistryStrategy().exists(path);
	}

	/**
	 * Returns <code>String</code> which specifies the value
	 * at the specified <code>path<code>. The last element should
	 * indicate the value to retrieve (e.g. <code>ROOT/SUBKEY/VALUE</code>)
	 *
	 * @param path path of the value to retrieve
	 *
	 */
	public String getValue(String path) throws RegistryException
	{
		return this.getValue(path,null);
	}

	/**
	 * Returns <code>String</code> which specifies the value
	 * at the specified <code>path<code>. The last element should
	 * indicate the value to retrieve (e.g. <code>ROOT/SUBKEY/VALUE</code>)
	 *
	 * @param path path of the value to retrieve
	 * @param default_value indicates the default value to use in the case where the
	 *	key is not found.
	 */
	public String getValue(String path,String default_value) throws RegistryException
	{
		return this.getRegistryStrategy().getValue(path,default_value);
	}

	/**
	 * Returns <code>int</code> which specifies the value
	 * at the specified <code>path<code>. The last element should
	 * indicate the value to retrieve (e.g. <code>ROOT/SUBKEY/VALUE</code>)
	 *
	 * @param path path of the value to retrieve
	 *
	 */
	public int getIntValue(String path) throws RegistryException
	{
		return this.getRegistryStrategy().getIntValue(path);
	}

	/**
	 * Returns <code>RegistryKey</code> which encapsulates the specified
	 * <code>RegistryKey<code>, with details such as all values and their
	 * data for that key.
	 *
	 * @param registry_key <code>RegistryKey<code> representing registry key to retreive details for
	 *
	 */
	public RegistryKey getValues(RegistryKey registry_key) throws RegistryException
	{
		// use the registry strategy
		return this.getRegistryStrategy().getValues(registry_key);
	}

	/**
	 * Returns <code>ArrayList</code> containing all sub-keys
	 * present under the specified <code>RegistryKey<code>
	 *
	 * @param registry_key <code>RegistryKey<code> representing registry key to retreive subkeys for
	 *
	 */
	public ArrayList getSubkeys(RegistryKey registry_key) throws RegistryException
	{
		// use the registry strategy
		return this.getRegistryStrategy().getSubkeys(registry_key);
	}

	/**
	 * A fresh strategy object is built on every call; nothing is cached between operations.
	 */
	protected ARegistryStrategy getRegistryStrategy()
	{
		if (PlatformHelper.getInstance().isFamily("windows"))
		{
			return new WindowsRegistryStrategy();
		}
		else
		{
			throw new InstallException("No registy strategy available for the current operating system.", 1);
		}
	}
}
