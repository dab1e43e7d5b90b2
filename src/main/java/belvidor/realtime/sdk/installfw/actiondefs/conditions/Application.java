/*
 * Looks up a named application in a registry file and checks that entry against optional
 * constraints. init requires the registry and name attributes; every other attribute is optional.
 * evaluate applies a check only when its field was set, returns false as soon as one check fails,
 * and logs the mismatch for most checks. It returns true only when all set checks pass. Setters
 * store raw values, and each getter substitutes project properties every time it reads one.
 */
package belvidor.realtime.sdk.installfw.actiondefs.conditions;

import java.io.FileInputStream;
import java.util.Map;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;

/**
 * Evaluates to true if a specified application has been detected by the
 * installer or not.
 */
public class Application extends AComponent implements ICondition {

    public boolean evaluate() throws InstallException {
        ApplicationRegistry application_registry = new ApplicationRegistry();
        try {
            // Any failure to open or parse the registry file is treated as the application not
            // being detected: the method returns false instead of throwing.
            application_registry.load(new FileInputStream(normalizeFile(getRegistry())));
        } catch (Exception e) {
            return false;
        }
        ApplicationRegistry.ApplicationDefn application_defn = application_registry.getApplicationDefn(getName());
        // A registry that loads but has no entry for the name also yields false.
        if (application_defn == null)
            return false;

        // validate version
        if (version != null) {
            String current_version = application_defn.getVersion();
            int result = ApplicationHelper.getInstance().compareVersions(getVersion(),
                    current_version);
            // An exact match is required, so any nonzero comparison result, higher or lower,
            // fails.
            if (result != 0) {
                log("Specified version \"" + getVersion()
                        + "\" does not match the current version \"" + current_version + "\"",
                        3);
                return false;
            }
        }

        // validate minimum version
        if (minimum_version != null) {
            String current_version = application_defn.getVersion();
            // Under the convention stated below, a minimum of 5.2 against an installed 5.1
            // compares as positive and fails. An installed 5.2 compares as 0 and passes, so the
            // minimum is inclusive.
            int result = ApplicationHelper.getInstance().compareVersions(getMinimumVersion(),
                    current_version);
            // if 0, current_version and minimum_version are the same,
            // if 1, minimum_version is bigger than current_version, and
            // if -1, current_version is bigger than minimum_version.
            if (result > 0) {
                log("Current application version \"" + current_version
                        + "\" is less than the required minimum" + " version \""
                        + getMinimumVersion() + "\"", 3);
                return false;
            }
        }

        // validate maximum version
        if (maximum_version != null) {
            String current_version = application_defn.getVersion();
            // Mirror of the minimum check: only a negative result fails, so an installed version
            // equal to the maximum passes. For example, a maximum of 5.2 against an installed 5.3
            // fails.
            int result = ApplicationHelper.getInstance().compareVersions(getMaximumVersion(),
                    current_version);
            // -1, if current_version is bigger than maximum_version
            if (result < 0) {
                log("Current application version \"" + current_version
                        + "\" is greater than the required maximum" + " version \""
                        + getMaximumVersion() + "\"", 3);
                return false;
            }
        }

        // validate realtime_version
        if (realtime_version != null) {
            String current_version = application_defn.getVersion();
            ApplicationHelper app_helper = ApplicationHelper.getInstance();
            // The installed version is reduced by the helper to major and minor parts joined with
            // a dot, then compared as text, ignoring case. This is a string comparison, not a
            // version comparison, so realtime_version must be written in exactly that dotted form.
            String current_realtime_version = app_helper.getRealtimeMajorVersion(current_version)
                    + "." + app_helper.getRealtimeMinorVersion(current_version);
            int result = current_realtime_version.compareToIgnoreCase(getRealtimeVersion());
            if (result != 0) {
                log("Specified version \"" + getRealtimeVersion()
                        + "\" does not match the current version \"" + current_realtime_version
                        + "\"", 3);
                return false;
            }
        }

        // validate edition
        if (edition != null) {
            String current_edition = application_defn.getEdition();
            // Case-insensitive exact match. If the registry entry has no edition,
            // equalsIgnoreCase(null) is false and the check fails.
            if (!getApplicationEdition().equalsIgnoreCase(current_edition)) {
                log("Current application edition \"" + current_edition
                        + "\" is not equal to the required edition \"" + getApplicationEdition()
                        + "\"");
                return false;
            }
        }

        // validate install type
        if (install_type != null) {
            String current_install_type = application_defn.getInstallType();
            // Same rule as the edition check, applied to the installation type.
            if (!getInstallType().equalsIgnoreCase(current_install_type)) {
                log("Current application installation type \"" + current_install_type
                        + "\" is not equal to the required installation " + "type \""
                        + getInstallType() + "\"");
                return false;
            }
        }

        // validate database_server_type
        if (database_server_type != null) {
            // A registry entry with no database server type always fails this check. Otherwise the
            // type's toString is compared ignoring case, and a missing type is logged as Unknown.
            if (application_defn.getDatabaseServerType() == null
                    || !getDatabaseServerType().equalsIgnoreCase(
                            application_defn.getDatabaseServerType().toString())) {
                String current_db_server_type = application_defn.getDatabaseServerType() == null ? "Unknown"
                        : application_defn.getDatabaseServerType().toString();
                log("Current application database server type \"" + current_db_server_type
                        + "\" is not equal to the required database server type" + " \""
                        + getDatabaseServerType() + "\"");
                return false;
            }
        }

        // validate patch
        if (patch_number != null) {
            Map patches = application_defn.getPatches();
            // The required number comes from getPatch, so the registry key is looked up in the
            // zero-padded form that getPatch produces.
            if (!patches.containsKey(getPatch())) {
                // check if we should check for superseding patches
                if (!shouldIncludeSupersedingPatches()) {
                    log("Current application does not have the required patch \"" + getPatch()
                            + "\" installed.");
                    return false;
                }
                // check if the specified patch has been dependetly superseded.
                Map patches_dependent_on = application_defn.getPatchesDependentOn(getPatch());
                if (shouldExcludeCurrentPatch()) {
                    // When exclude_current_patch is true, the number in the project's patch.number
                    // property is removed first. That patch then cannot count as a superseding
                    // patch.
                    String current_patch_number = getProject().getProperty("patch.number");
                    patches_dependent_on.remove(current_patch_number);
                }
                if (patches_dependent_on.isEmpty()) {
                    log("Current application does not have the required patch \"" + getPatch()
                            + "\" (or a superseding patch) installed.");
                    return false;
                }

            }
        }

        // validate patched
        if (this.patched != null) {
            // Boolean.parseBoolean treats anything other than a case-insensitive "true" as false,
            // so an unrecognized value requires the application to be unpatched.
            boolean patched = Boolean.parseBoolean(getPatched());
            if (application_defn.isPatched() != patched) {
                log("Current application is " + (patched ? "" : "not ") + "patched.");
                return false;
            }
        }

        // With no optional attribute set, reaching here only means the named application is in the
        // registry.
        return true;
    }

