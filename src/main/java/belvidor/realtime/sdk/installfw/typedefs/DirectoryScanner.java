package belvidor.realtime.sdk.installfw.typedefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.installfw.helpers.SelectorHelper;
import belvidor.realtime.sdk.installfw.typedefs.scanners.IFileScanner;
import belvidor.realtime.sdk.installfw.typedefs.scanners.ISelectorScanner;
import belvidor.realtime.sdk.installfw.typedefs.selectors.IFileSelector;

/**
 * Provides a partially thread-safe directory scanner.
 * <p>
 * Pattern elements:
 * <div style="left:15px;">
 * <table border="1" cellspacing="0" cellpadding="3">
 * <tr>
 * <th>Element</th><th>Description</th>
 * </tr>
 * <tr>
 * <td>*</td><td>Matches any number of characters (zero or more)</td>
 * </tr>
 * <tr>
 * <td>**
 * <td>
 * <td>Matches any number of directory levels (zero or more). A pattern
 * ending with "/X/**" matches "/X/test.txt" as well as "/X/Y/test.txt".
 * </td>
 * </tr>
 * <tr>
 * <td>?</td><td>Matches any single character</td>
 * </tr>
 * </table>
 * </div><br/>
 * Special note:
 * <ul>
 * <li>"*" is not recursive.</li>
 * <li>"/path/**" or "/path/" both do the same thing; match everything under
 * the path.</li>
 * </ul>
 *
 */
public class DirectoryScanner implements IFileScanner, ISelectorScanner {
    /**
     * Relative names passed to selectors and the root checks are resolved against this directory;
     * scan() refuses to run while it is null, missing or not a directory.
     */
    private File base_dir = null; /* The path to scan */

    /**
     * Read on every include and exclude test; when false, isIncluded lower-cases the name before
     * the literal-set lookup.
     */
    private boolean case_sensitive = false; /* whether or not our file system is case sensitive */

    /**
     * Null means "include everything": scan() and slowScan() substitute {"**"} for the duration of
     * the scan and put null back afterwards.
     */
    private String[] includes = null; /* the list of includes */

    /**
     * Null means "exclude nothing": scan() and slowScan() substitute an empty array for the
     * duration of the scan.
     */
    private String[] excludes = null; /* the list of excludes */

    private IFileSelector[] selectors = null; /* the list of selectors to apply */

    /**
     * Guards only the scanning flag; the result lists themselves are filled outside this lock.
     */
    private Object scan_mutex = new Object(); /* used to synchronize scanning */

    private boolean scanning = false; /* is bit is set to true when the scan() method is called */

    /**
     * Starts false and is only ever cleared or ANDed with false, so no code path here sets it to
     * true.
     */
    private boolean all_included = false; /* A boolean flag to track whether all included */

    private List<String> included_files = null; /* list of accepted files */

    private List<String> not_included_files = null; /* list of unaccepted files */

    private List<String> excluded_files = null; /* list of excluded files */

    private List<String> deselected_files = null; /* list of deselected files */

    private List<String> included_dirs = null; /* list of accepted directories */

    private List<String> not_included_dirs = null; /* list of unaccepted directories */

    private List<String> excluded_dirs = null; /* list of excluded directories */

    private List<String> deselected_dirs = null; /* list of deselected directories */

    /**
     * Relative paths already listed by a fast scan; it is cleared at the start of each scan() so a
     * rescan starts fresh.
     */
    private Set<String> scanned_dirs = new HashSet<String>(); /* directory iteration metadata */

    private String[] include_patterns = null; /* includes with wildcards */

    private Set<String> include_non_patterns = new HashSet<String>(); /* includes without wildcards */

    private String[] exclude_patterns = null; /* excludes with wildcards */

    private Set<String> exclude_non_patterns = new HashSet<String>(); /* excludes without wildcards */

    /**
     * Lazily built from includes/excludes by initNonPatternSets; clearCache() resets it so the
     * next scan rebuilds the sets from the current patterns.
     */
    private boolean non_patterns_initialized = false; /*
     * has the matching set been
     * initialized?
     */

    private Object slow_scan_mutex = new Object(); /* used to synchronize slowScan */

    /**
     * A second caller of slowScan waits on slow_scan_mutex rather than running the scan again.
     */
    private boolean slow_scanning = false; /*
     * ensures that only one thread is
     * slowScanning
     */

    private boolean slow_scan_done = false; /* to prevent unnecessary slowScans */

    /**
     * Returns the base directory to be scanned.
     * <p>
     *
     * @see IFileScanner#getBaseDir()
     */
    @Override
    public File getBaseDir() {
        return base_dir;
    }

