package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;

/**
 * A named instance of a performance object, giving access to its counters.
 */
public class PerfInstance
{
	private static final String DEFAULT_TOTAL_INSTANCE_NAME = "_Total";
	private static String total_instance_name = null;

	private String name;
	private InstanceDefn instance_defn;
	private ObjectDefn object_defn;
	private boolean invalid;

	PerfInstance(String name, ObjectDefn object_defn) throws OutOfMapSpaceException
	{
		this.name = name;
		this.object_defn = object_defn;
		this.invalid = false;

		// Creates the instance defn object in the map
		instance_defn = new InstanceDefn(name, object_defn);
	}

	PerfInstance(ObjectDefn object_defn)
	{
		this.object_defn = object_defn;
		this.invalid = false;

		// The total instance takes its name from the instance definition rather than from a
		// caller.
		instance_defn = new InstanceDefn(object_defn);
		name = instance_defn.getName();
	}

	public String getName()
	{
		return name;
	}

	public synchronized void close()
	{
		// Instance removal comes first, so a second close returns from destroyInstance early and
		// then invalidates the counters again.
		object_defn.destroyInstance(this);
		instance_defn.invalidateCounters();
	}

	public synchronized PerfCounter getCounter(ObjectID counter_id)
	{

		// invalid is never set in this class, so this check does not stop a closed instance;
		// counters return 0 through their own checks instead.
		if (invalid)
			throw new RuntimeException("Instance has been closed");

		// Only ids created through getCounterDefn pass this check; base counter ids do not.
		if (!object_defn.isCounterOwner(counter_id))
			throw new RuntimeException("Counter " + counter_id + " is not defined under object " + object_defn.getID());

		return instance_defn.getCounter(counter_id);
	}

	/**
	 * Returns the name of the instance to use for totaling Instance object
	 * totals.  Defaults to '_Total' unless you are running on NT, in which
	 * case it checks the registry to determine what key the operating system
	 * uses.
	 */
	public static String getTotalInstanceName()
	{
		if (Shell.getOSPlatform() == Shell.OSPlatform.WINDOWS_NT)
		{
			// The registry is read once, and the value is cached for the rest of the process; it
			// is not synchronized.
			if (total_instance_name == null)
			{
				RegistryKey key = null;

				try
				{
					// Root key 2, access mode 1
					key = new RegistryKey(2,
										  "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Perflib",
										  1);
					// Falls back to "_Total" if the value is missing or the key cannot be read.
					total_instance_name = key.getStringValue("TotalInstanceName", DEFAULT_TOTAL_INSTANCE_NAME);
				}
				catch (RegistryException e)
				{
					total_instance_name = DEFAULT_TOTAL_INSTANCE_NAME;
				}
				finally
				{
					if (key != null)
						key.close();
				}
			}
		}
		else
		{
			// On other platforms, this is set again on every call and always gives "_Total".
			total_instance_name = DEFAULT_TOTAL_INSTANCE_NAME;
		}

		return total_instance_name;
	}

	InstanceDefn getInstanceDefn() { return instance_defn; }
}
