package belvidor.realtime.sdk.installfw.actiondefs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.progress.IProgressMonitor;
import belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute;

/**
 * The Echo class represents the &lt;Echo&gt; XML tag. The Echo task is used to display a message in 
 * the installer console. It also allows you to specify the priority that the log statement should
 * have when it is displayed. The logging levels that may be specified are: error, warning, info,
 * verbose and debug.
 */
public class Echo
extends AAction {

	/** The message to log. */
	private String message = null;

	/** The priority of the log statement (3 is "info"). */
	private int priority = 3;

	/** The name of a file to which the message to log will be written. */
	private File file = null;

	/** If false the message will be written to the beginning of the file else it will be appended. */
	private boolean append = true;

	/**
	 * Concatenate the indicated text to the text that was indicated for the message body.
	 * 
	 * @param message Text to concatenate to the message body.
	 */
	public void addText(String message) {
		// If there is an existing message, then concatenate it.
		if (this.message != null){
			// Text pieces are joined with no separator, so "a" followed by "b" yields "ab".
			this.message = this.message + message;
		}

		// Else, set the message for the first time.
		else{
			this.message = message;
		}
	}

	/* (non-Javadoc)
	 * @see belvidor.realtime.sdk.installfw.actiondefs.AAction#execute(belvidor.realtime.sdk.installfw.progress.IProgressMonitor)
	 */
	public void execute(IProgressMonitor monitor)
	throws InstallException{
		// If no filename was specified, then echo to the installers console.
		if(this.file == null){
			log(getMessage(), this.priority);
		}

		// Else, write the message to a file.
		else{
			FileWriter file_writer = null;

			// Initialize any variables required for error handling.
			try{
				// Attempt to write the specified text to the file.
				file_writer = new FileWriter(getFile().getPath(), this.append);
				// No newline is added, so several appended echoes to one file run together on the
				// same line.
				file_writer.write(getMessage());
			}

			// Handle I/O errors.
			catch(IOException e){
				throw new InstallException(	this, 
											"Error occurred while logging message to file \"" + 
											getFile().getPath() + "\".", 
											1, 
											e);
			}

			// Cleanup resources.
			finally{
				// If the FileWriter constructor fails, file_writer is still null; the resulting
				// exception is swallowed here and the IOException is thrown.
				try{
					file_writer.close();
				}
				catch(Exception e){
				}
			}		 
		}
	}

	/**
	 * 
	 * @return Returns the name of the file to which the message should be written.
	 */
	public File getFile() {
		// Only valid when a file was set; execute calls this only in that case.
		String file_path = this.file.getPath();
		// Property references in the path are replaced each time the path is read, so the file is
		// resolved at execute time, not when it was set.
		return normalizeFile(replaceProperties(file_path));
	}

	/**
	 * 
	 * @return Returns the message to be logged. This value is guaranteed to be property replaced.
	 */
	public String getMessage() {
		return replaceProperties(this.message);
	}

	/**
	 * Initialize this task.
	 * 
	 * @throws AttributeNotSetException Thrown if the message has not been set.
	 */
	public void init()
	throws InstallException {
		// Validate input.
		if (this.message == null) {
			throw new AttributeNotSetException(this, "message");
		}
	}

	/**
	 * An optional attribute which controls where the message should be written to the file. By default
	 * the message is appended to the end of the file.
	 * 
	 * @param append If set to "false" the current contents of the file are lost else the message is 
	 * appended to the end of the file. The default is "true". Optional.
	 */
	public void setAppend(boolean append) {
		this.append = append;
	}

	/**
	 * An optional attribute specifying the name of the file to which the message should be written.
	 * If the file specified does not exist it will be created. If no file is set the
	 * text will be logged to the installer console.
	 * 
	 * @param file The name of the file to which the text should be written. Optional.
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * The body of the tag indicates the message to be logged.
	 * 
	 * @param message The message to log
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * The priority attribute is optional and if not indicated, the default is "info".
	 * 
	 * @param priority The priority of the log statement.
	 */
	public void setPriority(PriorityAttribute priority) {
		String value = priority.getValue();
		
		if(value.equals("error")){
			// The numbers follow the priority scale, 1 = error through 5 = debug; any other value
			// falls to 5.
			this.priority = 1;
		}
		else if(value.equals("warning")){
			this.priority = 2;
		}
		else if(value.equals("info")){
			this.priority = 3;
		}
		else if(value.equals("verbose")){
			this.priority = 4;
		}
		else{
			this.priority = 5;		
		}
	}

	/**
	 * The PriorityAttribute class represents the enumerated attribute sets used within the &lt;Echo&gt;
	 * tag.
	 */
	public static class PriorityAttribute extends AEnumeratedAttribute {
		/**
		 * Get a list of the values which the attribute can have.
		 * 
		 * @see belvidor.realtime.sdk.installfw.typedefs.AEnumeratedAttribute#getValues()
		 */
		public String[] getValues() {
			// Entry order matches the numeric priorities assigned in setPriority, 1 to 5.
			String[] values =	{ 
								"error",
								"warning",
								"info",
								"verbose",
								"debug"
								};
			return values;
		}
	}
}
