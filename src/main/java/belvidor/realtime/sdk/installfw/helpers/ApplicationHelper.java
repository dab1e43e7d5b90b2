/*
 * Gives installer code one shared entry point to an application registry. It records and looks up
 * applications, patches, dependencies, metadata tags, and the rollback and uninstall scripts and
 * classpath entries tied to them, and it parses version strings. Most methods delegate straight to
 * one lazily created static ApplicationRegistry, so every caller sees the same data until
 * newRegistry or loadRegistry changes it. The list builders put dependant applications first, then
 * patches with the highest key first, then the application's own entries. Where no patch uninstall
 * script or jar is registered, a default path under the application directory is derived and used
 * only if that file exists. The inner Version class splits a version string with one regular
 * expression and backs the version getters and compareVersions.
 */
package belvidor.realtime.sdk.installfw.helpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.typedefs.Application;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

/**
 * Instances hold no state of their own; the helper and registry live in the static fields at the
 * end, so every instance works on the same registry.
 */
public class ApplicationHelper
{

    /**
     * Code outside the package and its subclasses reaches the helper through getInstance, which
     * builds a single instance on first use.
     */
    protected ApplicationHelper()
    {
    }

    /**
     * The script is stored in the registry under the application; getRollbackScripts returns it
     * after any patch scripts that are requested.
     */
    public void addRollbackScript( String application, String rollback_script )
    {
        getRegistryInstance().addRollbackScript( application, rollback_script );
        return;
    }

    public void addRollbackClasspath( String application, String rollback_entry )
    {
        getRegistryInstance().addRollbackClasspath( application, rollback_entry );
        return;
    }

    /**
     * Same as the two-argument form with include_patches false, so only the registry's rollback
     * scripts are returned.
     */
    public List getRollbackScripts( String application )
    {
        return getRollbackScripts( application, false );
    }

    /**
     * Builds a new list. When include_patches is set and the application is patched, each patch's
     * uninstall scripts come first, with patches taken in descending order of their keys, followed
     * by the application's own rollback scripts. Example: patch keys "001", "003", "002" give the
     * scripts of 003, then 002, then 001, then the rollback scripts. The application must be
     * registered, because its definition is used without a null check.
     */
    public List getRollbackScripts( String application, boolean include_patches )
    {
        ArrayList rollback_scripts = new ArrayList();
        ApplicationRegistry.ApplicationDefn application_defn = getRegistryInstance().getApplicationDefn( application );
        if ( include_patches && application_defn.isPatched() )
        {
            List patch_numbers = new ArrayList();
            patch_numbers.addAll( application_defn.getPatches().keySet() );
            // The keys are sorted as strings, so the order is lexicographic ("10" sorts before
            // "9"); reversing the list puts the highest key first.
            Collections.sort( patch_numbers );
            Collections.reverse( patch_numbers );
            String patch_number;
            for ( Iterator patch_number_iter = patch_numbers.iterator(); patch_number_iter.hasNext(); )
            {
                patch_number = (String) patch_number_iter.next();
                // getPatchUninstallScripts falls back to a default uninstall.xml path when the
                // registry holds no scripts for the patch.
                rollback_scripts.addAll( getPatchUninstallScripts( application, patch_number ) );
            }

        }
        // The application's own rollback scripts always come last, after any patch entries.
        rollback_scripts.addAll( getRegistryInstance().getRollbackScripts( application ) );
        return rollback_scripts;
    }

    public List getRollbackClasspath( String application )
    {
        return getRollbackClasspath( application, false );
    }

    /**
     * Same layout as getRollbackScripts, but each patch contributes its uninstall classpath
     * entries, which may be the default custom.jar. The application's rollback classpath entries
     * come last.
     */
    public List getRollbackClasspath( String application, boolean include_patches )
    {
        ArrayList rollback_classpath = new ArrayList();
        ApplicationRegistry.ApplicationDefn application_defn = getRegistryInstance().getApplicationDefn( application );
        if ( include_patches && application_defn.isPatched() )
        {
            List patch_numbers = new ArrayList();
            patch_numbers.addAll( application_defn.getPatches().keySet() );
            Collections.sort( patch_numbers );
            Collections.reverse( patch_numbers );
            String patch_number;
            for ( Iterator patch_number_iter = patch_numbers.iterator(); patch_number_iter.hasNext(); )
            {
                patch_number = (String) patch_number_iter.next();
                rollback_classpath.addAll( getPatchUninstallClasspath( application, patch_number ) );
            }

        }
        rollback_classpath.addAll( getRegistryInstance().getRollbackClasspath( application ) );
        return rollback_classpath;
    }

