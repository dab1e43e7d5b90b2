/*
 * Copies a single file, a class-path resource, or the files matched by filesets to a target file
 * or directory. The init method rejects a configuration that sets both "file" and "resource", one
 * that names no source at all, or one with no destination. The execute method resolves each
 * attribute with property substitution and records source-to-target path pairs in file_map,
 * resource_map and dir_map. It then copies the resources first, then the files, and creates the
 * recorded directories last. Each fileset passes through scan, which picks a mapper and lets
 * generateMap apply the overwrite rule before a pair is recorded.
 */
package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.progress.SubProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.DirectoryScanner;
import belvidor.realtime.sdk.installfw.typedefs.FileSet;
import belvidor.realtime.sdk.installfw.typedefs.FilterSet;
import belvidor.realtime.sdk.installfw.typedefs.FilterSetCollection;
import belvidor.realtime.sdk.installfw.typedefs.Mapper;
import belvidor.realtime.sdk.installfw.typedefs.mappers.FlatFileMapper;
import belvidor.realtime.sdk.installfw.typedefs.mappers.IFileMapper;
import belvidor.realtime.sdk.installfw.typedefs.mappers.IdentityFileMapper;

/**
 * Copies a file or multiple files to a specified location.
 * 
 * <h3>Example</h3>
 * 
 * <pre>
 *  &lt;copy todir=&quot;{INSTALLATION_ROOT}/plugin&quot;  overwrite=&quot;false&quot;&gt;
 *    &lt;fileset dir=&quot;plugin&quot;&gt;
 *      &lt;include pattern=&quot;*.jar&quot;/&gt;
 *      &lt;exclude pattern=&quot;**\/db.jar&quot;/&gt;
 *    &lt;/fileset&gt;
 *  &lt;/copy&gt;
 * </pre>
 * 
 * @ant.task name="copy"
 */
public class Copy extends AAction
{
    //
    // Protected instance member variables
    //
    protected String filename                          = null;
    /**
     * Resolved source of the "file" attribute; it is set as a side effect of getFile and again by
     * execute.
     */
    protected File   file                              = null;
    protected String resource                          = null;
    protected String to_filename                       = null;
    protected File   to_file                           = null;
    protected String to_dirname                        = null;
    protected File   to_dir                            = null;
    /**
     * When false, a source is copied only if its target is missing or has an older modification
     * time than the source.
     */
    protected boolean overwrite                        = true;
    protected boolean preserve_last_modified           = true;
    protected boolean flatten                          = false;
    /**
     * Controls whether directory paths from filesets are recorded in dir_map and created after the
     * file copies.
     */
    protected boolean include_empty_dirs               = true;
    protected List<FileSet> filesets                   = new ArrayList<FileSet>();
    protected boolean filtering                        = false;
    protected List<FilterSet> filtersets               = new ArrayList<FilterSet>();
    /**
     * At most one mapper is allowed; when it is null, scan falls back to a flat or identity mapper
     * depending on flatten.
     */
    protected Mapper file_mapper                       = null;
    /**
     * Maps a source path to a one-element array of target paths; scan and the "file" branch of
     * execute fill it, and performFileOperations consumes it.
     */
    protected Map<String, String[]> file_map            = new HashMap<String, String[]>();
    /**
     * Maps the unresolved resource name to its target path; it is copied through the project class
     * loader rather than from disk.
     */
    protected Map<String, String[]> resource_map        = new HashMap<String, String[]>();
    /**
     * Maps source directories to target directories; only the values are read, to create the
     * target directories.
     */
    protected Map<String, String[]> dir_map             = new HashMap<String, String[]>();
    /**
     * Filled only for a fileset that selects everything, with no patterns, selectors, flatten or
     * mapper, pairing its base directory with to_dir.
     */
    protected Map<File, File> complete_dir_map         = new HashMap<File, File>();

    /** @ant.element display-name="mapper" */
    public void add(IFileMapper mapper)
    {
        // Goes through createMapper, so a nested mapper added after another mapper or after
        // createMapper throws the single-mapper exception.
        this.createMapper().add(mapper);
    }

    /** @ant.element display-name="fileset" */
    public void addFileSet(FileSet fileset)
    {
        this.filesets.add(fileset);
    }

    /** @ant.element display-name="filterset" */
    public FilterSet createFilterSet()
    {
        FilterSet filterset = new FilterSet();

        filtersets.add(filterset);

        return filterset;
    }

