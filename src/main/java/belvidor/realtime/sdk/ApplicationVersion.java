/*
 * Parses an application version string that starts with v and carries its target SDK version after
 * -r, checks it against the installed SDK when registered, and formats it back for display or as a
 * string that parses to the same parts. Construction only splits text, register is where
 * compatibility is enforced, and the getters feed both formatting methods. The alpha, beta and
 * display helpers read the service pack field, which the constructor fills only in the branch
 * taken when the installed SDK major version has no dot.
 */
package belvidor.realtime.sdk;

import belvidor.realtime.sdk.util.XSoftwareFailure;

public class ApplicationVersion extends AVersion
{
  private String major_version       = null;
  private String minor_version       = null;
  private String release_number      = null;
  private String build_number        = null;
  private String sdk_major_version   = null;
  private String sdk_minor_version   = null;

  public ApplicationVersion(String version_string) throws NumberFormatException
  {
	try
	{
		if (!version_string.startsWith("v")) throw new NumberFormatException();

		int release_idx = version_string.indexOf("-r");

		int minor_idx = version_string.indexOf(".");
		int tmp_minor_idx = version_string.indexOf(".", minor_idx+1);
		if (tmp_minor_idx < release_idx)
		{
			minor_idx = tmp_minor_idx;
		}
		major_version =  version_string.substring(1, minor_idx);

		int build_idx = version_string.indexOf(".", minor_idx+1);
		if (build_idx < release_idx)
		{
			minor_version  =  version_string.substring(minor_idx+1, build_idx);
			build_number   =  version_string.substring(build_idx+1, release_idx);
		}
		else
		{
			minor_version  =  version_string.substring(minor_idx+1, release_idx);
		}
		sdk_major_version  = version_string.substring(release_idx+2);

		SDKVersion installed_sdk_version = SDKVersion.getInstance();
		int sp_idx = installed_sdk_version.getMajorVersion().indexOf(".");
		if (sp_idx == -1)
		{
			// new application
			sp_idx = sdk_major_version.indexOf(".");
			String part1 = sdk_major_version.substring(0, sp_idx);
    		String part2 = sdk_major_version.substring(sp_idx+1);
			sdk_major_version = part1;
			sdk_minor_version = part2;
			release_number = minor_version;
			sp_idx = major_version.indexOf(".");
			if (sp_idx >= 0)
    		{
				part1 = major_version.substring(0, sp_idx);
    	  		part2 = major_version.substring(sp_idx+1);
				major_version = part1;
				minor_version = part2;
			}
			else
			{
				// With no dot in the major part, as in "v5.2-r5.2", there is no service pack, so
				// the value just copied from minor is dropped.
				release_number = null;
			}
		}
	}
	catch (Throwable e)
	{
		throw new NumberFormatException();
	}
  }

  /**
   * Registers only if the installed SDK has the same major version as the target and a minor
   * version at least as high: installed 5.3 accepts target 5.2, while installed 5.1 rejects it. A
   * non-numeric or null minor version fails with XSoftwareFailure instead.
   */
  public void register(String component_name)
  {
	SDKVersion sdk_ver = SDKVersion.getInstance();
	sdk_ver.getMajorVersion();
	getTargetSDKMajorVersion();

	try
	{
		int installed_minor_ver = Integer.parseInt(sdk_ver.getMinorVersion());
		int target_minor_ver = Integer.parseInt(getTargetSDKMinorVersion());
		if ((!sdk_ver.getMajorVersion().equals(getTargetSDKMajorVersion())) || (installed_minor_ver < target_minor_ver))
		{
			throw new XIncompatibleApplicationVersion(component_name, this.toString(), sdk_ver.toString());
		}
	}
	catch(NumberFormatException e)
	{
		throw (XSoftwareFailure)(new XSoftwareFailure().initCause(e));
	}
    super.register(component_name);
  }


  /**
   * Returns null if no component registered under that name.
   */
  public static ApplicationVersion getInstance (String application_name)
  {
    return (ApplicationVersion)getComponentVersion(application_name);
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
    return release_number;
  }
  public String getBuildNumber()
  {
    return build_number;
  }
  public String getTargetSDKMajorVersion()
  {
    return sdk_major_version;
  }
  public String getTargetSDKMinorVersion()
  {
    return sdk_minor_version;
  }
  /**
   * Needs a non-null service pack number; getDisplayString checks for null before calling this.
   */
  public boolean isAlphaRelease()
  {
    return (getServicePackNumber().indexOf("a") != -1 || getServicePackNumber().indexOf("A") != -1);
  }
  public boolean isBetaRelease()
  {
    return (getServicePackNumber().indexOf("b") != -1 || getServicePackNumber().indexOf("B") != -1);
  }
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
  public String getPackageName()
  {
    return null;
  }

  public String getDisplayString ()
  {
    StringBuffer sb   = new StringBuffer();
    sb.append("v").append(getMajorVersion()).append(".").append(getMinorVersion());

    if (getServicePackNumber() != null && !getServicePackNumber().startsWith("00"))
    {
      String sp = getServicePackNumber().substring(0, 2);
      int zero_idx = sp.indexOf("0");
      sb.append(" service pack ").append(sp.substring(zero_idx+1));
    }
    if (getServicePackNumber() != null && isAlphaRelease())
    {
      sb.append(" alpha release ");
      sb.append(getAlphaReleaseNumber());
    }
    else if (getServicePackNumber() != null && isBetaRelease())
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
    String app_ver = getMajorVersion() + "." + getMinorVersion();
    String sdk_ver = getTargetSDKMajorVersion();

    if (getServicePackNumber() != null)
    {
      app_ver += "." + getServicePackNumber();
    }
    sdk_ver += "." + getTargetSDKMinorVersion();

    if (getBuildNumber() != null)
    {
      return "v" + app_ver + "." + getBuildNumber() + "-r" + sdk_ver;
    }
    return "v" + app_ver + "-r" + sdk_ver;
  }
}
