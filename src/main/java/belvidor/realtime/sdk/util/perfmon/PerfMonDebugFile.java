package belvidor.realtime.sdk.util.perfmon;

import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.PropertiesManager;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.util.DebugOutputFile;

/**
 * Debug file output for PerfMon.
 */
class PerfMonDebugFile extends DebugOutputFile
{
// CONSTANTS
    private static final String DEBUG_PROPERTY = "belvidor.perfmon.debug_level";
    private static final String APP_NAME = App.getName();
    private static final String OUTPUT_DIR = Shell.joinPaths(Shell.getBelvidorDirectory(), "realtime", "bin");
    /**
     * Spaces in the application name become underscores, so "My App" gives
     * "My_App_perfmon_debug.txt".
     */
    private static final String OUTPUT_FILE_NAME = (APP_NAME == null) ? "App_perfmon_debug.txt" : APP_NAME.replace(' ', '_') + "_perfmon_debug.txt";
    
 // STATIC VARIABLES
    private static PerfMonDebugFile instance = null;
    
 // MEMBER FIELDS
    private int debug_level = SystemProperties.getPerfmonDebugLevel();


// CONSTRUCTORS
    /***
    * Constructor - initialize the variables etc
    */
    private PerfMonDebugFile()
    {
        super(DEBUG_PROPERTY, true, APP_NAME, OUTPUT_DIR, OUTPUT_FILE_NAME, false);
    }


 // CLASS METHODS
    /**
    * Returns the one and only instance of this class
    */
    public static synchronized PerfMonDebugFile getInstance()
    {
        if (instance == null)
        {
            //The debug level is a settable dynamic property and needs to be registered so that changes
            //can be monitored.
            PropertiesManager.getInstance().registerDynamicProperty(DEBUG_PROPERTY, Integer.toString(0), null, null);      
            instance = new PerfMonDebugFile();
        }           
        return instance;
    }


 // METHODS
    /**
    * Returns whether debug property is set or not in the system properties
    * For PerfMon the file will only be written to if the level is > 0. ie.
    * PerfMon is disabled at debug level 0.
    */
    protected synchronized boolean isDebugPropertyEnabled()
    {        
        // Unlike getDebugLevel, this reads the property on every call.
        return SystemProperties.getPerfmonDebugLevel() > 0;   
    }

    
    /**
     * Set whether debug is force enabled or not (force write to file).  This
     * will override any system/run-time properties that might indicate that
     * debug should not be enabled.
     */
    public synchronized void setDebugEnabled(boolean debug_enabled)
    {        
        super.setDebugEnabled(debug_enabled);
        
        debug_level = SystemProperties.getPerfmonDebugLevel();
    }

    
    /**
     * Get the current debug level.
     */
    public synchronized int getDebugLevel()
    {
        return debug_level;
    }
    
    
    /**
    * Writes a line to the debug file but ONLY if the current debug level is >= to the
    * required debug level. If it is less than the line will NOT be written.
    */
    public synchronized void writeLine(String line, int debug_level)
    {
        // A line is written only when the current level is at least the required one; for example,
        // at level 2 a level-3 line is dropped.
        if(getDebugLevel() >= debug_level)
        {
            super.writeLine(line);
        }
    }


    /**
    * Writes a line to the debug file but ONLY if the current debug level is >= to the
    * required debug level. If it is less than the line will NOT be written.
    */
    public synchronized void writeLine(int indent_level, String line, int debug_level)
    {
        if(getDebugLevel() >= debug_level)
        {
            super.writeLine(indent_level, line);
        }
    }


    /**
    * Writes a header to the debug file but ONLY if the current debug level is >= to the
    * required debug level. If it is less than the header will NOT be written.
    */
    public synchronized void writeHeader(String header, int debug_level)
    {
        if(getDebugLevel() >= debug_level)
        {
            super.writeHeader(header);
        }
    }
    
    
    /**
    * Writes a header to the debug file but ONLY if the current debug level is >= to the
    * required debug level. If it is less than the header will NOT be written.
    */
    public synchronized void writeHeader(int indent_level, String header, int debug_level)
    {
        if(getDebugLevel() >= debug_level)
        {
            super.writeHeader(indent_level, header);
        }
    }
     

}
