/*
 * Matches the current platform against optional family, name, arch and version attributes by
 * passing them to PlatformHelper.isPlatform. init checks nothing, so any attribute may be left
 * unset.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;

public class Os extends AComponent implements ICondition {
	private String family = null;

	private String name = null;

	private String arch = null;

	private String version = null;

	public void setFamily(String family) {
		// Each setter stores its value lowercased; a null argument makes toLowerCase throw
		// NullPointerException.
		this.family = family.toLowerCase();
	}

	public void setName(String name) {
		this.name = name.toLowerCase();
	}

	public void setArch(String arch) {
		this.arch = arch.toLowerCase();
	}

	public void setVersion(String version) {
		this.version = version.toLowerCase();
	}

	@Override
	public void init() throws InstallException {
	}

	/**
	 * Determine whether the operating system is what we expect.
	 * 
	 * @return boolean
	 * 
	 * @throws InstallException
	 */
	@Override
	public boolean evaluate() throws InstallException {
		// Attributes that were never set are passed as null.
		return PlatformHelper.getInstance().isPlatform(family, name, arch,
				version);
	}
}
