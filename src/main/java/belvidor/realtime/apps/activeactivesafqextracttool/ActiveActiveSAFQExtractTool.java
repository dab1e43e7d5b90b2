package belvidor.realtime.apps.activeactivesafqextracttool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.extract.ActiveActiveMessageData;
import belvidor.realtime.sdk.extract.ActiveActiveSAFQExtract;
import belvidor.realtime.sdk.installfw.helpers.FileHelper;
import belvidor.realtime.sdk.jdbc.JdbcManager;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Extracts active/active queue messages for one entity to a file, and can optionally mark them as
 * externally processed.
 */
public class ActiveActiveSAFQExtractTool
{
  private PrintStream extract_output_stream = System.out;
  private File extract_file = null;
  private ExtractMode mode = null;
  private String entity_name = null;
  private QueueType queue_type = QueueType.SAFQ; 
  private int queue_id = -1;
  private boolean debug = false;
  /**
   * Sent as the state parameter when the mode selects pending messages; 100 and 102 are sent for
   * the aborted and processed modes.
   */
  private static final int EXTRACT_PENDING_INDICATOR = -1;
 
  protected enum QueueType 
  {
    SAFQ("the normal store-and-forward active/active queue (default)"), 
    STATE("the state update store-and-forward active/active queue");
    
    private QueueType(String description) { this.description = description; }
    private String description = null;
    public String getDescription() { return description; }
  }
    
  protected enum ExtractMode
  {
    EXTRACT_PENDING("extracts pending (undelivered) queue messages"),
    EXTRACT_ABORTED("extracts aborted queue messages"),
    EXTRACT_AND_PROCESS_PENDING("extracts pending queue messages and marks them as externally processed"),
    EXTRACT_AND_PROCESS_ABORTED("extracts aborted queue messages and marks them as externally processed"),
    EXTRACT_PROCESSED("extracts externally processed queue messages");
    
    private ExtractMode(String description) { this.description = description; }
    private String description = null;    

    public String getDescription() { return description; }
  }
  
  protected void processModeArg(String mode) throws Exception
  {
    try
    {
      this.mode = ExtractMode.valueOf(mode.toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
      throw new XInvalidArgumentException("Invalid mode \'" + mode + "\' specified. " + e.getMessage());
    }
  }

  protected void processQueueTypeArg(String queue_type) throws Exception
  {
    try
    {
      this.queue_type = QueueType.valueOf(queue_type.toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
      throw new XInvalidArgumentException("Invalid queue type \'" + queue_type + "\' specified. " + e.getMessage());
    }
  }

  protected String getQueueName()
  {
    if (QueueType.STATE == queue_type)
    {
      return "State Update";
    }
    
    return "Store-and-Forward";
  }
  
  protected int getMessageState()
  {   
    if ((ExtractMode.EXTRACT_ABORTED == mode) || (ExtractMode.EXTRACT_AND_PROCESS_ABORTED == mode))
    {
      // aborted message state
      return 100;
    }
    else if (mode == ExtractMode.EXTRACT_PROCESSED)
    {
      // externally processed message state
      return 102;
    }

    // Both EXTRACT_PENDING and EXTRACT_AND_PROCESS_PENDING reach this return.
    return EXTRACT_PENDING_INDICATOR;
  }
  
  /**
   * Returns false only when help was printed. The first pass opens the extract file before
   * anything else is parsed, so the file exists even if a later argument turns out to be invalid.
   */
  protected boolean processArguments(String[] args) throws Exception
  {
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      
      if (arg.equals("-filename"))
      {
        try
        {
          FileHelper file_helper = FileHelper.getInstance();
          FileHelper path_helper = FileHelper.getInstance();
          // An ArrayIndexOutOfBoundsException here means "-filename" was the last argument.
          extract_file = file_helper.normalize(path_helper.getAbsolutePath(args[++i]));
          PrintStream extract_stream = new  PrintStream(new FileOutputStream(extract_file));
          extract_output_stream = extract_stream;
        }
        catch (IOException e)
        {
          extract_file = null;
          throw new Exception("Error occurred while opening extract file.");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
          extract_file = null;
          throw new XInvalidArgumentException("No filename specified for the \"-filename\" argument.");        
        }
      }
    }
    
    // The second pass skips the filename value. A missing value after -mode, -entity or
    // -queue_type raises ArrayIndexOutOfBoundsException, which is not turned into
    // XInvalidArgumentException. Arguments without a leading dash are silently ignored.
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      
      if (arg.equals("-filename"))
      {
        i++;
      }       
      else if (arg.equals("-help") || arg.equals("-?"))
      {
        printUsage();
        return false;
      }
      else if (arg.equals("-mode"))
      {
        processModeArg(args[++i]);
      }
      else if (arg.equals("-entity"))
      {
        entity_name = args[++i];
      }
      else if (arg.equals("-queue_type"))
      {
        processQueueTypeArg(args[++i]);
      }
      else if (arg.equals("-debug"))
      {
        debug = true;
      }
      else if (arg.startsWith("-"))
      {
        throw new XInvalidArgumentException("Unknown argument: " + arg);
      }
    }
    
    // The database is queried before mode and entity are checked, so a missing entity is sent as
    // null to aa_get_q_id.
    queue_id = getQueueId();
    
    if (mode == null)
    {
      throw new XInvalidArgumentException("No mode argument specified.");
    }
    
    if (entity_name == null)
    {
      throw new XInvalidArgumentException("No entity argument specified.");
    }
    
    if (extract_file == null)
    {
      throw new XInvalidArgumentException("No filename argument specified.");
    }
    
    // getQueueId returns -1 when the stored procedure gives no row.
    if (queue_id == -1)
    {
      throw new XInvalidArgumentException("The entity " + entity_name + " does not have a " + queue_type.toString() + " queue.");
    }
    
    return true;
  }

