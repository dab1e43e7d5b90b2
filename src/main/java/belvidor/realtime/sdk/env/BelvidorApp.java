package belvidor.realtime.sdk.env;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import belvidor.realtime.sdk.SimpleVersion;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailure;
import belvidor.realtime.sdk.eventrecorder.events.SoftwareFailureDescription;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.PortableEventLog;
import belvidor.realtime.sdk.util.Queue;
import belvidor.realtime.sdk.util.XBelvidor;

// ------------------------------------------------------------------------
/**
* The base Belvidor application that extends ServiceApp. 
*/
public class BelvidorApp extends ServiceApp
{
   /**
    * This stays null until processStart has run, which is why processStop checks it.
    */
   private Command                   command;
   /**
    * This is a dedicated lock so that concurrent reportError calls create the event log only once
    * and write to it one at a time.
    */
   private Object                    event_log_mutex = new Object();
   private PortableEventLog          event_log;
   private MediatingClassLoader      mediating_classloader;

   private static final String UNKNOWN_APP = "Unknown Belvidor Application";

   // ---------------------------------------------------------------------------------
   /**
    * Belvidor App constructor.  
    */
   public BelvidorApp()
   {
      // Set the context class loader now since the class loader may be 
      // required before the initialize() method is called.

      setContextClassLoader();
   }

   // ---------------------------------------------------------------------------------
   /**
    * Initializes the application.
    *
    * @param args  Command line arguments.
    * @throws Exception Thrown if initialization fails.
    */
   public void initialize(String[] args) throws Exception
   {
      // The processor class is known only after the base initialize has parsed the arguments, so
      // validation must come after this call.
      super.initialize(args);

      // The validateProcessorClass() must be called after its base 
      // initialize() method is called

      validateProcessorClass();
   }

   // ---------------------------------------------------------------------------------
   /**
    * Belvidor specific application initialization. 
    *
    * @param   num_processors 
    *          Number of processors to run.
    * @param   processor_class_name  
    *          Fully qualified name of the processor class.
    * @exception Exception Thrown if a specific error occurs.
    */
   protected void initialize(int num_processors, String processor_class_name) throws Exception
   { 
      // JDBC must be ready first, because the class mediator, the system properties and the
      // participant properties that follow all read from the database.
      JdbcManager.initialize(getName());
      
      initializeMediatingClassLoader();
      
      debugWrite("Loading system properties from database");
      
      SystemProperties.loadFromDatabase(getName(), true);
      
      debugWrite("Loading participant properties from database");
      
      ParticipantProperties.loadFromDatabase(getName());

      // The base initialization runs last, so any processor it creates can already see the loaded
      // properties.
      super.initialize(num_processors, processor_class_name);
   }

   // ------------------------------------------------------------------------------------
   /*
    * Validates the processor class sub-classes AppProcessor.
    */
   private void validateProcessorClass() throws Exception
   {
      debugWrite("validateProcessorClass()");
      
      // Rejects any processor class that does not extend AppProcessor.
      if (!AppProcessor.class.isAssignableFrom(super.getProcessorClass()))
      {
         throw new XServiceClassNotInstantiated(super.getProcessorClass().getName());   
      }

      debugWrite("Leave validateProcessorClass()");
   }
   
   // ---------------------------------------------------------------------------------
   /**
    * Registers the JDBC driver and JVM versions and starts the command processor.
    */
   protected void processStart() throws SQLException, XBelvidor
   {
      registerJdbcDriverVersion();

      registerJvmVersion();
      
      debugWrite("Starting Command Processor");

      // This runs after version registration, so commands are accepted only once the version
      // information has been recorded.
      startCommandProcessor();
   }

   // ---------------------------------------------------------------------------------
   /**
    * Closes the command processor, if one was started.
    */
   protected void processStop()
   {
      if (command != null)
      {
         command.close();
      }
   }

   // ------------------------------------------------------------------------------------
   /**
    * Sends a stop command requesting the Windows service with the supplied corresponding 
    * service name to stop.
    * @param   service_name
    *          the windows service name.
    * @return  <code>true</code> if the command was successfully sent, otherwise 
    *          <code>false</code>.
    */
   public static boolean stopRequest(String service_name)
   {
      return ServiceApp.stopRequest(service_name);
   }

   // ------------------------------------------------------------------------------------
   /**
    * Sends a pause command requesting the Windows service with the supplied corresponding 
    * service name to pause.
    * @param   service_name
    *          the windows service name.
    * @return  <code>true</code> if the command was successfully sent, otherwise 
    *          <code>false</code>.
    */
   public static boolean pauseRequest(String service_name)
   {
      return ServiceApp.pauseRequest(service_name);
   }

   // ------------------------------------------------------------------------------------
   /**
    * Sends a resume command requesting the Windows service with the supplied corresponding 
    * service name to resume.
    * @param   service_name
    *          the windows service name.
    * @return  <code>true</code> if the command was successfully sent, otherwise 
    *          <code>false</code>.
    */
   public static boolean resumeRequest(String service_name)
   {
      return ServiceApp.resumeRequest(service_name);
   }
   
