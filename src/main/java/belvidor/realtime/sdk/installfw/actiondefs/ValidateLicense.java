package belvidor.realtime.sdk.installfw.actiondefs;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.XLicenseExpiryPending;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Status;
import belvidor.realtime.sdk.installfw.helpers.LicenseHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;

/**
 * Checks if license is valid.
 */
public class ValidateLicense extends AAction
{
	private String license_file = null;
	private String public_key = null;
	
	/**
     * Current license enforces PCI DSS in the circumstance when the property below is true.
     */
	private static final String PROPERTY_LICENSE_ENFORCES_PCI_DSS = "rtfw.license.enforces.pci_dss"; 
	
	/**
	 * Executes the checking of license.
	 * @throw InstallException if exception occurs or license is invalid.
	 */
	public void execute(IProgressMonitor monitor)
	{
		LicenseHelper license_helper = LicenseHelper.getInstance();
		try
		{
			String license_file = getLicenseFile();
			String public_key = getPublicKey();

            // The PCI DSS flag is published as a project property before validation, so it is set
            // even when the validation below fails.
            boolean enforcing_license = license_helper.doesLicenseEnforcePCICompliance(license_file, public_key);
            getProject().setProperty(PROPERTY_LICENSE_ENFORCES_PCI_DSS, Boolean.toString(enforcing_license));
			license_helper.isLicenseValid(license_file, public_key);
		}
		catch (XLicenseExpiryPending e)
	    {
	      Status status = new Status(this, null, e.getMessage(), 2, e);
	      throw new InstallException(status);
	    }
		catch (Exception e)
		{
			Status status = new Status(this, null, e.getMessage(), 0, e);
			throw new InstallException(status);
		}
	}

	/**
	 * Initializes the action
	 */
	public void init()
		throws InstallException
	{
		// A missing license file fails with the attribute name "property".
		if (license_file == null)
			throw new AttributeNotSetException(this, "property");

		if (public_key == null)
		{
			// The default path keeps its "${belvidor.dir}" placeholder, which getPublicKey()
			// resolves later through replaceProperties.
			public_key = Shell.joinPaths("${belvidor.dir}", "realtime", "license", "belvidor_license_public.ks");
		}
	}
	
	/**
	 * Sets public key file.
	 * @param public_key public key file.
	 */
	public void setPublicKey(String public_key)
	{
		this.public_key = public_key;
	}
	
	/**
	 * Sets license file.
	 * @param license_file license file.
	 */
	public void setLicenseFile(String license_file)
	{
		this.license_file = license_file;
	}
	
	/**
	 * Gets license file.
	 * @return license file.
	 */
	public String getLicenseFile()
	{
		if (license_file == null)
			return null;
		// Placeholders are resolved first, then the path is normalized and made absolute.
		String lic_file = replaceProperties(license_file);
		return normalizeFile(lic_file).getAbsolutePath();
	}
	
	/**
	 * Gets public key file.
	 * @return public key file.
	 */
	public String getPublicKey()
	{
		if (public_key == null)
			return null;
		
		String pub_key = replaceProperties(public_key);
		return normalizeFile(pub_key).getAbsolutePath();
	}
}
