package belvidor.realtime.sdk.installfw.helpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton helper holding process related state such as the environment map.
 */
public class ProcessHelper
{
	// class member declarations
	private static ProcessHelper process_helper = null;

	// instance member declarations
	private IPlatformHandler platform_handler = null;
	private Map environment = null;

	protected ProcessHelper()
	{
	}

	/**
	 * Lazily creates the single shared instance on first use; the check and assignment are not
	 * synchronized, so two threads racing here can each build their own instance.
	 */
	public static ProcessHelper getInstance()
	{
		if (process_helper == null)
		{
			process_helper = new ProcessHelper();
		}
		return process_helper;
	}

	/**
	 * Returns the environment map held by this helper.
	 * @return The environment map, or null if none has been set.
	 */
	public Map getEnvironment()
	{
		// Returns the stored map itself, so callers see and share later changes to it; null until
		// something assigns the field.
		if (environment != null)
		{
			return environment;
		}
		return null;
	}

	private class WindowsPlatformHandler implements IPlatformHandler
	{
		public Map getEnvironment()
		{
			Map environment = new HashMap();
			return environment;
		}
	}

	private interface IPlatformHandler
	{
		public Map getEnvironment();
	}
}
