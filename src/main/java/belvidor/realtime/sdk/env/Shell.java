package belvidor.realtime.sdk.env;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

import belvidor.realtime.sdk.util.win32.RegistryException;
import belvidor.realtime.sdk.util.win32.RegistryKey;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;

/**
 * Class Shell
 * <P>
 * A class which encapsulates that environment in which an RSDK/RSDI
 * application is running. E.g. where is it installed? What type of OS is it
 * running on?
 */
public class Shell {

    // the name of the java system property which specifies where Belvidor is
    // installed
    private final static String PROPERTY_BELVIDOR_DIR = "belvidor.env.dir";

    // the names of the OS applications and folder
    private final static String TRANMGR_APP_NAME = "Transaction Manager";
    private final static String CERTMGR_APP_NAME = "Certificate Manager";
    private final static String SCHEDULER_APP_NAME = "Scheduler";
    private final static String RTFW_APP_NAME = "Realtime Framework";
    private final static String RTFW_DIR = "realtime";

    /**
     * Loaded once from the .applications file under the Belvidor directory and then cached for
     * the life of the process.
     */
    private static ApplicationRegistry app_registry = null;

    /**
     * Caches the result of getOSPlatform. That method is not synchronized, so two threads may both
     * compute it, but they store the same constant.
     */
    private static OSPlatform os_platform = null;

    private static OSVariant os_variant = null;

    private Shell() {
    }

    /**
     * Returns the belvidor.env.dir system property. If it is unset, it is first filled from the
     * registry or the home-directory file. Returns null when neither source supplies a value.
     */
    public synchronized static String getBelvidorDirectory() {
        // get the Belvidor directory
        String post_dir = System.getProperty(PROPERTY_BELVIDOR_DIR);
        // Checking the property first lets a value passed on the command line take precedence over
        // the registry and the file.
        if (post_dir == null) {

            // Step 1. Do we need to initialize our value from the environment
            // (registry)?
            initializeBelvidorDir();

            // Step 2. Let us try again
            post_dir = System.getProperty(PROPERTY_BELVIDOR_DIR, null);
        }
        return post_dir;
    }

    public synchronized static ApplicationRegistry getApplicationRegistry() {

        // Lazy initialisation. The method is synchronized so that only one registry is built and
        // loaded.
        if (app_registry == null) {

            app_registry = new ApplicationRegistry();
            try {
                // If the Belvidor directory is null, joinPaths is handed a null first element.
                // The .applications file is opened directly under that directory.
                app_registry.load(new FileInputStream(joinPaths(getBelvidorDirectory(), ".applications")));
            } catch (FileNotFoundException e) {
                // Checked failures are wrapped, so callers see only unchecked exceptions. The
                // half-built registry stays cached.
                throw new RuntimeException(e);
            } catch (XXmlValidationFailed e) {
                throw new RuntimeException(e);
            }
        }

        return app_registry;
    }

    public static String getTempDirectory() {
        // get the OS's temp directory
        String os_temp_dir = System.getProperty("java.io.tmpdir");
        return os_temp_dir;

    }