    /**
     * Once the registry holds any entry for this patch, getPatchUninstallClasspath returns those
     * entries and stops considering the default custom.jar path.
     */
    public void addPatchUninstallClasspath( String application, String patch, String uninstall_entry )
    {
        getRegistryInstance().addPatchUninstallClasspath( application, patch, uninstall_entry );
        return;
    }

    public void addUninstallClasspath( String application, String uninstall_entry )
    {
        getRegistryInstance().addUninstallClasspath( application, uninstall_entry );
        return;
    }

    /**
     * Once the registry holds any script for this patch, getPatchUninstallScripts returns those
     * scripts and stops considering the default uninstall.xml path.
     */
    public void addPatchUninstallScript( String application, String patch, String uninstall_script )
    {
        getRegistryInstance().addPatchUninstallScript( application, patch, uninstall_script );
        return;
    }

    public void addUninstallScript( String application, String uninstall_script )
    {
        getRegistryInstance().addUninstallScript( application, uninstall_script );
        return;
    }

    /**
     * Collects the uninstall scripts of every patch, in the order getPatches returns (highest
     * patch key first). The addAll sits in the loop's update clause, so it runs after the body has
     * looked up each patch's list.
     */
    public List getPatchUninstallScripts( String application )
    {
        List scripts = new ArrayList();
        List patch_scripts;
        List patches = getPatches( application );
        for ( Iterator patches_iter = patches.iterator(); patches_iter.hasNext(); scripts.addAll( patch_scripts ) )
        {
            ApplicationRegistry.PatchDefn patch_defn = (ApplicationRegistry.PatchDefn) patches_iter.next();
            patch_scripts = getPatchUninstallScripts( application, patch_defn.getNumber() );
        }

        return scripts;
    }

    /**
     * Returns the registry's scripts for the patch. Only when that list is empty is the default
     * path built, and it is added only if doesFileExist reports the file present, so the result
     * can still be empty.
     */
    public List getPatchUninstallScripts( String application, String patch )
    {
        List patch_scripts = getRegistryInstance().getPatchUninstallScripts( application, patch );
        if ( patch_scripts.isEmpty() )
        {
            String patch_script = constructDefaultPatchUninstallScript( application, patch );
            if ( FileHelper.getInstance().doesFileExist( patch_script ) )
                patch_scripts.add( patch_script );
        }
        return patch_scripts;
    }

    /**
     * Finds the application's directory from the first source that gives one: the registered
     * location, then three levels above the first uninstall script, then three levels above the
     * first rollback script, and last a folder under the Belvidor directory. Example: the script
     * /opt/belv/myapp/uninstall/scripts/uninstall.xml climbs to scripts, then to uninstall, and
     * returns "/opt/belv/myapp".
     */
    public String getApplicationDir( String application )
    {
        String app_dir = null;
        ApplicationRegistry.ApplicationDefn app_defn = getRegistryInstance().getApplicationDefn( application );
        List rollback_scripts = app_defn.getRollbackScripts();
        List uninstall_scripts = app_defn.getUninstallScripts();
        app_dir = app_defn.getLocation();
        if ( app_dir != null )
            return app_dir;
        File uninstall_script;
        if ( uninstall_scripts.size() > 0 )
        {
            String script_path = (String) uninstall_scripts.get( 0 );
            // getAbsoluteFile resolves a relative path against the working directory, so there are
            // parents to climb. Each null check stops the climb when no parent is left and falls
            // through to the next source.
            uninstall_script = (new File( script_path )).getAbsoluteFile();
            if ( uninstall_script != null )
                uninstall_script = uninstall_script.getParentFile();
            if ( uninstall_script != null )
                uninstall_script = uninstall_script.getParentFile();
            if ( uninstall_script != null )
                return uninstall_script.getParent();
        }
        File rollback_script;
        if ( rollback_scripts.size() > 0 )
        {
            // Same three-level climb, reached only when no uninstall script produced a directory.
            String script_path = (String) rollback_scripts.get( 0 );
            rollback_script = (new File( script_path )).getAbsoluteFile();
            if ( rollback_script != null )
                rollback_script = rollback_script.getParentFile();
            if ( rollback_script != null )
                rollback_script = rollback_script.getParentFile();
            if ( rollback_script != null )
                return rollback_script.getParent();
        }
        // Last resort is under the Belvidor directory, with the name lowercased and spaces turned
        // into underscores. For example, "My App" becomes "my_app".
        app_dir = Shell.joinPaths( Shell.getBelvidorDirectory(), application.toLowerCase().replace( ' ', '_' ) );
        return app_dir;
    }

