/*
 * Reports what platform the JVM runs on by reading the os.name, os.arch, os.version and
 * path.separator system properties once, lowercased, into constants at class load. isPlatform
 * tests a family, an exact name, an architecture and a version against these constants and
 * requires every given criterion to match. The single-criterion methods call it with the other
 * arguments null. Families are recognized by substrings of the OS name or by the path separator,
 * and some family tests call isFamily for other families.
 */
package belvidor.realtime.sdk.installfw.helpers;

/**
 * Helper class for determining info about the platform the installer is currently
 * being run on.
 */
public class PlatformHelper
{
    
    // ////////
    // Constants
    // ////////
    
    /** Name of the OS the installer is running on */
    public static final String OS_NAME = getName();

    /** Architecture of the OS the installer is running on */
    public static final String OS_ARCH = getArchitecture();

    /** Version of the OS the installer is running on */
    public static final String OS_VERSION = getVersion();

    /** Path separator of the OS the installer is running on */
    public static final String PATH_SEP = System.getProperty("path.separator").toLowerCase();
    
    
    // ////////////////////////
    // Member Fields
    // ////////////////////////
    
    /** Unique instance of the class (singleton) */
    private static PlatformHelper platform_helper = null;

    
    // ////////////////////////
    // Constructors/Inits
    // ////////////////////////

    protected PlatformHelper()
    {
        // No initialization required
    }
    
    
    // ////////////////////////
    // Methods
    // ////////////////////////

    public static PlatformHelper getInstance ()
    {
        if (platform_helper == null) {
            // Instances carry no state; every check reads the static constants.
            platform_helper = new PlatformHelper();
        }
        return platform_helper;
    }
    

    public static final String getName()
    {
        // Lowercased so the substring tests in isPlatform can use lowercase literals.
        return System.getProperty("os.name").toLowerCase();
    }

    
    public static final String getArchitecture()
    {
        return System.getProperty("os.arch").toLowerCase();
    }

    
    public static final String getVersion()
    {
        String os_version = System.getProperty("os.version").toLowerCase();

        // On Linux, keep only the major version and the first character after the first '.'
        if (getName().indexOf("linux") != -1) {
            // Keeps at most one character after the first dot, so "5.15.0-generic" gives "5.1".
            // With no dot, indexOf is -1 and only the first character is kept.
            return os_version.substring(0, os_version.indexOf(".") + 2);
        }

        return os_version;
    }

    
    public boolean isFamily(String family)
    {
        // Accepts the Family constants plus the literals "windows xp", "aix", "linux" and
        // "openvms". Any other value throws RuntimeException.
        return isPlatform(family, null, null, null);
    }


    public boolean isName(String name)
    {
        return isPlatform(null, name, null, null);
    }


    public boolean isArchitecture(String architecture)
    {
        return isPlatform(null, null, architecture, null);
    }


    public boolean isVersion(String version)
    {
        return isPlatform(null, null, null, version);
    }


    public boolean isPlatform(String family, String name, String architecture, String version)
    {
        // Save on unnecessary processing
        if (family == null && name == null && architecture == null && version == null)
        {
            // With no criterion given, the answer is false rather than a match on everything.
            return false;
        }

        boolean is_family = true;
        boolean is_name = true;
        boolean is_architecture = true;
        boolean is_version = true;

        if (family != null)
        {
            if (family.equals(Family.WINDOWS))
            {
                is_family = (OS_NAME.indexOf("windows") != -1);
            }
            else if (family.equals("windows xp"))
            {
                is_family = (OS_NAME.indexOf("windows xp") != -1);
            }
            else if (family.equals(Family.OS2))
            {
                is_family = (OS_NAME.indexOf("os/2") != -1);
            }
            else if (family.equals(Family.NETWARE))
            {
                is_family = (OS_NAME.indexOf("netware") != -1);
            }
            else if (family.equals(Family.DOS))
            {
                // DOS means a ';' path separator, which Windows also uses, except on NetWare.
                is_family = PATH_SEP.equals(";") && !isFamily(Family.NETWARE);
            }
            else if (family.equals(Family.MAC))
            {
                is_family = OS_NAME.indexOf("mac") != -1;
            }
            else if (family.equals(Family.TANDEM))
            {
                is_family = (OS_NAME.indexOf("nonstop_kernel") != -1);
            }
            else if (family.equals(Family.UNIX))
            {
                // Unix means a ':' path separator, not OpenVMS, and either not Mac or an OS name
                // ending in "x". So "mac os x" counts as Unix, while a name like "mac os" does
                // not.
                is_family = PATH_SEP.equals(":") && !isFamily("openvms") && (!isFamily(Family.MAC) || OS_NAME.endsWith("x"));
            }
            else if (family.equals("aix"))
            {
                is_family = (OS_NAME.indexOf("aix") != -1);
            }
            else if (family.equals("linux"))
            {
                is_family = (OS_NAME.indexOf("linux") != -1);
            }
            else if (family.equals(Family.WIN9X))
            {
                // The "95", "98", "me" and "ce" substrings count only when the name also contains
                // "windows".
                is_family = isFamily(Family.WINDOWS) && (OS_NAME.indexOf("95") != -1 || OS_NAME.indexOf("98") != -1 || OS_NAME.indexOf("me") != -1 || OS_NAME.indexOf("ce") != -1);
            }
            else if (family.equals(Family.ZOS))
            {
                is_family = (OS_NAME.indexOf("z/os") != -1) || (OS_NAME.indexOf("os/390") != -1);
            }
            else if (family.equals(Family.OS400))
            {
                is_family = (OS_NAME.indexOf("os/400") != -1);
            }
            else if (family.equals("openvms"))
            {
                is_family = (OS_NAME.indexOf("openvms") != -1);
            }
            else
            {
                throw new RuntimeException("Unsupported platform family \"" + family + "\"");
            }
        }

        // Name, architecture and version are compared with equals against lowercased values, so
        // "Linux" never matches and callers must pass lowercase strings.
        if (name != null)
        {
            is_name = name.equals(OS_NAME);
        }

        if (architecture != null)
        {
            is_architecture = architecture.equals(OS_ARCH);
        }

        if (version != null)
        {
            is_version = version.equals(OS_VERSION);
        }

        // Criteria that were not given stay true, so only the given ones decide. For example,
        // isPlatform("unix", null, "amd64", null) is true only on a Unix-family OS whose os.arch
        // is "amd64".
        return is_family && is_name && is_architecture && is_version;
    }


    // ////////////////////////
    // Inner Classes
    // ////////////////////////

    public static class Family
    {
        /**
         * These are the lowercase strings isPlatform compares against. "win9x", "dos", "tandem"
         * and "unix" are not themselves searched for in the OS name but tested by the rules in
         * isPlatform.
         */
        public static final String WINDOWS = "windows";
        public static final String WIN9X = "win9x";
        public static final String OS2 = "os/2";
        public static final String NETWARE = "netware";
        public static final String DOS = "dos";
        public static final String MAC = "mac";
        public static final String TANDEM = "tandem";
        public static final String UNIX = "unix";
        public static final String ZOS = "z/os";
        public static final String OS400 = "os/400";
    }
}