    /**
     * initializeBelvidorDir
     * <P>
     * This method finds where Belvidor is installed (from the registry on
     * Windows NT, otherwise from a file in the user's home directory) and from
     * there initializes the System property which this process will use to
     * discover where it is installed.
     */
    private static void initializeBelvidorDir() {
        // Stays null when no source has a value. In that case the system property is left unset.
        String belvidor_directory = null;

        // get the value of the environment variable and interrogate it
        try {
            // On Windows NT the machine-wide environment block in the registry is read. Every
            // other platform reads ~/.belvidor/realtime/postiliondir.
            if (getOSPlatform() == OSPlatform.WINDOWS_NT) {
                RegistryKey env = new RegistryKey(2, "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment",
                        1);

                // The current value (null) is passed as the default, so a missing registry value
                // leaves the directory unset.
                belvidor_directory = env.getStringValue("BelvidorDir", belvidor_directory);
            } else {
                String post_dir_file_name = joinPaths(System.getProperty("user.home"), ".belvidor", RTFW_DIR, "postiliondir");
                String file_value = null;
                try {
                    BufferedReader reader = new BufferedReader(new FileReader(post_dir_file_name));
                    // Only the first line of the file is used, taken as-is with no trimming.
                    file_value = reader.readLine();
                } catch (FileNotFoundException fe){
                    // leave it null
                }
                // A missing file or an empty file leaves the value null.
                belvidor_directory = (file_value != null) ? file_value : belvidor_directory;
            }
        }

        catch (RegistryException e) {
            throw new RuntimeException(e);
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

        // report
        if (belvidor_directory != null) {
            // The property is written so that later calls to getBelvidorDirectory return it
            // without repeating the lookup.
            System.getProperties().put(PROPERTY_BELVIDOR_DIR, belvidor_directory);
        }
    }

    /**
     * joinPaths
     * 
     * <P>
     * Join the elements of a path.
     * 
     * @param elements
     *            a sequence of "pathname" elements That is, elements of a
     *            pathname, any of which may be a pathname, a part of a
     *            pathname, or the name of a file or directory.
     * @return the joined path
     */
    public static String joinPaths(String... elements) {
        // A null or empty argument list yields null rather than an empty path.
        if (elements == null) {
            return null;
        }

        if (elements.length == 0) {
            return null;
        }

        // Elements are joined with the platform separator and no de-duplication. For example,
        // ("a/", "b") gives "a//b" on Unix. A null element is appended as the text "null".
        StringBuffer sb = new StringBuffer(elements[0]);

        for (int i = 1; i < elements.length; i++) {
            sb.append(File.separatorChar);
            sb.append(elements[i]);
        }

        return sb.toString();
    }

    /**
     * getDebugStream
     * 
     * <P>
     * Get a PrintStream which can be used for debugging, given the name of some
     * system property that has been set on the command line. The PrintStream is
     * based on the value of the property and can be null, stdout or an actual
     * file (whose name is the value of the property). In the case that the
     * property is a filename, it will be opened in "append" mode.
     * <P>
     * The value of the property can be either 'on', 'true', 'yes', '1',
     * 'stdout' in which case the debug stream is System.out; 'off', 'false',
     * 'no', '0' will not create a debug stream; any other value is taken as a
     * filename which is opened and written into.
     * <P>
     * 
     * @param property
     *            the name of the system property which dictates whether or not
     *            output is to be a file, stdout, or nothing.
     * @return the PrintStream to which data is to be written or null if
     *         property not specified
     * @throws IOException
     */
    public static PrintStream getDebugStream(String property) throws IOException {

        // Returns null when the property is absent. The switch words are matched
        // case-insensitively.
        String value = System.getProperty(property);
        if (value == null) {
            return null;
        }

        if (value.equalsIgnoreCase("on") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("1")
                || value.equalsIgnoreCase("stdout")) {
            return System.out;
        } else if (value.equalsIgnoreCase("off") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("0")) {
            return null;
        } else {
            // Any other value is treated as a file name and opened in append mode. The caller owns
            // the stream and must close it.
            return new PrintStream(new FileOutputStream(value, true));
        }
    }

    /**
     * Escape spaces inside of a command line element. In Windows we will do
     * this by wrapping escaped string in quotations. In all other OSes we
     * escape with a '\'.
     * 
     */
    public static String escapeSpaces(String command_line_element) {
        // Windows quotes the whole element, but only if it contains a space and is not already
        // wrapped in quotes. Other platforms put a backslash before each space, so "a b" becomes
        // "a\ b".
        if (isWindows()) {
            if (command_line_element.indexOf(" ") > -1) {
                if (command_line_element.startsWith("\"") && command_line_element.endsWith("\""))
                    return command_line_element;

                return "\"" + command_line_element + "\"";
            }
            return command_line_element;
        } else {
            // In the regex replacement string, "\\\\ " is a single literal backslash followed by a
            // space.
            return command_line_element.replaceAll(" ", "\\\\ ");
        }
    }

    /**
     * Determines if we are running on a Windows OS.
     * 
     * @return true if we are running on Windows
     */
    public static boolean isWindows() {
        OSPlatform current_platform = getOSPlatform();

        // Windows 9x counts as Windows here even though it is a separate platform.
        return (current_platform == OSPlatform.WINDOWS_9X || current_platform == OSPlatform.WINDOWS_NT);
    }

    /**
     * Determines if we are running on a Windows x64 OS.
     * 
     * @return true if we are running on Windows x64
     */
    public static boolean isWindowsX64() {
        // A 32-bit JVM on 64-bit Windows sees x86 in PROCESSOR_ARCHITECTURE. The real architecture
        // is then found in PROCESSOR_ARCHITEW6432, so both are checked.
        String platform_arch_x64 = "AMD64";

        if (isWindows()) {
            String processor_arch = System.getenv("PROCESSOR_ARCHITECTURE");

            // x64 applications need to check this one
            String processor_arch_x64 = System.getenv("PROCESSOR_ARCHITEW6432");

            return platform_arch_x64.equalsIgnoreCase(processor_arch) || platform_arch_x64.equalsIgnoreCase(processor_arch_x64);
        } else {
            return false;
        }
    }

    /**
     * Get the currently running operating system platform.
     * 
     * @return the operating system platform; never null.
     */
    public static OSPlatform getOSPlatform() {

        // The platform is resolved once and cached. An unrecognised os.name throws every time,
        // because nothing gets cached.
        if (os_platform != null) {
            return os_platform;
        }

        String os_name = System.getProperty("os.name", null);

        if (os_name == null) {

            throw new RuntimeException("null operating system");

        }

        // Order matters: the 9x names must be tested before the catch-all "windows" prefix, which
        // maps to NT.
        String os_name_lower = os_name.toLowerCase();

        if (os_name_lower.equals("linux")) {

            os_platform = OSPlatform.LINUX;

        } else if (os_name_lower.equals("windows 95") || os_name_lower.equals("windows 98") || os_name_lower.equals("windows me")) {

            os_platform = OSPlatform.WINDOWS_9X;

        } else if (os_name_lower.startsWith("windows")) {

            os_platform = OSPlatform.WINDOWS_NT;

        } else if (os_name_lower.equals("aix")) {

            os_platform = OSPlatform.AIX;

        } else {

            throw new RuntimeException("Unknown operating system [" + os_name + "]");
        }

        return os_platform;
    }

    /**
     * Get the currently running operating system variant.
     * 
     * @return the operating system variant
     * 
     */
    public static OSVariant getOSVariant() {

        // The variant is cached after the first successful resolution. Unsupported systems throw
        // on every call.
        if (os_variant != null) {
            return os_variant;
        }

        if (isWindows()) {

            String os_name = System.getProperty("os.name", null);

            if (os_name == null) {

                throw new RuntimeException("null operating system");

            }

            // Exact names are matched first. Server releases are matched by year substring, so a
            // name such as "Windows Server 2008 R2" maps to WINDOWS_2008.
            String os_name_lower = os_name.toLowerCase();

            if (os_name_lower.equals("windows 95")) {

                os_variant = OSVariant.WINDOWS_95;

            } else if (os_name_lower.equals("windows 98")) {

                os_variant = OSVariant.WINDOWS_98;

            } else if (os_name_lower.equals("windows me")) {

                os_variant = OSVariant.WINDOWS_ME;

            } else if (os_name_lower.equals("windows nt")) {

                os_variant = OSVariant.WINDOWS_NT;

            } else if (os_name_lower.equals("windows xp")) {

                os_variant = OSVariant.WINDOWS_XP;

            } else if (os_name_lower.equals("windows 2000")) {

                os_variant = OSVariant.WINDOWS_2000;

            } else if (os_name_lower.startsWith("windows") && os_name_lower.indexOf("2003") != -1) {

                os_variant = OSVariant.WINDOWS_2003;

            } else if (os_name_lower.startsWith("windows") && os_name_lower.indexOf("2008") != -1) {

                os_variant = OSVariant.WINDOWS_2008;

            } else if (os_name_lower.equals("windows vista")) {

                os_variant = OSVariant.WINDOWS_VISTA;

            } else if (os_name_lower.equals("windows 7")) {

                os_variant = OSVariant.WINDOWS_7;

            } else if (os_name_lower.startsWith("windows") && os_name_lower.indexOf("2012") != -1) {

                os_variant = OSVariant.WINDOWS_2012;

            } else if (os_name_lower.equals("windows 8")) {

                os_variant = OSVariant.WINDOWS_8;

            } else if (os_name_lower.equals("windows 8.1")) {

                os_variant = OSVariant.WINDOWS_8_1;

            } else if (os_name_lower.equals("windows 10")) {

                os_variant = OSVariant.WINDOWS_10;

            } else if (os_name_lower.startsWith("windows") && os_name_lower.indexOf("2016") != -1) {

                os_variant = OSVariant.WINDOWS_2016;

            } else {

                throw new RuntimeException("Unknown or unsupported operating system [" + os_name + "]");

            }

        } else if (OSPlatform.LINUX == getOSPlatform()) {

            // The distribution is detected from its release marker file. Red Hat is checked before
            // SuSE.
            if (new File("/etc/redhat-release").exists()) {

                os_variant = OSVariant.LINUX_REDHAT;

            } else if (new File("/etc/SuSE-release").exists()) {

                os_variant = OSVariant.LINUX_SUSE;

            } else {

                throw new RuntimeException("Unknown or unsupported Linux distribution");

            }

        } else {
            // AIX Operating System
            // TODO we just pick a variant here. Update with more informed
            // version
            os_variant = OSVariant.AIX_5L;
        }

        return os_variant;
    }

    /**
     * Copy specified file into destination file. The destination path will be
     * created if it does not exist.
     * <P>
     * If the <code>source</code> and <code>destination</code> files are the
     * same file, then this method has no effect.
     * 
     * @param source
     *            file that is ready to be copied
     * @param destination
     *            file that will represent the copy of the source file
     * @throws IOException
     */
	public static void copyFile(File source, File destination, IProgressListener progress_listener) throws IOException {

		// Canonical forms resolve links and relative parts, so copying a file onto itself is
		// caught and skipped. Without this, opening the destination would truncate the source
		// before it was read.
		source = source.getCanonicalFile();
		destination = destination.getCanonicalFile();

		// If destination is the same, then leave immediately, nothing to do
		if (source.getCanonicalPath().equals(destination.getCanonicalPath())) {
			return;
		}

		// check the destination
		File directory = destination.getParentFile();
		// A canonical file always has a parent unless it is a root. The directories are created
		// before the output stream is opened.
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("The destination directory could not be created. Please ensure that the current user has write access.");
		}

		// copy
		FileInputStream file_input_stream = new FileInputStream(source);
		// This truncates any existing destination. If it throws, the input stream already opened
		// above is not closed.
		FileOutputStream file_output_stream = new FileOutputStream(destination);
		try {

			// setup variables to do the copy
			long total_bytes_copied = 0;
			int bytes_read = 0;
			// The copy uses a fixed 64 KB buffer. A read returning -1 ends the loop.
			byte[] block = new byte[64 * 1024]; // 64KB
			bytes_read = file_input_stream.read(block);

			// This is never updated, so the listener is notified on every block once the
			// percentage exceeds 0.
			int percent_completed = 0;

			// move blocks until we get to the end
			while (bytes_read > 0) {

				// write what we got
				file_output_stream.write(block, 0, bytes_read);

				// increase totals
				total_bytes_copied += bytes_read;

				// notify listener
                if (progress_listener != null && percent_completed < Math.round((total_bytes_copied * 100) / source.length()))
                {  
					// Integer arithmetic, e.g. 65536*100/200000 = 32. An empty source file never
					// enters the loop, so the division by zero cannot happen.
					progress_listener.setPercentCompleted(Math.round((total_bytes_copied * 100) / source.length()));
                }

				// read the next block
				bytes_read = file_input_stream.read(block);
			}

		} finally {
			file_input_stream.close();
			file_output_stream.close();
		}
	}