   // ------------------------------------------------------------------------------------
   /**
    * Gets the start wait hint.
    * @param   service_name
    *          the windows service name.
    * @return  An estimated time in milliseconds for the service to start.
    */
   public static int getStartWaitHint(String service_name)
   {
      return ServiceApp.getStartWaitHint(service_name);
   }
   
   // ------------------------------------------------------------------------------------
   /**
    * Gets the stop wait hint.
    * @param   service_name
    *          the windows service name.
    * @return  An estimated time in milliseconds for the service to stop.
    */
   public static int getStopWaitHint(String service_name)
   {
      return ServiceApp.getStopWaitHint(service_name);
   }

   // ------------------------------------------------------------------------------------
   /**
    * Gets the pause wait hint.
    * @param   service_name
    *          the windows service name.
    * @return  An estimated time in milliseconds for the service to pause.
    */
   public static int getPauseWaitHint(String service_name)
   {
      return ServiceApp.getPauseWaitHint(service_name);
   }
   
   // ------------------------------------------------------------------------------------
   /**
    * Gets the resume wait hint.
    * @param   service_name
    *          the windows service name.
    * @return  An estimated time in milliseconds for the service to resume.
    */
   public static int getResumeWaitHint(String service_name)
   {
      return ServiceApp.getResumeWaitHint(service_name);
   }

   // ------------------------------------------------------------------------------------
   /**
    * Handles errors for Belvidor applications. 
    * 
    * @param error Error string.
    * @param exception Exception object. If the parameter is null, the call stack at 
    *        the point of the call is recorded with the exception context. 
    */
   protected void reportError(String error, Throwable exception)
   {
      try 
      {
         // Initialize event log

         synchronized (event_log_mutex)
         {
            // The log is created lazily under the lock, so errors reported before or during
            // initialization can still be written.
            initializeLogging();

            if (error != null)
            {
               AContext[] context = null;
               String[] msgs = null;
               if (exception != null)
               {
                  context = new AContext[] { new ExceptionContext(exception) };
                  msgs = new String[] { error };
               } 
               else 
               {
                  // With no exception given, a fresh Throwable records the caller's stack as
                  // context.
                  context = new AContext[]{ new ExceptionContext(new Throwable("Contextual stack trace"))};
                  msgs = new String[] { error };
               }

               event_log.reportEvent(new SoftwareFailureDescription(context, msgs));
            }
            else
            {
               AContext[] context = null;
               String[] msgs = null;
               if (exception != null)
               {
                  context = new AContext[] { new ExceptionContext(exception) };
                  msgs = null;
               } 
               else 
               {
                  context = new AContext[]{ new ExceptionContext(new Throwable("Contextual stack trace"))};
                  msgs = null;
               }

               event_log.reportEvent(new SoftwareFailure(context, msgs));
            }
         }
      } 
      catch (Throwable e) 
      {
         // Failures here are printed only to stderr, so reporting an error can never throw to the
         // caller.
         System.err.println("reportError() caught: " + e.getClass().getName());
         e.printStackTrace();
      }
   }

   // ---------------------------------------------------------------------------------
   /**
    * Registers the JDBC driver version information.
    */
   private void registerJdbcDriverVersion() throws SQLException 
   {
      Connection cn = null;
      
      try 
      {
         cn = JdbcManager.getDefaultConnection();
         DatabaseMetaData md = cn.getMetaData();
         // A "v" prefix is added to the driver version string before it is handed to
         // SimpleVersion, and the JVM version gets the same prefix.
         String driver_ver = "v" + md.getDriverVersion();
         String driver_name = md.getDriverName() + " JDBC Driver";
         new SimpleVersion(driver_ver).register(driver_name);
      } 
      finally
      {
         JdbcManager.cleanup(cn);
      }
   }

   // ---------------------------------------------------------------------------------
   /**
    * Registers the JVM version information.
    */
   private void registerJvmVersion() 
   {
      String jvm_version = System.getProperty("java.version");
      String jvm_name = System.getProperty("java.vendor");
      String jvm_arch = System.getProperty("os.arch");
      // The architecture may be null, in which case "null" appears in the registered name; only
      // the version and vendor must be present.
      if (jvm_version != null && jvm_name != null)
      {
         new SimpleVersion("v" + jvm_version).register(jvm_name + " JVM (Architecture: "+jvm_arch+")");
      }
   }

   // ---------------------------------------------------------------------------------
   /*
    * Initializes logging for the Belvidor application.
    */
   private void initializeLogging() throws Exception
   {  
      String log_source = UNKNOWN_APP;

      // Falls back to a generic source name when no application name is set yet, for example while
      // startup is failing.
      if (getName() != null)
      {
         log_source = getName();
      }

      if (event_log == null)
      {
         event_log = new PortableEventLog(log_source);
      }
   }

   // ------------------------------------------------------------------------------------
   /*
    * Installs a mediating class loader as the context class loader of the current thread.
    */
   private void setContextClassLoader()
   {
      // The loader built here combines the thread's current context loader with the loader of this
      // class. Its mediator is set later, once the database is available.
      mediating_classloader = new MediatingClassLoader(Thread.currentThread().getContextClassLoader(), getClass().getClassLoader());
      Thread.currentThread().setContextClassLoader(mediating_classloader);
   }