    /**
     * Builds the path a default patch uninstall script would have: <application
     * dir>/uninstall/<Name>_v<major>.<minor>.<service pack>_Patch_<patch>/scripts/uninstall.xml.
     * Example: registered name "Foo", version "2.1" and patch "3" give the folder
     * "Foo_v2.1.00_Patch_3", because a missing service pack becomes "00". The name comes from the
     * registered definition, not from the argument. A malformed registered version makes Version
     * throw InstallException.
     */
    public String constructDefaultPatchUninstallScript( String application, String patch )
    {
        String uninstall_dir = null;
        ApplicationRegistry.ApplicationDefn app_defn = getRegistryInstance().getApplicationDefn( application );
        Version version = new Version( app_defn.getVersion() );
        String patch_dir = app_defn.getName() + "_v" + version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getServicePackVersion() + "_Patch_" + patch;
        uninstall_dir = Shell.joinPaths( getApplicationDir( application ), "uninstall" );
        return Shell.joinPaths( uninstall_dir, patch_dir, "scripts", "uninstall.xml" );
    }

    /**
     * The result holds scripts of applications that depend on this one, with each dependant
     * preceded by its own dependants; then patch scripts, highest key first; then the
     * application's own scripts. Example: if B depends on A and C depends on B,
     * getUninstallScripts("A", false, true) yields C's scripts, then B's, then A's.
     */
    public List getUninstallScripts( String application, boolean include_patches, boolean include_dependants )
    {
        List uninstall_scripts = new ArrayList();
        ApplicationRegistry.ApplicationDefn application_defn = getRegistryInstance().getApplicationDefn( application );
        if ( include_dependants )
        {
            // The copied map serves as the set of applications not yet visited.
            // getDependantApplications removes from this copy each application it emits, so an
            // application reachable by two paths appears once.
            Map applications = new HashMap();
            applications.putAll( getRegistryInstance().getApplications() );
            Map dependants = getRegistryInstance().getApplicationsDependantOn( application );
            for ( Iterator dependant_iter = dependants.keySet().iterator(); dependant_iter.hasNext(); )
            {
                String dependant_application = (String) dependant_iter.next();
                // A dependant already emitted through an earlier branch is no longer in the map
                // and is skipped here.
                if ( applications.containsKey( dependant_application ) )
                {
                    List dependant_applications = getDependantApplications( dependant_application, applications );
                    for ( Iterator application_iter = dependant_applications.iterator(); application_iter.hasNext(); )
                        uninstall_scripts.addAll( getRegistryInstance().getUninstallScripts( (String) application_iter.next() ) );

                }
            }

        }
        if ( include_patches && application_defn.isPatched() )
        {
            Map patches = new HashMap();
            patches.putAll( application_defn.getPatches() );
            ArrayList patch_numbers = new ArrayList( application_defn.getPatches().keySet() );
            Collections.sort( patch_numbers );
            Collections.reverse( patch_numbers );
            String patch_number;
            for ( Iterator patches_iter = patch_numbers.iterator(); patches_iter.hasNext(); )
            {
                patch_number = (String) patches_iter.next();
                uninstall_scripts.addAll( getPatchUninstallScripts( application, patch_number ) );
            }

        }
        // The application's own uninstall scripts always come last.
        uninstall_scripts.addAll( getRegistryInstance().getUninstallScripts( application ) );
        return uninstall_scripts;
    }

    /**
     * With patches and dependants both excluded, only the application's registered uninstall
     * scripts are returned.
     */
    public List getUninstallScripts( String application )
    {
        return getUninstallScripts( application, false, false );
    }

    /**
     * Collects the uninstall classpath entries of every patch, highest patch key first; the addAll
     * in the update clause runs after the body has fetched each patch's list.
     */
    public List getPatchUninstallClasspath( String application )
    {
        List classpaths = new ArrayList();
        List patch_classpaths;
        List patches = getPatches( application );
        for ( Iterator patches_iter = patches.iterator(); patches_iter.hasNext(); classpaths.addAll( patch_classpaths ) )
        {
            ApplicationRegistry.PatchDefn patch_defn = (ApplicationRegistry.PatchDefn) patches_iter.next();
            patch_classpaths = getPatchUninstallClasspath( application, patch_defn.getNumber() );
        }

        return classpaths;
    }