    /**
     * Returns the names of the directories that matched at least one of the
     * include patterns, and matched none of the exclude patterns, but were
     * excluded from the result by a selector.
     * <p>
     *
     * @return the names of the directories which matched at least one of the
     *         include patterns, and none of the exclude patterns, but were not
     *         selected.
     */
    @Override
    public String[] getDeselectedDirectories() {
        // The deselected, excluded and not-included lists are only complete after the slow pass,
        // so it runs first.
        slowScan();
        return deselected_dirs.toArray(new String[deselected_dirs.size()]);
    }

    /**
     * Returns the names of the files that matched at least one of the include
     * patterns, and matched none of the exclude patterns, but were excluded
     * from the result by a selector.
     * <p>
     *
     * @return the names of the files which matched at least one of the include
     *         patterns, and none of the exclude patterns, but were not selected.
     */
    @Override
    public String[] getDeselectedFiles() {
        slowScan();
        return deselected_files.toArray(new String[deselected_files.size()]);
    }

    /**
     * This method returns an array of the names of the directories that match
     * at least one include pattern, and are also matched by at least one of the
     * exclude patterns.
     * <p>
     *
     * @return An array of <code>String</code> objects holding the names
     *         of the directories that are excluded by pattern.
     */
    @Override
    public String[] getExcludedDirs() {
        slowScan();
        return excluded_dirs.toArray(new String[excluded_dirs.size()]);
    }

    /**
     * This method returns an array of the names of the files that match at least
     * one include pattern, and are also matched by at least one of the exclude
     * patterns.
     * <p>
     *
     * @return An array of <code>String</code> objects holding the names
     *         of the files that are excluded by pattern.
     */
    @Override
    public String[] getExcludedFiles() {
        slowScan();
        return excluded_files.toArray(new String[excluded_files.size()]);
    }

    /**
     * This method returns a String array of the name of the directories that
     * matched at least one of the include specifications, and did not match any
     * of the exclusion specifications.
     * <p>
     *
     * @return A String array of the names of the matching directories.
     */
    @Override
    public String[] getIncludedDirs() {
        // No slowScan here: the fast scan already fills the included lists. Calling this before
        // scan() throws because the list is still null.
        return included_dirs.toArray(new String[included_dirs.size()]);
    }

    /**
     * This method returns a String array of the name of the files that matched
     * at least one of the include specifications, and did not match any of the
     * exclusion specifications.
     *
     * @return A String array of the names of the matching files.
     */
    @Override
    public String[] getIncludedFiles() {
        // Same rule as getIncludedDirs: populated by scan(), and null (so it throws) before the
        // first scan.
        return included_files.toArray(new String[included_files.size()]);
    }

    /**
     * Checks if the scan found all files and directories specified.
     * <p>
     * This method is parameter-less.
     *
     * @return The basic scanning algorithm can stop scanning directories when it
     * realizes that it has already seen everything; therefore this method
     * returns "true" only if everything has been included.
     */
    public boolean isAllIncluded() {
        return all_included;
    }

    /**
     * Returns whether or not searches will be case-sensitive.
     * <p>
     *
     * @return A boolean value representing if this scanner is case sensitive.
     */
    public boolean isCaseSensitive() {
        return case_sensitive;
    }

    /**
     * <p>
     *
     * Note: This method is thread-safe but not re-entrant. Calling this method
     * from the thread which called it results in undefined behaviour.
     * </p>
     *
     * @exception IllegalStateException if base directory does not exist or is
     *                not a directory
     */
    @Override
    public void scan() throws IllegalStateException {
        synchronized (scan_mutex) {
            // Serializes scans; a second thread blocks until the running scan calls notifyAll.
            // Interrupts are swallowed and the wait resumes.
            while (scanning) {
                try {
                    scan_mutex.wait();
                } catch (InterruptedException e) {
                    // noop
                }
            }
            scanning = true;
        }
        try {
            // Clearing results must happen inside the guarded section so two scans never
            // interleave their list writes.
            clearResults();

            // set default includes and excludes
            boolean no_includes = (includes == null);
            // Defaults are put in place before the base-directory checks, but the finally block
            // does not restore them, so an IllegalStateException leaves {"**"} and an empty array
            // in the fields.
            if (no_includes) {
                includes = new String[] { "**" };
            }

            boolean no_excludes = (excludes == null);
            if (no_excludes) {
                excludes = new String[0];
            }

            // The three checks run in order: null, then missing, then not a directory, each with
            // its own message.
            if (base_dir == null) {
                throw new IllegalStateException("No base directory has" + " been specified");
            } else if (!base_dir.exists()) {
                throw new IllegalStateException("The specified base directory \"" + base_dir.getPath()
                        + "\" does not exist.");
            } else if (!base_dir.isDirectory()) {
                throw new IllegalStateException("The specified base directory \"" + base_dir.getPath()
                        + "\" does not a directory.");
            }

            // Make sure we scan the root directory that we were
            // handed even if it is excluded.
            if (isIncluded("")) {
                if (!isExcluded("")) {
                    if (isSelected("", base_dir)) {
                        included_dirs.add("");
                    } else {
                        deselected_dirs.add("");
                    }
                } else {
                    excluded_dirs.add("");
                }
            } else {
                not_included_dirs.add("");
            }

            // The cache is cleared after the walk so a later scan with different patterns does not
            // reuse stale literal sets.
            checkIncludePatterns();
            clearCache();

            // restore the includes and excludes field
            if (no_includes) {
                // Restoring null keeps the "all"/"none" defaults from sticking for the next call
                // to setIncludes/setExcludes-free scans.
                includes = null;
            }
            if (no_excludes) {
                excludes = null;
            }
        } finally {
            synchronized (scan_mutex) {
                // Reset under the mutex and notify every waiter so any blocked scan() can proceed.
                scanning = false;
                scan_mutex.notifyAll();
            }
        }
    }