  protected void printParams()
  {
    if (!debug) return;
    
    System.out.println("Active/active Store-and-Forward Queue Extract application started with the following parameters:");
    System.out.println("\tMode:\t\t" + mode.toString() + " (" + mode.getDescription() + ")");
    System.out.println("\tEntity:\t\t" + entity_name);
    System.out.println("\tFilename:\t" + extract_file);
    System.out.println("\tQueue Type:\t" + queue_type.toString() + " (" + queue_type.getDescription() + ")");
    System.out.println("\tDebug:\t\t" + debug);
    System.out.println("");
    System.out.println("Extract format:");
    System.out.println("<message_nr>,<queue_id>,<state>,<entity_id>,<msg_type>,<ext_msg_type>,<last_updated>,<retry_count>,<length_of_length><length><data>");
  }

  protected void printMessage(String message)
  {
    if (message != null && extract_output_stream != null)
    {
      extract_output_stream.println(message);
    }
  }
  
  protected void printMessage(Exception e)
  {
    String message = e.getMessage();

    if (message != null)
    {
      System.err.println(message);
    }
  }
  
  protected void printUsage()
  {
    final String line_separator = System.getProperty("line.separator");
    final String two_tabs = "\t\t";
    int nr_tabs = 2;
        
    StringBuffer buffer = new StringBuffer();

    buffer.append("Usage: ActiveActiveSAFQExtractTool -mode <mode> -entity <entity_name> -filename <file_name> [-options]" + line_separator);
    buffer.append(line_separator);
    buffer.append("where <mode> is one of:" + line_separator);
    
    for (ExtractMode mode : ExtractMode.values()) 
    {
      nr_tabs = 2;
      // Names longer than 21 characters get one tab instead of two so the descriptions stay
      // aligned.
      if (mode.toString().length() > 21)
      {
        nr_tabs = 1;
      }
      buffer.append("  " + mode.toString() + two_tabs.substring(0, nr_tabs) + mode.getDescription() + line_separator);
    }
    
    buffer.append("and <entity_name>          indicates the name of the entity whose queue messages will be extracted" + line_separator);
    buffer.append("and <file_name>            indicates the path and filename of the file where the extract will be written to" + line_separator);
    buffer.append("and options include:" + line_separator);
    buffer.append("  -help, -?                prints this message and exits" + line_separator);
    buffer.append("  -queue_type <queue_type> indicates one of the queue types below" + line_separator);
    buffer.append("  -debug                   enables debug output" + line_separator);
    buffer.append("and <queue_type> is one of:" + line_separator);
    
    for (QueueType queue_type : QueueType.values()) 
    {
      nr_tabs = 2;
      if (queue_type.toString().length() > 21)
      {
        nr_tabs = 1;
      }
      buffer.append("  " + queue_type.toString() + two_tabs.substring(0, nr_tabs) + queue_type.getDescription() + line_separator);
    }
    
    System.out.println(buffer.toString());
  }
  
  protected void closeExtractFile()
  {
    // The stream is closed only when it is a file, so System.out is never closed.
    if (extract_file != null)
    {
      extract_output_stream.close();
    }
  }
  
  protected int getQueueId() throws SQLException
  {
    Connection cn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    int queue_id = -1;
    
    try
    {
      cn = JdbcManager.getDefaultConnection();
      stmt = cn.prepareCall("{call aa_get_q_id(?,?)}");
      stmt.setString(1, entity_name);
      stmt.setString(2, getQueueName());
      rs = stmt.executeQuery();
      
      if(rs.next())
      {
        queue_id = rs.getInt(1);
      }

      JdbcManager.commit(cn, stmt, rs);
    }
    finally
    {
      JdbcManager.cleanup(cn, stmt, rs);
    }
    
    return queue_id;
  }
  
  protected void setExternallyProcessed(Vector<Long> message_nrs) throws SQLException
  {
    Connection cn = null;
    CallableStatement stmt = null;
    
    if ((ExtractMode.EXTRACT_AND_PROCESS_PENDING != mode) && (ExtractMode.EXTRACT_AND_PROCESS_ABORTED != mode))
    {
      return;
    }
    
    try
    {
      // only the extracted messages are marked, in one transaction
      cn = JdbcManager.getDefaultConnection();
      stmt = cn.prepareCall("{call aa_update_msg(?,?,?)}");
      for (Long message_nr : message_nrs)
      {
        stmt.setLong(1, message_nr.longValue());
        stmt.setInt(2, 102);
        stmt.setInt(3, 0);
        stmt.executeUpdate();
      }
      JdbcManager.commit(cn, stmt);
    }
    finally
    {
      JdbcManager.cleanup(cn, stmt);
    }
  }
  