    /**
     * Returns the registry's classpath entries for the patch. Only when there are none is the
     * default custom.jar path built, and it is added only if the file exists.
     */
    public List getPatchUninstallClasspath( String application, String patch )
    {
        List patch_classpaths = getRegistryInstance().getPatchUninstallClasspath( application, patch );
        if ( patch_classpaths.isEmpty() )
        {
            String patch_classpath = constructDefaultPatchUninstallClasspath( application, patch );
            if ( FileHelper.getInstance().doesFileExist( patch_classpath ) )
                patch_classpaths.add( patch_classpath );
        }
        return patch_classpaths;
    }

    /**
     * Uses the same patch folder naming as constructDefaultPatchUninstallScript, but ends in
     * lib/custom.jar. For example, "Foo" version "2.1" patch "3" gives <application
     * dir>/uninstall/Foo_v2.1.00_Patch_3/lib/custom.jar.
     */
    public String constructDefaultPatchUninstallClasspath( String application, String patch )
    {
        String uninstall_dir = null;
        ApplicationRegistry.ApplicationDefn app_defn = getRegistryInstance().getApplicationDefn( application );
        Version version = new Version( app_defn.getVersion() );
        String patch_dir = app_defn.getName() + "_v" + version.getMajorVersion() + "." + version.getMinorVersion() + "." + version.getServicePackVersion() + "_Patch_" + patch;
        uninstall_dir = Shell.joinPaths( getApplicationDir( application ), "uninstall" );
        return Shell.joinPaths( uninstall_dir, patch_dir, "lib", "custom.jar" );
    }

    /**
     * Handles dependant applications the same way as getUninstallScripts. Patches work
     * differently: they are visited in the patch map's own key order, each is emitted after the
     * patches that depend on it, and only registered patch classpath entries are used, with no
     * default custom.jar fallback. The application's own entries come last.
     */
    public List getUninstallClasspath( String application, boolean include_patches, boolean include_dependants )
    {
        List uninstall_classpath = new ArrayList();
        ApplicationRegistry.ApplicationDefn application_defn = getRegistryInstance().getApplicationDefn( application );
        if ( include_dependants )
        {
            Map applications = new HashMap();
            applications.putAll( getRegistryInstance().getApplications() );
            Map dependants = getRegistryInstance().getApplicationsDependantOn( application );
            for ( Iterator dependant_iter = dependants.keySet().iterator(); dependant_iter.hasNext(); )
            {
                String dependant_application = (String) dependant_iter.next();
                if ( applications.containsKey( dependant_application ) )
                {
                    List dependant_applications = getDependantApplications( dependant_application, applications );
                    for ( Iterator application_iter = dependant_applications.iterator(); application_iter.hasNext(); )
                        uninstall_classpath.addAll( getRegistryInstance().getUninstallClasspath( (String) application_iter.next() ) );

                }
            }

        }
        if ( include_patches && application_defn.isPatched() )
        {
            Map patches = new HashMap();
            patches.putAll( application_defn.getPatches() );
            String patch_number;
            List dependant_patches;
            // The loop iterates the definition's key set while getDependantPatches removes entries
            // from the copy, so the removals do not touch the iterated set. containsKey on the
            // copy skips patches that were already emitted.
            for ( Iterator patches_iter = application_defn.getPatches().keySet().iterator(); patches_iter.hasNext(); )
            {
                patch_number = (String) patches_iter.next();
                if ( patches.containsKey( patch_number ) )
                {
                    dependant_patches = getDependantPatches( application, patch_number, patches );
                    for ( Iterator dependant_patch_iter = dependant_patches.iterator(); dependant_patch_iter.hasNext(); )
                        uninstall_classpath.addAll( getRegistryInstance().getPatchUninstallClasspath( application, (String) dependant_patch_iter.next() ) );

                }
            }

        }
        uninstall_classpath.addAll( getRegistryInstance().getUninstallClasspath( application ) );
        return uninstall_classpath;
    }

    public List getUninstallClasspath( String application )
    {
        return getUninstallClasspath( application, false, false );
    }

    /**
     * Creates the shared helper on the first call and returns that same object on every later
     * call.
     */
    public static ApplicationHelper getInstance()
    {
        if ( application_helper == null )
            application_helper = new ApplicationHelper();
        return application_helper;
    }

