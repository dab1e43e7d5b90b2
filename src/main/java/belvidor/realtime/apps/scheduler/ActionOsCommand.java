/*
 * Runs a step's operating-system command as a child process, capturing its exit code and at most
 * about MAX_BUF characters of standard output and of standard error. execute launches through
 * OsPipe, starts one StreamGobbler thread per stream, reads the exit value, joins the gobblers and
 * records the outcome on the job step. The process is kept in a field so interrupt, called from
 * another thread, can destroy it.
 */
package belvidor.realtime.apps.scheduler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import belvidor.realtime.sdk.env.Shell;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.SchedulerCommandNotSpecified;
import belvidor.realtime.sdk.util.OsPipe;
import belvidor.realtime.sdk.util.convert.Format;

/**
 * Executes an operating system command.
 * 
 * The command to execute is taken from the step definition.
 */
public class ActionOsCommand extends AAction
{
  /**
   * Character cap, checked before each append, so a buffer can pass 4000 by up to one line plus
   * separator.
   */
  private final static int MAX_BUF = 4000;
  
  private Process process;

  public ActionOsCommand(AStepDefn step)
  {
    setStep(step);
  }
  
  /**
   * Execute a command.
   */
  public int execute(JobStepDefn step_defn)
  {
    String std_out = null;
    String std_err = null;
    
    StepOsCommandDefn command = null;
    if(step_defn != null)
    {
      command = (StepOsCommandDefn)step_defn.getStep();
      // A missing command definition is reported with the step's name and returns -1 without
      // storing state on the step.
      if(command == null)
      {
        // no step defined
        EventRecorder.recordEvent(new SchedulerCommandNotSpecified(
            new String[] { step_defn.getName() }));
        
        return -1;
      }
  
      try
      {
        String[] command_array = command.getCommandArray();
        
        // trim the command
        for(int i = 0; i < command_array.length; i++)
          command_array[i] = command_array[i].trim();
        
        OsPipe ospipe;
        // The command is first launched as given; only on Windows, an IOException triggers a retry
        // with cmd.exe /C in front, so ["dir"] becomes ["cmd.exe","/C","dir"]; if the retry fails
        // too, the first exception goes to the outer catch.
        try
        {
          ospipe = new OsPipe(command_array);
        }
        catch(IOException e)
        {
          // if windows, try prepending 'cmd /c '
          if(!Shell.isWindows())
            throw e;
          
          String[] new_cmds = new String[command_array.length+2];
          new_cmds[0] = "cmd.exe";
          new_cmds[1] = "/C";
          System.arraycopy(command_array,0,
                           new_cmds,2,
                           command_array.length);
          // try again
          try
          {
            ospipe = new OsPipe(new_cmds);
          }
          catch(IOException e2)
          {
            throw e; // throw the original exception
          }
        }
        
        process = ospipe.getProcess();
        
        StreamGobbler errorGobbler  = new StreamGobbler(ospipe.getErrorStream());
        StreamGobbler outputGobbler = new StreamGobbler(ospipe.getInputStream());
      
        errorGobbler.start(); 
        outputGobbler.start();
        
        ospipe.close();
        
        int result = ospipe.exitValue();
        
        // The gobbler threads are joined before their buffers are read, so the captured output
        // is complete.
        errorGobbler.join();
        outputGobbler.join();
        std_err = errorGobbler.getBuffer();
        std_out = outputGobbler.getBuffer();
        // The first argument is true exactly when the exit code is nonzero; exit code 0 then
        // returns 0 and any other code returns -1.
        step_defn.setStateInformation(result != 0,result,std_out,std_err);
        
        return(result==0) ? 0 : -1;
      }
      catch(Exception e)
      {
        // Any failure, launch errors included, records the exception and stores -1 with its
        // message as error text.
        EventRecorder.recordEvent(e);
        step_defn.setStateInformation(true,-1,null,e.getMessage());
        return -1;
      }
    } // end if (step_defn != null) {
    // no step defn at all
    else
    {
      EventRecorder.recordEvent(
          new SchedulerCommandNotSpecified());
      return -1;
    }
  }
  
  public void interrupt()
  throws Exception
  {
    if(process!=null)
    {
      // hard kill the running process
      process.destroy();
    }
   }
  
  private class StreamGobbler extends Thread 
  {
    private InputStream is;
    private StringBuffer buffer  = new StringBuffer();;

    public String line_sep = System.getProperty("line.separator");

    /**
     *
     * @param is InputStream
     */
    StreamGobbler(InputStream is) {
      this.is = is;
    }

    public void run()
    {
      try
      {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        // Reading goes on after the cap is reached so the stream is consumed to its end; only
        // appending stops.
        while ( (line = br.readLine()) != null)
        {
          // capture up to the max buffer size
          if(buffer.length()<=MAX_BUF)
            buffer.append(line + line_sep);
        }
      }
      catch (IOException ioe)
      {
        // A read failure leaves its stack trace in the captured output.
        buffer.append(Format.toStackBackTrace(ioe));
      }
    }
    
    String getBuffer() {
      return buffer.toString();
    }
  }
}