    public String getRegistry() {
        return replaceProperties(registry);
    }

    public String getDatabaseServerType() {
        return replaceProperties(database_server_type);
    }

    public String getDescription() {
        return replaceProperties(description);
    }

    public String getInstallType() {
        return replaceProperties(install_type);
    }

    public String getApplicationEdition() {
        return replaceProperties(edition);
    }

    public boolean getLicensed() {
        return licensed;
    }

    public String getPatched() {
        return replaceProperties(patched);
    }

    public String getMaximumVersion() {
        return replaceProperties(maximum_version);
    }

    public String getMinimumVersion() {
        return replaceProperties(minimum_version);
    }

    public String getRealtimeVersion() {
        return replaceProperties(realtime_version);
    }

    public String getName() {
        return replaceProperties(name);
    }

    public String getVersion() {
        return replaceProperties(version);
    }

    public String getPatch() {
        // After property substitution, the helper pads the patch number to a width of 3 with '0'.
        // That padded value is used both for the registry lookup and in log messages.
        return ApplicationHelper.getInstance().padString(replaceProperties(patch_number), 3, '0',
                false);
    }

    /**
     * An unset attribute means false. A set value has properties substituted and is then parsed,
     * so only a case-insensitive "true" enables the superseding-patch fallback.
     */
    public boolean shouldIncludeSupersedingPatches() {
        if (include_superseding_patches != null) {
            return Boolean.parseBoolean(replaceProperties(include_superseding_patches));
        }
        return false;
    }

    /**
     * Same parsing rule as shouldIncludeSupersedingPatches, applied to excluding the patch.number
     * patch.
     */
    public boolean shouldExcludeCurrentPatch() {
        if (exclude_current_patch != null) {
            return Boolean.parseBoolean(replaceProperties(exclude_current_patch));
        }
        return false;
    }

    /**
     * Only registry and name are mandatory. Registry is checked first, so it is the one reported
     * when both are missing; no other attribute is validated here.
     */
    public void init() throws InstallException {
        if (registry == null)
            throw new AttributeNotSetException(this, "registry");
        else if (name == null)
            throw new AttributeNotSetException(this, "name");
    }

    public void setRegistry(String application_registry) {
        this.registry = application_registry;
    }

    public void setInstallType(String install_type) {
        this.install_type = install_type;
    }

    public void setDatabaseServerType(String database_server_type) {
        this.database_server_type = database_server_type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setApplicationEdition(String edition) {
        this.edition = edition;
    }

    public void setLicensed(boolean licensed) {
        this.licensed = licensed;
    }

    public void setPatched(String patched) {
        this.patched = patched;
    }

    public void setMaximumVersion(String maximum_version) {
        this.maximum_version = maximum_version;
    }

    public void setMinimumVersion(String minimum_version) {
        this.minimum_version = minimum_version;
    }

    public void setRealtimeVersion(String realtime_version) {
        this.realtime_version = realtime_version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPatch(String patch_number) {
        this.patch_number = patch_number;
    }

    public void setIncludeSupersedingPatches(String include_superseded_patches) {
        this.include_superseding_patches = include_superseded_patches;
    }

    public void setExcludeCurrentPatch(String exclude_current_patch) {
        this.exclude_current_patch = exclude_current_patch;
    }

    /**
     * A null constraint field means evaluate skips that check.
     */
    private String registry = null;
    private String name = null;
    private String description = null;
    private String version = null;
    private String minimum_version = null;
    private String maximum_version = null;
    private String realtime_version = null;
    private String install_type = null;
    private String database_server_type = null;
    private String edition = null;
    private boolean licensed = false;
    private String patch_number = null;
    private String include_superseding_patches = null;
    private String exclude_current_patch = null;
    private String patched = null;
}