    /**
     * Creates the registry on first use. After newRegistry replaces it, this returns the
     * replacement.
     */
    public static ApplicationRegistry getRegistryInstance()
    {
        if ( application_registry == null )
            application_registry = new ApplicationRegistry();
        return application_registry;
    }

    /**
     * Loads the stream into the current registry object; any XXmlValidationFailed from the
     * registry's load reaches the caller.
     */
    public void loadRegistry( InputStream input_stream )
        throws XXmlValidationFailed
    {
        getRegistryInstance().load( input_stream );
        return;
    }

    /**
     * Replaces the registry with a new ApplicationRegistry; every later call through any helper
     * instance works on the new one.
     */
    public void newRegistry()
    {
        application_registry = new ApplicationRegistry();
    }

    public void storeRegistry( OutputStream output_stream )
        throws Exception
    {
        getRegistryInstance().store( output_stream );
        return;
    }

    public boolean isRegistryEmpty()
    {
        return getRegistryInstance().isEmpty();
    }

    /**
     * An application counts as installed exactly when the registry returns a definition for that
     * name.
     */
    public boolean isApplicationInstalled( String name )
    {
        return getRegistryInstance().getApplicationDefn( name ) != null;
    }

    /**
     * Delegates to the full overload with null for the database server type and null for the
     * metadata tags.
     */
    public void addApplication( String name, String description, String version, String previous_version, String install_type,
        String edition, String location, boolean licensed, Map patches, Map application_dependencies, List rollback_scripts,
        List uninstall_scripts, List rollback_classpath, List uninstall_classpath )
    {
        addApplication( name, description, version, previous_version, install_type, edition, location, licensed, null, patches,
            application_dependencies, null, rollback_scripts, uninstall_scripts, rollback_classpath, uninstall_classpath );
    }

    public void addApplication( String name, String description, String version, String previous_version, String install_type,
        String edition, String location, boolean licensed, String database_server_type, Map patches, Map application_dependencies,
        Map<String, ApplicationRegistry.MetadataTagDefn> metadata_tags, List rollback_scripts, List uninstall_scripts, List rollback_classpath, List uninstall_classpath )
    {
        // The database server type string is converted to the registry's enum through
        // valueOfDescription before the definition is stored.
        getRegistryInstance().addApplicationDefn(
            new ApplicationRegistry.ApplicationDefn( name, description, version, previous_version, install_type, edition, location, licensed,
                ApplicationRegistry.EDatabaseServerType.valueOfDescription( database_server_type ), patches, application_dependencies,
                metadata_tags, rollback_scripts, uninstall_scripts, rollback_classpath, uninstall_classpath ) );
        return;
    }

    public void removeApplication( String name )
    {
        getRegistryInstance().removeApplicationDefn( name );
        return;
    }

    public void addApplicationDependency( String dependant, String application, String minimum_version )
    {
        getRegistryInstance().addApplicationDependency( dependant, application, minimum_version );
        return;
    }

    public ApplicationRegistry.ApplicationDependencyDefn removeApplicationDependency( String dependant, String application )
    {
        return getRegistryInstance().removeApplicationDependency( dependant, application );
    }

    public void addMetadataTag( String application, String tag_name, String tag_value )
    {
        getRegistryInstance().addMetadataTag( application, tag_name, tag_value );
    }
    
    public void addPatchMetadataTag( String application, String patch, ApplicationRegistry.MetadataTagDefn metadata_tag )
    {
    	getRegistryInstance().addPatchMetadataTag( application, patch, metadata_tag );
    }

    public ApplicationRegistry.MetadataTagDefn removeMetadataTag( String application, String tag_name )
    {
        return getRegistryInstance().removeMetadataTag( application, tag_name );
    }

    public void addPatch( String application, String patch_number, String patch_description )
    {
        getRegistryInstance().addPatch( application, patch_number, patch_description );
        return;
    }

    public ApplicationRegistry.PatchDefn removePatch( String application, String patch_number )
    {
        return getRegistryInstance().removePatch( application, patch_number );
    }

    public void addPatchDependency( String application, String patch_number, String dependency )
    {
        getRegistryInstance().addPatchDependency( application, patch_number, dependency );
        return;
    }

    public ApplicationRegistry.PatchDependencyDefn removePatchDependency( String application, String patch_number, String dependency )
    {
        return getRegistryInstance().removePatchDependency( application, patch_number, dependency );
    }