  protected Enumeration<Long> getMessageNumbers() throws Exception
  {
    Connection cn = null;
    CallableStatement stmt = null;
    ResultSet rs = null;
    Vector<Long> message_nrs = new Vector<Long>();
    Long message_nr;
    
    try
    {
      cn = JdbcManager.getDefaultConnection();
      stmt = cn.prepareCall("{call aa_get_msg_nrs(?,?)}");
      stmt.setInt(1, queue_id);
      stmt.setInt(2, getMessageState());
      rs = stmt.executeQuery();
      
      while(rs.next())
      {
        message_nr = new Long(rs.getLong(1));
        message_nrs.addElement(message_nr);
      }

      JdbcManager.commit(cn, stmt, rs);
    }
    finally
    {
      JdbcManager.cleanup(cn, stmt, rs);
    }
    
    return message_nrs.elements();
  }
  
  /**
   * The data field is the hex string, prefixed by the digit count of its length and then the
   * length itself. For example, 120 hex characters give "3120" followed by the hex. Empty data
   * gives "10".
   */
  protected String formatLine(ActiveActiveMessageData aa_msg_data) throws Exception
  {
    final String field_separator = ",";
    StringBuffer buffer = new StringBuffer();
    String data = "";
    
    if (aa_msg_data.getMessageData() != null && aa_msg_data.getMessageData().length > 0)
    {
      data = Transform.getString(Transform.fromBinDataToHexData(aa_msg_data.getMessageData()));     
    }
    
    String data_length = String.valueOf(data.length());
    buffer.append(aa_msg_data.getMessageNr());
    buffer.append(field_separator);
    buffer.append(aa_msg_data.getQueueId());
    buffer.append(field_separator);
    buffer.append(aa_msg_data.getState());
    buffer.append(field_separator);
    buffer.append(aa_msg_data.getEntityId());
    buffer.append(field_separator);
    buffer.append(aa_msg_data.getMessageType());
    buffer.append(field_separator);    
    buffer.append(aa_msg_data.getExtendedMessageType());
    buffer.append(field_separator);    
    // The timestamp has no year.
    buffer.append(aa_msg_data.getLastUpdated().get("MMddHHmmss"));
    buffer.append(field_separator);
    buffer.append(aa_msg_data.getRetryCount());
    buffer.append(field_separator);
    buffer.append(data_length.length());
    buffer.append(data_length);
    buffer.append(data);
    
    return buffer.toString();
  }
  
  /**
   * Marking runs only after every message has been written, so a failure part-way leaves nothing
   * marked. The marking covers only the messages that were extracted, not any that arrived after
   * the number list was read.
   */
  public void extractActiveActiveSAFQMessages() throws Exception
  {
    ActiveActiveMessageData aa_msg_data = null;
    Enumeration<Long> message_nrs = null;
    Vector<Long> extracted_nrs = new Vector<Long>();
    
    message_nrs = getMessageNumbers();
    
    while (message_nrs.hasMoreElements())
    {
      Long message_nr = message_nrs.nextElement();
      aa_msg_data = ActiveActiveSAFQExtract.getMessage(message_nr.longValue());
      extracted_nrs.addElement(message_nr);
      printMessage(formatLine(aa_msg_data));
    }
    
    if (ExtractMode.EXTRACT_AND_PROCESS_PENDING == mode || ExtractMode.EXTRACT_AND_PROCESS_ABORTED == mode)
    {
      if (extract_output_stream.checkError())
      {
        throw new IOException("Error occurred while writing extract file.");
      }
      setExternallyProcessed(extracted_nrs);
    }
  }
  
  public void run(String[] args) throws Exception
  {
    try
    {
      if (processArguments(args))
      {
        printParams();
        extractActiveActiveSAFQMessages();
        System.out.println("Extract completed.");
      }
    }
    catch (XInvalidArgumentException e)
    {
      // Argument errors are rethrown without printing, because main prints their message itself.
      throw e;
    }
    catch (Exception e)
    {
      printMessage(e);
      throw e;
    }
    finally
    {    
      closeExtractFile();
    }
  }

  protected class XInvalidArgumentException extends Exception
  {
    XInvalidArgumentException(String msg)
    {
      super(msg);
    }
  }

  public static void main(String[] args)
  {
    ActiveActiveSAFQExtractTool extract_tool = null;
    
    try
    {
      extract_tool = new ActiveActiveSAFQExtractTool();
      extract_tool.run(args);
    }
    catch(XInvalidArgumentException e)
    {
      System.out.println(e.getMessage());
      System.exit(1);
    }
    catch(Exception e)
    {
      e.printStackTrace();
      System.exit(1);
    }
    
    // An exit code of 0 is also returned after help is printed.
    System.exit(0);
  }
}
