package belvidor.realtime.apps.patchinstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.ApplicationRegistry;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.installfw.helpers.ApplicationHelper;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;
import belvidor.realtime.sdk.util.OsPipe;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

public class
PatchInstaller
{
    // Data items
    private Map<String,Application> installed_applications = null;
    private Map<String,Map<String,AvailablePatch>> available_patches = null;
    
    private String current_patch_path = null;

    private static int MAX_SORTING_RECURSIONS = 500;

    private static String RESULTS_FILE = "results.log";
    private static String INTERRUPT_FILE = "interrupt.sig";
    private static String PATCH_LIST_FILE = "patches_to_install.txt";

    private String results_file_dir = null;
    private String interrupt_file_dir = null;
    private String patches_file = null;
    
    private ApplicationRegistry app_registry = null;
    private boolean use_app_registry_cache = false;

    private boolean in_progress = false;
    
    private ILogger logger = null;
    
    private IncludedPatchFileFilter patch_file_filter = null;
    
    public
    PatchInstaller()
    {
        this(new ILogger(){
            public void log(String message) { System.out.println(message); }
        });
    }
    
    public
    PatchInstaller(ILogger logger)
    {
        this.logger = logger;

        // Setup the names and locations for various temp files
        patches_file = Shell.joinPaths(getTempDir(), PATCH_LIST_FILE);
        // The results and interrupt files share the temp directory with the patch list file.
        results_file_dir = Shell.joinPaths(getTempDir());
        interrupt_file_dir = Shell.joinPaths(getTempDir());
    }
    
    /**
     * Returns a list of the available patches for the specified application 
     * name and version.
     * @param application_name The application name. 
     * @param application_version The application version (or <code>null</code>
     * to return available patches for all application versions).
     * @return List<AvailablePatch> A list of available application patches for 
     * the specified application name and version.
     */
    public List<AvailablePatch>
    getAvailableApplicationPatches(
        String application_name, 
        String application_version)
    {
        List<AvailablePatch> available_application_patches 
            = new ArrayList<AvailablePatch>();
        
        if(application_name != null && available_patches != null) 
        {
            // Installed application names are mapped to the filename prefix form: spaces are
            // removed and hyphens become underscores. This lets them match group 1 of patch
            // filenames.
            String application_prefix = mapApplicationNameToPrefix(application_name);
            
            Map application_patches 
                = (Map)available_patches.get(application_prefix);
            
            if(application_patches != null)
            {                
                Iterator patch_iter = application_patches.values().iterator();
                AvailablePatch available_patch = null;
                                   
                while(patch_iter.hasNext())
                {
                    available_patch = (AvailablePatch)patch_iter.next();
                    
                    if(application_version != null)
                    {
                        // Application version specified:
                        // determine if this version of the application is
                        // relevant to selected version
                        if(ApplicationHelper.getInstance().compareVersions
                            (application_version,
                                available_patch.getApplicationVersion())==0)
                        {
                            available_application_patches.add(available_patch);
                        }
                    }
                    else
                    {
                        // NOTE: No specific version specified - make no attempt
                        //       to check ...
                        available_application_patches.add(available_patch);
                    }
                }
            }
        }
        
        return available_application_patches;
    }

    public String
    getCurrentPath()
    {
        return current_patch_path;
    }
    
    /**
     * Returns a <code>Map<String,Application></code> of the applications 
     * which are currently installed.
     */
    public Map<String,Application>
    getInstalledApplications()
    {
        if(installed_applications == null)
        {
            loadInstalledApplications();
        }
        
        return installed_applications;
    }
    
    /**
     * The nested Application class describes the installed details of
     * an application instance.
     * 
     */
    public class
    Application
    {
        private String name = null;
        private String version = null;
        private SortedMap<String,InstalledPatch> installed_patches = null;
        private Set<AvailablePatch> new_patches = null;
        
        public
        Application(String name, String version, Map<String,InstalledPatch> installed_patches)
        {
            this.name = name;
            this.version = version;
            
            // A TreeSet orders new patches by AvailablePatch.compareTo, which is the order in
            // which they are later written for installation.
            this.new_patches = new TreeSet<AvailablePatch>();
            this.installed_patches = new TreeMap<String,InstalledPatch>();
            // Copied into a TreeMap so lastKey and iteration follow patch-number order whatever
            // map the caller passed.
            this.installed_patches.putAll(installed_patches);
        }
        
        public String
        getName()
        {
            return name;
        }
        
        public String
        getVersion()
        {
            return version;
        }

        public List<AvailablePatch>
        getAvailablePatches()
        {
            return getAvailableApplicationPatches(getName(), getVersion());
        }
        
        public String
        getLastInstalledPatchNumber()
        {
            if(installed_patches.isEmpty())
            {
                return null;
            }
            // The installed patches map is a TreeMap keyed by patch number text, so the last key
            // is the lexically greatest, not the numerically greatest.
            return installed_patches.lastKey();
        }
        
        public void
        loadNewPatches()
        {
            new_patches.clear();
            
            List<AvailablePatch> available_patches = getAvailablePatches();
            
            log(name + ": " + available_patches.size() + " patches are available in the patches directory");
            
            for(AvailablePatch available_patch:available_patches)
            {
                String patch_number = available_patch.getPatchNumber();
                
                // Skips patches already recorded in the registry. Then skips any patch listed as
                // superseded by an installed patch.
                if(!installed_patches.containsKey(patch_number))
                {
                    // This is a candidate new patch
                    
                    // Check if this patch is superseded by an already installed patch
                    boolean superseded_by_installed_patch = false; 
                    
                    for(InstalledPatch installed_patch:installed_patches.values())
                    {
                        if(installed_patch.supersedesPatch(patch_number))
                        {
                            superseded_by_installed_patch = true;
                            log("Patch " + patch_number + " superseded by patch " + installed_patch.getPatchNumber() + " which is already installed");
                            break;
                        }
                    }
                    
                    if(!superseded_by_installed_patch)
                    {
                        this.new_patches.add(available_patch);
                        log("Patch " + patch_number + " is a " + "new patch");
                    }
                }
                else
                {
                    log("Patch " + patch_number + " already installed");
                }
            }
        }

        public Set<AvailablePatch>
        getNewPatches()
        {
            return this.new_patches;
        }
    }
    
    public class
    InstalledPatch
    {
        private String application_name = null;
        private String patch_number = null;
        private Set<String> superseded_patches = null;
        
        public
        InstalledPatch(String application_name, String patch_number, Set<String> superseded_patches)
        {
            this.application_name = application_name;
            this.patch_number = patch_number;
            this.superseded_patches = superseded_patches;
        }
        
        public String
        getPatchNumber()
        {
            return patch_number;
        }
         
        public boolean
        supersedesPatch(String patch_number)
        {
            // The superseded set comes from the registry patch dependencies' key set. A patch
            // "supersedes" exactly the patch numbers listed there.
            return this.superseded_patches.contains(patch_number);
        }
    }
    
    // AvailablePatch class
    public class 
    AvailablePatch
        implements Comparable
    {
        private File path = null;
        private String application_prefix = null;
        private String application_version = null;
        private String major_version = null;
        private String minor_version = null;
        private String servicepack = null;
        private String patch_number = null;
        
        AvailablePatch(File path)
        {
            this.path = path;
            initializePatchDetails();
        }
        
        public File 
        getPath()
        {
            return path;
        }
        
        public String
        getApplicationPrefix()
        {
            return application_prefix;
        }
        
        public String
        getApplicationVersion()
        {
            return application_version;
        }
        
        public String
        getPatchNumber()
        {
            return patch_number;
        }
        
        public String
        getMajorVersion()
        {
            return major_version;
        }
        
        public String
        getMinorVersion()
        {
            return minor_version;
        }
        
        public String
        getServicePack()
        {
            return servicepack;
        }
        
        private void
        initializePatchDetails()
        {
            // The filename pattern follows this form:
            // <APPLICATION_PREFIX>_vM.m(.spSP)_patch<N>_build<number>.<extension> 
            Pattern file_pattern 
                = Pattern.compile(getPatchFilenamePattern(true));
            String filename = getPath().getName();
            
            Matcher filename_matcher = file_pattern.matcher(filename);
            
            if(!filename_matcher.matches())
            {
                // Not expected to get here ...
                throw new RuntimeException("The filename \"" + filename + "\" "
                    + "for an AvailablePatch instance does not match the "
                    + "expected filename pattern for patches.");
            }
            
            // Application version
            this.application_prefix = filename_matcher.group(1);
            String app_version = filename_matcher.group(2);
            // Removes "sp" from the version text, so "v5.2.sp1" becomes "v5.2.1". Versions are
            // compared against this form in getAvailableApplicationPatches.
            this.application_version = app_version.replace("sp", "");
            this.major_version = filename_matcher.group(3);
            this.minor_version = filename_matcher.group(4);
            // Group 6 is null when the filename has no ".spN" part, so callers must allow a null
            // service pack.
            this.servicepack = filename_matcher.group(6);
            // The patch number stays text, so map keys keyed by it are lexical: "10" sorts before
            // "9".
            this.patch_number = filename_matcher.group(7);
        }
        
        @Override
        public int 
        compareTo(Object other)
        {
            AvailablePatch other_patch = (AvailablePatch)other;
        
            // Ordering by patch number alone means a TreeSet keeps only one of two patches that
            // share a number, even if their applications or versions differ. The numbers are
            // digits only (the filename pattern), so patch 9 comes before patch 10.
            return new BigInteger(getPatchNumber()).compareTo(new BigInteger(other_patch.getPatchNumber()));
        }
    }
    
    public interface
    ILogger
    {
        public void log(String message);
    }
    
    /**
     * This method loads all the installed applications and their associated
     * patches.
     */
    public void
    loadInstalledApplications()
    {
        // Optimise clearing of the installed_applications map 
        if(this.installed_applications == null)
        {
            this.installed_applications = new TreeMap<String,Application>();
        }
        else
        {
            this.installed_applications.clear();
        }
        
        SortedMap<String,InstalledPatch> application_patches = null;
        
        // Setup application registry
        ApplicationRegistry app_registry = getApplicationRegistry();
        
        Map applications_map = app_registry.getApplications();
        
        Iterator it_applications = applications_map.keySet().iterator();
        Iterator it_patches = null;
        String application_name = null;
        String patch_number = null;
        
        // Iterate over the application registry and extract the needed data
        while(it_applications.hasNext())
        {
            application_name = (String)it_applications.next();
            
            ApplicationRegistry.ApplicationDefn application_defn = 
                (ApplicationRegistry.ApplicationDefn)applications_map.get(application_name);

            // Create the patches map for this application instance
            application_patches = new TreeMap<String,InstalledPatch>();
            
            Map patches_map = application_defn.getPatches();
            
            // Iterate over the patches for this application instance
            it_patches = patches_map.keySet().iterator();
            
            while(it_patches.hasNext())
            {
                patch_number = (String)it_patches.next();

                ApplicationRegistry.PatchDefn patch_defn = 
                    (ApplicationRegistry.PatchDefn)patches_map.get(patch_number);
                
                application_patches.put(
                    patch_defn.getNumber(), 
                    new InstalledPatch(application_name, patch_defn.getNumber(), patch_defn.getDependencies().keySet()));
            }
            
            // Keyed by the definition's own name rather than the registry key. Two definitions
            // with the same name would overwrite each other.
            this.installed_applications.put(application_defn.getName(), new Application(application_defn.getName(), application_defn.getVersion(), application_patches));
        }
    }

    /**
     * This method searches the selected path for files which match a supported 
     * patch filename pattern.
     * 
     * @param path
     */
    public void
    loadAvailablePatches(String path)
    {
        // The path is recorded even when null or not a directory, so getCurrentPath reports the
        // last requested path.
        current_patch_path = path;
        
        // Optimise clearing of the available patches map 
        if(this.available_patches == null)
        {
            this.available_patches = new HashMap<String,Map<String,AvailablePatch>>();
        }
        else
        {
            this.available_patches.clear();
        }
        
        // This method stores the available patches in the available_patches map.
        // This map is indexed by application_prefix:AvailablePatch.getApplicationPrefix.
        // Each value in this map is itself a map which contains 
        // AvailablePatch instances indexed by patch number.

        if(path != null)
        {
            // Create the pattern matcher to filter relevant patch files
            Pattern file_pattern 
                = Pattern.compile(getPatchFilenamePattern(true));
            Matcher filename_matcher = null;
      
            FileHelper file_helper = FileHelper.getInstance();
            // A null patch_file_filter makes listFiles accept every entry. That is the state until
            // parseFilterFiles has been called.
            File[] files = file_helper
                    .normalize(file_helper.getAbsolutePath(path))
                    .listFiles(patch_file_filter);
            
            // Only search directories
            if (files == null)
            {
                // listFiles returns null when the path is not a readable directory, which offers
                // no patches, so the applications' new-patch lists are emptied below.
                files = new File[0];
            }
          
            for (int i = 0; i < files.length; i++)
            {   
                File patch_file = files[i];
                
                filename_matcher = file_pattern.matcher(patch_file.getName());
                
                if(filename_matcher.matches())
                {
                    // Candidate AvailablePatch instance:
                    // see if there are already AvailablePatches assigned
                    // for this application
                    String application_prefix = filename_matcher.group(1);

                    Map<String,AvailablePatch> available_application_patches 
                        = available_patches.get(application_prefix);
                    
                    if(available_application_patches == null)
                    {
                        // This is the first AvailablePatch for this application
                        available_application_patches 
                            = new TreeMap<String,AvailablePatch>();
                        available_patches.put(application_prefix, 
                            available_application_patches);
                    }
                    
                    // Now store the AvailablePatch instance
                    AvailablePatch available_patch = new AvailablePatch(patch_file);
                    // A second file with the same prefix and patch number, such as a .zip and an
                    // .exe, replaces the earlier one.
                    available_application_patches.put
                        (available_patch.getPatchNumber(), available_patch);
                }
            }
        }

	    // Determine which of the available patches are *not* already installed
        for(Application application:getInstalledApplications().values())
        {
            application.loadNewPatches();
        }
    }    
    
    public void
    parseFilterFiles(List<File> filter_files)
        throws IOException
    {
        if(patch_file_filter == null)
        {
            patch_file_filter = new IncludedPatchFileFilter();
        }
        else
        {
            // Clearing rather than replacing keeps the same filter instance, so each call starts
            // from an empty include list.
            patch_file_filter.clear();
        }
        
        if(filter_files != null && !filter_files.isEmpty())
        {
            for(File filter_file:filter_files)
            {
                parseFilterFile(filter_file);
            }
        }
    }
    
    public List<AvailablePatch>
    getPatchesToInstall()
    {
        List<AvailablePatch> patches_to_install = new ArrayList<AvailablePatch>();
        
        List<String> applications = new ArrayList<String>
            (getInstalledApplications().keySet());
        // Applications are ordered so that those depended upon come first. Their patches are then
        // listed before those of dependents.
        applications = sortApplicationsByDependencies(applications);
        
        for(String application:applications)
        {
            Application app =
                    getInstalledApplications().get(application);
            
            for(AvailablePatch new_patch:app.getNewPatches())
            {
                patches_to_install.add(new_patch);
            }
        }
        
        return patches_to_install;
    }
    
    public void
    writeApplicablePatchesToFile(String filename)
        throws IOException
    {
         // The writer is opened before the patch list is built, so a failure in
         // getPatchesToInstall leaves the file open and truncated.
         FileWriter fos = new FileWriter(new File(filename));
        
         List<AvailablePatch> patches = getPatchesToInstall();
        
         try
         {
             // Write info for each new patch that applies to this application
             for(AvailablePatch patch:patches)
             {
                String patch_name = patch.getPath().getAbsolutePath();

                // Write the patch details
                fos.write(patch_name + "\n");
             }
         }
         finally
         {
             fos.close();
         }
    }

    /**
     * Deletes the results file in order to remove any stale results.
     * @throws IOException
     */
    public void
    cleanupResultsFile()
        throws IOException
    {
        File results_file = new File(getResultsFile());
        
        if(results_file.exists())
        {
            if(!results_file.delete())
            {
                throw new IOException("Failed to delete results file [" + results_file + "]");
            }
        }
        // Leaves an empty results file, so a file that exists afterwards does not hold results
        // from an earlier run.
        if(!results_file.createNewFile())
        {
            throw new IOException("Failed to create results file [" + results_file + "]");
        }
    }
    
    /**
     * Deletes the interrupt file in order to remove any stale results.
     * @throws IOException
     */
    public void
    cleanupInterruptFile()
        throws IOException
    {
        File interrupt_file = new File(getInterruptFile());
        
        if(interrupt_file.exists())
        {
            if(!interrupt_file.delete())
            {
                throw new IOException("Failed to delete interrupt file [" + interrupt_file + "]");
            }
        }
    }
    
    public void
    install()
        throws Exception
    {
        writeApplicablePatchesToFile(patches_file);
        
        installPatches(patches_file, results_file_dir);
    }
    
    public synchronized void
    setInProgress(boolean in_progress)
    {
        this.in_progress = in_progress;
    }
    
    public synchronized boolean
    isInProgress()
    {
        return in_progress;
    }
    
    public void
    interrupt()
        throws IOException
    {
        File interrupt_file = new File(getInterruptFile());
        
        // Creating the signal file is the interrupt request. An existing file already signals it,
        // so it is left alone.
        if(!interrupt_file.exists())
        {
            if(!interrupt_file.createNewFile())
            {
                throw new IOException("Failed to create interrupt file [" + interrupt_file + "]");                
            }
        }
    }
    
    public String
    getPatchesFile()
    {
        return patches_file;
    }
    
    public String
    getResultsFile()
    {
        if(results_file_dir == null)
        {
            return null;
        }
        
        return Shell.joinPaths(results_file_dir , RESULTS_FILE);
    }
    
    public String
    getInterruptFile()
    {
        if(interrupt_file_dir == null)
        {
            return null;
        }
        
        return Shell.joinPaths(interrupt_file_dir, INTERRUPT_FILE);
    }
    
    protected void
    log(String message)
    {
        if(logger != null)
        {
            logger.log(message);
        }
    }
    
    /**
     * Returns the regular expression pattern for patch files.
     * @param include_extension_pattern Indicates whether to include the archive
     * extension for patch files.
     * @return
     */
    protected String
    getPatchFilenamePattern(boolean include_extension_pattern)
    {
        // Groups: 1 application prefix, 2 full version text, 3 major, 4 minor, 6 service pack
        // digits, 7 patch number; group 5 wraps the optional ".spN" part. For
        // "ABC_v5.2.sp1_patch12_build7.zip", group 2 is "v5.2.sp1", group 6 is "1" and group 7 is
        // "12".
        String pattern = "(.+)_(v(\\d+)\\.(\\d+)(\\.sp(\\d+))?)_patch(\\d+)_build(.+)";
        
        if(include_extension_pattern)
        {
            String extension_pattern = "";
            
            for(String extension:getArchiveExtensions())
            {
                extension_pattern += extension + "|";
            }
            // Strip the very last "|"
            extension_pattern = extension_pattern.substring(0, extension_pattern.length() - 1);
            
            // If any extension is supported, this is appended to the basic pattern
            if(extension_pattern.length() > 0 )
            {
                // The extension dot is escaped, but dots inside an extension such as "tar.gz" stay
                // regex wildcards.
                pattern += "\\.(" + extension_pattern + ")";
            }
        }
        
        return pattern;
    }
    
    protected String
    stripAnyArchiveExtension(String patch_file_name)
    {
        // Case-insensitive check
        patch_file_name = patch_file_name.toLowerCase();
        
        final String[] extensions = { ".zip", ".exe", ".tar.gz" };
        
        for(String extension:extensions)
        {
            if(patch_file_name.endsWith(extension))
            {
                patch_file_name = patch_file_name.substring
                    (0, patch_file_name.lastIndexOf(extension));
		// Stops at the first matching extension, so only one suffix is removed.
		break;
            }
        }
        
        return patch_file_name;
    }

    protected ApplicationRegistry
    getApplicationRegistry()
    {
        // After the first load, the registry is reused until installPatches resets the flag.
        if(use_app_registry_cache)
        {
            return app_registry;
        }
        
        // Application registry is loaded from the file
        // <realtime>/.applications
        app_registry = new ApplicationRegistry();

        try
        {
            // The registry is read from ".applications" under the Belvidor directory. A missing
            // file or a failed XML validation becomes an unchecked exception.
            app_registry.load(new FileInputStream
                (Shell.joinPaths(Shell.getBelvidorDirectory(), ".applications")));
        }
        catch(FileNotFoundException e)
        {
            throw new RuntimeException(e);
        }
        catch(XXmlValidationFailed e)
        {
            throw new RuntimeException(e);
        }
        
        use_app_registry_cache = true;
        
        return app_registry;
    }
   
    protected String[]
    getArchiveExtensions()
    {
        if(PlatformHelper.getInstance().isFamily("windows"))
        {
            return new String[]{"zip", "exe"};
        }
        else if(PlatformHelper.getInstance().isFamily("linux") || PlatformHelper.getInstance().isFamily("aix"))
        {
            return new String[]{"tar.gz"};
        }
        else
        {
            throw new RuntimeException("Unsupported operating system.");
        }
    }
    
    protected String
    mapApplicationNameToPrefix(String application_name)
    {
        if(application_name == null)
        {
            return null;
        }
        
        return application_name.replaceAll(" ", "").replaceAll("-", "_");
    }
    
    /**
     * Return a list of applications sorted from lowest to highest in the 
     * dependency hierarchy.
     * @param applications
     * @return List<String>
     */
    protected List<String>
    sortApplicationsByDependencies(List<String> applications)
    {
        return sortApplicationsByDependencies(applications, 0);
    }
    
    protected List<String>
    sortApplicationsByDependencies(List<String> applications, int safety_counter)
    {
        // Depth guard against dependency cycles: each recursion passes the counter one higher, so
        // a cycle is refused once it is deeper than MAX_SORTING_RECURSIONS.
        if(safety_counter > MAX_SORTING_RECURSIONS)
        {
            throw new RuntimeException(
                "Possible application dependency circular reference detected" +
                "in Application Registry.");
        }

        ApplicationRegistry app_registry = getApplicationRegistry();
        
        List<String> sorted_list = new ArrayList<String>();
        
        // Iterate over installed applications, checking each for dependencies 
        for(String application_name:applications)
        {
            // An application already placed, for example as another's dependency, is not added
            // again.
            if(!sorted_list.contains(application_name))
            {
                // Dependencies are resolved first so they precede the application in the result.
                if(app_registry.getApplicationDependencies(application_name).size() > 0 )
                {
                    // This installed application depends on other applications
                    List<String> app_names 
                        = new ArrayList<String>
                            (app_registry.getApplicationDependencies(application_name).keySet());
                    
                    // Recursively process dependencies
                    app_names = sortApplicationsByDependencies(app_names, safety_counter + 1);
                    
                    for(String sorted_app_name:app_names)
                    {
                        if(!sorted_list.contains(sorted_app_name))
                        {
                            sorted_list.add(sorted_app_name);
                        }
                    }
                }
                
                // Legitimate to add the current application on the list
                sorted_list.add(application_name);
            }
        }

        return sorted_list;
    }
    
    private void
    installPatches(String patches_file, String results_file_directory)
        throws Exception
    {
        // IMPORTANT: Force a reload of the application registry cache now 
        // re-applying patches!
        use_app_registry_cache = false;
    
        String apply_patches_location 
            = Shell.joinPaths(Shell.getBelvidorDirectory(), 
                "realtime", "bin", getApplyPatchesImage());
        
        String[] cmd = {apply_patches_location, patches_file, 
            results_file_directory};
        
        OsPipe pipe;
                
        try
        {
            // Starting the process and raising the flag happen under the same lock, so
            // isInProgress cannot see a started pipe with the flag still false.
            synchronized(this)
            {
                pipe = new OsPipe(cmd);
                setInProgress(true);
            }
        }
        catch(Exception e)    
        {
            throw new Exception("Failed to execute [" + cmd[0] + "]", e);
        }
        
        // Both outputs are read on threads of their own while the process runs, so one that
        // writes more than a pipe holds still ends and close returns.
        OsPipe.StreamGobbler input_gobbler = new OsPipe.StreamGobbler(pipe.getInputStream());
        OsPipe.StreamGobbler error_gobbler = new OsPipe.StreamGobbler(pipe.getErrorStream());
        input_gobbler.start();
        error_gobbler.start();
                
        pipe.close();
        input_gobbler.join();
        error_gobbler.join();
        
        setInProgress(false);
        
        if(pipe.exitValue() != 0)
        {
            // The exception message carries standard output, then standard error, then the exit
            // value.
            throw new Exception(input_gobbler.getBuffer() + error_gobbler.getBuffer()
                + "\nExit value: " + pipe.exitValue());
        }
    }
    
    private void
    parseFilterFile(File filter_file)
        throws IOException
    {
        String path = filter_file.getAbsolutePath();
        
        if(!filter_file.exists())
        {
            throw new IOException("Filter file " + path + " does not exist");
        }
        
        log("Parsing filter file " + path);
                
        Pattern patch_file_pattern = 
            Pattern.compile(getPatchFilenamePattern(false));
        
        List<String> included_patch_files = new ArrayList<String>();
        
        // Read the contents of the filter file, filter out (lowercase) lines 
        // which match the patch filename pattern and accumulate distributable
        // filenames in anticipation of writing the names to the log file
        FileReader file_reader = new FileReader(filter_file);
        BufferedReader buffered_reader = new BufferedReader(file_reader);
        
        String line = buffered_reader.readLine();
        
        while(line != null)
        {
            // Uses the pattern without an extension, so lines naming a distributable with or
            // without its archive extension both match. Lines with surrounding spaces do not
            // match.
            Matcher matcher = patch_file_pattern.matcher(line);
            if(matcher.matches())
            {
                // Stored lowercased so they compare against the lowercased names in accept.
                included_patch_files.add(line.toLowerCase().trim());
            }

            line = buffered_reader.readLine();
        }
        
        // Log distributables included in patch filter
        if(!included_patch_files.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("Filter includes the following patch distributable files:");
            sb.append(System.getProperty("line.separator"));
            sb.append(System.getProperty("line.separator"));
            for(String included_patch_file:included_patch_files)
            {
                sb.append(included_patch_file + System.getProperty("line.separator"));
            }
            log(sb.toString());
        }

        // Add extracted names to the patch file filter list
        patch_file_filter.addAll(included_patch_files);
    }
    
    private String
    getTempDir()
    {
        String temp_dir;
        
        if(PlatformHelper.getInstance().isFamily("windows"))
        {
            // Determine where the %TEMP% variable points to ...
            temp_dir = System.getenv("TEMP");
            if(temp_dir == null)
            {
                // Fallback used when TEMP is not set.
                temp_dir = "C:\\temp";
            }
        }
        else if(PlatformHelper.getInstance().isFamily("linux") || PlatformHelper.getInstance().isFamily("aix"))
        {
            temp_dir = "/tmp";
        }
        else
        {
            throw new RuntimeException("Unsupported operating system.");
        }

        return temp_dir;
    }
    
    private 
    String getApplyPatchesImage()
    {
        if(PlatformHelper.getInstance().isFamily("windows"))
        {
            return "applyPatches.exe";
        }
        else if(PlatformHelper.getInstance().isFamily("linux") || PlatformHelper.getInstance().isFamily("aix"))
        {
            return "applypatches.py";
        }
        else
        {
            throw new RuntimeException("Unsupported operating system.");
        }
    }
   
    /**
     * Filename filter which accepts only the patch distributable files
     * included in a filter file. An empty filter accepts every file.
     */
    private class 
    IncludedPatchFileFilter
        implements FilenameFilter
    {
        private Pattern file_pattern = null;
        private List<String> included_patch_file_names = new ArrayList<String>();

        public
        IncludedPatchFileFilter()
        {
            file_pattern = Pattern.compile(getPatchFilenamePattern(true));
        }
        
        public void
        addAll(List<String> included_patch_file_names)
        {
            this.included_patch_file_names.addAll(included_patch_file_names);
        }
        
        public void
        clear()
        {
            included_patch_file_names.clear();
        }
        
	    public boolean
        accept(File dir, String name)
        {
            // If filter is empty, simply pass all
            if(included_patch_file_names.isEmpty())
            {
                return true;
            }
            
            String name_without_ext = null;
            Matcher filename_matcher = null;
            
            if((name != null))
            {
                // See if the selected file matches the required filename 
                // pattern ... 
                filename_matcher = file_pattern.matcher(name);
                // With a non-empty filter, files not named like patches are rejected before the
                // list is checked.
                if(!filename_matcher.matches())
                {
                    return false;
                }
                
                name = name.toLowerCase();
                name_without_ext = stripAnyArchiveExtension(name);
                
                // See if the selected file matches any of the filtered files
                return(included_patch_file_names.contains(name) ||
                    included_patch_file_names.contains(name_without_ext));                
            }
            
            return false;
        }
    }
}