    /**
     * Compares only the major, minor and service pack numbers, as integers, and returns 1, -1 or
     * 0. Build indicators, patch, build number and realtime parts are ignored. Example: "2.10"
     * against "2.9" gives 1 because 10 > 9, and "1.2" equals "1.2.00" because a missing service
     * pack parses as "00". A string that fails the Version pattern throws InstallException, and a
     * part too large for an int makes Integer.parseInt throw NumberFormatException.
     */
    public int compareVersions(
        String version_str_1,
        String version_str_2 )
        throws InstallException
    {
        Version version_1 = new Version( version_str_1 );
        Version version_2 = new Version( version_str_2 );
        int major_version_1 = Integer.parseInt( version_1.getMajorVersion() );
        int major_version_2 = Integer.parseInt( version_2.getMajorVersion() );
        int minor_version_1 = Integer.parseInt( version_1.getMinorVersion() );
        int minor_version_2 = Integer.parseInt( version_2.getMinorVersion() );
        int sp_version_1 = Integer.parseInt( version_1.getServicePackVersion() );
        int sp_version_2 = Integer.parseInt( version_2.getServicePackVersion() );
        if ( major_version_1 == major_version_2 )
        {
            if ( minor_version_1 == minor_version_2 )
                if ( sp_version_1 == sp_version_2 )
                    return 0;
                else
                    return sp_version_1 > sp_version_2 ? 1 : -1;
            else
                return minor_version_1 > minor_version_2 ? 1 : -1;
        } else
        {
            return major_version_1 > major_version_2 ? 1 : -1;
        }
    }

    /**
     * Looks up the registry definition by the Application's name and copies its fields onto it;
     * the licensed flag becomes the string "true" or "false". The database server type is copied
     * only when the definition has one, so otherwise the Application keeps its existing value. An
     * unknown name throws InstallException with code 1.
     */
    public void populateApplication( Application application )
    {
        ApplicationRegistry.ApplicationDefn application_defn = getRegistryInstance().getApplicationDefn( application.getName() );
        if ( application_defn != null )
        {
            application.setName( application_defn.getName() );
            application.setApplicationEdition( application_defn.getEdition() );
            application.setDescription( application_defn.getDescription() );
            application.setInstallType( application_defn.getInstallType() );
            application.setLicensed( Boolean.toString( application_defn.isLicensed() ) );
            application.setLocationDir( application_defn.getLocation() );
            application.setPreviousVersion( application_defn.getPreviousVersion() );
            application.setVersion( application_defn.getVersion() );
            if ( application_defn.getDatabaseServerType() != null )
                application.setDatabaseServerType( application_defn.getDatabaseServerType().toString() );
            return;
        } else
        {
            throw new InstallException( "Application \"" + application.getName() + "\" could not be found in the application registry.", 1 );
        }
    }

    /**
     * Each of these getters builds a new Version from the string, so each one throws
     * InstallException for a malformed version. Example: "v3.4" returns "3".
     */
    public String getMajorVersion( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getMajorVersion();
    }

    public String getMinorVersion( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getMinorVersion();
    }

    public String getMinorBuildIndicator( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getMinorBuildIndicator();
    }

    /**
     * The service pack defaults to "00" when absent, so "2.1" returns "00" here.
     */
    public String getServicePackVersion( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getServicePackVersion();
    }

    public String getServicePackBuildIndicator( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getServicePackBuildIndicator();
    }

    public String getPatchVersion( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getPatchVersion();
    }

    /**
     * Returns the values of the registry's dependency map in that map's iteration order. A null
     * map yields a new empty list, so the result is never null.
     */
    public List getApplicationDependencies( String application )
    {
        Map applications_map = getRegistryInstance().getApplicationDependencies( application );
        if ( applications_map != null )
        {
            ArrayList applications = new ArrayList();
            applications.addAll( applications_map.values() );
            return applications;
        } else
        {
            return new ArrayList();
        }
    }

    /**
     * Both a null map and an empty map yield a new empty list; otherwise the tag definitions come
     * in the map's iteration order.
     */
    public List<ApplicationRegistry.MetadataTagDefn> getMetadataTags( String application )
    {
    	Map<String, ApplicationRegistry.MetadataTagDefn> metadata_tags_map = getRegistryInstance().getMetadataTags( application );
		
    	if ( metadata_tags_map != null && !metadata_tags_map.isEmpty() )
        {
            ArrayList<ApplicationRegistry.MetadataTagDefn> metadata_tags = new ArrayList<ApplicationRegistry.MetadataTagDefn>();
            metadata_tags.addAll( metadata_tags_map.values() );
            return metadata_tags;
        } 
    	else
        {
            return new ArrayList<ApplicationRegistry.MetadataTagDefn>();
        }
    }