    /**
     * Sets the base directory to be scanned. This is the directory which is
     * scanned recursively. All <code>&#42;&#42;</code> are relative to this
     * directory.
     * <p>
     *
     * @param base_dir
     *            The base directory to scan.
     */
    @Override
    public void setBaseDir(File base_dir) {
        this.base_dir = base_dir;
    }

    /**
     * Sets the base directory to be scanned. This is the directory which is
     * scanned recursively. All <code>&#42;&#42;</code> are relative to this
     * directory.
     * <p>
     * This is a convenience method; this method works with either "\" or "/"
     * (the platform file separator isn't important).
     * <p>
     *
     * @param base_dir
     *            The path name to the base directory to scan.
     *
     * @see IFileScanner#setBaseDir(String)
     */
    @Override
    public void setBaseDir(String base_dir) {
        // Both slash styles are mapped to the platform separator, so "a/b" and "a\\b" name the
        // same directory on any OS.
        setBaseDir(new File(base_dir.replace('/', File.separatorChar).replace('\\', File.separatorChar)));
    }

    /**
     * Sets whether or not searches will be case-sensitive.
     * <p>
     *
     * @param is_case_sensitive
     *            <code>boolean</code> indicating whether or not the search
     *            will be case-sensitive.
     */
    @Override
    public void setCaseSensitive(boolean is_case_sensitive) {
        case_sensitive = is_case_sensitive;
    }

    /**
     * Sets the list of exclude patterns to use. Each pattern is normalized to
     * use the platform file separator, and a pattern ending in a separator
     * gets &#42;&#42; appended.
     * <p>
     *
     * @param new_excludes
     *            list of exclude patterns
     */
    @Override
    public void setExcludes(String[] new_excludes) {
        if (new_excludes == null) {
            excludes = null;
        } else {
            excludes = new String[new_excludes.length];
            for (int i = 0; i < new_excludes.length; i++) {
                // Each entry is normalized on the way in, e.g. "lib/" becomes "lib" + separator +
                // "**".
                excludes[i] = normalizePattern(new_excludes[i]);
            }
        }
    }

    /**
     * Sets the list of include patterns to use. All files are included by
     * default. Each pattern is normalized to use the platform file separator,
     * and a pattern ending in a separator gets &#42;&#42; appended.
     * <p>
     *
     * @param new_includes
     *            list of include patterns
     */
    @Override
    public void setIncludes(String[] new_includes) {
        if (new_includes == null) {
            includes = null;
        } else {
            includes = new String[new_includes.length];
            for (int i = 0; i < new_includes.length; i++) {
                includes[i] = normalizePattern(new_includes[i]);
            }
        }
    }

    /**
     * Sets the file selectors to be used to further select the set of files.
     * <p>
     *
     * @param file_selectors
     *            list of file selectors
     */
    @Override
    public void setSelectors(IFileSelector[] file_selectors) {
        selectors = file_selectors;
    }

    /**
     * Accepts and registers the specified directory if it hasn't already been
     * scanned.
     * <p>
     *
     * @param dir_name
     *            The name of the directory which is being processed.
     * @return <code>true</code> if the directory has already been scanned,
     *         <code>false</code> if it is registered now for the first time.
     */
    protected boolean beenScanned(String dir_name) {
        // Set.add returns false for a duplicate, so this both tests and records the directory in
        // one step.
        return (!scanned_dirs.add(dir_name));
    }

