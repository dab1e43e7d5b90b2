package belvidor.realtime.apps.systeminfo.reportdistribution;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.systeminfo.ASystemInfoExecutionPhase;
import belvidor.realtime.apps.systeminfo.SystemInfo;
import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.reportdistribution.distributors.AReportDistributor;
import belvidor.realtime.apps.systeminfo.reportgeneration.ReportGenerator;
import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.ReportDistributionPluginNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Responsible for distributing the system info report based on the configured report distribution mechanism.
 */
public class ReportDistributor extends ASystemInfoExecutionPhase
{
    /** The category of custom classes which implement the AReportDistributor interface. */
    public static final String REPORT_DISTRIBUTORS_CLASS_CATEGORY = "SYSINFO REPORT DISTRIBUTORS";

    //========= Members =========
    
    private SystemInfoConfig config = null;
    /**
     * Holds only the enabled distributors, already initialised; empty when none are enabled.
     */
    private AReportDistributor[] report_distributors = null;
    
    //========= Constructors =========
    
    /** 
     * Instantiate the report distributor by loading the configured report distribution classes on the config.
     * 
     * @param config The system info config.
     * @throws XPlugInInit If one or more of the report distributors fails.
     */
    public ReportDistributor(SystemInfoConfig config) throws XPlugInInit
    {
        this.config = config;
        initReportDistributors();
    }
    
    //========= Implemented Abstract Methods =========
    
    /**
     * @return The systeminfo config.
     */
    public SystemInfoConfig getConfig() 
    {
        return config;
    }
    
    //========= Distribution Method =========
    
    /**
     * Distribute the report using all the configured distribution mechanisms, in turn.
     *
     * @throws XReportDistribution If the distribution directory cannot be used or a report
     *         distribution mechanism fails.
     */
    public void distribute() throws XReportDistribution 
    {
        //Create the distribution path if it does not exists.
        String distrib_path = getReportDistribDirPath();
        File distrib_dir = new File(distrib_path);
        // mkdir creates only the last path element, so the parent directory must already exist.
        if(!distrib_dir.exists() && !distrib_dir.mkdir()) {
            throw new XReportDistribution("Report distribution could not be performed because the distribution directory \"" + 
                                            distrib_path + "\" could not be created.");
        }
        // Also catches an existing path that is a plain file.
        if(!distrib_dir.isDirectory()) {
            throw new XReportDistribution("Report distribution could not be performed because the distribution path \"" +
                                           distrib_path + "\" is not a directory.");
        } 
        
        //Distribute the report.
        for(int i = 0; i < report_distributors.length; i++) {
            report_distributors[i].distribute();
        }
    }
    
    //========= Private Methods =========
    
    /**
     * Initialize all the configured report distributors.
     * 
     * @throws XPlugInInit If one of the report distributors fail to initialize.
     */
    private void initReportDistributors() throws XPlugInInit
    {
        //Load the custom classes that implement AReportDistributor.  
        ACustomClassSource distributors_class_source = null;
        try {
            distributors_class_source = CustomClassSourceFactory.getCustomClassSource(REPORT_DISTRIBUTORS_CLASS_CATEGORY);
        } catch (XBelvidor e) {
            throw new XPlugInInit("Error occurred while loading report distributor custom classes.", e);
        }
        // Hashtable key order is unspecified, so the order in which distributors load and later
        // run is not fixed.
        Hashtable distributor_custom_classes = distributors_class_source.getAllCustomClassesByUniqueName();
        Enumeration unique_names_enum = distributor_custom_classes.keys();
        
        //Initialize each report distributor.
        ArrayList<AReportDistributor> report_distributors_list = new ArrayList<AReportDistributor>();
        while(unique_names_enum.hasMoreElements())
        {
            String unique_name = (String) unique_names_enum.nextElement(); 
            CustomClass custom_class = (CustomClass) distributor_custom_classes.get(unique_name);
           
            //If the report distributor has been disabled, then skip to the next report distributor.
            if(isPlugInDisabled(custom_class.getUniqueName())) {
                continue;
            }
            
            //Try to load the class definition.
            Class distributor_class_defn; 
            try {
                distributor_class_defn = custom_class.getClassDefinition();
            } catch(Exception e) {
                EventRecorder.recordEvent(new ReportDistributionPluginNotFound(
                                new AContext[] { new ExceptionContext(e) }, 
                                new String[] { "Report distributor custom class '" + unique_name + "'" }));
                continue;
            }
            
            //Load report distributor.
            AReportDistributor report_distributor = null;
            try {
                // The class needs an accessible no-argument constructor; a class that is not an
                // AReportDistributor fails with ClassCastException, which is not caught here.
                report_distributor = (AReportDistributor) distributor_class_defn.newInstance();
            } catch (InstantiationException e) {
                throw new XPlugInInit("Could not instantiate report distributor custom class '" + unique_name + "'.", e);
            } catch (IllegalAccessException e) {
                throw new XPlugInInit("Could not instantiate report distributor custom class '" + unique_name + "'.", e);
            }
            
            //Load parameters.
            CustomClassParameters parameters = null;
            try {
                parameters = new CustomClassParameters(custom_class.getParameters());
            } catch (XBelvidor e) {
                throw new XPlugInInit("Error occurred while loading parameters for report distributor custom class '" +
                                        unique_name + "'.", e);
            }
            
            //Get the enabled parameter.
            boolean enabled = false;
            // The parameter must be present and a valid boolean option even when the distributor
            // ends up disabled.
            String enabled_str = parameters.getParameterValue("enabled");
            if(enabled_str == null) {
                throw new XPlugInInit("The 'enabled' parameter of report distributor custom class '" + 
                                      unique_name + "' is not configured.");
            }
            if(!SystemInfoConfig.isValidBooleanOption(enabled_str)) {
                throw new XPlugInInit("The 'enabled' parameter of report distributor custom class '" +
                        unique_name + "' must be set to 'True' or 'False' (case insensitive).");
            }
            // Boolean parsing is case insensitive, so "TRUE" and "true" both enable the
            // distributor.
            enabled = new Boolean(enabled_str);
            
            //Initialize the distributor, if it is enabled.
            if(enabled) {
                // Each distributor receives both the directory the reports are read from and the
                // distribution directory.
                report_distributor.init(config, ReportGenerator.getReportDirectoryPath(), getReportDistribDirPath());
                report_distributors_list.add(report_distributor);
            }
        }
        
        report_distributors = 
            report_distributors_list.toArray(new AReportDistributor[report_distributors_list.size()]);
    }
    
    //========= Public Methods =========
    
    /**
     * @return The report distribution directory.
     */
    public static String getReportDistribDirPath()
    {
        // Always the "distribution" subfolder of the system info directory.
        return Shell.joinPaths(SystemInfo.getSystemInfoDirectoryPath(), "distribution");
    }
}
