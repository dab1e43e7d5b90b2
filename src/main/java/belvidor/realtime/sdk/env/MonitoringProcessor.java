package belvidor.realtime.sdk.env;

import java.io.File;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandInvalid;
import belvidor.realtime.sdk.eventrecorder.events.AppCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.DebugOutputFileNotCreated;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.util.DebugOutputFile;
import belvidor.realtime.sdk.util.Mutex;
import belvidor.realtime.sdk.util.Processor;
import belvidor.realtime.sdk.util.Threads;

/**
* Processor that handles monitoring (debug) commands received by the application.
*/
public class MonitoringProcessor extends Processor
{
    /**
     * The class shares one static lock across every instance, and each processor takes only the
     * shared side of it. Code elsewhere that takes an exclusive lock on the same Mutex can
     * therefore hold all monitoring processors off.
     */
    private static Mutex mutex = new Mutex();
    
    // ------------------------------------------------------------------------
    /**
     * Monitoring processor constructor.
     */
    public MonitoringProcessor()
    {
        // The null first argument and true for "use resources" make run() register a resource
        // thread and take the shared mutex lock around each event.
        super(null, true/*use resources*/);
    }

    // ------------------------------------------------------------------------
    /**
     * Processes an event.
     * 
     * @param   event
     *          event to process.
     * @return  <code>true</code> if the event is not a command event;
     *          <code>false</code> if a command could not be handled successfully.
     */
    @Override
    protected boolean processEvent(Object event)
    {
        // Events of any other type are ignored, and the method reports them as handled by
        // returning true.
        if (event instanceof Command.Event)
        {
            IEndpoint cmd_ep = ((Command.Event)event).getEndpoint();
            // The same event object is cast again on several lines below, so all these names refer
            // to the one command.
            Command.Event cmd_event = (Command.Event)event;
            String cmd_event_rcvd = cmd_event.getCommandData();
            
            // Allow for substitution of a space character for an underscore 
            // (should be received as: DEBUG_THREADINFO)
            if (cmd_event_rcvd.contains("_"))
            {
                // Only underscores are rewritten, so "DEBUG_THREADINFO" and "debug threadinfo"
                // both match. A command with extra spaces or a tab does not match.
                cmd_event_rcvd = cmd_event_rcvd.replace('_', ' ');
            }
            
            // Only MonitoringProcessor.DebugCommands.THREAD_INFO is handled here.
            if (cmd_event_rcvd.equalsIgnoreCase(DebugCommands.THREAD_INFO))
            {
                // The handler sends the reply, records the event and closes the endpoint itself,
                // so nothing more is done here.
                return processDebugThreadInfo(event, cmd_ep);
            }   
            
            // If no processors are handling the command, return UNKNOWN COMMAND.
            String invalid_rsp = "UNKNOWN COMMAND";

            // The recorded detail keeps the raw command text, with its underscores, rather than
            // the normalized form used for matching.
            AEventRecord cmd_recv_event = new AppCommandInvalid(
                    new AContext[] { 
                            new ApplicationContext(((Command.Event)event).getAppName()), 
                            new EndpointContext(cmd_ep)},
                    new String[] {((Command.Event)event).getCommandData()});
            
            // The reply is sent before the event is recorded, so the client still gets the answer
            // if recording fails.
            cmd_ep.send(invalid_rsp);

            // Record the invalid monitoring request with the invalid reply status
            cmd_recv_event.setDetail(1, invalid_rsp);
            EventRecorder.recordEvent(cmd_recv_event);
            
            // Each monitoring connection carries exactly one command; the endpoint is closed after
            // every reply, valid or not.
            cmd_ep.close();
            return false;
        }
        
        return true;
    }