    /**
     * a filename is invalid if it is: <li>. <li>.. <li>contains any of the
     * characters *?"<>| <li>contains \ or / <li>contains ':' <li>contains '\0'
     * <p>
     * Ensure that the name supplied is not illegal
     * 
     * @param filename
     *            the name that you wish to perhaps use as a filename
     * @return filename if it is valid; the modified version of that name
     *         otherwise
     */
    public static String ensureValidFilename(String filename) {

        // "." and ".." are replaced whole, because as names they refer to directories.
        if (filename.equals(".")) {

            return "_";
        }
        if (filename.equals("..")) {
            return "__";
        }
        if (Shell.isWindows()) {

            // we are only concerned about illegal characters
            filename = filename.replaceAll("[\\\\/:*?\"<>|]", "_");
        } else {
            // we are only concerned about illegal characters
            filename = filename.replaceAll("[\\\\/:*?\"<>|]", "_");

            // we are only concerned about illegal characters
            filename = filename.replaceAll("/", "_");

            // replace null bytes
            filename = filename.replace('\0', '_');
        }

        return filename;

    }

    /**
     * normalizePath
     * <P>
     * Given a windows-style or unix-style path, normalize it to the operating
     * system being
     * run upon.
     * 
     * @param path
     *            the path to be normalized
     */
    public static String normalizePath(String path) {
        // Both / and \ are converted to the local separator. On Unix this also turns backslashes
        // that belong inside file names into separators.
        if (path == null) {
            return null;
        }

        // we will first "normalize" both unix and windows paths
        String normalized_path = path.replace('/', File.separatorChar).replace('\\', File.separatorChar);

        return normalized_path;
    }

