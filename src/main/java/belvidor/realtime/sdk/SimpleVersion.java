package belvidor.realtime.sdk;

/**
 * A component version that is kept as the string it was given, e.g. "v17.0.2" for the JVM or the
 * version of a JDBC driver or JCE provider, which follow no Belvidor numbering. Callers put the
 * "v" in front themselves, so that it shows like the other versions in the global version string.
 */
public class SimpleVersion extends AVersion
{
	/**
	 * Never null: a null version string is kept as an empty one.
	 */
	private String version = null;

	public SimpleVersion(String version_string)
	{
		this.version = (version_string == null) ? "" : version_string;
	}

	/**
	 * @return the version string as given, or an empty string if none was given.
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Shows exactly the string that was given, with no "v" added here, or an empty string when
	 * none was given.
	 */
	public String toString()
	{
		return version;
	}
}