   // ------------------------------------------------------------------------------------
   /*
    * Sets the default realtime class mediator on the mediating class loader.
    */
   private void initializeMediatingClassLoader() throws SQLException
   {
      mediating_classloader.setClassMediator(MediatingClassLoader.createDefaultRealtimeMediator());
   }

   // ------------------------------------------------------------------------------------
   /**
    * Creates a command.
    * 
    * @param command_host host command will listen 
    * @param port command port
    * @param queue command queue
    * @param protocol socket protocol
    * @return command object
    */
   protected Command createCommand(String command_host, int port, Queue queue, int protocol)
   {
      return createCommand(command_host, port, queue, protocol, false, false);
   }
   
   // ------------------------------------------------------------------------------------
   /**
    * Creates a command.
    * 
    * @param command_host host command will listen
    * @param port command port
    * @param queue command queue
    * @param protocol socket protocol
    * @param secure <code>true</code> if only secure commands are to be accepted; <code>false</code> if insecure 
    *        commands are to be accepted as well.
    * @param audit <code>true</code> if commands and their responses must be logged to database; 
    *        <code>false</code> if logging not required.
    * @return command object
    */
   protected Command createCommand(String command_host, int port, Queue queue, int protocol, boolean secure, boolean audit)
   {
      return new Command(command_host, port, queue, protocol, secure, audit);
   }
   
   // ------------------------------------------------------------------------------------
   /**
    * Determines if the audit trail is required.    
    *
    * @return <code>true</code> if the audit trail is required; <code>false</code> otherwise.
    * @throws SQLException any SQL exception resulting from a database error.
    */
   protected boolean isAuditTrailEnabled() throws SQLException
   {
      Connection cn = null;
      CallableStatement stmt = null;
      boolean audit_trail_enabled = false;
      
      try 
      {
         cn = JdbcManager.getDefaultConnection();
         stmt = cn.prepareCall("{?= call at_is_monitoring_enabled(?)}");
         stmt.registerOutParameter(1, java.sql.Types.INTEGER);
         // A NULL argument asks for the general monitoring setting rather than one for a specific
         // item.
         stmt.setNull(2, java.sql.Types.VARCHAR);
         stmt.execute();
         // Only the value 1 enables the audit trail; any other value, or NULL (which reads as 0),
         // disables it.
         audit_trail_enabled = ((stmt.getByte(1) == 1) ? true : false);
         JdbcManager.commit(cn, stmt);
      } 
      finally 
      {
         JdbcManager.cleanup(cn, stmt);
      }
         
      return audit_trail_enabled;
   }

   // ------------------------------------------------------------------------------------
   public static void main(String[] args)
   {
      try 
      {  
         BelvidorApp app = new BelvidorApp();
         
         app.initialize(args);
         app.handleStart();
      } 
      catch (XIllegalArgument e)
      {
         // The app name is not yet known here, so the shared instance reports the error and the
         // usage line is printed.
         ServiceApp.getInstance().reportError(null, e);
         System.out.println("BelvidorApp <app name> <nr of processors> <Processor sub-class name>");
      }
      catch (Exception e) 
      {
         ServiceApp.getInstance().reportError(null, e);  
      }
   }   

   // ------------------------------------------------------------------------------------
   /**
    * Starts the command processor.  
    */
   private void startCommandProcessor() throws SQLException, XServiceCommandPortNotRetrieved
   { 
      String command_host = null;
      String command_port = null;
      Connection cn = null;
      CallableStatement stmt = null;
      ResultSet rs = null;

      try
      {
         cn = JdbcManager.getDefaultConnection();
         stmt = cn.prepareCall("{call task_commandport_get(?)}");
         stmt.setString(1, getName());
         rs = stmt.executeQuery();
         // Only the first row is used; no row means the application has no command port
         // configured.
         if (rs.next())
         {
            command_host = rs.getString(1);
            command_port = rs.getString(2);
         }
         else
         {
            throw new XServiceCommandPortNotRetrieved();
         }
         JdbcManager.commit(cn, stmt, rs);
      }
      finally
      {
         JdbcManager.cleanup(cn, stmt, rs);
      }

      // The port text is parsed without a check, so a non-numeric value throws
      // NumberFormatException. Secure mode applies unless insecure commands are allowed, and the
      // audit lookup opens a second database connection.
      command = createCommand(
              command_host, Integer.parseInt(command_port), getQueue(), 3 /*socket protocol*/,
              !SystemProperties.allowInsecureCommands(),
              isAuditTrailEnabled());

      command.start();
   }

   // ------------------------------------------------------------------------
   /**
    * Enumeration class of Belvidor application types 
    */
   public static class AppTypes
   {
      /**
       * These values are fixed integer codes, so keep existing numbers unchanged.
       */
      public static final int TRANSACTION_MANAGER = 0;
      public static final int NODES_LEGACY        = 1;
      public static final int NODES_INTERCHANGE   = 2;
      public static final int NODES_TERMINAL      = 3;
      public static final int OTHER               = 4;
   }
}