    /**
     * Resolves an application's install directory. The Transaction Manager, Certificate Manager
     * and Scheduler all share the Realtime Framework entry.
     */
    public static String determineApplicationDir(String app_name) {

        if (app_name == null) {
            throw new NullPointerException("Paramter 'app_name' may not be null.");
        }

        boolean is_rtfw_app = false;

        // These three applications are installed inside the framework, so they are looked up under
        // its name.
        if (app_name.equals(TRANMGR_APP_NAME) || app_name.equals(CERTMGR_APP_NAME) || app_name.equals(SCHEDULER_APP_NAME)) {

            is_rtfw_app = true;
            app_name = RTFW_APP_NAME;
        }

        ApplicationRegistry app_registry = getApplicationRegistry();

        // look up the path to the installed application
        ApplicationRegistry.ApplicationDefn app_defn = app_registry.getApplicationDefn(app_name);

        String app_dir_path = null;
        if (app_defn != null) {
            app_dir_path = app_defn.getLocation();
        }

        if (app_dir_path == null) {
            if (!is_rtfw_app) {
                // Fallback when the registry has no location: lowercase the name and replace
                // spaces with underscores. For example, "Event Monitor" becomes
                // <belvidor>/event_monitor.
                app_dir_path = joinPaths(getBelvidorDirectory(), app_name.toLowerCase().replace(' ', '_'));
            } else {
                app_dir_path = joinPaths(getBelvidorDirectory(), RTFW_DIR);
            }
        }

        return normalizePath(app_dir_path);
    }

