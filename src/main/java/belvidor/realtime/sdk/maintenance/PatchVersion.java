package belvidor.realtime.sdk.maintenance;

import belvidor.realtime.sdk.AVersion;

/**
 * An AVersion subclass that allows users to register a patch version
 *
 */
public class PatchVersion extends AVersion {

	/** A comma-separated list of patch numbers currently applied */

	private String patch_list;

	/**
	 * This constructor collects the patches registered in the maintenance
	 * sub-package of the supplied package.
	 * 
	 * @param package_name the source package for the patches registered
	 */
	public PatchVersion(String package_name) {
		// Looks up the maintenance sub-package of the given package, e.g. "a.b" or "a.b." both
		// give "a.b.maintenance".
		registerPatchesFromDefaultPackage(package_name);
	}

	/**
	 * This constructor takes an optional specified patch package argument and
	 * stores the attributable patches if the argument is specified; otherwise the
	 * default package specified is used.
	 * 
	 * @param patch_package_name optional source package for the patches registered
	 * @param default_package_name default source package for the patches registered
	 */
	public PatchVersion(String patch_package_name, String default_package_name) {
		if (patch_package_name == null) {
			registerPatchesFromDefaultPackage(default_package_name);
		} else {
			// A given patch package is used exactly as named, with no ".maintenance" added.
			patch_list = APatch.getPatchVersionList(patch_package_name);
		}
	}

	/**
	 * Register this component with the VersionManager
	 * 
	 * @param component_name
	 *            The name under which this component is to be registered
	 */
	@Override
	public void register(String component_name) {
		// Nothing is registered when no patches were found, so no empty patch entry appears.
		if (null != patch_list) {
			// Registered under the component name with " (Patches)" appended, keeping it apart
			// from the component's own version.
			super.register(component_name + " (Patches)");
		}
	}

	/**
	 * @return A String representing the patch version
	 */
	@Override
	public String toString() {
		return patch_list;
	}

	/**
	 * This method ensures that patch package name style - FULLY.QUALIFIED.PACKAGE.NAME.WITH.PERIODS
	 * or FULLY.QUALIFIED.PACKAGE.NAME.WITH.PERIODS. - are correctly interpreted, and
	 * looks up the patches of its maintenance sub-package.
	 * 
	 * @param package_name the package name as supplied at registration
	 */
	private void registerPatchesFromDefaultPackage(String package_name) {
		String pkg = package_name;
		// One trailing period is removed so the sub-package name does not contain "..".
		if (pkg.endsWith(".")) {
			pkg = pkg.substring(0, pkg.length() - 1);
		}
		String maint_pkg = pkg+".maintenance";
		patch_list = APatch.getPatchVersionList(maint_pkg);
	}

}