    /**
     * Returns PatchDefn objects ordered by patch key, highest string first. Example: keys "01",
     * "03", "02" give 03, 02, 01. A null map yields an empty list.
     */
    public List getPatches( String application )
    {
        Map patches_map = getRegistryInstance().getPatches( application );
        if ( patches_map != null )
        {
            ArrayList patch_ordering = new ArrayList( patches_map.keySet() );
            Collections.sort( patch_ordering );
            Collections.reverse( patch_ordering );
            ArrayList patches = new ArrayList();
            String patch;
            // The body assigns patch before the update clause runs, so each add uses the key just
            // read.
            for ( Iterator patch_iter = patch_ordering.iterator(); patch_iter.hasNext(); patches.add( patches_map.get( patch ) ) )
                patch = (String) patch_iter.next();

            return patches;
        } else
        {
            return new ArrayList();
        }
    }

    /**
     * Returns the applications that depend on this one, as the values of the registry's map; a
     * null map yields an empty list.
     */
    public List getApplicationsDependentOn( String application )
    {
        Map applications_map = getRegistryInstance().getApplicationsDependantOn( application );
        if ( applications_map != null )
        {
            ArrayList applications = new ArrayList();
            applications.addAll( applications_map.values() );
            return applications;
        } else
        {
            return new ArrayList();
        }
    }

    /**
     * Unlike getPatches, these dependent patches come in ascending key order. Example: keys "05",
     * "02" give 02, then 05. A null map yields an empty list.
     */
    public List getPatchesDependentOn( String application, String patch_number )
    {
        Map patches_map = getRegistryInstance().getPatchesDependantOn( application, patch_number );
        if ( patches_map != null )
        {
            ArrayList patch_numbers = new ArrayList();
            ArrayList patches = new ArrayList();
            patch_numbers.addAll( patches_map.keySet() );
            Collections.sort( patch_numbers );
            // The loop body is the empty statement; the update clause reads each sorted key and
            // adds the patch it maps to.
            for ( Iterator patch_number_iter = patch_numbers.iterator(); patch_number_iter.hasNext(); patches.add( patches_map.get( patch_number_iter.next() ) ) );
            return patches;
        } else
        {
            return new ArrayList();
        }
    }

    /**
     * The build number is the fourth dotted part and is null when the version has none. Example:
     * "2.1.04.012.5" gives "5".
     */
    public String getBuildNumber( String version )
        throws InstallException
    {
        Version version_instance = new Version( version );
        return version_instance.getBuildNumber();
    }

    /**
     * Both realtime parts come from a "-rX.Y" suffix and are null without one. Example: "2.1-r7.2"
     * gives "7" here and "2" from getRealtimeMinorVersion.
     */
    public String getRealtimeMajorVersion( String version )
    {
        Version version_instance = new Version( version );
        return version_instance.getRealtimeMajorVersion();
    }

    public String getRealtimeMinorVersion( String version )
    {
        Version version_instance = new Version( version );
        return version_instance.getRealtimeMinorVersion();
    }

    /**
     * Walks the dependants in post-order. For each dependant still in the map, its own dependants
     * are collected first, then the given application is appended and removed from the map. The
     * removal marks it as visited, so a later branch that reaches it again skips it.
     */
    protected List getDependantApplications( String application, Map applications )
    {
        List dependants_list = new ArrayList();
        Map dependants = getRegistryInstance().getApplicationsDependantOn( application );
        for ( Iterator dependant_iter = dependants.keySet().iterator(); dependant_iter.hasNext(); )
        {
            String dependant_application = (String) dependant_iter.next();
            if ( applications.containsKey( dependant_application ) )
                dependants_list.addAll( getDependantApplications( dependant_application, applications ) );
        }

        dependants_list.add( application );
        applications.remove( application );
        return dependants_list;
    }

    /**
     * Same post-order walk over patches of one application. Patches that depend on patch_number
     * are listed before it, and each patch is removed from the map once it has been emitted.
     */
    protected List getDependantPatches( String application, String patch_number, Map patches )
    {
        List dependants_list = new ArrayList();
        Map dependants = getRegistryInstance().getPatchesDependantOn( application, patch_number );
        for ( Iterator dependant_iter = dependants.keySet().iterator(); dependant_iter.hasNext(); )
        {
            String dependant_patch = (String) dependant_iter.next();
            if ( patches.containsKey( dependant_patch ) )
                dependants_list.addAll( getDependantPatches( application, dependant_patch, patches ) );
        }

        dependants_list.add( patch_number );
        patches.remove( patch_number );
        return dependants_list;
    }