    /**
     * getLineSeparator
     * 
     * @return the line separator used by the current OS
     */
    public static String getLineSeparator() {
        // Derived from the detected platform, not from the line.separator system property.
        String result_to_be_returned = isWindows() ? "\r\n" : "\n";
        return result_to_be_returned;
    }

    // =========================================================================
    // Nested Classes
    // =========================================================================

    public static class OSPlatform {

        // The list of supported platforms :
        public static final OSPlatform AIX = new OSPlatform("AIX");
        public static final OSPlatform LINUX = new OSPlatform("LINUX");
        public static final OSPlatform WINDOWS_9X = new OSPlatform("WINDOWS_9X");
        public static final OSPlatform WINDOWS_NT = new OSPlatform("WINDOWS_NT");

        private String platform = null;

        private OSPlatform(String platform) {

            this.platform = platform;
        }

        public String toString() {
            return platform;
        }
    }

    /**
     * Each variant carries an OS type and a release order. Only Windows variants have distinct
     * orders.
     */
    public static class OSVariant {

        // The list of supported variants :
        public static final OSVariant AIX_5L = new OSVariant("AIX_5L", OSType.AIX);

        public static final OSVariant LINUX_REDHAT = new OSVariant("LINUX_REDHAT", OSType.LINUX);
        public static final OSVariant LINUX_SUSE = new OSVariant("LINUX_SUSE", OSType.LINUX);