    /**
     * The critical method of this class. This method determines matches and
     * scans all of the subdirectories that match the include patterns.
     */
    protected void checkIncludePatterns() {
        Map<String, String> new_roots = new HashMap<String, String>();
        Iterator<String> iter;
        // strip the trailing wildcards to get the root of each include pattern.
        for (int i = 0; i < includes.length; i++) {
            String rtrim_pattern = SelectorHelper.getInstance().rtrimWildcards(includes[i]);
            new_roots.put(rtrim_pattern, includes[i]);
        }

        // A root of "" means some pattern starts with a wildcard, so the whole tree must be walked
        // from the base.
        if (new_roots.containsKey("")) {
            // we are going to scan everything anyway...
            scanDir(base_dir, "", true);
        } else {
            // only scan directories that can include matched files
            // or directories.
            iter = new_roots.keySet().iterator();

            File cononical_base = null;
            try {
                // Canonical forms are compared so a root that differs only in case or via links
                // from what is on disk can be detected.
                cononical_base = base_dir.getCanonicalFile();
            } catch (IOException ioe) {
                throw new InstallException("Error occurred while performing a scan of the directory \""
                        + base_dir.getPath() + "\".", 1, ioe);
            }

            while (iter.hasNext()) {

                String current_root = iter.next();
                String original_root = new_roots.get(current_root);

                File root_file = new File(base_dir, current_root);
                if (root_file.exists()) {
                    // 1. use the canonical file 'forms' of the respected
                    // directories/files
                    // 2. we cannot use the original "root" as there are no
                    // guarantees that the scan will return a valid match.

                    // An example of composite paths:
                    // "Winnt\system32" -> "winnt\system32" or visa versa.

                    try {
                        File cononical_file = root_file.getCanonicalFile();
                        String path = FileHelper.getInstance().removeLeadingPath(cononical_base, cononical_file);

                        // When the canonical path differs from the pattern root, the real on-disk
                        // spelling is looked up case-sensitively and used instead, if found.
                        if (!path.equals(current_root)) {
                            // there is definite difference - use the path found
                            // by the scan
                            root_file = findFile(base_dir, current_root, true);
                            if (root_file != null) {
                                current_root = FileHelper.getInstance().removeLeadingPath(base_dir, root_file);
                            }
                        }
                    } catch (IOException ioe) {
                        throw new InstallException("Error occurred while performing a scan of the directory \""
                                + base_dir.getPath() + "\".", 1, ioe);
                    }
                }

                // Ensure that differences in case do not carry through into
                // the directory scanning.
                if ((root_file == null) || (!root_file.exists() && isCaseSensitive())) {
                    File file = findFile(base_dir, current_root, false);

                    if ((file != null) && file.exists()) {
                        current_root = FileHelper.getInstance().removeLeadingPath(base_dir, file);
                        root_file = file;
                    }
                }

                // A root that does not exist contributes nothing and is silently skipped.
                if ((root_file == null) || !root_file.exists()) {
                    // check that we are looking for a directory, as we might
                    // be
                    // looking for just a file..

                } else if (root_file.isDirectory()) {
                    // The empty root is excluded here so the base is never recorded twice; it was
                    // already sorted by scan().
                    if (isIncluded(current_root) && (current_root.length() > 0)) {
                        // matched our pattern
                        // append final seperator for
                        // testfor end at root's
                        // subdirectories if it is not
                        // there.

                        processIncludedDir(current_root, root_file, true);
                    } else {
                        // The trailing separator is added so that child names built as vpath +
                        // name get a proper separator between them.
                        if ((current_root.length() > 0) && !current_root.endsWith(File.separator)) {
                            current_root += File.separator;
                        }
                        // only descend in the directory if it
                        // can include matched files or directories
                        scanDir(root_file, current_root, true);
                    }
                } else {
                    // we are only interested in regular files
                    boolean included = false;

                    // File names do not get normalized - if the names do not
                    // match, the original name takes precedence.
                    if (isCaseSensitive()) {
                        // A literal file root counts only if its name matches the pattern's
                        // original spelling; with case_sensitive, an exact match is required.
                        included = original_root.equals(current_root);
                    } else {
                        included = original_root.equalsIgnoreCase(current_root);
                    }

                    if (included) {
                        processIncludedFile(current_root, root_file);
                    }
                }
            }
        }
    }

    /**
     * Removes the cached matching sets.
     */
    protected void clearCache() {
        include_non_patterns.clear();
        exclude_non_patterns.clear();
        include_patterns = null;
        exclude_patterns = null;
        non_patterns_initialized = false;
    }

    /**
     * Clears all results. Used when preparing for a new scan.
     */
    protected void clearResults() {
        // reset flags and initialize result lists.
        included_files = new ArrayList<String>();
        // Fresh lists rather than clear(), so arrays returned earlier from the getters are never
        // altered by a new scan.
        excluded_files = new ArrayList<String>();
        deselected_dirs = new ArrayList<String>();

        not_included_dirs = new ArrayList<String>();
        included_dirs = new ArrayList<String>();
        excluded_dirs = new ArrayList<String>();
        deselected_files = new ArrayList<String>();
        not_included_files = new ArrayList<String>();

        // other initializations
        scanned_dirs.clear();
        slow_scan_done = false;
    }