    /**
     * Copies str, then pads it with pad_chr until it reaches length. left_justify appends the
     * padding on the right; otherwise each pad character is inserted at the front. Example:
     * padString("7", 3, '0', false) returns "007". A string already at or beyond length is
     * returned unchanged and is never cut.
     */
    public String padString( String str, int length, char pad_chr, boolean left_justify )
    {
        StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < str.length(); i++ )
            sb.append( str.charAt( i ) );

        for ( ; sb.length() < length; )
            if ( left_justify )
                sb.append( pad_chr );
            else
                sb.insert( 0, pad_chr );

        return sb.toString();
    }

    /**
     * Parsed form of one version string. The constructor runs initialize immediately, so a bad
     * string fails at construction and the getters only return stored fields.
     */
    protected class Version
    {
        private Pattern version_pattern = Pattern.compile( "v?(\\d+)\\.(\\d+)([ab]\\d+)?(\\.(\\d+)([ab]\\d+)?)?(\\.(\\d\\d?\\d?))?(\\.(\\d+))?(-r(\\d+)\\.(\\d+))?((\\.\\d+)?)?$" );
        private String version = null;
        private String major_version = null;
        private String minor_version = null;
        private String minor_build_indicator = null;
        private String service_pack_version = null;
        private String service_pack_build_indicator = null;
        private String patch_version = null;
        private String build_number = null;
        private String realtime_major_version = null;
        private String realtime_minor_version = null;

        public String getMajorVersion()
        {
            return major_version;
        }

        public String getMinorVersion()
        {
            return minor_version;
        }

        public String getMinorBuildIndicator()
        {
            return minor_build_indicator;
        }

        public String getServicePackVersion()
        {
            return service_pack_version;
        }

        public String getServicePackBuildIndicator()
        {
            return service_pack_build_indicator;
        }

        public String getPatchVersion()
        {
            return patch_version;
        }

        public String getBuildNumber()
        {
            return build_number;
        }

        public String getRealtimeMajorVersion()
        {
            return realtime_major_version;
        }

        public String getRealtimeMinorVersion()
        {
            return realtime_minor_version;
        }

        protected void initialize()
            throws InstallException
        {
            // matches() requires the whole string to fit the pattern, so trailing text that does
            // not fit is rejected rather than ignored.
            Matcher matcher = version_pattern.matcher( version );
            if ( !matcher.matches() )
                throw new InstallException( "Invalid version format \"" + version + "\"; [v]A.B[.CC[.DDD[-rX.Y[.ZZ]]]] expected.", 1 );
            major_version = matcher.group( 1 );
            minor_version = matcher.group( 2 );
            // The pattern has fifteen groups, so groupCount() is fifteen on every match and each
            // of these checks passes. An optional group that took no part in the match returns
            // null.
            if ( matcher.groupCount() >= 3 )
                minor_build_indicator = matcher.group( 3 );
            if ( matcher.groupCount() >= 5 )
                service_pack_version = matcher.group( 5 );
            // A missing service pack becomes "00", which lets compareVersions parse it as zero.
            if ( service_pack_version == null )
                service_pack_version = "00";
            if ( matcher.groupCount() >= 6 )
                service_pack_build_indicator = matcher.group( 6 );
            if ( matcher.groupCount() >= 8 )
                patch_version = matcher.group( 8 );
            // A missing patch becomes "000".
            if ( patch_version == null )
                patch_version = "000";
            if ( matcher.groupCount() >= 10 )
            {
                // Groups 14 and 15, the optional trailing dotted number, are matched but not
                // stored.
                build_number = matcher.group( 10 );
                realtime_major_version = matcher.group( 12 );
                realtime_minor_version = matcher.group( 13 );
            }
        }

        public Version( String version )
            throws InstallException
        {
            this.version = version;
            initialize();
        }
    }


    /**
     * The shared helper handed out by getInstance; it is null until the first call.
     */
    private static ApplicationHelper application_helper = null;
    /**
     * The registry that every delegating method uses; it is created on first use and replaced by
     * newRegistry.
     */
    private static ApplicationRegistry application_registry = null;

}