    /** @ant.element display-name="mapper" */
    public Mapper createMapper()
    {
        // A second mapper definition fails at once, because scan can apply only one mapper
        // implementation.
        if (this.file_mapper != null)
        {
            throw new InstallException(this, "Only a single mapper definition is supported.", 1);
        }

        this.file_mapper = new Mapper(this.getProject());

        return this.file_mapper;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Overriden methods.
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void execute(
        IProgressMonitor monitor
    ) throws InstallException
    {
        // Calculate, normalize and store necessary file and directory
        // information.
        this.file     = this.getFile();
        // Each getter returns null when its attribute is unset and otherwise returns the
        // property-substituted, resolved value.
        this.resource = this.getResource();
        this.to_dir   = this.getToDir();
        this.to_file  = this.getToFile();

        // If a file was specified using the "file" property, and if this file
        // can be found, calculate the destination filename, and store the
        // source/destination filenames for later processing.
        if (this.file != null)
        {
            // A missing source file is a hard failure, not a skip, so nothing from this action is
            // copied when it happens.
            if (!this.file.exists())
            {
                throw new InstallException(
                    this,
                    "Unable to find source file \"" + this.file.getAbsolutePath() + "\"",
                    1);
            }

            // With only "todir" given, the target keeps the source name, for example source
            // "lib/a.jar" with todir "/opt/app" gives "/opt/app/a.jar".
            if (this.to_file == null)
            {
                this.to_file = new File(this.to_dir,
                                        this.file.getName());
            }

            // Properties are substituted once more on the combined path, so placeholders carried
            // into the "todir" result or the file name are also expanded.
            this.to_file = new File(this.getProject().replaceProperties(this.to_file.getPath()));

            // Example without overwrite: a source modified at time 2000 and a target at time 1000
            // is recorded, while equal times skip the file.
            if (this.overwrite ||
                !this.to_file.exists() ||
                (this.file.lastModified() > this.to_file.lastModified()))
            {
                this.file_map.put(
                    this.file.getAbsolutePath(),
                    new String[] { this.to_file.getAbsolutePath() });
            }
        }

        // If a resource was specified using the "resource" property, and if
        // this file can be found, calculate the destination filename, and store
        // the source/destination filenames for later processing.
        if (this.resource != null)
        {
            URL resource_url   = this.getProject().getProjectClassLoader().getResource(this.resource);
            String file_str    = null;
            int ix             = -1;

            if (resource_url == null)
            {
                throw new InstallException(
                    this,
                    "Unable to find file resource \"" + this.getResource() + "\"",
                    1);
            }

            // The URL's path part is used only to derive a target name; the resource is read later
            // by name, through the class loader.
            file_str = resource_url.getFile();
            // If the path has no "/", ix stays -1 and substring(0) keeps the whole string, so
            // "config/app.xml" yields "app.xml" and "app.xml" yields itself.
            ix       = file_str.lastIndexOf("/");

            if (this.to_file == null)
            {
                this.to_file = new File(this.to_dir,
                                        file_str.substring(ix + 1));
            }

            this.to_file = new File(this.getProject().replaceProperties(this.to_file.getPath()));

            // Unlike the "file" branch, resources are recorded regardless of overwrite or
            // timestamps.
            this.resource_map.put(
                this.resource,
                new String[] { this.to_file.getAbsolutePath() });
        }

        // Scan for files described by the filesets and add them to the list of
        // files to copy.
        if ((this.to_dir == null) && (this.to_file != null))
        {
            // This must run before the fileset loop, because scan resolves each fileset's relative
            // paths against to_dir.
            this.to_dir = this.to_file.getParentFile();
        }

        Iterator<FileSet> fileset_iter = this.filesets.iterator();

        while (fileset_iter.hasNext())
        {
            FileSet fileset                  = fileset_iter.next();
            DirectoryScanner directory_scanner    = null;
            File source_dir                  = null;
            String[] source_dirs             = null;
            String[] source_files            = null;
            boolean all_included             = false;

            directory_scanner = fileset.getDirectoryScanner();

            source_dir   = fileset.getDir();
            source_dirs  = directory_scanner.getIncludedDirs();
            source_files = directory_scanner.getIncludedFiles();
            // Everything counts as included only if the scanner reports it and the fileset has
            // neither patterns nor selectors.
            all_included = directory_scanner.isAllIncluded() && !fileset.hasPatterns() && !fileset.hasSelectors();

            if (all_included &&
                !this.flatten &&
                (this.file_mapper == null))
            {
                this.complete_dir_map.put(source_dir, this.to_dir);
            }

            // Every fileset is scanned into the same to_dir. When only "tofile" was given, to_dir
            // is the parent directory of that file.
            this.scan(source_dir,
                      this.to_dir,
                      source_dirs,
                      source_files);
        }

        // Copy the registered resources.
        this.performResourceOperations(monitor);

        // Copy the registered files and create the registered directories.
        this.performFileOperations(monitor);
    }

    /**
     * Resolves the "file" attribute after property substitution, caching the result in the file
     * field.
     */
    public File getFile()
    {
        // void target if no filename was specified.
        if (this.filename == null)
        {
            return null;
        }

        // Substitute properties specified in the filename.
        this.file = this.resolveFile(this.replaceProperties(this.filename));

        return this.file;
    }

    public String getResource()
    {
        // Substitute properties specified in the resource name.
        return this.replaceProperties(this.resource);
    }

    /**
     * Resolves the "todir" attribute after property substitution, caching the result in the to_dir
     * field.
     */
    public File getToDir()
    {
        // Void target if no destination directory was specified.
        if (this.to_dirname == null)
        {
            return null;
        }

        // Substitute any properties specified in the destination directory
        // name.
        this.to_dir = this.resolveFile(this.replaceProperties(this.to_dirname));

        return this.to_dir;
    }

    /**
     * Resolves the "tofile" attribute after property substitution, caching the result in the
     * to_file field.
     */
    public File getToFile()
    {
        if (this.to_filename == null)
        {
            return null;
        }

        this.to_file = this.resolveFile(this.replaceProperties(this.to_filename));

        return this.to_file;
    }

    /**
     * The checks run in order, so a configuration with both "file" and "resource" reports that
     * conflict even if it also lacks a destination.
     */
    @Override
    public void init() throws InstallException
    {
        // Only one of the "file", and "resource" attributes can contain a
        // value.
        if ((this.filename != null) &&
            (this.resource != null))
        {
            throw new InstallException(
                this,
                "Values for both the \"file\" and the \"resource\" attributes cannot be specified simulatneously.",
                1);
        }
        // Either a "file", "resource" attribute or "fileset" element should be
        // specified.
        else if ((this.filename == null) &&
            (this.filesets.size() == 0) &&
            (this.resource == null))
        {
            throw new InstallException(
                this,
                "No \"file\" attribute, \"resource\" attribute or \"fileset\" element specified.",
                1);
        }
        else if ((this.to_filename == null) &&
                 (this.to_dirname == null))
        {
            // Either "tofile" or "todir" satisfies this check; both may be set, in which case
            // "tofile" names the single-file target.
            throw new AttributeNotSetException(
                this,
                "to_dir");
        }
    }

    public void setFile(
        String filename
    )
    {
        this.filename = filename;
    }

    public void setFiltering(
        boolean filtering
    )
    {
        this.filtering = filtering;
    }

    public void setFlatten(
        boolean flatten
    )
    {
        this.flatten = flatten;
    }

    public void setIncludeEmptyDirs(
        boolean include_empty_dirs
    )
    {
        this.include_empty_dirs = include_empty_dirs;
    }

    public void setOverwrite(
        boolean overwrite
    )
    {
        this.overwrite = overwrite;
    }

    public void setPreserveLastModified(
       boolean preserve_last_modified
    )
    {
        this.preserve_last_modified = preserve_last_modified;
    }

    public void setResource(
        String resource
    )
    {
        this.resource = resource;
    }

    public void setToDir(
        String to_dirname
    )
    {
        this.to_dirname = to_dirname;
    }

    public void setToFile(
        String to_filename
    )
    {
        this.to_filename = to_filename;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Protected methods.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Generate file and directory-path mappings.
     */
    protected void generateMap(
        File source_dir,
        File destination_dir,
        String[] paths,
        IFileMapper mapper,
        Map<String, String[]> map
    )
    {
        // Filters the given relative paths through the mapper and records each survivor in the
        // supplied map under its normalized absolute source path.
        String[] paths_to_copy = null;

        // With overwrite on, any path the mapper accepts (non-null result) is kept, whatever the
        // state of its target.
        if (this.overwrite)
        {
            List<String> mapped_paths = new ArrayList<String>();

            for (int i = 0; i < paths.length; i++)
            {
                if (mapper.map(paths[i]) != null)
                {
                    mapped_paths.add(paths[i]);
                }
            }

            paths_to_copy = mapped_paths.toArray(new String[mapped_paths.size()]);
        }
        else
        {
            // Without overwrite, only keep paths whose target is missing or
            // older than the source.
            List<String> outdated_paths = new ArrayList<String>();

            for (int i = 0; i < paths.length; i++)
            {
                String[] mapped = mapper.map(paths[i]);

                if (mapped != null)
                {
                    // Only the mapper's first result is checked, matching the single target later
                    // stored in the map.
                    File target = new File(destination_dir, mapped[0]);

                    if (!target.exists() ||
                        (new File(source_dir, paths[i]).lastModified() > target.lastModified()))
                    {
                        outdated_paths.add(paths[i]);
                    }
                }
            }

            paths_to_copy = outdated_paths.toArray(new String[outdated_paths.size()]);
        }

        // Example with the identity mapper: source_dir "/src", destination "/opt" and path
        // "lib/a.jar" record "/src/lib/a.jar" mapped to "/opt/lib/a.jar".
        for (int i = 0; i < paths_to_copy.length; i++)
        {
            File source          = new File(source_dir, paths_to_copy[i]);
            String[] mapped_files = mapper.map(paths_to_copy[i]);

            // Because keys are source paths, a source reached by two filesets keeps only the
            // target from the last fileset scanned.
            map.put(
                FileHelper.getInstance().normalize(source.getAbsolutePath()).getPath(),
                new String[] { FileHelper.getInstance().normalize(
                                   new File(destination_dir, mapped_files[0]).getAbsolutePath()).getPath() });
        }
    }

    /**
     * @return A List of FilterSet objects.
     */
    protected List<FilterSet> getFilterSets()
    {
        // Returns the live list, so changes made by a caller affect the filters used by later
        // copies.
        return this.filtersets;
    }

    /** Copy the specified files to the destinations. */
    protected void performFileOperations(
        IProgressMonitor monitor
    )
    {
        // Copies every file_map entry with all filtersets applied, then creates the dir_map
        // directories when include_empty_dirs is set.
        String progress = this.getProgress();

        // Create the default progress message if no progress message was
        // supplied.
        if (progress == null)
        {
            progress = "Copying file(s) ...";
        }

        monitor.setTaskName(progress);
        // The task size is the number of source entries, and each copy consumes one unit through
        // its own sub-monitor.
        monitor.startTask("", this.file_map.size());

        if (this.file_map.size() > 0)
        {
            Iterator<String> file_iter = this.file_map.keySet().iterator();

            while (file_iter.hasNext())
            {
                String source_filename     = file_iter.next();
                String[] target_filenames  = this.file_map.get(source_filename);

                for (int i = 0; i < target_filenames.length; i++)
                {
                    String target_filename = target_filenames[i];

                    // Plain string comparison, so the source and target paths must be in the same
                    // form for a self-copy to be detected.
                    if (source_filename.equals(target_filename))
                    {
                        this.log(
                            "Skipping self-copy of \"" + source_filename + "\".",
                            4);
                    }
                    else
                    {
                        try
                        {
                            this.log(
                                "Copying: \"" + source_filename + "\" -> \"" + target_filename + "\".",
                                3);

                            // A fresh collection is built for every copy and includes every
                            // filterset added to this action.
                            FilterSetCollection filter_collection = new FilterSetCollection(this.getProject());

                            // Construct a FilterSetCollection object to be passed for further
                            // use in the FileHelper.copyFile method.
                            Iterator<FilterSet> filterset_iter = this.filtersets.iterator();

                            while (filterset_iter.hasNext())
                            {
                                filter_collection.addFilterSet(filterset_iter.next());
                            }

                            // Setup a sub-progress monitor to report on the progress of
                            // copying this file.
                            SubProgressMonitor sub_monitor = new SubProgressMonitor(monitor, 1);

                            // The overwrite and timestamp flags are passed through as well, so the
                            // helper also receives this action's copy policy.
                            FileHelper.getInstance().copyFile(
                                sub_monitor,
                                source_filename,
                                target_filename,
                                filter_collection,
                                this.overwrite,
                                this.preserve_last_modified);

                            sub_monitor.done();
                        }
                        catch (IOException e)
                        {
                            // The first failed copy aborts the action; entries not yet visited in
                            // the map are not copied.
                            throw new InstallException(
                                this,
                                "Error occurred while copying \"" + source_filename + "\" to \"" + target_filename + "\".",
                                1,
                                e);
                        }
                    }
                }
            }
        }

        // Create all destination directories if they do not yet exist,
        // regardless of whether any files have to be copied into the directory
        // (in other words, do NOT check for overwrite before creating a
        // directory).
        if (this.include_empty_dirs)
        {
            // Directories are created after the file copies; a failed mkdirs is only logged, so
            // the action still completes.
            Iterator<String[]> dir_iter = this.dir_map.values().iterator();

            while (dir_iter.hasNext())
            {
                String[] target_dirs = dir_iter.next();

                for (int i = 0; i < target_dirs.length; i++)
                {
                    File target_dir = new File(target_dirs[i]);

                    if (!target_dir.exists() &&
                        !target_dir.mkdirs())
                    {
                        this.log(
                            "Unable to create directory \"" + target_dir.getAbsolutePath() + "\".",
                            1);
                    }
                }
            }
        }
    }

    protected void performResourceOperations(
        IProgressMonitor monitor
    )
    {
        // Copies each resource_map entry, through the project class loader, to its target file; it
        // runs before performFileOperations on the same monitor.
        String progress = this.getProgress();

        // Create the default progress message if no progress message was
        // supplied.
        if (progress == null)
        {
            progress = "Copying file(s) ...";
        }

        monitor.setTaskName(progress);
        // The same monitor is restarted here with the resource count; performFileOperations later
        // restarts it with the file count.
        monitor.startTask("", this.resource_map.size());

        if (this.resource_map.size() > 0)
        {
            Iterator<String> resource_iter = this.resource_map.keySet().iterator();

            while (resource_iter.hasNext())
            {
                String resource = resource_iter.next();
                String[] target_filenames  = this.resource_map.get(resource);

                for (int i = 0; i < target_filenames.length; i++)
                {
                    String target_filename = target_filenames[i];

                    try
                    {
                        this.log(
                            "Copying resource: \"" + resource + "\" -> \"" + target_filename + "\".",
                            3);

                        FilterSetCollection filter_collection = new FilterSetCollection(this.getProject());

                        // Construct a FilterSetCollection object to be passed for further
                        // use in the FileHelper.copyInputStream method.
                        Iterator<FilterSet> filterset_iter = this.filtersets.iterator();

                        while (filterset_iter.hasNext())
                        {
                            filter_collection.addFilterSet(filterset_iter.next());
                        }

                        // Setup a sub-progress monitor to report on the progress of
                        // copying this file.
                        SubProgressMonitor sub_monitor = new SubProgressMonitor(monitor, 1);

                        // The class loader is passed along so that the helper can open the
                        // resource by the same name used to locate it in execute.
                        FileHelper.getInstance().copyInputStream(
                            sub_monitor,
                            resource,
                            target_filename,
                            filter_collection,
                            this.getProject().getProjectClassLoader());

                        sub_monitor.done();
                    }
                    catch (IOException e)
                    {
                        throw new InstallException(
                            this,
                            "Error occurred while copying resource\"" + resource + "\" to \"" + target_filename + "\".",
                            1,
                            e);
                    }
                }
            }
        }
    }

    protected void scan(
        File source_dir,
        File destination_dir,
        String[] source_dirs,
        String[] source_files
    )
    {
        // The explicit mapper takes precedence over flatten, which takes precedence over the
        // identity mapping.
        IFileMapper mapper = null;

        if (this.file_mapper != null)
        {
            mapper = this.file_mapper.getImplementation();
        }
        else if (this.flatten)
        {
            mapper = new FlatFileMapper();
        }
        else
        {
            mapper = new IdentityFileMapper();
        }

        // Construct the mapping (HashMap).
        this.generateMap(source_dir, destination_dir, source_files, mapper, this.file_map);

        if (this.include_empty_dirs)
        {
            // Directories go through the same mapper and overwrite rule as the files, so an
            // existing, newer target directory is not recorded.
            this.generateMap(source_dir, destination_dir, source_dirs, mapper, this.dir_map);
        }
    }
}