    /**
     * Tests whether or not a given directory name is matched by the leading
     * part of an exclude pattern ending in <code>&#42;&#42;</code>, i.e.
     * whether the whole contents of the directory are excluded.
     *
     * @param name
     *            The name to match.
     * @return <code>boolean</code> indicating whether the contents of the
     *         directory are excluded.
     */
    protected boolean contentsExclude(String name) {
        // make sure that the name is truly a the name of a directory
        if (!name.endsWith(File.separator)) {
            // A separator is appended so a trailing "**" pattern prefix such as "a" + separator
            // matches the directory name "a".
            name = name + File.separator;
        }

        for (int i = 0; i < excludes.length; i++) {
            String pattern = excludes[i];
            // Only patterns ending in "**" are considered; their prefix is matched against the
            // directory name with a trailing separator.
            boolean path_matched = pattern.endsWith("**") && SelectorHelper.getInstance()
                    .match(pattern.substring(0, pattern.length() - 2), name, case_sensitive);
            if (path_matched) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests whether or not a given path could contain a pattern matching any of
     * the <code>includes</code>.
     *
     * @param name
     *            The name to test.
     * @return <code>true</code> if the name matches against at least any no
     *         leading characters of an include pattern.
     */
    protected boolean couldInclude(String name) {
        for (int i = 0; i < includes.length; i++) {
            // check that the name (directory) portion of the path
            // exists within an applicable excludes pattern
            if (SelectorHelper.getInstance().matchPatternStart(includes[i], name, case_sensitive) // is
                                                                                                  // the
                                                                                                  // file
                                                                                                  // in
                                                                                                  // the
                                                                                                  // path?
                    && overridesExcludes(name, includes[i])) // does the file
                                                             // override the
                                                             // excludes
                                                             // pattern?
            {
                // No specialized rule to reject the path
                // Could come down one level more

                // further check that the path is not the same as the base
                // pattern (another way to express this is "true if the path
                // contains more elements than the pattern".
                if (isDeeper(includes[i], name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the file present in the directory specified by
     * <code>base_dir</code> which matches the token list <code>paths</code>.
     * <p>
     * The baseDir is combined with the list of paths specified.
     * For example, if <i> UNIX </i> separators are used:
     *
     * <pre>
     * base_dir  ::  [/home]  [/programs]
     * paths     ::  [foo]  [bar] [sampleJhc]
     * </pre>
     *
     * would produce:
     * <p>
     * <code>"/home/foo/bar/sampleJhc"</code>
     *
     * If the file exists, the method returns its file object else
     * <code>null</code> is returned.
     *
     * @param base_dir The base directory to scan.
     * @param paths The directory structure to scan against the specified
     * directory.
     * @param case_sensitive Indicates whether or not a recursive scan is
     * case-sensitive.
     *
     * @exception InstallException thrown if an error occurs while scanning the
     * directory "base_dir".
     *
     * @return <code>File</code> the file object of the found file object.
     */
    protected File findFile(File base_dir, List<String> paths, boolean case_sensitive) {

        // An empty token list means every path element has been matched, so the current file is
        // the result.
        if (paths.size() == 0) {
            // no further paths to scan
            return base_dir;
        } else if (!base_dir.isDirectory()) {
            // just a file - just return null.
            return null;
        }

        // list() returns null on an I/O error or when the path is not a directory; that is turned
        // into an InstallException.
        String[] files = base_dir.list();
        if (files == null) {

            // militant stance taken: warning and recover will not be fired.

            throw new InstallException("An error occurred while scanning" + " the directory \"" + base_dir.getPath()
                    + "\".", 1);
        }

        String current_path = paths.get(0);
        // iterate through all files in the directory.
        for (int i = 0; i < files.length; ++i) {
            // Returns the first directory entry whose name matches; with case-insensitive
            // matching, which of several case variants is chosen depends on the listing order.
            if (case_sensitive) {
                if (files[i].equals(current_path)) {
                    return findFile(new File(base_dir, files[i]), paths.subList(1, paths.size()), case_sensitive);
                }
            } else {
                if (files[i].equalsIgnoreCase(current_path)) {
                    return findFile(new File(base_dir, files[i]), paths.subList(1, paths.size()), case_sensitive);
                }
            }
        }

        // nothing found
        return null;
    }

    /**
     * Finds the file present in the directory specified by
     * <code>base_dir</code> which matches the path <code>path</code>.
     *
     * @param base_dir The base directory to scan.
     * @param path    The directory structure to scan against the specified
     *                directory. See <code>findFile(File, List)</code> for more
     *                information.
     * @param case_sensitive Indicates whether or not a recursive scan is
     * case-sensitive.
     *
     * @exception InstallException thrown if an error occurs while scanning the directory
     * "base_dir".
     *
     * @return the file object of the found file object, null if not found.
     */
    protected File findFile(File base_dir, String path, boolean case_sensitive) {
        return findFile(base_dir, SelectorHelper.getInstance().tokenizePath(path), case_sensitive);
    }

    /**
     * Creates the list of matches which do not require the use of pattern
     * matching algorithms.
     * <p>
     * (Note... "Non-Patterns" contain no searching wildcards (* and ?) and match
     * the contents exactly.
     *
     * @param non_pattern_set
     *            The field set to receive the non-pattern matches
     * @param patterns
     *            The entire list of patterns to divide.
     *
     * @return An array of the patterns containing wildcards.
     */
    protected String[] initNonPatternSet(Set<String> non_pattern_set, String[] patterns) {

        /*
         * iterate through the set of previously defined patterns identifying
         * those which contain wildards.
         *
         * those which do NOT contain wildcards are labeled as non_patterns
         * and added to the field set defined "non_pattern_set".
         */

        // firstly locate and save all of the patterns with wildcards.
        List<String> pattern_list = new ArrayList<String>(patterns.length);
        for (int i = 0; i < patterns.length; i++) {
            if (SelectorHelper.getInstance().hasWildCards(patterns[i])) {
                pattern_list.add(patterns[i]);
            } else {
                // add the non-pattern to the list of "to be matched"
                // literally. //
                if (!isCaseSensitive()) {
                    // Literals are lower-cased only when case_sensitive is false, as isIncluded and
                    // isExcluded lower-case names then; the lookups depend on this pairing
                    // and must be changed together.
                    non_pattern_set.add(patterns[i].toLowerCase());
                } else {
                    non_pattern_set.add(patterns[i]);
                }
            }
        }

        // When every pattern has wildcards, the original array is returned as is rather than a
        // copy.
        if (non_pattern_set.size() == 0) {
            // there are no actual non-patterns; return all patterns
            // as all of them contain wildcards..
            return patterns;
        } else {
            // return only the wildcards patterns.
            return pattern_list.toArray(new String[pattern_list.size()]);
        }
    }

    /**
     * Performs initialization of field lists:
     * <ul>
     * <li>include_patterns and include_non_patterns</li>
     * <li>exclude_patterns and exclude_non_patterns</li>
     * </ul>
     * This is invoked prior to matching directories to their inclusion and
     * exclusion flags.
     */
    protected void initNonPatternSets() {
        // Built once per scan; clearCache() forces it to be rebuilt on the next scan.
        if (non_patterns_initialized) {
            return;
        }

        // re-generate to the new set of patterns to be matched
        include_patterns = initNonPatternSet(include_non_patterns, includes);
        exclude_patterns = initNonPatternSet(exclude_non_patterns, excludes);
        non_patterns_initialized = true;
    }

    /**
     * Answers the question: Could the pattern match paths deeper than the
     * name?
     *
     * @param pattern
     *            The pattern to test for "deeper-ness".
     * @param name
     *            The name used in the comparison.
     * @return boolean <code>true</code> if "pattern" contains
     *         <code>&#42;&#42;</code> or more path elements than "name",
     *         otherwise <code>false</code>.
     */
    protected boolean isDeeper(String pattern, String name) {
        List<String> pattern_tokens = SelectorHelper.getInstance().tokenizePath(pattern);
        List<String> name_tokens = SelectorHelper.getInstance().tokenizePath(name);

        return (pattern.contains("**") || (pattern_tokens.size() > name_tokens.size()));
    }

    /**
     * Answers the question: Is the specified pattern present in the excludes
     * pattern list?
     *
     * @param name
     *            The name of the pattern to test.
     * @return <code>boolean</code> indicating whether or not the specified
     *         pattern is excluded.
     */
    protected boolean isExcluded(String name) {
        /*
         * check the exclude no pattern list firstly;
         * NonPattern::maybeExcluded
         */
        initNonPatternSets();

        // Names are lower-cased here only when case_sensitive is false, as in
        // isIncluded; the two must be kept consistent with initNonPatternSet.
        if (!isCaseSensitive()) {
            name = name.toLowerCase();
        }

        if (exclude_non_patterns.contains(name)) {
            return true;
        }

        // check exclude pattern list - PatternSet::maybeExcluded
        for (int i = 0; i < exclude_patterns.length; i++) {

            if (SelectorHelper.getInstance().match(exclude_patterns[i], name, isCaseSensitive())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Answers the question: Is the specified pattern present in the includes
     * pattern list?
     *
     * @param name
     *            The name of the pattern to test.
     * @return <code>boolean</code> indicating whether the specified pattern is
     *         included.
     */
    protected boolean isIncluded(String name) {
        /*
         * check the no_pattern list firstly;
         * PatternSet::matchingNoPattern
         */

        initNonPatternSets();

        // Lower-cases the name when matching ignores case so the literal lookup and the stored
        // literals line up.
        if (!isCaseSensitive()) {
            name = name.toLowerCase();
        }

        if (include_non_patterns.contains(name)) {
            return true;
        }

        for (int i = 0; i < include_patterns.length; i++) {

            if (SelectorHelper.getInstance().match(include_patterns[i], name, isCaseSensitive())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks all of the file selectors to check whether the file should be
     * selected.
     *
     * @param name
     *            The name of the file.
     * @param file
     *            A <code>File</code> object for the file
     * @return <code>boolean</code> indicating whether all selectors returned
     *         true.
     */
    protected boolean isSelected(String name, File file) {

        // No selectors means everything is selected. A non-null but empty array also selects
        // everything.
        if (selectors == null) {
            return true;
        }

        for (int i = 0; i < selectors.length; i++) {

            // All selectors must agree; the first one that rejects stops the loop.
            if (!selectors[i].isSelected(base_dir, name, file)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Performs a path match for an individual token. This method invokes an
     * instance of the SelectorHelper helper object and passes through all
     * input arguments.
     *
     * @param pattern
     *            The path pattern to match with.
     * @param name
     *            The file path to test.
     * @param case_sensitive
     *            Indicates whether the search should be case sensitive in nature.
     *
     * @return <code>boolean</code> indicating whether the specified string
     *         matches the pattern.
     *
     * @see SelectorHelper#match(String, String, boolean)
     */
    protected boolean matchPath(String pattern, String name, boolean case_sensitive) {
        return SelectorHelper.getInstance().match(pattern, name, case_sensitive);
    }

    /**
     * Cleans up the pattern by converting directory separators into OS-specific
     * versions.
     * <ul>
     * <li>Replaces "/" and "\" with "File.separator"</li>
     * <li>Appends "**" if pattern ends in File.separator</li>
     * </ul>
     * <p>
     *
     * @param pattern
     *            The pattern to normalize.
     * @return The normalized pattern.
     */
    protected String normalizePattern(String pattern) {
        // Same separator mapping as setBaseDir(String).
        pattern = pattern.replace('/', File.separatorChar).replace('\\', File.separatorChar);

        if (pattern.endsWith(File.separator)) {
            pattern += "**";
        }
        return pattern;
    }

    /**
     * Checks to see if a file/directory name excludes any "sub" patterns which
     * might exclude the children of this directory.
     * <p>
     *
     * @param name
     *            The name of the file or directory.
     * @param pattern_name
     *            The current pattern.
     * @return <code>boolean</code> indicating whether or not it is valid to
     *         "descend" into a directory.
     */
    protected boolean overridesExcludes(String name, String pattern_name) {

        // the exclude pattern that would exclude the whole directory: X/Y/**
        String desired_exclude = name + File.separator + "**";

        // Only an exact textual match with name + separator + "**" counts; other wildcard excludes
        // that cover the same directory do not stop the descent.
        for (int i = 0; i < excludes.length; ++i) {
            if (excludes[i].equals(desired_exclude)) {
                // no more exceptions
                return false;
            }
        }
        return true;
    }

    /**
     * Processes an included directory.
     *
     * The entry is added to the included, excluded or deselected category.
     *
     * @param name
     *            The relative name of the directory
     * @param do_scan directory to be scanned
     * @param fast_scan Whether or not a recursive scan should be performed.
     *
     * @see #isExcluded(String)
     */
    protected void processIncludedDir(String name, File do_scan, boolean fast_scan) {
        // A directory already sorted into any of these lists is skipped, which prevents repeated
        // recursion when overlapping roots reach it twice.
        if (!included_dirs.contains(name) && !excluded_dirs.contains(name) && !deselected_dirs.contains(name)) {

            boolean current_included = false;
            if (isExcluded(name)) {
                // directory should be excluded.
                excluded_dirs.add(name);
            } else if (isSelected(name, do_scan)) {
                included_dirs.add(name);
                current_included = true;
            } else {
                deselected_dirs.add(name);
            }

            // update inclusion flag
            all_included &= current_included;

            // Recurses only when includes could match deeper and the exclude patterns don't cover
            // the whole contents.
            if (fast_scan && couldInclude(name) && !contentsExclude(name)) {
                String new_name = name + File.separator;
                scanDir(do_scan, new_name, fast_scan);
            }
        }
    }

    /**
     * Processes an included file.
     *
     * Adds the file to the included, excluded or deselected set.
     *
     * @param name
     *            The relative name of the file.
     * @param do_scan The file to be scanned.
     *
     * @see #isExcluded(String)
     */
    protected void processIncludedFile(String name, File do_scan) {
        // Overlapping roots can reach the same file twice; it is recorded only once.
        if (!included_files.contains(name) && !excluded_files.contains(name) && !deselected_files.contains(name)) {

            boolean include_file = false;
            if (isExcluded(name)) {
                // file should be excluded.
                excluded_files.add(name);
            } else if (isSelected(name, do_scan)) {
                // file is included and should not be excluded.
                included_files.add(name);
                include_file = true;
            } else {
                // file fails a selector test
                deselected_files.add(name);
            }
            all_included &= include_file;
        }
    }

    /**
     * Recursively scans the given directory for files and directories, sorting
     * the entries found into the included, not included, excluded and
     * deselected lists.
     *
     * @param do_scan The directory to scan.
     * @param vpath The path relative to the base directory (needed to prevent
     * problems with an absolute path when using dirsets).
     * @param fast_scan Perform a quicker version of the recursive file search
     * (reduce checks).
     *
     * @exception InstallException thrown if an error occurs while scanning the directory
     * "do_scan".
     *
     * @see #scan()
     */
    protected void scanDir(File do_scan, String vpath, boolean fast_scan) {
        // avoid double-scanning directories if we're scanning
        // assuming we aren't performing a "deep" scan.
        if (fast_scan && beenScanned(vpath)) {
            return;
        }

        // list() returns null on an I/O error or when the path is not a directory; that becomes an
        // InstallException.
        String[] new_files = do_scan.list();
        if (new_files == null) {
            // militant stance taken: warning and InstallException will not be
            // fired.
            throw new InstallException("An error occurred while scanning" + " the directory \"" + do_scan.getPath()
                    + "\".", 1);
        }

        for (int i = 0; i < new_files.length; ++i) {
            String matched_filename = vpath + new_files[i];
            File child_file = new File(do_scan, new_files[i]);

            if (child_file.isDirectory()) {
                if (isIncluded(matched_filename)) {
                    processIncludedDir(matched_filename, child_file, fast_scan);
                } else {
                    all_included = false;
                    not_included_dirs.add(matched_filename);
                    // The check is on the parent vpath, not the child, so a non-included child is
                    // still entered when patterns could match below the parent.
                    if (fast_scan && couldInclude(vpath)) {
                        String sub_path = matched_filename + File.separator;
                        scanDir(child_file, sub_path, fast_scan);
                    }
                }
                // A slow scan walks every subdirectory, whatever the patterns say.
                if (!fast_scan) {
                    String sub_path = matched_filename + File.separator;
                    scanDir(child_file, sub_path, fast_scan);
                }
            } else if (child_file.isFile()) {
                if (isIncluded(matched_filename)) {
                    processIncludedFile(matched_filename, child_file);
                } else {
                    all_included = false;
                    not_included_files.add(matched_filename);
                }
            }
        }
    }

    /**
     * Go back over the excluded and not included directories and load the
     * excluded lists (which will be used later...).
     */
    protected void slowScan() {
        synchronized (slow_scan_mutex) {
            // Runs at most once per scan(); clearResults() resets the flag, so getters called after
            // a rescan run the slow pass again.
            if (slow_scan_done) {
                return;
            }

            // A concurrent caller waits for the running slow pass and then returns, whether it was
            // notified or interrupted.
            if (slow_scanning) {
                try {
                    slow_scan_mutex.wait();
                } catch (InterruptedException e) {
                    // Master scan finished
                }
                return;
            }

            slow_scanning = true;
        }
        try {
            // set DEFAULT all includes
            boolean no_includes = (includes == null);
            if (no_includes) {
                includes = new String[] { "**" };
            }

            // set DEFAULT no excludes
            boolean no_excludes = (excludes == null);
            if (no_excludes) {
                excludes = new String[0];
            }

            {

                // size() is evaluated on every iteration, so directories added during the loop are
                // visited as well.
                for (int i = 0; i < excluded_dirs.size(); ++i) {
                    // try and identify any possible directories that could
                    // have
                    // been missed in the initial scan.
                    String name = excluded_dirs.get(i);
                    // Only directories the fast scan would not have descended into are walked
                    // fully.
                    if (!couldInclude(name)) {
                        scanDir(new File(base_dir, name), name + File.separator, false);
                    }
                }
            }

            /*
             * everything found should now be in the
             * include/unreferenced/exclude/deselected lists.
             *
             * all that remains is to process any of the skipped directories.
             */

            for (int i = 0; i < not_included_dirs.size(); ++i) {
                // try and identify any possible directories that could
                // have been missed in the initial scan
                String name = not_included_dirs.get(i);
                if (!couldInclude(name)) {
                    scanDir(new File(base_dir, name), name + File.separator, false);
                }
            }

            // clean up and return.
            clearCache();

            // reset the includes and excludes field to the previous contents
            if (no_includes) {
                includes = null;
            }
            if (no_excludes) {
                excludes = null;
            }
        } finally {
            synchronized (slow_scan_mutex) {
                // Marked done even when the pass threw, so a failure is not retried.
                slow_scan_done = true;
                slow_scanning = false;
                slow_scan_mutex.notifyAll();
            }
        }
    }
}