    // ------------------------------------------------------------------------
    private boolean processDebugThreadInfo(Object event, IEndpoint cmd_ep)
    {
        String cmd_rsp = "";
        String cmd_str = ((Command.Event)event).getCommandData();
        String file_path = "";
        
        // Attempt to create output file, if one cannot be generated, return an err message, e.g.
        // - Not authorized
        // - Directory does not exist
        String file_name = DebugOutputFile.getTimeStampedOutputFileName("thread_info_dump");
        // The dump goes under the "log" folder of the Belvidor directory, and the file name has a
        // timestamp so repeated dumps do not overwrite each other.
        file_path = Shell.joinPaths(Shell.getBelvidorDirectory(), "log", file_name);

        AEventRecord cmd_recv_event = new AppCommandReceived(
                new AContext[] {
                        new ApplicationContext(((Command.Event)event).getAppName()),
                        new EndpointContext(cmd_ep) },
                new String[] { cmd_str });
        
        // A missing log directory and a failed write both lead to the catch block, so the client
        // always gets a reply and the connection is always closed.
        try
        {
            String dir = Shell.joinPaths(Shell.getBelvidorDirectory(), "log");
            File file = new File(dir);
            // This is checked first, so a missing directory is reported with a clear message
            // instead of whatever error the file write would raise.
            if (!file.isDirectory())
            {
                throw new Exception(String.format("The '%s' directory does not exist.", dir));
            }

            Threads.writeServiceThreadInfoToFile(file_path);
            
            // If a deadlock was detected, provide detailed message.
            if(Threads.haveDeadlockedThreads())
            {
                // The deadlock check runs after the dump is written, so it reflects the state just
                // after the write and not the state captured in the file.
                cmd_rsp = "The debug thread information has been saved to: "+ file_path+"\n Deadlocks have been detected";
            }
            else
            {
                cmd_rsp = "The debug thread information has been saved to: "+ file_path;  
            }
            
            // Response successful. 
            respondToCommand(cmd_rsp, cmd_ep, cmd_recv_event);
            return true;
        }
        catch (Exception e) 
        {
            // Save event
            EventRecorder.recordEvent(new DebugOutputFileNotCreated(
                    new AContext[] { new ExceptionContext(e) }, new Object[] { file_path }));
            
            // If an error arises, respond with an appropriate message. 
            cmd_rsp = "An error occurred and the command could not be processed";
            
            respondToCommand(cmd_rsp, cmd_ep, cmd_recv_event);
            // Returning false marks a recognized command that failed; the reply has already been
            // sent and the endpoint closed.
            return false;
        }   
    }
    
    // ------------------------------------------------------------------------
    private void respondToCommand(String command_response, IEndpoint cmd_ep, AEventRecord cmd_event)
    {
        // Send command response & set details after. 
        cmd_ep.send(command_response);
        // Detail index 1 holds the reply; index 0 was set from the command text when the record
        // was built.
        cmd_event.setDetail(1, command_response);
        
        // Record monitoring request with subsequent reply. 
        EventRecorder.recordEvent(cmd_event);
        
        // Close the monitoring connection
        cmd_ep.close();
    }
    
    // ------------------------------------------------------------------------
    /**
    * Runs the processor. 
    */
    @Override
    public void run()
    {
       // When resources are used, registering the thread pairs with the deregistration in the
       // outer finally block, which runs even if the loop exits by an error.
       if (useResources())
       {
          registerResourceThread();
       }

       try 
       {
          while (true)
          {
             // The previous event is cleared before blocking on the queue so it does not stay
             // reachable while the thread waits.
             setCurrentEvent(null);  // Make sure gc can collect it

             try 
             {
                // Get next event from queue

                setCurrentEvent(getQueue().next());

                setCurrentEventTimestamp(System.currentTimeMillis());

                // A null from the queue is the only way out of the loop; it stops this processor
                // thread.
                if (getCurrentEvent() != null)
                {
                   // Get a lock on the required resource only for the time 
                   // that the event is being processed.

                   if (useResources())
                   {                          
                      // The mutex is added as a resource before the lock is taken, so
                      // releaseResources() in the finally block can free it whatever processEvent
                      // does.
                      addResource(mutex);

                      mutex.getSharedLock();
                   }

                   processEvent(getCurrentEvent());
                } 
                else
                {
                   break;
                }
             } 
             catch (Throwable e1)
             {
                try 
                {
                   // Report the exception

                   EventRecorder.recordEvent(e1);
                } 
                catch (Throwable e2)
                {
                   // This is the fallback when the event recorder itself fails.
                   reportError("Failed to record event", e2);
                }
             } 
             finally
             {
                try 
                {
                   // Release resources

                   if (useResources())
                   {
                      // This runs after every event, including the final null one, so the shared
                      // lock is never held while waiting on the queue.
                      releaseResources();
                   }
                } 
                catch (Throwable e1)
                {
                   try 
                   {
                      // Report the exception

                      EventRecorder.recordEvent(e1);
                   } 
                   catch (Throwable e2)
                   {
                      reportError("Failed to record event", e2);
                   }
                }
             }
          }
       }
       finally
       {
          if (useResources())
          {
             // De-register the resource thread and clean up any resources
             // held.

             deregisterResourceThread();
          }
       }
    }
  
    // ------------------------------------------------------------------------
    /**
     * Determines whether the command is handled by the monitoring processor.
     * @param command command to check
     * @return <code>true</code> if the command is a monitoring processor command
     */
    public boolean isMonitoringProcessorCommand (String command)
    {
        if (command != null) {
            String formatted_string = command;
            // This is the same normalization as in processEvent, but replaceAll treats "_" as a
            // regex; it matches the same characters. A null command returns false.
            formatted_string =  formatted_string.replaceAll("_", " "); // Replace all underscores with space (DEBUG THREADINFO)
            return DebugCommands.THREAD_INFO.equalsIgnoreCase(formatted_string);
        }
        return false;
    }
    
    // ------------------------------------------------------------------------
    /** 
     * Command Processor Constants
     *
     */
    public static class DebugCommands
    {
        public static final String THREAD_INFO          = "DEBUG THREADINFO";
    }
    
}
