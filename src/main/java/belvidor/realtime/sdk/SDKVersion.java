package belvidor.realtime.sdk;

import belvidor.realtime.Version;
import belvidor.realtime.sdk.maintenance.PatchVersion;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * It is used to hold version information relating to Belvidor
 * Realtime products.
 * */
public class SDKVersion extends AVersion
{
	/**
	 * Registration key for the SDK version and its patch entry.
	 */
	protected static final String SDK_COMPONENT_NAME = "Realtime Framework SDK";

	protected String major_version 		= null;
	protected String minor_version 		= null;
	protected String service_pack_number 	= null;
	protected String build_number 		= null;

	static
	{
  		try
  		{
  			// Failing to parse the built-in version string aborts class loading with a software
  			// failure.
  			SDKVersion sdk_version = new SDKVersion(Version.version);
  			sdk_version.register(SDK_COMPONENT_NAME);
  			PatchVersion patches = new PatchVersion("belvidor.realtime.sdk.");
  			// Patch version registers under the same SDK name and so replaces the SDK entry in the
  			// registry.
  			patches.register(SDK_COMPONENT_NAME);
  		}
  		catch(Throwable e)
  		{
			throw new XSoftwareFailure("SDK version string could not be parsed: "+Version.version, e);
  		}
  	}

	/*
      Not meant to be instantiated without a version string.
      Use the static getInstance() method.
     */
     private SDKVersion()
     {

     }

     public static SDKVersion getInstance()
     {
     	return (SDKVersion)getComponentVersion(SDK_COMPONENT_NAME);
     }
	/**
	 * Constructs a SDKVersion object based on the specified version string
	 * (usually the value of <code>belvidor.realtime.Version.version</code>).
	 * */
	public SDKVersion(String version_string) throws NumberFormatException
	{
		try
		{
	        	if (!version_string.startsWith("v"))
	        		throw new NumberFormatException();

	        	int sp_idx = version_string.indexOf(".");
	        	sp_idx = version_string.indexOf(".", sp_idx+1);
	        	major_version = version_string.substring(1, sp_idx);
	        	int build_idx = version_string.indexOf(".",sp_idx+1);
	        	// With no third dot the rest is the service pack and there is no build number.
	        	if (build_idx < 0)
	        	{
	        	  service_pack_number = version_string.substring(sp_idx+1);
	        	}
	        	else
	        	{
	        	  service_pack_number = version_string.substring(sp_idx+1, build_idx);
	        	  build_number        = version_string.substring(build_idx+1);
	        	}
			sp_idx = major_version.indexOf(".");
        		String part1 = major_version.substring(0, sp_idx);
        		String part2 = major_version.substring(sp_idx+1);

			// check they're numerical values...
			Integer.parseInt(part1);
			Integer.parseInt(part2);

			// if we get here both parts are numerical.
			major_version = part1;
			minor_version = part2;
		}
		catch (Throwable e)
		{
			// Any failure, including a missing dot, is rethrown with the offending string and the
			// original cause.
			throw (NumberFormatException)(new NumberFormatException("Invalid version: ["+version_string+"]").initCause(e));
		}
	}

	public String getMajorVersion()
	{
		return major_version;
	}
	public String getMinorVersion()
	{
		return minor_version;
	}
	public String getServicePackNumber()
	{
		return service_pack_number;
	}
	public String getBuildNumber()
	{
		return build_number;
	}
	/**
	 * Returns true if this is an alpha release.
	 */
	public boolean isAlphaRelease()
	{
		return (getServicePackNumber().indexOf("a") != -1 || getServicePackNumber().indexOf("A") != -1);
	}
	/**
	 * Returns true if this is a beta release.
	 */
	public boolean isBetaRelease()
	{
		return (getServicePackNumber().indexOf("b") != -1 || getServicePackNumber().indexOf("B") != -1);
	}
	/**
	 * Returns the alpha release number (the version number after the alpha indicator), or null
	 * if the component is not an alpha release.
	 */
	public String getAlphaReleaseNumber()
	{
		if (!isAlphaRelease())
		{
		  return null;
		}
		else
		{
		  int alpha_idx = getServicePackNumber().indexOf("a");
		  if (alpha_idx < 0)
		  {
		    alpha_idx = getServicePackNumber().indexOf("A");
		  }
		  return getServicePackNumber().substring(alpha_idx+1);
		}
	}
	/**
	 * Returns the beta release number (the version number after the beta indicator), or null
	 * if the component is not a beta release.
	 */
	public String getBetaReleaseNumber()
	{
		if (!isBetaRelease())
		{
		  return null;
		}
		else
		{
		  int beta_idx = getServicePackNumber().indexOf("b");
		  if (beta_idx < 0)
		  {
		    beta_idx = getServicePackNumber().indexOf("B");
		  }
		  return getServicePackNumber().substring(beta_idx+1);
		}
	}
	public String getDisplayString ()
	{
	        StringBuffer sb   = new StringBuffer();
	        sb.append("v").append(getMajorVersion()).append(".").append(getMinorVersion());

	        // Service pack "00" means none is shown; otherwise the first two characters are shown
	        // without a leading zero.
	        if (!getServicePackNumber().startsWith("00"))
	        {
	        	String sp = getServicePackNumber().substring(0, 2);
	        	int zero_idx = sp.indexOf("0");
	        	sb.append(" service pack ").append(sp.substring(zero_idx+1));
	        }
		if (isAlphaRelease())
		{
			sb.append(" alpha release ");
			sb.append(getAlphaReleaseNumber());
		}
		else if (isBetaRelease())
		{
			sb.append(" beta release ");
			sb.append(getBetaReleaseNumber());
		}
	        String build_num = getBuildNumber();
	        if (build_num != null)
	          sb.append(" (build ").append(build_num).append(")");

	        return sb.toString();
	}
	public String toString ()
	{
	        StringBuffer sb   = new StringBuffer();
	        String build_num = getBuildNumber();
	        sb.append("v").append(getMajorVersion()).append(".").append(getMinorVersion()).append(".").append(getServicePackNumber());
	        if (build_num != null)
	          sb.append(".").append(build_num);

	        return sb.toString();
	}
}