        /**
         * The order values follow release chronology, not the sequence in which the name checks
         * are made. atLeast depends on these numbers.
         */
        public static final OSVariant WINDOWS_95 = new OSVariant("WINDOWS_95", OSType.WINDOWS, 0);
        public static final OSVariant WINDOWS_NT = new OSVariant("WINDOWS_NT", OSType.WINDOWS, 1);
        public static final OSVariant WINDOWS_98 = new OSVariant("WINDOWS_98", OSType.WINDOWS, 2);
        public static final OSVariant WINDOWS_2000 = new OSVariant("WINDOWS_2000", OSType.WINDOWS, 3);
        public static final OSVariant WINDOWS_ME = new OSVariant("WINDOWS_ME", OSType.WINDOWS, 4);
        public static final OSVariant WINDOWS_XP = new OSVariant("WINDOWS_XP", OSType.WINDOWS, 5);
        public static final OSVariant WINDOWS_2003 = new OSVariant("WINDOWS_2003", OSType.WINDOWS, 6);
        public static final OSVariant WINDOWS_VISTA = new OSVariant("WINDOWS_VISTA", OSType.WINDOWS, 7);
        public static final OSVariant WINDOWS_2008 = new OSVariant("WINDOWS_2008", OSType.WINDOWS, 8);
        public static final OSVariant WINDOWS_7 = new OSVariant("WINDOWS_7", OSType.WINDOWS, 9);
        public static final OSVariant WINDOWS_2012 = new OSVariant("WINDOWS_2012", OSType.WINDOWS, 10);
        public static final OSVariant WINDOWS_8 = new OSVariant("WINDOWS_8", OSType.WINDOWS, 11);
        public static final OSVariant WINDOWS_8_1 = new OSVariant("WINDOWS_8_1", OSType.WINDOWS, 12);
        public static final OSVariant WINDOWS_10 = new OSVariant("WINDOWS_10", OSType.WINDOWS, 13);
        public static final OSVariant WINDOWS_2016 = new OSVariant("WINDOWS_2016", OSType.WINDOWS, 14);

        private enum OSType {
            AIX, LINUX, WINDOWS;
        }

        private String variant = null;
        private OSType os_type = null;

        /**
         * Non-Windows variants keep -1, so any two of the same type compare as equal.
         */
        private int order = -1;

        private OSVariant(String variant, OSType os_type) {
            this.variant = variant;
            this.os_type = os_type;
        }

        private OSVariant(String variant, OSType os_type, int order) {
            this(variant, os_type);
            this.order = order;
        }

        public String toString() {

            return variant;
        }

        /**
         * Compare OSVariants to determine if this OSVariant is the same as, or
         * newer than the passed in OSVariant. Oldest -> Newest
         * <p>
         * Variants of different OS types are never comparable and return
         * <b>false</b>. Non-Windows OSVariants are unordered, so any two
         * variants of the same non-Windows type compare as equal.
         * 
         * @return <b>true</b> if this OSVariant is the same as, or newer than
         *         the OSVariant that was passed in.
         */
        public boolean atLeast(OSVariant other) {

            if (other == null) {
                return false;
            }

            if (this.os_type != other.os_type) {
                return false;
            }

            return this.order >= other.order;
        }

    }

    public static void main(String[] args) {
        System.out.println("OS Platform: " + getOSPlatform());
        System.out.println("OS Variant:  " + getOSVariant());
    }
}
